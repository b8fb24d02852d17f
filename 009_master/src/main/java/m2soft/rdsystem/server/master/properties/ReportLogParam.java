package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A report log search: the search input and the start, end and current day (yyyyMMdd, null on
 * the first page).
 */
public class ReportLogParam implements Serializable {

	static final long serialVersionUID = 1L;

	String input;
	String startDate;
	String endDate;
	String currentDate;

	public ReportLogParam(String input, String startDate, String endDate, String currentDate) {
		this.input = input;
		this.startDate = startDate;
		this.endDate = endDate;
		this.currentDate = currentDate;
	}

	public String getInput() {
		return input;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getCurrentDate() {
		return currentDate;
	}
}
