/*
 * A process-wide static logger for the webt layer. One of three createLogger variants chooses
 * where output goes: a file under a directory, a server ErrorLogger, or a supplied PrintWriter.
 * Each variant maps an integer level onto enableLog and enableDebug, which the log and debug
 * methods check before writing. Every non-server write goes through the shared logout writer,
 * which starts as autoflushing standard output. In file mode with logValidDays above zero, the
 * file name carries its creation day, and checkLogFile switches to a new dated file once enough
 * days have passed.
 */
package tmax.webt.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jeus.servlet.util.ErrorLogger;

import tmax.webt.WebtException;
import tmax.webt.WebtSystem;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.SimpleLogDateFormat;
import tmax.webt.util.WebtProperties;

public class WebtLogger {

	/**
	 * Once true, the directory-based createLogger returns without changing anything; it is set by
	 * that method and also by setLogLevel.
	 */
	private static boolean logInited = false;

	public static boolean enableLog = false;
	public static boolean enableDebug = false;

	private static String logDir = null;
	private static String logfile = null;
	private static String logFileNamePrefix = null;
	/**
	 * This is the target for every write that does not go to the server logger; createLogStream or
	 * a supplied writer replaces it.
	 */
	private static PrintWriter logout = new PrintWriter(System.out, true);
	/**
	 * Kept separately so the next createLogStream can close the previous file writer before
	 * replacing it.
	 */
	private static PrintWriter fileLogout = null;

	/**
	 * The number of days a dated file stays current; zero or negative turns rotation off, and it
	 * is forced to -1 when a file cannot be opened.
	 */
	private static int logValidDays = -1;
	private static int logBufferSize = 0;
	/**
	 * Day of year on which the current dated file was opened; invalidLogFile compares against it.
	 */
	private static int lastCreatedDay;

	/**
	 * When true, log, debug and userLog go to jeusLogger instead of logout.
	 */
	private static boolean jeusLog = false;
	private static ErrorLogger jeusLogger = null;

	private static SimpleLogDateFormat dateFormat = new SimpleLogDateFormat(
			"[yyyy.MM.dd HH:mm:ss:SSS] ");

	/**
	 * Only the first effective call takes hold; later calls, or a call after setLogLevel, return
	 * at once because logInited is already true.
	 */
	synchronized public static void createLogger(int logLevel, String logDir,
			String logfile, int logBufferSize, int logValidDays) {

		if (logInited)
			return;

		WebtLogger.logDir = logDir;
		WebtLogger.logValidDays = logValidDays;
		WebtLogger.logBufferSize = logBufferSize;
		WebtLogger.logfile = logfile;

		// bit 2: debug, bit 1: normal log
		if (logLevel <= 0) {
			enableLog = false;
			enableDebug = false;
		} else if ((logLevel & 2) != 0) {
			enableLog = true;
			enableDebug = true;
		} else if ((logLevel & 1) != 0) {
			enableLog = true;
			enableDebug = false;
		} else {
			enableLog = false;
			enableDebug = false;
		}

		// Without a directory, output stays on standard output and no file or rotation is set up.
		if (WebtLogger.logDir == null) {
			logout = new PrintWriter(System.out, true);
			logInited = true;
			logout.println(dateFormat.format(new Date())
					+ MessageUtil.getText("1001", WebtSystem.version()));
			return;
		}

		// Appending the separator lets the directory and the file name be joined by plain
		// concatenation below.
		if (!WebtLogger.logDir.endsWith(File.separator))
			WebtLogger.logDir += File.separator;

		String logname = null;
		if (WebtLogger.logfile == null)
			logname = "webt.log";
		else
			logname = WebtLogger.logfile;

		// The prefix is the name before its last dot, or the whole name if it has none. The quoted
		// parts of the pattern are literal text, so "app.txt" becomes "app_" followed by month,
		// day and four-digit year digits and ".log".
		if (WebtLogger.logValidDays > 0) {
			int idx = logname.lastIndexOf(".");
			if (idx < 0)
				logFileNamePrefix = logname;
			else
				logFileNamePrefix = logname.substring(0, idx);

			String spattern = "'" + logFileNamePrefix + "_'MMddyyyy'"
					+ ".log'";
			SimpleDateFormat sdf = new SimpleDateFormat(spattern);
			Calendar cal = Calendar.getInstance();
			WebtLogger.logfile = WebtLogger.logDir + sdf.format(new Date());
			lastCreatedDay = cal.get(Calendar.DAY_OF_YEAR);
		} else
			WebtLogger.logfile = WebtLogger.logDir + logname;

		// If the file cannot be opened, output falls back to standard output, and rotation and the
		// buffer size are turned off so that checkLogFile does not try again.
		try {
			createLogStream(WebtLogger.logfile, WebtLogger.logBufferSize);
		} catch (Exception ex) {
			WebtLogger.logValidDays = -1;
			WebtLogger.logBufferSize = 0;
			logout = new PrintWriter(System.out, true);
		}

		logInited = true;
		logout.println(dateFormat.format(new Date())
				+ MessageUtil.getText("1001", WebtSystem.version()));
	}

