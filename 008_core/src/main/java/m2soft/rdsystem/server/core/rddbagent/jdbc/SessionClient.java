/*
 * Keeps one pooled JDBC connection for a client across requests, together with the callable
 * statement and the prepared statements created on it, keyed by a client-chosen id. Callers stamp
 * each use through setLastAccessTime. disconnect() closes all those statements, hands the
 * connection back to cm under dbServiceName, and then forgets it, so getConnection() returns null
 * afterwards.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A connection a report client keeps between its requests (SessionConManager), with the callable
 * statement and the prepared statements it set up on it. disconnect() closes them and gives the
 * connection back to its pool.
 */
public class SessionClient {

	private ConnectionManager cm;
	private Connection con;
	private String dbServiceName;
	private CallableStatement cstmt = null;
	/**
	 * Holds the prepared statements by id. A Hashtable throws NullPointerException on a null id or
	 * statement.
	 */
	private Hashtable pstmts = new Hashtable();
	private long lastAccessTime;

	public SessionClient(ConnectionManager cm, Connection con, String dbServiceName) {
		this.cm = cm;
		this.con = con;
		this.dbServiceName = dbServiceName;
		this.lastAccessTime = System.currentTimeMillis();
	}

	public Connection getConnection() {
		return con;
	}

	public void setLastAccessTime(long time) {
		lastAccessTime = time;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setCallableStatement(CallableStatement cstmt) {
		this.cstmt = cstmt;
	}

	public boolean wasSetCallableStatement() {
		return cstmt != null;
	}

	public void addPreparedStatement(String pstno, PreparedStatement pstmt) {
		pstmts.put(pstno, pstmt);
	}

	public PreparedStatement getPreparedStatement(String pstno) {
		return (PreparedStatement) pstmts.get(pstno);
	}

	public boolean wasSetPreparedStatement(String pstno) {
		return pstmts.get(pstno) != null;
	}

	/**
	 * Each close has its own try block, so one failing statement does not stop the others or the
	 * return of the connection.
	 */
	public void disconnect() {
		try {
			if (cstmt != null)
				cstmt.close();
		} catch (Exception e) {
		}
		for (Enumeration e = pstmts.elements(); e.hasMoreElements();) {
			try {
				((PreparedStatement) e.nextElement()).close();
			} catch (Exception ex) {
			}
		}
		pstmts.clear();
		cstmt = null;
		// Without a manager the connection is only dropped, not returned.
		if (cm != null && con != null)
			cm.freeConnection(dbServiceName, con);
		// Clearing the connection makes a second disconnect() skip freeConnection, so the pool
		// never gets it twice.
		con = null;
	}
}
