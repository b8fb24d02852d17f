package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.Connection;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.logger.RdFileLogger;

/**
 * The scheduler's access to its database service: a connection of the service's pool, and
 * statement helpers on it.
 */
public class RdmrdDBAgent {

	private String service;
	private RdFileLogger logger;
	private ConnectionManager cm;
	private Connection con = null;
	private RDJDBCHelper helper = null;

	public RdmrdDBAgent(String service, RdFileLogger logger) {
		this.service = service;
		this.logger = logger;
		this.cm = AgentProcess.getConnectionManager();
	}

	/**
	 * A helper on the service's connection (the kind of helper is the same for every kind); null
	 * when no connection can be had.
	 */
	public RDJDBCHelper createHelper(int kind) {
		if (con == null && cm != null)
			con = cm.getConnection(service);
		if (con == null) {
			if (logger != null)
				logger.log("RdmrdDBAgent: no connection for service " + service);
			return null;
		}
		helper = new RDJDBCCallableStatementHelper(con);
		return helper;
	}

	public void disconnect() {
		disconnect(false);
	}

	/** Gives the connection back to the pool; a broken one is closed first. */
	public void disconnect(boolean broken) {
		try {
			if (helper != null)
				helper.close();
		} catch (Exception e) {
		}
		helper = null;
		if (con == null)
			return;
		if (broken) {
			try {
				con.close();
			} catch (Exception e) {
			}
		}
		cm.freeConnection(service, con);
		con = null;
	}
}
