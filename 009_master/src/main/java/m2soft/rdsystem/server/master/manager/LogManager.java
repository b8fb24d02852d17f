/*
 * Declares the operations on four server logs: error, report, schedule and DB pool. Each log has a
 * no-argument method and an index-taking method that return a LogFileProperties, a delete method
 * that returns a SyncResult, and a date method that takes an index. Every method may throw any
 * Exception, so callers must handle failures on each call.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.LogFileProperties;

public interface LogManager {
	public LogFileProperties getErrorLogFile() 					throws Exception;
	public LogFileProperties getErrorLogFile(int index) 		throws Exception;

	public LogFileProperties getReportLogFile() 				throws Exception;
	public LogFileProperties getReportLogFile(int index) 		throws Exception;

	public LogFileProperties getScheduleLogFile() 				throws Exception;
	public LogFileProperties getScheduleLogFile(int index) 		throws Exception;

	public LogFileProperties getDBPoolLogFile() 				throws Exception;
	public LogFileProperties getDBPoolLogFile(int index) 		throws Exception;
	
	public SyncResult deleteErroLogFile()						throws Exception;
	public SyncResult deleteReportLogFile()						throws Exception;
	public SyncResult deleteScheduleLogFile()					throws Exception;
	public SyncResult deleteDBPoolLogFile()						throws Exception;

	public LogFileProperties getErrorLogDate(int index) 		throws Exception;
	public LogFileProperties getReportLogDate(int index) 		throws Exception;
	public LogFileProperties getScheduleLogDate(int index) 		throws Exception;
	public LogFileProperties getDBPoolLogDate(int index) 		throws Exception;

}
