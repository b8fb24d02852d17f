package m2soft.rdsystem.server.master.manager;

import java.util.Date;
import java.util.Properties;

import m2soft.rdsystem.server.master.properties.ReportLogParam;

/**
 * The report log: the days it holds records for, searches over it, and the last search's records.
 */
public interface ReportLogWriter {
	public Date[] getLoggedDates() throws Exception;
	public Properties[] select(String input) throws Exception;
	public ReportSet select(ReportLogParam param) throws Exception;
	public Properties[] getCurrentSearchResult();
}
