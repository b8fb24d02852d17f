package m2soft.rdsystem.server.core.rdscheduler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.dm.client.DMItem;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.event.ScheduleStatusEvent;
import m2soft.rdsystem.server.master.event.ScheduleStatusListener;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleSimpleInfo;

/**
 * The schedule server of the report server (AgentProcess.getScheduleServer()): while running, once
 * a minute (and at once when restarted) it reads the schedule rows and starts a run (RdScheduleTask)
 * of each schedule due in that minute (isDue); the runs are kept by the RunTimeTaskManager and told
 * to the schedule-status listeners. It also hands schedule outputs over to the DM (document)
 * server's store, the folder rd.properties names under "dm.path".
 */
public class RDScheduleMan implements Runnable {

	private static boolean running = false;

	private RunTimeTaskManager taskManager = new RunTimeTaskManager();
	private RdFileLogger logger = RdLogManager.getInstance().getScheduleLog();
	private Vector listeners = new Vector();
	private boolean reread = false;
	private Hashtable lastRun = new Hashtable();	// scid -> the minute (epoch ms / 60000) of its last run

	/** Starts the scheduler's thread, running. */
	public void start() {
		Thread t = new Thread(this, "RDServer Scheduler");
		t.setDaemon(true);
		startSchedule();
		t.start();
	}