	/**
	 * The level mapping matches the file variant, but logInited is not touched, so this variant
	 * takes effect on every call.
	 */
	synchronized public static void createLogger(int logLevel, ErrorLogger logger) {

		if (logLevel <= 0) {
			enableLog = false;
			enableDebug = false;
		} else if ((logLevel & 2) != 0) {
			enableLog = true;
			enableDebug = true;
		} else if ((logLevel & 1) != 0) {
			enableLog = true;
			enableDebug = false;
		} else {
			enableLog = false;
			enableDebug = false;
		}

		jeusLog = true;
		jeusLogger = logger;
		jeusLogger.log(MessageUtil.getText("1001", WebtSystem.version()));
	}

	/**
	 * Clearing jeusLog drops any earlier ErrorLogger routing, so all output goes to the given
	 * writer.
	 */
	synchronized public static void createLogger(int logLevel, PrintWriter writer) {

		if (logLevel <= 0) {
			enableLog = false;
			enableDebug = false;
		} else if ((logLevel & 2) != 0) {
			enableLog = true;
			enableDebug = true;
		} else if ((logLevel & 1) != 0) {
			enableLog = true;
			enableDebug = false;
		} else {
			enableLog = false;
			enableDebug = false;
		}

		logout = writer;
		jeusLog = false;
		logout.println(dateFormat.format(new Date())
				+ MessageUtil.getText("1001", WebtSystem.version()));
	}

	/**
	 * Flushes the old file, then builds the dated name from the stored directory and prefix and
	 * opens it. On failure it reverts to standard output and turns rotation off.
	 */
	synchronized public static void createNewLogger() {

		try {
			flush();

			String spattern = "'" + logFileNamePrefix + "_'MMddyyyy'"
					+ ".log'";
			SimpleDateFormat sdf = new SimpleDateFormat(spattern);
			Calendar cal = Calendar.getInstance();
			logfile = logDir + sdf.format(new Date());
			lastCreatedDay = cal.get(Calendar.DAY_OF_YEAR);
			createLogStream(logfile, logBufferSize);
		} catch (Exception ex) {
			logout = new PrintWriter(System.out, true);
			logValidDays = -1;
			logBufferSize = 0;
		}
	}

	/**
	 * Creates any missing parent directories and opens the file in append mode, so earlier lines
	 * survive a reopen. It buffers the stream at the default size when bufferSize is zero or less,
	 * then closes the previous file writer.
	 */
	private static void createLogStream(String logfile, int bufferSize)
			throws IOException {

		File file = new File(logfile);
		if (file.getParent() != null)
			new File(file.getParent()).mkdirs();
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(logfile, true);
		} catch (IOException ex) {
			throw ex;
		}

		if (out == null)
			throw new IOException(MessageUtil.getText("2406", logfile));

