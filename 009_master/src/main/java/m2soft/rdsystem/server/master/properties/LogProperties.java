/*
 * Holds the log settings as one serializable bean; every field has a getter and a setter that
 * stores the value as given, with strings defaulting to "", numbers to 0 and flags to false, so a
 * fresh object returns no nulls.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * The server's log settings: log files, error log, monitoring log to a DB service, report log and
 * its EJB logger.
 */
public class LogProperties implements Serializable {

	static final long serialVersionUID = 1L;

	String logpath = "";
	/**
	 * Defaults to 0 and is not checked here; a zero or negative count is stored as is.
	 */
	int maxFileNum = 0;
	/**
	 * A long, unlike the int fields maxFileNum and refreshMileTime, so it can hold values beyond
	 * Integer.MAX_VALUE (2147483647).
	 */
	long intervalOfSweeper = 0;
	/**
	 * Kept as text; nothing here maps it to a level number.
	 */
	String errorlevel = "";
	String errordirection = "";
	/**
	 * The flag, its int level and the service name are three separate fields; setting the flag
	 * does not fill the other two.
	 */
	boolean moniteringlog = false;
	int moniteringlogLevel = 0;
	String moniteringlogServiceName = "";
	int refreshMileTime = 0;
	/**
	 * A String rather than a boolean, so whatever text the settings hold is carried over
	 * unchanged.
	 */
	String writereportlog = "";
	String reportlogmethod = "";
	String reportlogdir = "";
	/**
	 * Kept with ejbMethodName as two plain strings; nothing here checks that they are set
	 * together.
	 */
	String ejbJndiName = "";
	String ejbMethodName = "";
	/**
	 * Kept as text, not parsed here.
	 */
	String searchrange = "";
	boolean cipheredSaveMode = false;

	public String getLogpath() {
		return logpath;
	}

	public void setLogpath(String logpath) {
		this.logpath = logpath;
	}

	public int getMaxFileNum() {
		return maxFileNum;
	}

	public void setMaxFileNum(int maxFileNum) {
		this.maxFileNum = maxFileNum;
	}

	public long getIntervalOfSweeper() {
		return intervalOfSweeper;
	}

	public void setIntervalOfSweeper(long intervalOfSweeper) {
		this.intervalOfSweeper = intervalOfSweeper;
	}

	public String getErrorlevel() {
		return errorlevel;
	}

	public void setErrorlevel(String errorlevel) {
		this.errorlevel = errorlevel;
	}

	public String getErrordirection() {
		return errordirection;
	}

	public void setErrordirection(String errordirection) {
		this.errordirection = errordirection;
	}

	public boolean isMoniteringlog() {
		return moniteringlog;
	}

	public void setMoniteringlog(boolean moniteringlog) {
		this.moniteringlog = moniteringlog;
	}

	public int getMoniteringlogLevel() {
		return moniteringlogLevel;
	}

	public void setMoniteringlogLevel(int moniteringlogLevel) {
		this.moniteringlogLevel = moniteringlogLevel;
	}

	public String getMoniteringlogServiceName() {
		return moniteringlogServiceName;
	}

	public void setMoniteringlogServiceName(String moniteringlogServiceName) {
		this.moniteringlogServiceName = moniteringlogServiceName;
	}

	public int getRefreshMileTime() {
		return refreshMileTime;
	}

	public void setRefreshMileTime(int refreshMileTime) {
		this.refreshMileTime = refreshMileTime;
	}

	public String getWritereportlog() {
		return writereportlog;
	}

	public void setWritereportlog(String writereportlog) {
		this.writereportlog = writereportlog;
	}

	public String getReportlogmethod() {
		return reportlogmethod;
	}

	public void setReportlogmethod(String reportlogmethod) {
		this.reportlogmethod = reportlogmethod;
	}

	public String getReportlogdir() {
		return reportlogdir;
	}

	public void setReportlogdir(String reportlogdir) {
		this.reportlogdir = reportlogdir;
	}

	public String getEjbJndiName() {
		return ejbJndiName;
	}

	public void setEjbJndiName(String ejbJndiName) {
		this.ejbJndiName = ejbJndiName;
	}

	public String getEjbMethodName() {
		return ejbMethodName;
	}

	public void setEjbMethodName(String ejbMethodName) {
		this.ejbMethodName = ejbMethodName;
	}

	public String getSearchrange() {
		return searchrange;
	}

	public void setSearchrange(String searchrange) {
		this.searchrange = searchrange;
	}

	public boolean isCipheredSaveMode() {
		return cipheredSaveMode;
	}

	public void setCipheredSaveMode(boolean cipheredSaveMode) {
		this.cipheredSaveMode = cipheredSaveMode;
	}
}
