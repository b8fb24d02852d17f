package m2soft.rdsystem.server.core.rddbagent.rdfile;

import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.logger.RdFileLogger;

/**
 * Turns a report on a database service (MRD service type 12) into a file-connected report plus
 * its data file, for the cert agents. Running an MRD's own queries needs the report engine, which
 * is not part of this server: the conversion is refused (false) and the log says why, so the
 * agent answers with its conversion error.
 */
public class RdFileGenarator {

	protected String mrdPath;
	protected RdFileLogger logger;

	public RdFileGenarator(ConnectionManager connManager, String mrdPath, String tempDir, String option, RdFileLogger logger, String param) {
		this.mrdPath = mrdPath;
		this.logger = logger;
	}

	public boolean _GenDataFile(String mrdName, String dataName) throws Exception {
		return refuse(mrdName);
	}

	public boolean _GenDataFileForMatrix(String mrdName, String dataName, String pageMatrix) throws Exception {
		return refuse(mrdName);
	}

	boolean refuse(String mrdName) {
		if (logger != null) logger.log("[RdFileGenarator] " + mrdPath + " -> " + mrdName + ": converting a connected report needs the report engine");
		return false;
	}

	public void closeFile() {
	}
}
