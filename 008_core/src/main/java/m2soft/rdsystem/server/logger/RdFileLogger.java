/*
 * Appends time-stamped lines to one file path, opening and closing the file for each entry; the
 * Throwable form puts the stack trace into the same entry.
 */
package m2soft.rdsystem.server.logger;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log file of the server: each entry is one time-stamped line appended to the file.
 */
public class RdFileLogger {

	private String path;

	public RdFileLogger(String path) {
		this.path = path;
	}

	public String getLogPath() {
		return path;
	}

	/**
	 * Synchronized per logger, so concurrent entries are written one at a time.
	 */
	public synchronized void log(String msg) {
		String line = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ").format(new Date()) + msg
				+ System.getProperty("line.separator");
		try {
			FileOutputStream out = new FileOutputStream(path, true);
			try {
				out.write(line.getBytes());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// If the file cannot be opened or written, the line goes to standard output instead.
			System.out.print(line);
		}
	}

	public void log(Throwable t, String msg) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		log(msg + " : " + sw);
	}
}
