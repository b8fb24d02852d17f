package m2soft.rdsystem.server.log.m;

import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;

/**
 * Holds the connection manager the monitoring log writes through.
 */
public class RdMs {

	private static ConnectionManager connectionManager = null;

	public static void set(ConnectionManager cm) {
		connectionManager = cm;
	}

}
