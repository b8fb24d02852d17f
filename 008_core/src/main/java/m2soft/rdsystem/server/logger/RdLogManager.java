package m2soft.rdsystem.server.logger;

import java.util.Arrays;

import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * The server's log files, in the log folder (RDUtil.getRDSERVER_LOG_DIR()): error.log, db.log,
 * report.log, sap.log, schedule.log and cert.log. Creating it starts the sweeper that removes old
 * copies of them.
 */
public class RdLogManager {

	/** The error-log levels of log.errorlevel as the manager writes them, from none to all (ErrorLogger's -1 to 2). */
	static final String[] ERROR_LEVELS = { "none", "error", "info", "debug" };

	private static RdLogManager instance = null;

	private ErrorLogger errorLog;
	private DbLogger dbLog;
	private RdFileLogger reportLog;
	private RdFileLogger sapLog;
	private RdFileLogger scheduleLog;
	private RdFileLogger certLog;

	private RdLogManager() {
		String dir = RDUtil.getRDSERVER_LOG_DIR();
		LogPropertyManager lp = LogPropertyManager.getInstance();
		int level = Arrays.asList(ERROR_LEVELS).indexOf(lp.getProperty("log.errorlevel", "debug").trim().toLowerCase()) - 1;
		if (level < -1)
			level = 2;
		errorLog = new ErrorLogger(dir + "/error.log", level);
		dbLog = new DbLogger(dir + "/db.log");
		reportLog = new RdFileLogger(dir + "/report.log");
		sapLog = new RdFileLogger(dir + "/sap.log");
		scheduleLog = new RdFileLogger(dir + "/schedule.log");
		certLog = new RdFileLogger(dir + "/cert.log");
		RdLogSweeper.sweeperStart(dir, lp.getInt("log.keepdays"));
	}

	public static synchronized RdLogManager getInstance() {
		if (instance == null)
			instance = new RdLogManager();
		return instance;
	}

	public ErrorLogger getErrorLog() {
		return errorLog;
	}

	public DbLogger getDbLog() {
		return dbLog;
	}

	public RdFileLogger getReportLog() {
		return reportLog;
	}

	public RdFileLogger getSapLog() {
		return sapLog;
	}

	public RdFileLogger getScheduleLog() {
		return scheduleLog;
	}

	public RdFileLogger getCertLog() {
		return certLog;
	}
}
