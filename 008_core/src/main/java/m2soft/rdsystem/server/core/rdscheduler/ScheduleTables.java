package m2soft.rdsystem.server.core.rdscheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.properties.CommandResult;

/**
 * The scheduler's tables of rdschedule.sql (on the classpath) in the DB service rd.properties
 * server.servicename names: "Re-create Table" drops each one if present and creates it again; the
 * statements on them (sql) go through the server's pool of that service.
 */
public class ScheduleTables {

	static final String CREATE = "CREATE TABLE IF NOT EXISTS ";

	/** Drops and creates each table of the script; the message says so per table, '|'-separated. */
	public static CommandResult recreate() throws Exception {
		StringBuffer msg = new StringBuffer();
		boolean ok = true;
		StringTokenizer st = new StringTokenizer(script(), ";");
		while (st.hasMoreTokens()) {
			String create = st.nextToken().trim();
			int at = create.indexOf(CREATE);
			if (at == -1) continue;
			create = "CREATE TABLE " + create.substring(at + CREATE.length());
			String table = create.substring(13, create.indexOf(' ', 13));
			try {
				sql("DROP TABLE " + table, new String[0]);
			} catch (SQLException absent) {
			}
			try {
				sql(create, new String[0]);
				msg.append("CREATE TABLE ").append(table).append(": OK|");
			} catch (Exception e) {
				ok = false;
				msg.append("CREATE TABLE ").append(table).append(": ").append(e.getMessage()).append('|');
			}
		}
		if (AgentProcess.getScheduleServer() != null) AgentProcess.getScheduleServer().tablesRecreated();	// the ids are given again
		return new CommandResult(ok, msg.toString());
	}

	/** Runs the SQL with the values; a query gives its first column's values. */
	static Vector sql(String sql, String[] values) throws Exception {
		String service = RdPropertyManager.getInstance().getProperty("server.servicename", "");
		ConnectionManager cm = AgentProcess.getConnectionManager();
		Connection con = cm == null ? null : cm.getConnection(service);
		if (con == null) throw new Exception("No connection to the schedule DB service " + service);
		Vector ret = new Vector();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			try {
				for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
				if (ps.execute()) {
					ResultSet rs = ps.getResultSet();
					while (rs.next()) ret.add(rs.getString(1));
					rs.close();
				}
			} finally {
				ps.close();
			}
		} finally {
			cm.freeConnection(service, con);
		}
		return ret;
	}

	/** The script without its comment lines. */
	static String script() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(ScheduleTables.class.getResourceAsStream("/rdschedule.sql"), "UTF-8"));
		try {
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null)
				if (!line.trim().startsWith("--")) sb.append(line).append('\n');
			return sb.toString();
		} finally {
			in.close();
		}
	}
}
