package m2soft.rdsystem.server;

import m2soft.rdsystem.server.log.report.ReportLogManager;
import m2soft.rdsystem.server.master.manager.MasterManager;

/**
 * The server-side holder of the master: the manager objects the admin program reaches, and the
 * report log (null when report logging is off).
 */
public class MasterBase {

	private MasterManager masterManager;
	private ReportLogManager reportLogManager;

	public MasterBase(MasterManager masterManager, ReportLogManager reportLogManager) {
		this.masterManager = masterManager;
		this.reportLogManager = reportLogManager;
	}

	public MasterManager getMasterManager() {
		return masterManager;
	}

	public ReportLogManager getReportLogManager() {
		return reportLogManager;
	}
}