	public void run() {
		while (true) {
			try {
				if (running) startDueSchedules(Calendar.getInstance());
			} catch (Throwable e) {	// a failed read still waits for the next minute
				writeLog("RDScheduleMan", e);
			}
			try {
				synchronized (this) {
					if (!reread) wait(60000 - System.currentTimeMillis() % 60000);
					reread = false;
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Reads the schedule rows and starts each schedule due in the minute of now, once a minute. */
	void startDueSchedules(Calendar now) throws Exception {
		ScheduleManagerImpl rows = new ScheduleManagerImpl();
		ScheduleSimpleInfo[] list = rows.getScheduleSimpleInfos();
		Long minute = new Long(now.getTimeInMillis() / 60000);
		for (int i = 0; i < list.length && running; i++) {
			ScheduleInfo info = rows.getScheduleInfo(list[i].getScheduleId());
			if (info == null || minute.equals(lastRun.get(info.getScid())) || !isDue(info, now)) continue;
			lastRun.put(info.getScid(), minute);
			RdScheduleTask task = new RdScheduleTask(this, info, now.getTimeInMillis());
			taskManager.add(task);
			task.start();
		}
	}

	/**
	 * Whether a schedule runs in the minute of now, by its launch type: once (at once_*), everyday
	 * (from the start date to the end date, at the hour and minute), everyweek (on the weekday
	 * 1 = Sunday .. 7 = Saturday, at its hour and minute), everymonth by day (everymonth_type "day")
	 * or by week of the month and weekday ("month"), everytime (every n minutes from the start
	 * date-hour to the end date-hour).
	 */
	public static boolean isDue(ScheduleInfo s, Calendar now) {
		try {
			String type = s.getLaunchType();
			if ("once".equals(type))
				return at(now, s.getOnceYyyy(), s.getOnceMm(), s.getOnceDd(), s.getOnceHh(), s.getOnceMinute()).equals(minute(now));
			if ("everyday".equals(type))
				return !minute(now).before(at(now, s.getSyear(), s.getSmonth(), s.getSday(), "0", "0"))
						&& !minute(now).after(at(now, s.getEyear(), s.getEmonth(), s.getEday(), "23", "59"))
						&& is(now, Calendar.HOUR_OF_DAY, s.getEhour()) && is(now, Calendar.MINUTE, s.getEmin());
			if ("everyweek".equals(type))
				return is(now, Calendar.DAY_OF_WEEK, s.getDayofweek()) && is(now, Calendar.HOUR_OF_DAY, s.getDayofweekHours())
						&& is(now, Calendar.MINUTE, s.getDayofweekMinute());
			if ("everymonth".equals(type) && "day".equals(s.getEverymonthType()))
				return is(now, Calendar.DAY_OF_MONTH, s.getEverymonthDd()) && is(now, Calendar.HOUR_OF_DAY, s.getEverymonthHh())
						&& is(now, Calendar.MINUTE, s.getEverymonthMinute());
			if ("everymonth".equals(type) && "month".equals(s.getEverymonthType()))
				return is(now, Calendar.DAY_OF_WEEK_IN_MONTH, s.getEverymonthWeekweek())
						&& is(now, Calendar.DAY_OF_WEEK, s.getEverymonthDayofweekweek())
						&& is(now, Calendar.HOUR_OF_DAY, s.getEverymonthHoursofweekweek())
						&& is(now, Calendar.MINUTE, s.getEverymonthMinuteofweekweek());
			if ("everytime".equals(type)) {
				Calendar start = at(now, s.getTsyear(), s.getTsmonth(), s.getTsday(), s.getTshour(), "0");
				long every = Long.parseLong(s.getEverymin().trim());
				long minutes = (minute(now).getTimeInMillis() - start.getTimeInMillis()) / 60000;
				return minutes >= 0 && minutes % every == 0
						&& !minute(now).after(at(now, s.getTeyear(), s.getTemonth(), s.getTeday(), s.getTehour(), "0"));
			}
		} catch (RuntimeException e) {	// a missing or wrong number: never due
		}
		return false;
	}

	private static boolean is(Calendar now, int field, String value) {
		return now.get(field) == Integer.parseInt(value.trim());
	}

	private static Calendar minute(Calendar now) {
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Calendar at(Calendar now, String y, String m, String d, String h, String min) {
		Calendar c = minute(now);
		c.set(Integer.parseInt(y.trim()), Integer.parseInt(m.trim()) - 1, Integer.parseInt(d.trim()), Integer.parseInt(h.trim()),
				Integer.parseInt(min.trim()));
		return c;
	}

	/** A deleted schedule: its runs are forgotten, and its id may be given again. */
	public void scheduleDeleted(String scid) {
		lastRun.remove(scid);
		taskManager.remove(scid);
	}

	/** The schedule table was made again: every schedule's runs are forgotten. */
	void tablesRecreated() {
		lastRun.clear();
		taskManager.clear();
	}

	/** Resumes, or after a change of the schedule table re-reads at once. */
	public synchronized void startSchedule() {
		running = true;
		reread = true;
		notifyAll();
		if (logger != null) logger.log("Scheduler started");
	}

	/** Pauses: no new run starts; runs under way go on. */
	public synchronized void stopSchedule() {
		running = false;
		if (logger != null) logger.log("Scheduler paused");
	}

	public void addScheduleStatusListener(ScheduleStatusListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void removeScheduleStatusListener(ScheduleStatusListener l) {
		listeners.remove(l);
	}

	/** Tells the listeners a run started or stopped; one that fails (its manager has left) is dropped. */
	void fireScheduleStatus(ScheduleStatusEvent e, boolean started) {
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			try {
				if (started) ((ScheduleStatusListener) ls[i]).scheduleStarted(e);
				else ((ScheduleStatusListener) ls[i]).scheduleStopped(e);
			} catch (Throwable t) {
				listeners.remove(ls[i]);
			}
		}
	}

	void log(String msg) {
		if (logger != null) logger.log(msg);
	}

	/** A schedule was added while the scheduler is not running: the schedule server starts. */
	public void requestDmServerscstart() {
		startSchedule();
	}

	public void writeLog(String msg, Throwable t) {
		if (logger != null) logger.log(t, msg);
	}

	/**
	 * Runs a schedule once, now, in the calling thread (a batch job's report run, JobManagerImpl),
	 * mailing in the form mailForm (RdMail.DOCTEXT or DOCHTML): the page it wrote, or what failed.
	 */
	public String runNow(ScheduleInfo info, String mailForm) throws Throwable {
		RdScheduleTask task = new RdScheduleTask(this, info, System.currentTimeMillis());
		task.mailForm = mailForm;
		task.run();
		if (task.error != null) throw task.error;
		return task.page;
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
		Files.copy(from.toPath(), new File(dir, from.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static boolean isRunning() {
		return running;
	}

	public static String getServerStatus() {
		return running ? "Running" : "Paused";
	}
}
