/*
 * Each public method picks one of the four log names and an index, and hands them to read, date or
 * delete. Those helpers find the file through files.
 */
package m2soft.rdsystem.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.LogManager;
import m2soft.rdsystem.server.master.properties.LogFileProperties;

/**
 * The server's log files as RdLogManager writes them in the log folder (error.log, report.log,
 * schedule.log, db.log). Index 0 is the file being written, 1 its newest copy
 * (&lt;name&gt;.log.&lt;stamp&gt;, see UtilFile and RdLogSweeper), and so on; the date of an index is the
 * time its file was last written.
 */
public class LogManagerImpl implements LogManager {

	/** The files of that log, newest first. */
	static File[] files(final String name) {
		File dir = new File(RDUtil.getRDSERVER_LOG_DIR());
		// Copies are the files whose names begin with the log name and a dot. listFiles gives null
		// when the folder is missing or unreadable, and that null becomes no copies.
		File[] copies = dir.listFiles((d, n) -> n.startsWith(name + "."));
		if (copies == null) copies = new File[0];
		// Names are sorted in reverse, so error.log.2 comes before error.log.1. This is newest
		// first only while the stamps sort as strings in time order.
		Arrays.sort(copies, new Comparator<File>() {
			public int compare(File a, File b) {
				return b.getName().compareTo(a.getName());
			}
		});
		// Index 0 is the live file even when it does not exist yet, so copies start at index 1.
		// With copies error.log.1 and error.log.2, the result is error.log, error.log.2,
		// error.log.1.
		File[] all = new File[copies.length + 1];
		all[0] = new File(dir, name);
		System.arraycopy(copies, 0, all, 1, copies.length);
		return all;
	}

	static File file(String name, int index) throws FileNotFoundException {
		File[] all = files(name);
		// An out-of-range index and a missing file both end in FileNotFoundException naming the
		// log, the index and the folder.
		if (index < 0 || index >= all.length || !all[index].exists())
			throw new FileNotFoundException(name + " (" + index + ") not found in " + RDUtil.getRDSERVER_LOG_DIR());
		return all[index];
	}

	/** A log not yet written (index 0 missing) reads empty. */
	static LogFileProperties read(String name, int index) throws IOException {
		// Only a missing index 0 reads empty; a missing copy at any other index still throws from
		// file.
		if (index == 0 && !files(name)[0].exists())
			return new LogFileProperties("");
		// Reads the whole file into memory and decodes it with the platform's default charset.
		return new LogFileProperties(new String(Files.readAllBytes(file(name, index).toPath())));
	}

	static LogFileProperties date(String name, int index) throws IOException {
		// Formatted by Date.toString in the JVM's default time zone. file throws if the index has
		// no file.
		return new LogFileProperties(new Date(file(name, index).lastModified()).toString());
	}

	static SyncResult delete(String name) {
		// Only the live file at index 0 is deleted, and the copies stay. A log that does not exist
		// cannot be deleted, so it reports failure with its path.
		File f = files(name)[0];
		return f.delete() ? new SyncResult(true) : new SyncResult(false, f.getPath() + " could not be deleted");
	}

	public LogFileProperties getErrorLogFile() throws Exception {
		return read("error.log", 0);
	}

	public LogFileProperties getErrorLogFile(int index) throws Exception {
		return read("error.log", index);
	}

	public LogFileProperties getReportLogFile() throws Exception {
		return read("report.log", 0);
	}

	public LogFileProperties getReportLogFile(int index) throws Exception {
		return read("report.log", index);
	}

	public LogFileProperties getScheduleLogFile() throws Exception {
		return read("schedule.log", 0);
	}

	public LogFileProperties getScheduleLogFile(int index) throws Exception {
		return read("schedule.log", index);
	}

	public LogFileProperties getDBPoolLogFile() throws Exception {
		return read("db.log", 0);
	}

	public LogFileProperties getDBPoolLogFile(int index) throws Exception {
		return read("db.log", index);
	}

	public SyncResult deleteErroLogFile() throws Exception {
		return delete("error.log");
	}

	public SyncResult deleteReportLogFile() throws Exception {
		return delete("report.log");
	}

	public SyncResult deleteScheduleLogFile() throws Exception {
		return delete("schedule.log");
	}

	public SyncResult deleteDBPoolLogFile() throws Exception {
		return delete("db.log");
	}

	public LogFileProperties getErrorLogDate(int index) throws Exception {
		return date("error.log", index);
	}

	public LogFileProperties getReportLogDate(int index) throws Exception {
		return date("report.log", index);
	}

	public LogFileProperties getScheduleLogDate(int index) throws Exception {
		return date("schedule.log", index);
	}

	public LogFileProperties getDBPoolLogDate(int index) throws Exception {
		return date("db.log", index);
	}
}
