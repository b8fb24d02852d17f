/*
 * Carries one schedule's settings as plain strings: the constructor copies its forty-nine
 * arguments, in the order of the field list, into the fields, and each getter hands one back
 * unchanged. Nothing is parsed, checked or trimmed here, so dates, hours and flags stay text, and
 * a null argument comes back as null. No method in the class changes a field after construction.
 * Since every field is a String, the whole object can be serialized as it stands.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * One schedule row as the scheduler tables hold it: what to run, when (launch type and its
 * once / day-of-week / month fields, start, end and time window), and where the mail goes.
 */
public class ScheduleInfo implements Serializable {

	/**
	 * Fixed at 1 so the serialization id does not follow from the class's shape; changing it makes
	 * streams written with the old value fail to read with InvalidClassException.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Numbers are kept as String too, so a caller that needs the year or hour as a number must
	 * parse it and deal with blanks or nulls. Getter names turn each snake_case field into camel
	 * case, e.g. start_yyyy into getStartYyyy and everymonth_minuteofweekweek into
	 * getEverymonthMinuteofweekweek, while names without an underscore keep theirs, as scid in
	 * getScid.
	 */
	String scid, scname, reportfilename, ocxhtmname, refparaminx, parameters, start_yyyy,
			start_mm, start_dd, start_hh, launch_type, once_yyyy, once_mm, once_dd,
			once_hh, once_minute, dayofweek, dayofweek_hours, dayofweek_minute, everymonth_type, everymonth_dd,
			everymonth_hh, everymonth_minute, everymonth_weekweek, everymonth_dayofweekweek, everymonth_hoursofweekweek, everymonth_minuteofweekweek, sendmail,
			maillist, refmaillist, send_type, syear, smonth, sday, eyear,
			emonth, eday, ehour, emin, tsyear, tsmonth, tsday,
			tshour, teyear, temonth, teday, tehour, everymin, owner;

	/**
	 * The arguments are positional and all String, so swapping two neighbours, say once_hh and
	 * once_minute, still compiles and stores each in the other's field; callers must keep the
	 * exact field order.
	 */
	public ScheduleInfo(String scid, String scname, String reportfilename, String ocxhtmname, String refparaminx,
			String parameters, String start_yyyy, String start_mm, String start_dd, String start_hh,
			String launch_type, String once_yyyy, String once_mm, String once_dd, String once_hh,
			String once_minute, String dayofweek, String dayofweek_hours, String dayofweek_minute, String everymonth_type,
			String everymonth_dd, String everymonth_hh, String everymonth_minute, String everymonth_weekweek, String everymonth_dayofweekweek,
			String everymonth_hoursofweekweek, String everymonth_minuteofweekweek, String sendmail, String maillist, String refmaillist,
			String send_type, String syear, String smonth, String sday, String eyear,
			String emonth, String eday, String ehour, String emin, String tsyear,
			String tsmonth, String tsday, String tshour, String teyear, String temonth,
			String teday, String tehour, String everymin, String owner) {
		this.scid = scid;
		this.scname = scname;
		this.reportfilename = reportfilename;
		this.ocxhtmname = ocxhtmname;
		this.refparaminx = refparaminx;
		this.parameters = parameters;
		this.start_yyyy = start_yyyy;
		this.start_mm = start_mm;
		this.start_dd = start_dd;
		this.start_hh = start_hh;
		// Stored as given: nothing here ties the launch type to the once, day-of-week or
		// every-month fields, so every group is kept whatever the type holds.
		this.launch_type = launch_type;
		this.once_yyyy = once_yyyy;
		this.once_mm = once_mm;
		this.once_dd = once_dd;
		this.once_hh = once_hh;
		this.once_minute = once_minute;
		this.dayofweek = dayofweek;
		this.dayofweek_hours = dayofweek_hours;
		this.dayofweek_minute = dayofweek_minute;
		this.everymonth_type = everymonth_type;
		this.everymonth_dd = everymonth_dd;
		this.everymonth_hh = everymonth_hh;
		this.everymonth_minute = everymonth_minute;
		this.everymonth_weekweek = everymonth_weekweek;
		this.everymonth_dayofweekweek = everymonth_dayofweekweek;
		this.everymonth_hoursofweekweek = everymonth_hoursofweekweek;
		this.everymonth_minuteofweekweek = everymonth_minuteofweekweek;
		// The mail fields are stored independently; an empty or null maillist is kept as is,
		// whatever sendmail holds.
		this.sendmail = sendmail;
		this.maillist = maillist;
		this.refmaillist = refmaillist;
		this.send_type = send_type;
		// Start and end parts are stored independently; nothing checks that the end follows the
		// start or that a year, month and day form a real date.
		this.syear = syear;
		this.smonth = smonth;
		this.sday = sday;
		this.eyear = eyear;
		this.emonth = emonth;
		this.eday = eday;
		this.ehour = ehour;
		this.emin = emin;
		this.tsyear = tsyear;
		this.tsmonth = tsmonth;
		this.tsday = tsday;
		this.tshour = tshour;
		this.teyear = teyear;
		this.temonth = temonth;
		this.teday = teday;
		this.tehour = tehour;
		this.everymin = everymin;
		this.owner = owner;
	}

