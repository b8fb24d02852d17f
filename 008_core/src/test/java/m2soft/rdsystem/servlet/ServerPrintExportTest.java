/*
 * Runs server print (opcode 114) and server export against the embedded Jetty that
 * RDAgentServletTest starts, with the viewer executable pointed at a shell script from the stubs
 * module. An extra servlet, LicensedExport, is mounted at /licensed.jsp so that export requests
 * can reach an engine whose licence check returns true. Requests sent to the default export page
 * are refused for lack of a licence. The shared property file.viewerexepath is global state: one
 * test swaps in another script and restores the stubs path in a finally block, so the other tests
 * keep running the same viewer.
 */
package m2soft.rdsystem.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import m2soft.rdsystem.server.core.rddbagent.rdfile.RDServerExportServlet;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.serverexport.EMailInfo;
import m2soft.rdsystem.server.core.rddbagent.util.serverexport.ExportInfo;
import m2soft.rdsystem.server.core.rddbagent.util.serverexport.RDExportAgent;
import m2soft.rdsystem.server.core.rddbagent.util.serverexport.ServerExportException;

/**
 * Print (opcode 114) and export (rdserverexport.jsp) on the server, with the viewer stand-in of stubs/:
 * the web application in an embedded Jetty, and behind the export licence a test-only page whose
 * engine passes the check.
 */
public class ServerPrintExportTest {

	/**
	 * Jetty's HTTP port, read from the agent URL; RDExportAgent connects to it directly.
	 */
	static int port;
	/**
	 * The server folder: report.mrd and the out/ targets are resolved against it, which is why the
	 * test reads exports back from here.
	 */
	static File dir;

	/** The export page with an engine that has the export licence. */
	public static class LicensedExport extends RDExportServlet {
		static final long serialVersionUID = 1L;

		/**
		 * The export page calls this to build its engine; the anonymous subclass overrides only
		 * the licence check.
		 */
		protected RDServerExportServlet newExport(String viewer, String cabpath) {
			return new RDServerExportServlet(viewer, cabpath) {
				protected boolean checkExportLicense() {
					return true;
				}
			};
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// Starts Jetty and the web application that agent() posts to; the cast on the next line
		// needs the handler to be a WebAppContext.
		RDAgentServletTest.start(new File("conf"), null);
		((WebAppContext) RDAgentServletTest.jetty.getHandler()).addServlet(new ServletHolder(new LicensedExport()), "/licensed.jsp");
		port = new URL(RDAgentServletTest.url).getPort();
		dir = new File("target/rdserver-test").getAbsoluteFile();
		// Every print and export here runs this script, so it is set before any test body starts.
		RdPropertyManager.getInstance().setProperty("file.viewerexepath", new File("../stubs/src/main/sh/rdviewer").getCanonicalPath());
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
	}

	@Test
	void printOnTheServerRunsTheViewerForEachReport() throws Exception {
		File a = new File(dir, "print/a.mrd"), b = new File(dir, "print/b.mrd"), log = new File(dir, "print/print.log");
		a.getParentFile().mkdirs();
		Files.write(a.toPath(), "A".getBytes());
		Files.write(b.toPath(), "B".getBytes());
		log.delete();
		// The print log is deleted first, so the two lines read below come only from these two
		// calls.
		assertEquals("1\n", RDAgentServletTest.agent("114", "mrd", a.getPath(), "param", "/rp [10] [x y]"));
		assertEquals("1\n", RDAgentServletTest.agent("114", "mrd", b.getPath()));
		List<String> jobs = Files.readAllLines(log.toPath());
		assertEquals(2, jobs.size());
		// The caller's param text comes between the report path and the two flags the server
		// appends; with no param, as in the next line, only the flags follow the path.
		assertTrue(jobs.get(0).endsWith(" print " + a.getPath() + " /rp [10] [x y] /rop /rserverprn"), jobs.get(0));
		assertTrue(jobs.get(1).endsWith(" print " + b.getPath() + " /rop /rserverprn"), jobs.get(1));
		File c = new File(dir, "print/c.mrd");
		// c.mrd is never written, so the reply is the 0| error form instead of the success reply
		// "1".
		assertEquals("0|" + c.getPath() + " : report file not found\n", RDAgentServletTest.agent("114", "mrd", c.getPath()));
	}

