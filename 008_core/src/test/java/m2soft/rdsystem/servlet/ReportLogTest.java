package m2soft.rdsystem.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.MasterServer;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.master.manager.ReportSet;
import m2soft.rdsystem.server.master.properties.ReportLogParam;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * The report log as the manager's Log Manager and Report Statistics read it: records written by the
 * agent (opcode 180, a report user's logout), searched over the master link of the started server.
 */
class ReportLogTest {

	@BeforeAll
	static void start() throws Exception {
		RDAgentServletTest.start();
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
	}

	@Test
	void recordsOfOpcode180AreSearchedByUserAndEveryRecordCarriesTheStatisticsFields() throws Exception {
		String user = "u" + System.nanoTime();
		RDAgentServletTest.agent(new String[] { "LoginID", user, "RDFile", "emp.mrd", "Action", "View" }, "180");
		RDAgentServletTest.agent(new String[] { "RDClient", "RD.Viewer", "RDID", "-" + user.substring(1) }, "99");
		MasterServer master = new MasterServer(AgentProcess.getMasterBase(), 0);
		master.start();
		try {
			MasterProxy proxy = new MasterProxy("test", "127.0.0.1", master.getPort(), "admin", "admin");
			String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
			ReportSet today = proxy.select(new ReportLogParam(user, null, null, yesterday));
			// a type the manager holds too (009), not one of the server's own
			assertEquals(ReportSet.class.getPackage(), today.getClass().getPackage());
			assertEquals(1, today.select().length);
			assertEquals("emp.mrd", today.select()[0].getProperty("RDFile"));
			// the link stays up
			assertEquals("Administrator", proxy.getUserGroup("admin"));
			Properties logout = proxy.select("-" + user.substring(1))[0];
			assertEquals("", logout.getProperty("RDFile"));
			new SimpleDateFormat("yyyy-MM-dd a HH:mm:ss", Locale.ENGLISH).parse(logout.getProperty("Time"));
			proxy.close();
		} finally {
			master.shutdown();
		}
	}
}
