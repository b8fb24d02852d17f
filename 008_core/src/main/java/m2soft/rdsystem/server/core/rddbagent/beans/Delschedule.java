/*
 * Deletes one schedule row by scid on a pooled connection of the service, naming the table through
 * AddscheduleForDemon.table so it is the table schedules are added to.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.sql.Connection;
import java.sql.PreparedStatement;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;

/** Deletes the row of a schedule by its scid. */
public class Delschedule {

	String service;
	String scid;

	public Delschedule(String service, String scid) {
		this.service = service;
		this.scid = scid;
	}

	public void DelList() throws Exception {
		ConnectionManager cm = AgentProcess.getConnectionManager();
		Connection con = cm.getConnection(service);
		if (con == null) throw new Exception("No connection to " + service);
		try {
			PreparedStatement ps = con.prepareStatement("delete from " + AddscheduleForDemon.table(con) + " where scid = ?");
			try {
				ps.setString(1, scid);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			// Runs even when the delete throws, so the borrowed connection goes back to the pool.
			cm.freeConnection(service, con);
		}
	}
}
