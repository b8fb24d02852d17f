/*
 * Appends each report record as one line to the file of the current day, and reads those files
 * back for the admin searches. write() lays out the fields in the fixed key order, days() finds
 * the logged days from the file names, and read() parses and filters one day. Each select replaces
 * current, which getCurrentSearchResult() returns until the next search.
 */
package m2soft.rdsystem.server.log.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.master.manager.ReportDaySet;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;
import m2soft.rdsystem.server.master.manager.ReportSet;
import m2soft.rdsystem.server.master.properties.ReportLogParam;

/**
 * The report log files: one file a day (<yyyyMMdd>.log), one record a line, each field
 * key=value URL-encoded and joined by '&' (every key, empty when unknown). A search keeps the records in which some value
 * contains the input (all of them for an empty input).
 */
class ReportLogFileWriter implements ReportLogWriter {

	private File dir;
	private String[] keys;
	/**
	 * Replaced by each select; it starts as an empty array, so getCurrentSearchResult() returns no
	 * records, not null, before the first search.
	 */
	private Properties[] current = new Properties[0];

	ReportLogFileWriter(String dir, String[] keys) {
		this.dir = new File(dir);
		// Made here so the first write can open its day file in a folder that already exists.
		this.dir.mkdirs();
		this.keys = keys;
	}

	synchronized void write(Properties p) {
		StringBuffer line = new StringBuffer();
		try {
			// Every key is written, in the order of keys, so all lines share one layout; keys
			// {RDID, Action} with only Action=open set give "RDID=&Action=open".
			for (int i = 0; i < keys.length; i++) {
				String v = p.getProperty(keys[i]);
				if (v == null)
					v = "";
				if (line.length() > 0)
					line.append('&');
				// Encoding the value keeps '&', '=' and line breaks inside it from splitting the
				// field or the record when read() parses the line.
				line.append(keys[i]).append('=').append(URLEncoder.encode(v, "UTF-8"));
			}
			// Opened in append mode and closed after each record; the name uses the date at write
			// time, so a record after midnight goes to the next day's file.
			FileOutputStream out = new FileOutputStream(new File(dir, today() + ".log"), true);
			try {
				out.write((line + "\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new formatter on each call, since SimpleDateFormat instances are not safe to share between
	 * threads.
	 */
	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** The logged days, yyyyMMdd, oldest first. */
	private String[] days() {
		Vector v = new Vector();
		String[] names = dir.list();
		for (int i = 0; names != null && i < names.length; i++) {
			// Only names of exactly eight digits plus ".log" count, so other files in the folder
			// are ignored; the sort on these digit strings orders them by date.
			if (names[i].matches("\\d{8}\\.log"))
				v.addElement(names[i].substring(0, 8));
		}
		String[] days = (String[]) v.toArray(new String[v.size()]);
		Arrays.sort(days);
		return days;
	}

	private Vector read(String day, String input) throws IOException {
		Vector v = new Vector();
		File f = new File(dir, day + ".log");
		if (!f.exists())
			return v;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				Properties p = new Properties();
				// With no input every record matches from the start; otherwise a record matches
				// once any decoded value contains the input, and keys are not searched.
				boolean match = input == null || input.equals("");
				StringTokenizer st = new StringTokenizer(line, "&");
				while (st.hasMoreTokens()) {
					String field = st.nextToken();
					int eq = field.indexOf('=');
					// Decoded before matching, so the input is compared with the text as it was
					// logged, not with its encoded form.
					String value = URLDecoder.decode(field.substring(eq + 1), "UTF-8");
					p.setProperty(field.substring(0, eq), value);
					if (!match && value.indexOf(input) != -1)
						match = true;
				}
				if (match)
					v.addElement(p);
			}
		} finally {
			in.close();
		}
		return v;
	}

	public Date[] getLoggedDates() throws Exception {
		String[] days = days();
		Date[] dates = new Date[days.length];
		for (int i = 0; i < days.length; i++)
			dates[i] = new SimpleDateFormat("yyyyMMdd").parse(days[i]);
		return dates;
	}

	public synchronized Properties[] select(String input) throws Exception {
		Vector v = new Vector();
		String[] days = days();
		for (int i = 0; i < days.length; i++)
			v.addAll(read(days[i], input));
		current = (Properties[]) v.toArray(new Properties[v.size()]);
		return current;
	}

	/**
	 * One logged day of the search: the first day after param.getCurrentDate() (the first logged day
	 * when that is null). nextDate() is that day, endDate() and finalDate() the last logged day.
	 */
	public synchronized ReportSet select(ReportLogParam param) throws Exception {
		String[] days = days();
		// With no logged day, the last day falls back to today.
		String last = days.length == 0 ? today() : days[days.length - 1];
		String day = null;
		for (int i = 0; i < days.length && day == null; i++) {
			// Days compare as yyyyMMdd strings, so with logged days D1 < D2 and a current date of
			// D1, D2 is picked.
			if (param.getCurrentDate() == null || days[i].compareTo(param.getCurrentDate()) > 0)
				day = days[i];
		}
		Vector v = day == null ? new Vector() : read(day, param.getInput());
		current = (Properties[]) v.toArray(new Properties[v.size()]);
		// When no day is later, the set gets the last day as its day and an empty result.
		return new ReportDaySet(day == null ? last : day, last, current);
	}

	public Properties[] getCurrentSearchResult() {
		return current;
	}
}
