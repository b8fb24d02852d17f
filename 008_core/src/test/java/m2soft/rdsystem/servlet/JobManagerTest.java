/*
 * Drives the master's batch jobs through a MasterProxy logged in as the administrator: start
 * builds a web folder holding one report, points the settings and rdserver.dir at temporary
 * folders, fixes the JVM's default mail session on a free port and starts GreenMail there before
 * the first master. restart replaces master and proxy, so jobs can be checked after what amounts
 * to a server restart. The tests register, change, delete, chain and invoke report and EJB jobs,
 * then check results through the proxy, the mailbox and the schedule log. The static fields are
 * shared by every test, so jobs one test adds are visible to the others.
 */
package m2soft.rdsystem.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import m2soft.rdsystem.server.MasterBase;
import m2soft.rdsystem.server.MasterManagerImpl;
import m2soft.rdsystem.server.MasterServer;
import m2soft.rdsystem.server.core.rddbagent.UserStatusManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.EjbManager;
import m2soft.rdsystem.server.master.manager.JobManager;
import m2soft.rdsystem.server.master.properties.EjbJobInfo;
import m2soft.rdsystem.server.master.properties.JobInfo;
import m2soft.rdsystem.server.master.properties.MrdJobInfo;
import m2soft.rdsystem.server.master.properties.ScheduleCompleteFile;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * The master's batch jobs through the manager's MasterProxy: a settings folder and web folder of
 * their own, a GreenMail SMTP server for mailer.dns, and the EJB container stand-in's sample bean
 * (EmpHome, in the JNDI the server reads).
 */
class JobManagerTest {

	/**
	 * Temporary web folder; report paths built by report are rooted here.
	 */
	static File web;
	static GreenMail mail;
	/**
	 * Replaced on each restart, together with proxy.
	 */
	static MasterServer master;
	static MasterProxy proxy;

	@BeforeAll
	static void start() throws Exception {
		web = Files.createTempDirectory("jobweb").toFile();
		// The report file only has to exist; its content is a placeholder.
		new File(web, "mrd/sales").mkdirs();
		Files.write(new File(web, "mrd/sales/month.mrd").toPath(), "report".getBytes());
		// Backslashes become forward slashes so the web path reads the same on every platform.
		RDUtil.setRDServerSetupConfigDir(DaemonFrontTest.settings("server.webpath", web.getPath().replace('\\', '/')).getPath());
		// The schedule log that chainedReportJobWritesBothPagesAndMailsPageAndLink reads lives
		// under this folder, in log/schedule.log.
		System.setProperty("rdserver.dir", Files.createTempDirectory("jobserver").toFile().getPath());
		// RdMail takes the JVM's default mail session, here on GreenMail's port
		Properties p = new Properties();
		p.setProperty("mail.smtp.port", String.valueOf(DaemonFrontTest.freePort()));
		// The default session is fixed by the first getDefaultInstance call in the JVM and later
		// calls get that same session, so this must run before anything else asks for one.
		Session.getDefaultInstance(p, null);
		// GreenMail listens on the very port the session was given, with authentication off so the
		// sender needs no login.
		mail = new GreenMail(new ServerSetup(Integer.parseInt(p.getProperty("mail.smtp.port")), "127.0.0.1", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		restart();
	}

	/** A new master (as after a server restart) and a new manager login. */
	static void restart() throws Exception {
		// On a repeat call the old login is closed before its master shuts down.
		if (master != null) {
			proxy.close();
			master.shutdown();
		}
		// Port 0 lets the server take any free port, which getPort then reports.
		master = new MasterServer(new MasterBase(new MasterManagerImpl(new UserStatusManagerImpl()), null), 0);
		master.start();
		proxy = new MasterProxy("test", "127.0.0.1", master.getPort(), "admin", "admin");
	}

	@AfterAll
	static void stop() throws Exception {
		proxy.close();
		master.shutdown();
		mail.stop();
		RDUtil.setRDServerSetupConfigDir(null);
	}

	/**
	 * Builds a report job that mails its result; mailMethod is stored as a byte, and 100 and 101
	 * both fit.
	 */
	static MrdJobInfo report(String name, String next, int mailMethod) {
		MrdJobInfo job = new MrdJobInfo();
		job.setName(name);
		job.setNextJob(next);
		// as the screen's Find writes it: <webpath>/<mrdpath>/mrd/<name of the schedule file store>
		job.setMrdPath(web.getPath().replace('\\', '/') + "/mrd/mrd//sales/month.mrd");
		job.setRdParam("/rv month[1]");
		job.setSendMail(true);
		job.setMailList("boss@localhost");
		job.setMailMethod((byte) mailMethod);
		return job;
	}

	/**
	 * The parameters are strings matched in order to the signature getNames(int,double), for
	 * example "20" then "1000".
	 */
	static EjbJobInfo ejb(String name, String jndi, String... params) {
		EjbJobInfo job = new EjbJobInfo();
		job.setName(name);
		job.setJndiName(jndi);
		job.setRdMethodName("getNames(int,double)");
		job.setMethodName("getNames");
		job.setParam(params);
		return job;
	}

	/**
	 * Lists the names of the manager's current jobs; each entry is cast to JobInfo.
	 */
	static List<String> names(JobManager jobs) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object job : jobs.getJobList())
			names.add(((JobInfo) job).getName());
		return names;
	}

