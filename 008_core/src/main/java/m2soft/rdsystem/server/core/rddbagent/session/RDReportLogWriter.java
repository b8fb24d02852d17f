package m2soft.rdsystem.server.core.rddbagent.session;

import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * Writes the start and the end of report sessions to the report log file.
 */
public class RDReportLogWriter {

	/** @param kind 1 when the session starts, 2 when it ends */
	public void log(RDSession session, int kind, long time) {
		RdLogManager.getInstance().getReportLog().log((kind == 1 ? "LOGIN|" : "LOGOUT|") + time + "|" + session);
	}
}