		BufferedOutputStream bout = null;
		if (bufferSize <= 0)
			bout = new BufferedOutputStream(out);
		else
			bout = new BufferedOutputStream(out, bufferSize);
		if (fileLogout != null)
			fileLogout.close();
		// With autoflush on, each println pushes the line through the buffer to the file.
		fileLogout = logout = new PrintWriter(bout, true);
	}

	/**
	 * Returns true once the day gap reaches logValidDays. Across a year end the gap is computed
	 * with the previous year's length, e.g. last 360 of 365 and today 3 gives 5 + 3 = 8.
	 */
	private static boolean invalidLogFile() {

		Calendar cal = Calendar.getInstance();
		int today = cal.get(Calendar.DAY_OF_YEAR);

		if (today == lastCreatedDay)
			return false;

		if (today > lastCreatedDay) {
			if ((today - lastCreatedDay) >= logValidDays)
				return true;
			else
				return false;
		}

		// Stepping back one year makes getActualMaximum return the previous year's length, 365 or
		// 366.
		cal.add(Calendar.YEAR, -1);
		if (((cal.getActualMaximum(Calendar.DAY_OF_YEAR) - lastCreatedDay) + today) >= logValidDays)
			return true;

		return false;
	}

	/**
	 * Flushes first. When MODIFY_LOG_LEVEL is set, it reloads the properties if the file's
	 * modification time differs from the recorded CREATE_TIME, then rotates once the day gap is
	 * reached.
	 */
	public static void checkLogFile() {

		flush();

		if (WebtProperties.MODIFY_LOG_LEVEL) {
			File file = WebtProperties.getFile();
			if (file != null && WebtProperties.CREATE_TIME != file.lastModified())
				WebtProperties.reload();
		}

		if (logValidDays > 0 && invalidLogFile()) {
			createNewLogger();
		}
	}

	private static void flush() {
		if (logout != null)
			logout.flush();
	}

	/**
	 * Changes only the flags, but it marks the logger as initialised, so a later directory-based
	 * createLogger does nothing.
	 */
	public static void setLogLevel(int logLevel) {

		if (logLevel <= 0) {
			enableLog = false;
			enableDebug = false;
		} else if ((logLevel & 2) != 0) {
			enableLog = true;
			enableDebug = true;
		} else if ((logLevel & 1) != 0) {
			enableLog = true;
			enableDebug = false;
		} else {
			enableLog = false;
			enableDebug = false;
		}

		logInited = true;
	}

	/**
	 * Not gated by enableLog or enableDebug, so user messages are written at any level.
	 */
	public static void userLog(String msg) {
		if (jeusLog)
			jeusLogger.log("[webtuser] " + msg);
		else
			logout.println(dateFormat.format(new Date()) + "[usrlog]" + msg);
	}

	/**
	 * Writes unconditionally with no timestamp, and ignores jeusLog, so it always goes to logout.
	 */
	public static void log(String msg) {
		logout.println(msg);
	}

	/**
	 * The message comes first, with the connection id appended directly after it and no separator.
	 */
	public static void log(String connectionId, String msg) {

		if (!enableLog)
			return;

		if (jeusLog)
			jeusLogger.log(msg + connectionId);
		else
			logout.println(dateFormat.format(new Date()) + msg + connectionId);
	}

	public static void log(String connectionId, String msg,
			Throwable t) {

		if (!enableLog)
			return;

		if (jeusLog)
			jeusLogger.log(msg + connectionId, t);
		else {
			logout.println(dateFormat.format(new Date()) + msg
					+ connectionId);
			t.printStackTrace(logout);
			// For a WebtException, the root cause's trace is printed after its own trace, under
			// "caused by : ".
			if (t instanceof WebtException) {
				Throwable r = ((WebtException) t).getRootCause();
				if (r != null) {
					logout.println("caused by : ");
					r.printStackTrace(logout);
				}
			}
		}
	}

	public static void log(String msg, Throwable t) {

		if (!enableLog)
			return;

		if (jeusLog)
			jeusLogger.log(msg, t);
		else {
			logout.println(dateFormat.format(new Date()) + msg
					+ " exception occured");
			t.printStackTrace(logout);
			if (t instanceof WebtException) {
				Throwable r = ((WebtException) t).getRootCause();
				if (r != null) {
					logout.println("caused by : ");
					r.printStackTrace(logout);
				}
			}
		}
	}

	/**
	 * Gated on enableDebug, which only a level with bit 2 set turns on.
	 */
	public static void debug(String connectionId, String msg) {

		if (!enableDebug)
			return;

		if (jeusLog)
			jeusLogger.log(msg + connectionId);
		else
			logout.println(dateFormat.format(new Date()) + msg + connectionId);
	}

	/**
	 * Replaces each byte outside 33..126 with '.'. Because Java bytes are signed, space, control
	 * bytes and every byte at 128 or above all become dots, so {0x41, 0x20, 0xC3} gives "A..". A
	 * null or empty array gives "".
	 */
	public static String bytesToString(byte[] b) {

		if (b == null || b.length == 0)
			return "";

		byte c[] = new byte[b.length];
		byte s[] = new byte[b.length];
		for (int i = 0; i < c.length; i++) {
			if (b[i] < 33 || b[i] > 126)
				s[i] = (byte) '.';
			else
				s[i] = b[i];
		}
		return new String(s);
	}
}
