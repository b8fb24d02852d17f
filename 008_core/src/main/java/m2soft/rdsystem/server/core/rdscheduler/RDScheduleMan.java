package m2soft.rdsystem.server.core.rdscheduler;

import java.util.Vector;

import m2soft.rdsystem.server.dm.client.DMItem;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * The schedule server of the report server (AgentProcess.getScheduleServer()): whether schedules
 * run or are paused, the runs under way (RunTimeTaskManager), and the schedule outputs waiting to
 * go to the DM server.
 */
public class RDScheduleMan {

	private static boolean running = false;

	private RunTimeTaskManager taskManager = new RunTimeTaskManager();
	private Vector dmItems = new Vector();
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

	/** Queues a schedule output (mrd, data, page) for the DM server. */
	public void uploadDMItem(DMItem item) {
		dmItems.add(item);
	}

	public static boolean isRunning() {
		return running;
	}

	public static String getServerStatus() {
		return running ? "Running" : "Paused";
	}
}
