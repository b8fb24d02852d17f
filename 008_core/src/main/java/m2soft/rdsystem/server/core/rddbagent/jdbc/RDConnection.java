package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.Connection;

/**
 * A pooled connection with the time it was put back (the pool drops it when it stayed idle longer
 * than the pool's timeout).
 */
public class RDConnection {

	private Connection con;
	private long lastAccessTime;

	public RDConnection(Connection con) {
		this.con = con;
		this.lastAccessTime = System.currentTimeMillis();
	}

	public Connection getConnection() {
		return con;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}
}
