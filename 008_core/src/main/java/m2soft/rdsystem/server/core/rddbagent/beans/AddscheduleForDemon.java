/*
 * AddList borrows a pool connection for the service, picks the table by driver name, and reads
 * every scid to find the largest numeric one. It then builds an insert from the ordered map that
 * columns returns, binds scid+1 and each value as a string, and gives the connection back once it
 * holds one. Failures come back as "0|" text rather than as exceptions.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;

/**
 * Adds a schedule row to the scheduler's table (schedule, or rdschedule on Sybase jConnect) of the
 * database service, under the next scid. The columns are those ScheduleManagerImpl reads back;
 * everyday and everytime schedules keep their period in the start_* and once_* columns.
 */
public class AddscheduleForDemon {

	ScheduleInfo info;
	String service;

	public AddscheduleForDemon(ScheduleInfo info, String service) {
		this.info = info;
		this.service = service;
	}

	/** "1" when added, else "0|" and the reason. */
	public String AddList() {
		ConnectionManager cm = AgentProcess.getConnectionManager();
		Connection con = cm.getConnection(service);
		// This returns before the try, so the finally that frees the connection is not reached.
		if (con == null) return "0|No connection to " + service;
		try {
			String table = table(con);
			// Starting at 0 means an empty table gives the new row scid 1.
			long scid = 0;
			Statement st = con.createStatement();
			try {
				ResultSet rs = st.executeQuery("select scid from " + table);
				while (rs.next()) {
					try {
						// scid is read as text and trimmed. Blank, non-numeric or null values fall
						// into the catch and are skipped. Example: rows "3", " 7 " and "x" give 7,
						// so the new row gets 8.
						scid = Math.max(scid, Long.parseLong(rs.getString(1).trim()));
					} catch (Exception notNumber) {
					}
				}
				rs.close();
			} finally {
				st.close();
			}
			Map cols = columns(info);
			StringBuffer names = new StringBuffer("scid");
			StringBuffer marks = new StringBuffer("?");
			// names and marks grow together from the same key order, so the n-th column name lines
			// up with the n-th mark.
			for (Iterator it = cols.keySet().iterator(); it.hasNext();) {
				names.append(", ").append(it.next());
				marks.append(", ?");
			}
			PreparedStatement ps = con.prepareStatement("insert into " + table + " (" + names + ") values (" + marks + ")");
			try {
				ps.setString(1, String.valueOf(scid + 1));
				int i = 2;
				// values() walks the LinkedHashMap in the same order as keySet() did above, so
				// each value lands on its column's mark. Index 1 is taken by scid.
				for (Iterator it = cols.values().iterator(); it.hasNext();) ps.setString(i++, (String) it.next());
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			return "1";
		} catch (Exception e) {
			// When the exception has no message, the result reads "0|null".
			return "0|" + e.getMessage();
		} finally {
			cm.freeConnection(service, con);
		}
	}

	static String table(Connection con) throws Exception {
		// The driver name is lowercased first, so any casing of "jconnect" selects rdschedule.
		return con.getMetaData().getDriverName().toLowerCase().indexOf("jconnect") != -1 ? "rdschedule" : "schedule";
	}

	/** Column name -> value of a schedule, in table order. */
	static Map columns(ScheduleInfo s) {
		String type = s.getLaunchType();
		String[] start = { s.getStartYyyy(), s.getStartMm(), s.getStartDd(), s.getStartHh() };
		String[] once = { s.getOnceYyyy(), s.getOnceMm(), s.getOnceDd(), s.getOnceHh(), s.getOnceMinute() };
		// An everyday schedule stores its start date with its ehour value in start_* and its end
		// date and minute in once_*, leaving once_hh empty. An everytime schedule stores its start
		// in start_* and its end plus the every-minute value in once_*. Other types keep the plain
		// start and once fields.
		if ("everyday".equals(type)) {
			start = new String[] { s.getSyear(), s.getSmonth(), s.getSday(), s.getEhour() };
			once = new String[] { s.getEyear(), s.getEmonth(), s.getEday(), "", s.getEmin() };
		} else if ("everytime".equals(type)) {
			start = new String[] { s.getTsyear(), s.getTsmonth(), s.getTsday(), s.getTshour() };
			once = new String[] { s.getTeyear(), s.getTemonth(), s.getTeday(), s.getTehour(), s.getEverymin() };
		}
		// The insertion order fixed here becomes the column order of the insert.
		Map m = new LinkedHashMap();
		put(m, "scname", s.getScname());
		put(m, "reportfilename", s.getReportfilename());
		put(m, "ocxhtmname", s.getOcxhtmname());
		put(m, "refparaminx", s.getRefparaminx());
		put(m, "parameters", s.getParameters());
		put(m, "launch_type", type);
		put(m, "start_yyyy", start[0]);
		put(m, "start_mm", start[1]);
		put(m, "start_dd", start[2]);
		put(m, "start_hh", start[3]);
		put(m, "once_yyyy", once[0]);
		put(m, "once_mm", once[1]);
		put(m, "once_dd", once[2]);
		put(m, "once_hh", once[3]);
		put(m, "once_minute", once[4]);
		put(m, "sdayofweek", s.getDayofweek());
		put(m, "sdayofweek_hours", s.getDayofweekHours());
		put(m, "sdayofweek_minute", s.getDayofweekMinute());
		put(m, "everymonth_type", s.getEverymonthType());
		put(m, "everymonth_dd", s.getEverymonthDd());
		put(m, "everymonth_hh", s.getEverymonthHh());
		put(m, "everymonth_minute", s.getEverymonthMinute());
		put(m, "everymonth_weekweek", s.getEverymonthWeekweek());
		put(m, "everymonth_dayofweekweek", s.getEverymonthDayofweekweek());
		put(m, "everymonth_hoursofweekweek", s.getEverymonthHoursofweekweek());
		put(m, "everymonth_minuteofweekweek", s.getEverymonthMinuteofweekweek());
		put(m, "sendmail", s.getSendmail());
		put(m, "send_type", s.getSendType());
		put(m, "mailto", s.getMaillist());
		put(m, "refto", s.getRefmaillist());
		put(m, "owner", s.getOwner());
		return m;
	}

	private static void put(Map m, String column, String value) {
		// Null turns into an empty string, so every value is bound with setString as text and
		// never as SQL NULL.
		m.put(column, value == null ? "" : value);
	}
}