	@Test
	void jobsAreRegisteredChangedAndDeletedAlsoAfterARestart() throws Exception {
		JobManager jobs = proxy.getJobManager();
		// r-first names r-second as its next job.
		assertTrue(jobs.addJob(report("r-first", "r-second", 100)).isOK());
		assertTrue(jobs.addJob(report("r-second", "", 101)).isOK());
		assertTrue(jobs.addJob(ejb("e-job", "EmpHome", "10", "0")).isOK());
		assertTrue(names(jobs).containsAll(Arrays.asList("r-first", "r-second", "e-job")));

		// A second job under an existing name is refused with DUPLICATION even though its settings
		// differ.
		SyncResult twice = jobs.addJob(report("r-second", "", 100));
		assertFalse(twice.isOK());
		assertEquals("DUPLICATION", twice.getObject());

		MrdJobInfo changed = report("r-second", "", 101);
		changed.setRdParam("/rv month[2]");
		jobs.updateJob(changed);
		assertEquals("/rv month[2]", ((MrdJobInfo) jobs.getJob("r-second")).getRdParam());

		jobs.deleteJob("e-job");
		assertNull(jobs.getJob("e-job"));
		// The new master must still hold the added and changed jobs but not the deleted one.
		restart();
		List<String> after = names(proxy.getJobManager());
		assertTrue(after.containsAll(Arrays.asList("r-first", "r-second")) && !after.contains("e-job"));
	}

	@Test
	void chainedReportJobWritesBothPagesAndMailsPageAndLink() throws Exception {
		JobManager jobs = proxy.getJobManager();
		jobs.addJob(report("c-second", "", 101));
		// c-first names c-second as its next job; only c-first is invoked, yet the pages, mails
		// and log below show both ran.
		jobs.addJob(report("c-first", "c-second", 100));
		SyncResult ran = jobs.invokeJob("c-first");
		assertTrue(ran.isOK(), String.valueOf(ran.getObject()));

		List<String> pages = new ArrayList<String>();
		// The completed pages of user admin; each page's name starts with its job's name and an
		// underscore.
		for (ScheduleCompleteFile f : ((ScheduleCompleteFile) proxy.getScheduleManager().getCompleteFileNodes("admin").getUserObject()).getFiles())
			pages.add(f.toString());
		assertTrue(pages.stream().anyMatch(s -> s.startsWith("c-first_")) && pages.stream().anyMatch(s -> s.startsWith("c-second_")), pages.toString());

		// Waits up to 10 seconds for two messages, one for each job in the chain.
		assertTrue(mail.waitForIncomingEmail(10000, 2));
		String first = null, second = null;
		for (MimeMessage m : mail.getReceivedMessages()) {
			if (m.getSubject().equals("c-first")) first = GreenMailUtil.getBody(m);
			if (m.getSubject().equals("c-second")) second = GreenMailUtil.getBody(m);
		}
		// method 100 mails the page itself, 101 the page's link
		assertTrue(first.indexOf("Rdviewer.FileOpen") != -1, first);
		// A quoted-printable body writes = as =3D, so both forms of the link are accepted.
		assertTrue(second.indexOf("<a href=3D\"http://localhost:8080/RDServer/rdhtml/admin/c-second_") != -1
				|| second.indexOf("<a href=\"http://localhost:8080/RDServer/rdhtml/admin/c-second_") != -1, second);
		String log = new String(Files.readAllBytes(new File(System.getProperty("rdserver.dir"), "log/schedule.log").toPath()));
		assertTrue(log.indexOf("Job c-first ran") != -1 && log.indexOf("Job c-second ran") != -1);
	}

	@Test
	void ejbJobCallsTheBeanAndAMissingBeanIsReported() throws Exception {
		EjbManager ejbs = proxy.getEjbManager();
		assertTrue(Arrays.asList(ejbs.getEJBList()).contains("EmpHome"));
		// Each method entry reads signature|return type|method name.
		assertTrue(Arrays.asList(ejbs.getEJBMethod("EmpHome")).contains("getNames(int,double)|java.lang.String[]|getNames"));
		assertEquals(2, ejbs.getEJBMethodParamInfo("EmpHome", "getNames", "getNames(int,double)").length);

		JobManager jobs = proxy.getJobManager();
		jobs.addJob(ejb("e-names", "EmpHome", "20", "1000"));
		SyncResult ran = jobs.invokeJob("e-names");
		assertTrue(ran.isOK());
		// The bean's answer for 20 and 1000 appears at the end of the result text.
		assertTrue(String.valueOf(ran.getObject()).endsWith("= [JONES]"), String.valueOf(ran.getObject()));

		jobs.addJob(ejb("e-missing", "MissingHome", "20", "1000"));
		// A JNDI name with nothing bound fails the run and names the missing binding in its
		// result.
		SyncResult failed = jobs.invokeJob("e-missing");
		assertFalse(failed.isOK());
		assertTrue(String.valueOf(failed.getObject()).indexOf("MissingHome is not bound") != -1, String.valueOf(failed.getObject()));
	}
}
