package m2soft.rdsystem.server.core.rdscheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.dm.client.DMItem;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * The schedule server of the report server (AgentProcess.getScheduleServer()): whether schedules
 * run or are paused, the runs under way (RunTimeTaskManager), and the hand-over of schedule outputs
 * to the DM (document) server's store, the folder rd.properties names under "dm.path".
 */
public class RDScheduleMan {

	private static boolean running = false;

	private RunTimeTaskManager taskManager = new RunTimeTaskManager();
	private RdFileLogger logger = RdLogManager.getInstance().getScheduleLog();

	/** Starts, or restarts after a change of the schedule table, the running of schedules. */
	public synchronized void startSchedule() {
		running = true;
		if (logger != null) logger.log("Scheduler started");
	}

	/** Pauses: no new run starts; runs under way go on. */
	public synchronized void stopSchedule() {
		running = false;
		if (logger != null) logger.log("Scheduler paused");
	}

	/** A schedule was added while the scheduler is not running: the schedule server starts. */
	public void requestDmServerscstart() {
		startSchedule();
	}

	public void writeLog(String msg, Throwable t) {
		if (logger != null) logger.log(t, msg);
	}

	public RunTimeTaskManager getTaskManager() {
		return taskManager;
	}

	/** Copies a schedule output (mrd, data, page and its images) to &lt;dm.path&gt;/&lt;subdir&gt;/&lt;id&gt;. */
	public void uploadDMItem(DMItem item) throws Exception {
		String dmPath = RdPropertyManager.getInstance().getProperty("dm.path", "");
		if (dmPath.equals("")) throw new Exception("rd.properties dm.path (the DM store) is not set");
		File dir = new File(new File(dmPath, item.getSubdir() == null ? "" : item.getSubdir()), item.getId());
		RDUtil.checkingMakeDirectory(dir.getPath());
		File[] files = { item.getMrd(), item.getTxt(), item.getHtml() };
		for (int i = 0; i < files.length; i++) copy(files[i], dir);
		if (item.getDMImageStorage() != null) {
			File[] images = item.getDMImageStorage().getImages();
			for (int i = 0; i < images.length; i++) copy(images[i], dir);
		}
		if (logger != null) logger.log("DM upload " + item.getName() + " -> " + dir);
	}

	private static void copy(File from, File dir) throws Exception {
		if (from == null || !from.isFile()) return;
		FileInputStream in = new FileInputStream(from);
		FileOutputStream out = new FileOutputStream(new File(dir, from.getName()));
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	public static boolean isRunning() {
		return running;
	}

	public static String getServerStatus() {
		return running ? "Running" : "Paused";
	}
}
