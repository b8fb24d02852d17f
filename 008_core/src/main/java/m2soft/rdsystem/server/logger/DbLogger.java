package m2soft.rdsystem.server.logger;

/**
 * The log of the connection pools.
 */
public class DbLogger extends RdFileLogger {

	public DbLogger(String path) {
		super(path);
	}
}
