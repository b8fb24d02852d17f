package m2soft.rdsystem.server.log.m.dbl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import m2soft.rdsystem.server.core.rddbagent.ClientInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * The monitoring log in the table RDMONITOR_LOG of a pool of db.properties (its CREATE TABLE is
 * rdmonitor_log.sql beside this class): a row when a report user comes, its end time and length
 * when the user goes; at a server start the rows left open are closed.
 */
public class OracleLog implements DbLog {

	private ConnectionManager cm;
	private String service;

	public void setConnectionNservice(ConnectionManager cm, String service) {
		this.cm = cm;
		this.service = service;
	}

	public void addUser(ClientInfo info) {
		update("insert into RDMONITOR_LOG (RDID, IP, HOSTNAME, RDFILE, QUERY, CLIENT, START_TIME)"
				+ " values (?, ?, ?, ?, ?, ?, ?)", new Object[] { String.valueOf(info.getid()), info.getip(),
				info.getHostName(), info.getf(), info.getq(), info.getd(), new Timestamp(info.getFirstStamp()) });
	}

	public void removeUser(ClientInfo info, long now) {
		update("update RDMONITOR_LOG set END_TIME = ?, DURATION = ? where RDID = ?", new Object[] {
				new Timestamp(now), new Long(info.getDurationMilliSeconds(now)), String.valueOf(info.getid()) });
	}

	public void startingLog() {
		update("update RDMONITOR_LOG set END_TIME = ? where END_TIME is null",
				new Object[] { new Timestamp(System.currentTimeMillis()) });
	}

	private void update(String sql, Object[] values) {
		if (cm == null)
			return;
		Connection con = cm.getConnection(service);
		if (con == null)
			return;
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			try {
				for (int i = 0; i < values.length; i++)
					ps.setObject(i + 1, values[i]);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			RdLog.Log("OracleLog", "update", e, 1);
		} finally {
			cm.freeConnection(service, con);
		}
	}
}
