/*
 * Keeps one lazily made logger for rdon.log and writes each failed remote request as one line: the
 * exception message, then every key=value of its RemoteInfo.
 */
package m2soft.rdsystem.server.rdon;

import java.util.Iterator;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.logger.RdFileLogger;

/**
 * The log of failed remote reports (rdon.log in the log folder): the error and the request.
 */
public class RdonErrorLogger {

	private static RdonErrorLogger instance = null;

	private RdFileLogger logger;

	private RdonErrorLogger() {
		logger = new RdFileLogger(RDUtil.getRDSERVER_LOG_DIR() + "/rdon.log");
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized RdonErrorLogger getInstance() {
		if (instance == null)
			instance = new RdonErrorLogger();
		return instance;
	}

	public void log(RemoteInfo info, RDRemoteException e) {
		StringBuffer buf = new StringBuffer(e.getMessage());
		// Pairs are joined by spaces on the same line, in the order of the key set.
		for (Iterator it = info.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			buf.append(' ').append(key).append('=').append(info.get(key));
		}
		logger.log(buf.toString());
	}
}