	/**
	 * Returns the id exactly as passed to the constructor, null included; the other getters work
	 * the same way.
	 */
	public String getScid() {
		return scid;
	}

	public String getScname() {
		return scname;
	}

	public String getReportfilename() {
		return reportfilename;
	}

	public String getOcxhtmname() {
		return ocxhtmname;
	}

	public String getRefparaminx() {
		return refparaminx;
	}

	public String getParameters() {
		return parameters;
	}

	public String getStartYyyy() {
		return start_yyyy;
	}

	public String getStartMm() {
		return start_mm;
	}

	public String getStartDd() {
		return start_dd;
	}

	public String getStartHh() {
		return start_hh;
	}

	public String getLaunchType() {
		return launch_type;
	}

	public String getOnceYyyy() {
		return once_yyyy;
	}

	public String getOnceMm() {
		return once_mm;
	}

	public String getOnceDd() {
		return once_dd;
	}

	public String getOnceHh() {
		return once_hh;
	}

	public String getOnceMinute() {
		return once_minute;
	}

	public String getDayofweek() {
		return dayofweek;
	}

	public String getDayofweekHours() {
		return dayofweek_hours;
	}

	public String getDayofweekMinute() {
		return dayofweek_minute;
	}

	public String getEverymonthType() {
		return everymonth_type;
	}

	public String getEverymonthDd() {
		return everymonth_dd;
	}

	public String getEverymonthHh() {
		return everymonth_hh;
	}

	public String getEverymonthMinute() {
		return everymonth_minute;
	}

	public String getEverymonthWeekweek() {
		return everymonth_weekweek;
	}

	public String getEverymonthDayofweekweek() {
		return everymonth_dayofweekweek;
	}

	public String getEverymonthHoursofweekweek() {
		return everymonth_hoursofweekweek;
	}

	public String getEverymonthMinuteofweekweek() {
		return everymonth_minuteofweekweek;
	}

	public String getSendmail() {
		return sendmail;
	}

	public String getMaillist() {
		return maillist;
	}

	public String getRefmaillist() {
		return refmaillist;
	}

	public String getSendType() {
		return send_type;
	}

	public String getSyear() {
		return syear;
	}

	public String getSmonth() {
		return smonth;
	}

	public String getSday() {
		return sday;
	}

	public String getEyear() {
		return eyear;
	}

	public String getEmonth() {
		return emonth;
	}

	public String getEday() {
		return eday;
	}

	public String getEhour() {
		return ehour;
	}

	public String getEmin() {
		return emin;
	}

	public String getTsyear() {
		return tsyear;
	}

	public String getTsmonth() {
		return tsmonth;
	}

	public String getTsday() {
		return tsday;
	}

	public String getTshour() {
		return tshour;
	}

	public String getTeyear() {
		return teyear;
	}

	public String getTemonth() {
		return temonth;
	}

	public String getTeday() {
		return teday;
	}

	public String getTehour() {
		return tehour;
	}

	public String getEverymin() {
		return everymin;
	}

	public String getOwner() {
		return owner;
	}
}
