/*
 * Starts the whole server through AgentProcess.start on copied sample settings. The manager and
 * SMTP ports are picked as free, a GreenMail server accepts any login, and a temporary web folder
 * holds mrd/sample.mrd. All tests share one MasterProxy, its ScheduleManager and
 * ScheduleFileManager, and a listener that records each start and stop event as text in heard. The
 * ordered tests add every-minute schedules and wait for their events, drive stop, pause and
 * restart through the running RDScheduleMan, manage the report file store, and finally recreate
 * the schedule tables. dueTimeOfEachLaunchType calls RDScheduleMan.isDue directly on fixed
 * Calendars.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.master.event.ScheduleStatusEvent;
import m2soft.rdsystem.server.master.event.ScheduleStatusListener;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.ScheduleFileManager;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.properties.CommandResult;
import m2soft.rdsystem.server.master.properties.ScheduleCompleteFile;
import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;
import m2soft.rdsystem.server.master.properties.ScheduleFileParams;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleStatus;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * The server started as its front starts it (AgentProcess.start) with the sample settings on free
 * ports, a GreenMail SMTP server for mailer.dns, and the manager's MasterProxy driving the scheduler
 * and its report file store.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)	// a deleted schedule's id is given again: one test after the other
class SchedulerTest {

	/**
	 * The temporary web folder the server writes pages and report copies into, set as
	 * server.webpath.
	 */
	static File web;
	static GreenMail mail;
	static MasterProxy proxy;
	/**
	 * The manager port, kept so a second proxy can log in as another user.
	 */
	static int port;
	static ScheduleManager schedules;
	static ScheduleFileManager files;
	/**
	 * Collects the event lines of every test's schedules; hears() takes entries from it until it
	 * finds a match.
	 */
	static BlockingQueue<String> heard = new ArrayBlockingQueue<String>(100);

	/**
	 * Binds port 0 to learn a free port number, closes the socket, and returns the number for a
	 * server to bind later.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@BeforeAll
	static void start() throws Exception {
		File conf = Files.createTempDirectory("scconf").toFile();
		// REPLACE_EXISTING lets the copy overwrite a file of the same name in the new folder.
		for (String f : new String[] { "rd.properties", "db.properties", "log.properties", "manager.properties" })
			Files.copy(new File("conf", f).toPath(), new File(conf, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		web = Files.createTempDirectory("scweb").toFile();
		new File(web, "mrd").mkdirs();
		Files.write(new File(web, "mrd/sample.mrd").toPath(), "report".getBytes());
		int managerPort = port = freePort();
		int smtpPort = freePort();
		// Appends the manager port and web path to the copied rd.properties; backslashes become
		// slashes so a Windows path stays usable.
		Files.write(new File(conf, "rd.properties").toPath(), ("\nserver.managerport=" + managerPort + "\nserver.webpath="
				+ web.getPath().replace('\\', '/') + "\n").getBytes(), java.nio.file.StandardOpenOption.APPEND);
		// A new server folder; the schedule log is later read from log/schedule.log under it.
		System.setProperty("rdserver.dir", Files.createTempDirectory("scserver").toFile().getPath());
		RDUtil.setRDServerSetupConfigDir(conf.getPath());

		// RdMail takes the JVM's default mail session: it is made here, on GreenMail's port
		Properties p = new Properties();
		p.setProperty("mail.smtp.port", String.valueOf(smtpPort));
		// The first getDefaultInstance call fixes the JVM's default session, so this has to run
		// before the server sends any mail.
		Session.getDefaultInstance(p, null);
		// RdMail always logs in (with empty credentials when none are set): any login is taken
		mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp")).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();

		AgentProcess.start(false);
		proxy = new MasterProxy("test", "127.0.0.1", managerPort, "admin", "admin");
		schedules = proxy.getScheduleManager();
		files = proxy.getScheduleFileManager();
		// Each event becomes one line in the format hears() compares against, for example "started
		// <scid> daily sample.mrd admin everytime".
		proxy.addScheduleStatusListener(new ScheduleStatusListener() {
			public void scheduleStarted(ScheduleStatusEvent e) {
				heard.add("started " + e.getScid() + " " + e.getScheduleName() + " " + e.getScheduleTargetFile() + " " + e.getUser() + " " + e.getLaunchType());
			}

			public void scheduleStopped(ScheduleStatusEvent e) {
				heard.add("stopped " + e.getScid());
			}
		});
		proxy.startScheduleStatusMonitoring();
	}

	@AfterAll
	static void stop() throws Exception {
		proxy.close();
		mail.stop();
		RDUtil.setRDServerSetupConfigDir(null);
	}

	/** A schedule row: launch type, then values from the field at the given index of ScheduleInfo's 49. */
	static ScheduleInfo info(String type, int start, String... v) {
		String[] f = new String[49];
		java.util.Arrays.fill(f, "");
		f[10] = type;
		System.arraycopy(v, 0, f, start, v.length);
		return new ScheduleInfo(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15],
				f[16], f[17], f[18], f[19], f[20], f[21], f[22], f[23], f[24], f[25], f[26], f[27], f[28], f[29], f[30], f[31], f[32],
				f[33], f[34], f[35], f[36], f[37], f[38], f[39], f[40], f[41], f[42], f[43], f[44], f[45], f[46], f[47], f[48]);
	}

	/** A schedule due every minute from this hour to the next day, owned by admin, mailing when sendmail. */
	static ScheduleInfo everyMinute(String name, String sendmail) {
		// Calendar months count from 0, so 1 is added to get the calendar month number.
		Calendar c = Calendar.getInstance();
		String[] from = { "" + c.get(Calendar.YEAR), "" + (c.get(Calendar.MONTH) + 1), "" + c.get(Calendar.DAY_OF_MONTH), "" + c.get(Calendar.HOUR_OF_DAY) };
		// Moves the calendar one day ahead, to give the end date of the run window.
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Copied from field 1, so v[i] lands in field i+1, and v[9] writes "everytime" into the
		// launch type field again.
		String[] v = new String[48];
		java.util.Arrays.fill(v, "");
		v[0] = name;
		v[1] = "sample.mrd";
		v[2] = name + ".html";
		v[4] = "/rp [10]";
		v[9] = "everytime";
		v[26] = sendmail;
		v[27] = "a@localhost;b@localhost";
		v[28] = "c@localhost";
		// The start date and hour go to fields 39 to 42. The end date goes to fields 43 to 45 with
		// the same hour in 46, then interval "1" in 47 and owner "admin" in 48, the layout the
		// everytime case of dueTimeOfEachLaunchType uses.
		System.arraycopy(from, 0, v, 38, 4);
		System.arraycopy(new String[] { "" + c.get(Calendar.YEAR), "" + (c.get(Calendar.MONTH) + 1), "" + c.get(Calendar.DAY_OF_MONTH), from[3], "1", "admin" }, 0, v, 42, 6);
		return info("everytime", 1, v);
	}

	/** Whether the listener hears that within 20 seconds (the other tests' schedules are heard too). */
	static boolean hears(String what) throws InterruptedException {
		// Polls until a line equals what, or until 20 seconds pass with nothing new. Lines read on
		// the way are discarded, so an event polled earlier cannot be heard again.
		for (String s = heard.poll(20, TimeUnit.SECONDS); s != null; s = heard.poll(20, TimeUnit.SECONDS))
			if (s.equals(what)) return true;
		return false;
	}

	static String scidOf(String name) throws Exception {
		// Returns the id of the first schedule whose name matches, or null when there is none.
		for (int i = 0; i < schedules.getScheduleSimpleInfos().length; i++)
			if (schedules.getScheduleSimpleInfos()[i].getName().equals(name)) return schedules.getScheduleSimpleInfos()[i].getScheduleId();
		return null;
	}

	@Test
	@Order(1)
	void aDueScheduleRunsWritesItsPageTellsListenersAndMailsTheLink() throws Exception {
		// addScheduleInfo answers "1" when the schedule is added.
		assertEquals("1", schedules.addScheduleInfo(everyMinute("daily", "true")));
		String scid = scidOf("daily");
		assertEquals("admin", schedules.getScheduleInfo(scid).getOwner());
		assertTrue(hears("started " + scid + " daily sample.mrd admin everytime"));
		assertTrue(hears("stopped " + scid));

		ScheduleStatus[] tasks = schedules.getScheduleStatuses(scid);
		assertEquals(RunTimeTaskManager.COMPLETE, tasks[tasks.length - 1].getStatus());
		// Throws, and fails the test, if the task id is not a whole number.
		Long.parseLong(tasks[tasks.length - 1].getTaskId());
		DefaultMutableTreeNode root = schedules.getCompleteFileNodes("admin");
		// The root node's user object lists the owner's completed files; the first one is the page
		// just written.
		ScheduleCompleteFile page = ((ScheduleCompleteFile) root.getUserObject()).getFiles().get(0);
		assertTrue(page.toString().startsWith("daily_") && page.toString().endsWith(".html"));
		String html = new String(Files.readAllBytes(new File(web, "rdhtml/admin/" + page).toPath()), "UTF-8");
		// The page opens the report copy through download.jsp under rddata/admin.
		assertTrue(html.indexOf("Rdviewer.FileOpen(\"/RDServer/download.jsp?sh=1&filename=rddata/admin/daily.mrd\"") != -1);
		assertTrue(new File(web, "rddata/admin/daily.mrd").isFile());
		String log = new String(Files.readAllBytes(new File(System.getProperty("rdserver.dir"), "log/schedule.log").toPath()));
		assertTrue(log.indexOf("RdScheduleTask start: scid=" + scid) != -1 && log.indexOf("RdScheduleTask end: scid=" + scid) != -1);

		// Three deliveries are awaited: one for each of the two To addresses and one for the Cc
		// address.
		assertTrue(mail.waitForIncomingEmail(10000, 3));
		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals("daily", m.getSubject());
		assertEquals("c@localhost", m.getHeader("Cc")[0]);
		// The mailed body links to the page under rdhtml/admin on the base address the settings
		// give.
		assertTrue(GreenMailUtil.getBody(m).indexOf("http://localhost:8080/RDServer/rdhtml/admin/" + page) != -1);

		// Completed > Delete: the page and the report copy go
		assertTrue(schedules.deleteFile(new String[] { page.getParentDirName() + "/" + page }).isOK());
		assertFalse(new File(web, "rdhtml/admin/" + page).exists() || new File(web, "rddata/admin/daily.mrd").exists());
		schedules.deleteScheduleInfo(scid);
	}

	@Test
	@Order(2)
	void pauseRestartStopAndDelete() throws Exception {
		RDScheduleMan scheduler = AgentProcess.getScheduleServer();
		CountDownLatch release = new CountDownLatch(1);
		// Blocks in scheduleStarted for up to 20 seconds, keeping the run in progress so
		// scheduleStop has a live task to cancel.
		ScheduleStatusListener holder = new ScheduleStatusListener() {	// keeps a run under way until released
			public void scheduleStarted(ScheduleStatusEvent e) {
				try {
					release.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException ie) {
				}
			}

			public void scheduleStopped(ScheduleStatusEvent e) {
			}
		};
		// Registered on the server-side master manager, not on the proxy, so it holds the run
		// inside the server.
		AgentProcess.getMasterBase().getMasterManager().startScheduleStatusMonitoring(holder);
		assertEquals("1", schedules.addScheduleInfo(everyMinute("held", "false")));
		String scid = scidOf("held");
		assertTrue(hears("started " + scid + " held sample.mrd admin everytime"));
		int n = schedules.getScheduleStatuses(scid).length;
		String taskid = schedules.getScheduleStatuses(scid)[n - 1].getTaskId();
		// The stop reply names the cancelled task id, which is read from the last status row.
		assertTrue(schedules.scheduleStop(scid).endsWith("(taskid:" + taskid + ") cancel ok\n"));
		// The holder is removed before release so later runs are not held.
		AgentProcess.getMasterBase().getMasterManager().stopScheduleStatusMonitoring(holder);
		release.countDown();
		assertTrue(hears("stopped " + scid));
		assertEquals(RunTimeTaskManager.STOP, schedules.getScheduleStatuses(scid)[n - 1].getStatus());

		// paused: a due minute starts nothing; restarted, it does
		Calendar next = Calendar.getInstance();
		// startDueSchedules is then called with a time one minute ahead instead of waiting for the
		// clock.
		next.add(Calendar.MINUTE, 1);
		assertEquals("Paused", schedules.exeServerPause());
		scheduler.startDueSchedules(next);
		// While paused, the number of status rows for the schedule stays n.
		assertEquals(n, schedules.getScheduleStatuses(scid).length);
		assertEquals("Running", schedules.exeServerRestart());
		scheduler.startDueSchedules(next);
		assertEquals(n + 1, schedules.getScheduleStatuses(scid).length);
		assertTrue(hears("stopped " + scid));
		String done = schedules.getScheduleStatuses(scid)[n].getTaskId();
		// Stopping a task that has already finished reports it as complete.
		assertEquals("(taskid:" + done + ") complete", schedules.scheduleTaskStop(scid, done));

		// deleted: it runs no more
		schedules.deleteScheduleInfo(scid);
		// Another minute ahead, so the time differs from the run just started.
		next.add(Calendar.MINUTE, 1);
		scheduler.startDueSchedules(next);
		assertEquals(0, schedules.getScheduleStatuses(scid).length);
		assertNull(schedules.getScheduleInfo(scid));
	}

	/**
	 * Builds request parameters with a fixed description and three bytes of file data.
	 */
	static ScheduleFileParams params(String fileName, String filePath, String filePathNew, String dirPath, String users) {
		ScheduleFileParams p = new ScheduleFileParams();
		p.setFileName(fileName);
		p.setFilePath(filePath);
		p.setFilePathNew(filePathNew);
		p.setDirPath(dirPath);
		p.setDirUsers(users);
		p.setDescription("about " + fileName);
		p.setFileData("mrd".getBytes());
		return p;
	}

	/**
	 * Joins the entry names with single spaces for one-string comparisons.
	 */
	static String names(ScheduleFileInfo[] infos) {
		StringBuffer sb = new StringBuffer();
		for (ScheduleFileInfo i : infos) sb.append(i.getName()).append(' ');
		return sb.toString().trim();
	}

	@Test
	@Order(3)
	void reportFilesAreUploadedIntoDirectoriesListedAndDeleted() throws Exception {
		// Names with or without a leading slash, a path of "/" and a doubled slash all end up as
		// /daily/ and /monthly/ in the listing below.
		assertTrue(files.makeDirectory(params("daily", "", "", "", "")).isOK());
		assertTrue(files.makeDirectory(params("monthly", "/", "", "", "")).isOK());
		assertTrue(files.uploadFile(params("/daily/a.mrd", "", "", "", "")).isOK());
		assertTrue(files.uploadFile(params("//monthly/b.mrd", "", "", "", "")).isOK());
		ScheduleFileInfo[] list = files.getScheduleFiles("admin");
		assertEquals("/daily/ /daily/a.mrd /monthly/ /monthly/b.mrd", names(list));
		// A three-byte file is shown as 1 KB.
		assertEquals("1 KB", list[1].getKBSizeString());
		assertTrue(list[1].getLastModified().length() > 0);
		assertTrue(new File(web, "mrd/daily/a.mrd").isFile());

		// a name already used, a missing directory: refused with the reason
		SyncResult r = files.uploadFile(params("/daily/a.mrd", "", "", "", ""));
		assertFalse(r.isOK());
		assertEquals("File /daily/a.mrd already exists", r.getObject());
		assertEquals("Directory /none/ does not exist", files.uploadFile(params("/none/c.mrd", "", "", "", "")).getObject());

		assertTrue(files.deleteFile(params("/monthly/b.mrd", "", "", "", "")).isOK());
		assertEquals("/daily/ /daily/a.mrd /monthly/", names(files.getScheduleFiles("admin")));
		assertFalse(new File(web, "mrd/monthly/b.mrd").exists());
	}

	@Test
	@Order(4)
	void directoriesAreRenamedDeletedAndGivenToUsers() throws Exception {
		// Makes a directory, uploads into it and renames it; each result must be OK before the
		// file is looked for under the new name.
		for (SyncResult r : new SyncResult[] { files.makeDirectory(params("old", "", "", "", "")),
				files.uploadFile(params("/old/x.mrd", "", "", "", "")), files.renameDirectory(params("", "/old", "/team", "", "")) })
			assertTrue(r.isOK());
		assertTrue(new File(web, "mrd/team/x.mrd").isFile());
		// The old name is gone after the rename, so renaming it again fails.
		assertFalse(files.renameDirectory(params("", "/old", "/other", "", "")).isOK());

		// Users are given as a semicolon-terminated list.
		assertTrue(files.insertUsers(params("", "", "", "/team", "user;")).isOK());
		assertEquals("[user]", files.getDirectoryUser("/team").toString());
		assertEquals("[admin]", files.getNoDirectoryUser("/team").toString());
		// A second proxy logged in as that user on the same manager port sees the directory only
		// while the user is attached to it.
		MasterProxy user = new MasterProxy("test", "127.0.0.1", port, "user", "user");
		assertEquals("/team/ /team/x.mrd", names(user.getScheduleFileManager().getScheduleFiles("user")));
		assertTrue(files.deleteUsers(params("", "", "", "/team", "user;")).isOK());
		assertEquals(0, user.getScheduleFileManager().getScheduleFiles("user").length);
		user.close();

		// Deleting the directory also removes its folder under mrd.
		assertTrue(files.deleteDirectory(params("", "/team", "", "", "")).isOK());
		assertEquals(-1, names(files.getScheduleFiles("admin")).indexOf("team"));
		assertFalse(new File(web, "mrd/team").exists());
	}

	@Test
	@Order(9)	// last: the schedule ids start again from 1
	void recreateMakesTheTablesAgainEmpty() throws Exception {
		assertEquals("1", schedules.addScheduleInfo(everyMinute("kept", "false")));
		String kept = scidOf("kept");
		assertTrue(hears("started " + kept + " kept sample.mrd admin everytime"));
		// The result message carries one CREATE TABLE line for each table; it is also shown if the
		// command fails.
		CommandResult r = proxy.clearScheduleTable(0);
		assertTrue(r.isOK(), r.getMessage());
		for (String t : new String[] { "SCDIRECTORY", "SCFILEDESC", "SCHEDULE", "SCHEDULELIST", "SCUSER" })
			assertTrue(r.getMessage().indexOf("CREATE TABLE " + t + ": OK") != -1);
		// Five schedule tables exist again, and no schedules remain.
		assertEquals(5, proxy.getScheduleTableInfos().length);
		assertEquals(0, schedules.getScheduleSimpleInfos().length);
		assertEquals(0, schedules.getScheduleStatuses(kept).length);	// its id is given again: its runs are gone
		assertEquals("1", schedules.addScheduleInfo(everyMinute("again", "false")));
		assertTrue(hears("started " + scidOf("again") + " again sample.mrd admin everytime"));
	}

	@Test
	void dueTimeOfEachLaunchType() {
		// Tuesday 2026-03-10 09:30 is the second Tuesday of March
		Calendar now = new GregorianCalendar(2026, Calendar.MARCH, 10, 9, 30, 12);
		String[] once = { "2026", "3", "10", "9", "30" };
		// Values go to fields 11 to 15 (year, month, day, hour, minute). The seconds of now (12)
		// do not stop a match, while minute 31 does.
		assertTrue(RDScheduleMan.isDue(info("once", 11, once), now));
		assertFalse(RDScheduleMan.isDue(info("once", 11, new String[] { "2026", "3", "10", "9", "31" }), now));
		// everyweek: weekday 3 (Tuesday) at 9:30
		String[] week = { "", "", "", "", "", "3", "9", "30" };
		assertTrue(RDScheduleMan.isDue(info("everyweek", 11, week), now));
		assertFalse(RDScheduleMan.isDue(info("everyweek", 11, new String[] { "", "", "", "", "", "4", "9", "30" }), now));
		// everymonth on day 10, and on the 2nd Tuesday
		String[] day = { "", "", "", "", "", "", "", "", "day", "10", "9", "30" };
		assertTrue(RDScheduleMan.isDue(info("everymonth", 11, day), now));
		String[] weekday = { "", "", "", "", "", "", "", "", "month", "", "", "", "2", "3", "9", "30" };
		assertTrue(RDScheduleMan.isDue(info("everymonth", 11, weekday), now));
		// Changes the week number to 1, the first Tuesday, which now is not.
		weekday[12] = "1";
		assertFalse(RDScheduleMan.isDue(info("everymonth", 11, weekday), now));

		// everyday from 3/1 to 3/31 at 9:30 (start_*, once_* columns as the row keeps them)
		ScheduleInfo everyday = info("everyday", 31, "2026", "3", "1", "2026", "3", "31", "9", "30");
		assertTrue(RDScheduleMan.isDue(everyday, now));
		now.set(Calendar.MONTH, Calendar.APRIL);
		assertFalse(RDScheduleMan.isDue(everyday, now));
		now.set(Calendar.MONTH, Calendar.MARCH);

		// everytime every 20 minutes from 3/10 8h to 3/10 10h: 9:20, 9:40 but not 9:30
		ScheduleInfo every20 = info("everytime", 39, "2026", "3", "10", "8", "2026", "3", "10", "10", "20");
		assertFalse(RDScheduleMan.isDue(every20, now));
		now.set(Calendar.MINUTE, 40);
		assertTrue(RDScheduleMan.isDue(every20, now));
		now.set(Calendar.HOUR_OF_DAY, 10);
		now.set(Calendar.MINUTE, 20);
		assertFalse(RDScheduleMan.isDue(every20, now));
	}
}
