package m2soft.rdsystem.server.log.l;

import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * Short form of the error log for the agents.
 */
public class RdLog {

	public static void Log(String cls, String method, String msg, int level) {
		RdLogManager.getInstance().getErrorLog().log(cls, method, msg, level);
	}

	public static void Log(String cls, String method, Throwable t, int level) {
		RdLogManager.getInstance().getErrorLog().log(cls, method, t, level);
	}
}
