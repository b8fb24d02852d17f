package m2soft.rdsystem.server.master.manager;

import java.util.Properties;

/**
 * One logged day of a report log search, as the server's report log answers it: the day searched,
 * the last logged day, and the day's matching records. It lives here, beside ReportSet, so the
 * manager can read it off the link.
 */
public class ReportDaySet implements ReportSet {
	static final long serialVersionUID = 1L;
	private String day;
	private String last;
	private Properties[] records;

	public ReportDaySet(String day, String last, Properties[] records) {
		this.day = day;
		this.last = last;
		this.records = records;
	}

	public String nextDate() {
		return day;
	}

	public String endDate() {
		return last;
	}

	public String finalDate() {
		return last;
	}

	public Properties[] select() {
		return records;
	}
}