	@Test
	void exportEndsWhenTheViewerWritesMuchToItsErrorStream() throws Exception {
		File viewer = new File(dir, "noisy-viewer");
		// The script writes 300000 bytes to stderr before printing 1. The export has to read that
		// stream and still finish.
		Files.write(viewer.toPath(), "#!/bin/sh\nhead -c 300000 /dev/zero >&2\necho 1\n".getBytes());
		viewer.setExecutable(true);
		Files.write(new File(dir, "report.mrd").toPath(), "REPORT".getBytes());
		RdPropertyManager.getInstance().setProperty("file.viewerexepath", viewer.getPath());
		try {
			RDExportAgent agent = new RDExportAgent("127.0.0.1", port, new ExportInfo("0", "report.mrd", "/rp [7]", "5", "out/c.pdf"));
			agent.setServerUrl("/RDServer/licensed.jsp");
			// The preemptive timeout makes a stalled export fail after 30 s instead of hanging the
			// build; the cast unboxes the supplier's result.
			assertEquals(RDExportAgent.SUCCESS, (int) assertTimeoutPreemptively(Duration.ofSeconds(30), agent::doExport));
		} finally {
			RdPropertyManager.getInstance().setProperty("file.viewerexepath", new File("../stubs/src/main/sh/rdviewer").getCanonicalPath());
		}
	}

	@Test
	void exportIsRefusedUnlicensedAndMadeAndMailedBehindTheLicence() throws Exception {
		Files.write(new File(dir, "report.mrd").toPath(), "REPORT".getBytes());
		RDExportAgent agent = new RDExportAgent("127.0.0.1", port, new ExportInfo("0", "report.mrd", "/rp [7]", "5", "out/a.pdf"));
		// No setServerUrl call here, so the request goes to the default export page, whose engine
		// lacks the licence.
		ServerExportException refused = assertThrows(ServerExportException.class, agent::doExport);
		assertEquals(RDExportAgent.ERROR_LICENSE, refused.getErrorCode());
		assertEquals("PDF exporting is not premitted by license", refused.getErrorMessage());
		RdPropertyManager.getInstance().setProperty("server.useSSEmanager", "true"); // the SSE engine is under the licence too
		try {
			// With the flag on, the export is still refused, with error code 5; the finally block
			// resets the flag so later exports are unaffected.
			assertEquals(5, assertThrows(ServerExportException.class, agent::doExport).getErrorCode());
		} finally {
			RdPropertyManager.getInstance().setProperty("server.useSSEmanager", "false");
		}

		// behind the licence, a name that leaves the server folder is refused and nothing is written
		File outside = new File(dir.getParentFile(), "escaped.pdf");
		outside.delete();
		RDExportAgent escaping = new RDExportAgent("127.0.0.1", port, new ExportInfo("0", "report.mrd", "/rp [7]", "5", "../escaped.pdf"));
		escaping.setServerUrl("/RDServer/licensed.jsp");
		assertEquals(RDExportAgent.ERROR_OUTPUT_FILE, assertThrows(ServerExportException.class, escaping::doExport).getErrorCode());
		assertFalse(outside.exists());

		// Binding port 0 and closing the socket yields a port number that GreenMail can then bind.
		ServerSocket free = new ServerSocket(0);
		int smtp = free.getLocalPort();
		free.close();
		GreenMail mail = new GreenMail(new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		try {
			// RdMail takes the JVM's default mail session: here it names the test server's port
			Properties p = new Properties();
			p.setProperty("mail.smtp.port", String.valueOf(smtp));
			// getDefaultInstance keeps the first Session created in the JVM, so this call has to
			// come before anything else creates one; otherwise the port given here would be
			// ignored.
			Session.getDefaultInstance(p, null);
			agent = new RDExportAgent("127.0.0.1", port, new ExportInfo("0", "report.mrd", "/rp [7]", "5", "out/b.pdf"),
					new EMailInfo("127.0.0.1", "Tester", "from@localhost", "to@localhost", "the report", "attached"));
			agent.setServerUrl("/RDServer/licensed.jsp");
			// Keeps out/b.pdf on disk so its contents can be checked below.
			agent.setDeleteExportFile(false);
			assertEquals(RDExportAgent.SUCCESS, agent.doExport());
			assertEquals("/RDServer/out/b.pdf", agent.getOutPutUrl());
			String out = new String(Files.readAllBytes(new File(dir, "out/b.pdf").toPath()));
			// The script echoes what it received: the server puts /rmessageboxshow [0] before the
			// caller's /rp [7] and /rserverrpt after it, and type 5 is the fourth ExportInfo
			// argument.
			assertTrue(out.startsWith("report: " + new File(dir, "report.mrd") + "\ntype: 5\noptions: /rmessageboxshow [0] /rp [7] /rserverrpt\n"), out);
			assertTrue(out.endsWith("REPORT"), out);
			// Waits up to 5000 ms for one message to arrive.
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage m = mail.getReceivedMessages()[0];
			assertEquals("the report", m.getSubject());
			assertTrue(GreenMailUtil.getBody(m).contains("REPORT"));
		} finally {
			mail.stop();
		}
	}
}
