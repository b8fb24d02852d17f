package m2soft.rdsystem.server.core.rdscheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.properties.CommandResult;

/**
 * The scheduler's tables of rdschedule.sql (on the classpath) in the DB service rd.properties
 * server.servicename names: "Re-create Table" drops each one if present and creates it again.
 */
public class ScheduleTables {

	static final String CREATE = "CREATE TABLE IF NOT EXISTS ";

	/** Drops and creates each table of the script; the message says so per table, '|'-separated. */
	public static CommandResult recreate() throws Exception {
		String service = RdPropertyManager.getInstance().getProperty("server.servicename", "");
		ConnectionManager cm = AgentProcess.getConnectionManager();
		Connection con = cm == null ? null : cm.getConnection(service);
		if (con == null) return new CommandResult(false, "No connection to the schedule DB service " + service);
		StringBuffer msg = new StringBuffer();
		boolean ok = true;
		try {
			Statement stmt = con.createStatement();
			StringTokenizer st = new StringTokenizer(script(), ";");
			while (st.hasMoreTokens()) {
				String sql = st.nextToken().trim();
				int at = sql.indexOf(CREATE);
				if (at == -1) continue;
				sql = "CREATE TABLE " + sql.substring(at + CREATE.length());
				String table = sql.substring(13, sql.indexOf(' ', 13));
				try {
					stmt.executeUpdate("DROP TABLE " + table);
				} catch (SQLException absent) {
				}
				try {
					stmt.executeUpdate(sql);
					msg.append("CREATE TABLE ").append(table).append(": OK|");
				} catch (SQLException e) {
					ok = false;
					msg.append("CREATE TABLE ").append(table).append(": ").append(e.getMessage()).append('|');
				}
			}
			stmt.close();
		} finally {
			cm.freeConnection(service, con);
		}
		return new CommandResult(ok, msg.toString());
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
