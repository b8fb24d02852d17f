/*
 * Runs at most one daemon thread that deletes old log copies from the log folder every hour until
 * it is stopped; sweeperStart and sweeperStop share the static thread and stop flag.
 */
package m2soft.rdsystem.server.logger;

import java.io.File;

/**
 * Removes, once an hour, the log copies (UtilFile backups, <name>.log.<stamp>) older than the days
 * of log.properties log.keepdays; 0 keeps them all.
 */
public class RdLogSweeper implements Runnable {

	private static Thread thread = null;
	private static volatile boolean stop = false;

	private String dir;
	private long keep;

	private RdLogSweeper(String dir, int days) {
		this.dir = dir;
		// Days become milliseconds in long arithmetic: 7 days give 604800000 ms, and the 24L keeps
		// larger counts from overflowing int.
		this.keep = days * 24L * 3600L * 1000L;
	}

	static synchronized void sweeperStart(String dir, int days) {
		// A second start while a thread is set, or days of zero or less, does nothing.
		if (thread != null || days <= 0)
			return;
		stop = false;
		thread = new Thread(new RdLogSweeper(dir, days), "RDServer LogSweeper");
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized void sweeperStop() {
		// The interrupt ends the hourly sleep at once, so run returns without waiting for the
		// hour.
		stop = true;
		if (thread != null)
			thread.interrupt();
		thread = null;
	}

	public void run() {
		while (!stop) {
			File[] files = new File(dir).listFiles();
			long now = System.currentTimeMillis();
			for (int i = 0; files != null && i < files.length; i++) {
				// Any name containing ".log." counts as a copy, so live files such as error.log
				// stay; age comes from the last modification time.
				if (files[i].getName().indexOf(".log.") != -1 && now - files[i].lastModified() > keep)
					files[i].delete();
			}
			try {
				Thread.sleep(3600L * 1000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
