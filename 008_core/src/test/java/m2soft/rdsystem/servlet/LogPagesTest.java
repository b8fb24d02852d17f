/*
 * Requests the report-log and schedule-log pages of the web application that RDAgentServletTest
 * starts over conf, and checks their HTML. The report-log tests first record requests through the
 * agent and run a search on the report log writer, since the page shows that search's records; the
 * schedule-log tests write to the schedule log and then read, back up and download it through the
 * pages.
 */
package m2soft.rdsystem.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * The pages the manager's report-log and schedule-log buttons open, in the web application on an
 * embedded Jetty.
 */
public class LogPagesTest {

	/**
	 * Root of the web application, ending in a slash, so page paths are simply appended.
	 */
	static String base;

	@BeforeAll
	static void start() throws Exception {
		RDAgentServletTest.start(new File("conf"), null);
		base = RDAgentServletTest.url.replace("rdagent.jsp", "");
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
	}

	/**
	 * GETs a page under the application root and returns its body as UTF-8 text.
	 */
	static String page(String path) throws IOException {
		return RDAgentServletTest.text((HttpURLConnection) new URL(base + path).openConnection());
	}

	@Test
	void reportLogPageHoldsTheSearchedRecords() throws Exception {
		// An agent request carrying RDID 77 and a print of report/emp.mrd, which the search and
		// the page below then show.
		RDAgentServletTest.agent(new String[] { "RDID", "77", "RDFile", "report/emp.mrd", "Action", "print" }, "180");
		// The page shows what the writer's last search found, so the search runs before the page
		// is read.
		AgentProcess.getMasterBase().getReportLogManager().getReportLogWriter().select("emp");
		String html = page("m2soft/LogManager_View.jsp");
		// (?s) lets .* cross line breaks; the record's fields are joined by ^, beginning with the
		// RDID, the report file and the action.
		assertTrue(html.matches("(?s).*Rdviewer.setRData\\(\"[^\"]*77\\^\\^report/emp.mrd\\^print\\^.*"), html);
		assertTrue(html.contains("/RDServer/download.jsp?filename=/RDServer/manager/mrd/LogManager.mrd"), html);
	}

	@Test
	void reportLogPageShowsAQueryOfUpTo150Characters() throws Exception {
		// The query runs longer than 100 characters but within 150, so it must appear whole
		// between ^ separators.
		String query = "select empno, ename, job, mgr, hiredate, sal, comm, deptno from emp where deptno in (10, 20, 30) order by ename";
		RDAgentServletTest.agent(new String[] { "RDID", "78", "RDFile", "report/emp.mrd", "Action", "print", "Query", query }, "180");
		AgentProcess.getMasterBase().getReportLogManager().getReportLogWriter().select("deptno in");
		String html = page("m2soft/LogManager_View.jsp");
		assertTrue(html.contains("^" + query + "^"), html);
	}

	@Test
	void scheduleLogPageShowsTheLogAndBacksItUp() throws Exception {
		File log = new File(RdLogManager.getInstance().getScheduleLog().getLogPath());
		// Backup copies are named after the log with a suffix after a dot; the count before the
		// test is kept so copies from earlier runs don't matter.
		FilenameFilter copy = (d, n) -> n.startsWith(log.getName() + ".");
		int before = log.getParentFile().list(copy).length;
		// After this line the page reports a log of 1 KB.
		RdLogManager.getInstance().getScheduleLog().log("schedule s1 done");
		String html = page("m2soft/JLogScheduleview.jsp");
		assertTrue(html.contains("Backup(File size: 1 KB)") && html.contains("filename=" + log.getPath() + "]"), html);
		// POSTing opcode=backup copies the log away and empties it, so the page then reports 0 KB
		// and one copy more exists.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "m2soft/JLogScheduleview.jsp").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("opcode=backup".getBytes());
		html = RDAgentServletTest.text(c);
		assertTrue(html.contains("alert('Backup Success !!')") && html.contains("Backup(File size: 0 KB)"), html);
		File[] copies = log.getParentFile().listFiles(copy);
		assertEquals(before + 1, copies.length);
		// After sorting by name, the copy at index before is taken as the new one and must hold
		// the logged line.
		Arrays.sort(copies);
		assertTrue(new String(Files.readAllBytes(copies[before].toPath())).contains("schedule s1 done"));
	}

	@Test
	void downloadPageSendsTheLogTheScheduleLogPageNames() throws Exception {
		RdLogManager.getInstance().getScheduleLog().log("schedule s2 done");
		String html = page("m2soft/JLogScheduleview.jsp");
		// The download path sits between "/rfn [" and the next ]; adding 6, the length of "/rfn
		// [", skips the marker.
		int at = html.indexOf("/rfn [") + 6;
		URL data = new URL(new URL(base), html.substring(at, html.indexOf(']', at)));
		assertTrue(RDAgentServletTest.text((HttpURLConnection) data.openConnection()).contains("schedule s2 done"), data.toString());
		// getResponseCode reads the 404 without opening the body, which would throw for an error
		// status.
		assertEquals(404, ((HttpURLConnection) new URL(base + "download.jsp?filename=RDServer/manager/mrd/none.mrd").openConnection()).getResponseCode());
	}
}
