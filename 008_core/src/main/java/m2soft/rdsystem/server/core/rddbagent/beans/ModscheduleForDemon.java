/*
 * Rewrites an existing schedule row in place on a pooled connection of the service. The map from
 * AddscheduleForDemon.columns drives both the SET list and the bound values, so the update touches
 * the same columns an insert writes, matched by scid.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Map;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;

/** Rewrites the row of a schedule (by its scid) with the columns AddscheduleForDemon writes. */
public class ModscheduleForDemon {

	ScheduleInfo info;
	String service;

	public ModscheduleForDemon(ScheduleInfo info, String service) {
		this.info = info;
		this.service = service;
	}

	public void ModList() throws Exception {
		ConnectionManager cm = AgentProcess.getConnectionManager();
		Connection con = cm.getConnection(service);
		if (con == null) throw new Exception("No connection to " + service);
		try {
			Map cols = AddscheduleForDemon.columns(info);
			StringBuffer sql = new StringBuffer("update ").append(AddscheduleForDemon.table(con)).append(" set ");
			// Keys and values are read from the same unchanged map in two passes, so marker order
			// matches value order; keys a,b give "set a = ?, b = ?" with their values bound at 1
			// and 2.
			for (Iterator it = cols.keySet().iterator(); it.hasNext();) {
				sql.append(it.next()).append(" = ?");
				if (it.hasNext()) sql.append(", ");
			}
			PreparedStatement ps = con.prepareStatement(sql.append(" where scid = ?").toString());
			try {
				int i = 1;
				for (Iterator it = cols.values().iterator(); it.hasNext();) ps.setString(i++, (String) it.next());
				// After the loop i is one past the last column value, so scid binds to the where
				// marker; with three columns it is parameter 4.
				ps.setString(i, info.getScid());
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			cm.freeConnection(service, con);
		}
	}
}
