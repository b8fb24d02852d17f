package m2soft.rdsystem.server.logger;

/**
 * The error log: entries name the class and method they come from and their level (0 error,
 * 1 warning, 2 information). Entries above the level of log.properties are left out (log.errorlevel
 * none -1, error 0, info 1, debug 2, the default; see RdLogManager).
 */
public class ErrorLogger extends RdFileLogger {

	private int level;

	public ErrorLogger(String path, int level) {
		super(path);
		this.level = level;
	}

	public void log(String cls, String method, String msg, int level) {
		if (level <= this.level)
			log(level + " " + cls + "." + method + " : " + msg);
	}

	public void log(String cls, String method, Throwable t, int level) {
		if (level <= this.level)
			log(t, level + " " + cls + "." + method);
	}
}
