/*
 * Sends remote reports through RDRemoteAgent to a local RdonAgent and checks the reply strings,
 * the held request files and the RDREMOTELOG rows. The single test starts AgentProcess on the
 * sample conf, with rdserver.dir and server.webpath pointing at one temporary directory. It serves
 * a print and an export, then closes the agent so that a third request fails and is held under
 * RDServer/report/remote. Finally it restarts the agent on the same port and wakes the repeater
 * thread so that the held request is sent again.
 */
package m2soft.rdsystem.server.rdon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import stubs.rdon.RdonAgent;

/**
 * Remote reports in the started server (sample settings conf/, their H2 database) through the RDON
 * agent stand-in: served, held while the agent is down, resent by the server's repeater when it is back,
 * and logged in RDREMOTELOG.
 */
class RemoteReportTest {

	static String report(int port, String opcode, String... more) {
		RemoteInfo info = new RemoteInfo();
		info.put(RDRemoteProtocol.KEY_RDONIP, "127.0.0.1");
		info.put(RDRemoteProtocol.KEY_RDONPORT, String.valueOf(port));
		info.put(RDRemoteProtocol.KEY_OPCODE, opcode);
		info.put(RDRemoteProtocol.KEY_MRD, "report/a.mrd");
		info.put(RDRemoteProtocol.KEY_MRDPARAM, "/rp [10]");
		for (int i = 0; i < more.length; i += 2)
			info.put(more[i], more[i + 1]);
		return new RDRemoteAgent().remoteReport(info);
	}

	/** STATUS|ERROR_MSG of each row, sorted. */
	static List<String> rows() throws Exception {
		// Borrows a connection from the rdsample pool and hands it back after reading. Sorting
		// keeps the order stable: the two served rows "1|" come before a failed row starting with
		// "2|".
		Connection c = AgentProcess.getConnectionManager().getConnection("rdsample");
		List<String> rows = new ArrayList<String>();
		ResultSet rs = c.createStatement().executeQuery("SELECT STATUS, ERROR_MSG FROM RDREMOTELOG");
		while (rs.next())
			rows.add(rs.getString(1) + "|" + rs.getString(2));
		AgentProcess.getConnectionManager().freeConnection("rdsample", c);
		Collections.sort(rows);
		return rows;
	}

	@Test
	void servedHeldAndResent() throws Exception {
		File dir = Files.createTempDirectory("rdon").toFile();
		System.setProperty("rdserver.conf", new File("conf").getAbsolutePath());
		System.setProperty("rdserver.dir", dir.getPath());
		RdPropertyManager.getInstance().setProperty("server.webpath", dir.getPath());
		AgentProcess.start(false);
		assertNotNull(RDRemoteAgent.getUserStatusManager());
		RdonAgent rdon = new RdonAgent(0, dir);
		rdon.start();
		int port = rdon.getPort();

		// Opcode 1 prints; the agent echoes the report, its parameters and the prnname and tray
		// values.
		assertEquals("1|print report/a.mrd [/rp [10]] printer LP1 tray tray2", report(port, "1", "prnname", "LP1", "tray", "tray2"));
		// Opcode 2 exports as type 5; the agent saves the file under the web path, which is dir,
		// so a.pdf lands in dir.
		assertEquals("1|saved a.pdf", report(port, "2", "exporttype", "5", "exportname", "out/a.pdf"));
		assertEquals("report: report/a.mrd\ntype: 5\nparameters: /rp [10]\n", new String(Files.readAllBytes(new File(dir, "a.pdf").toPath())));

		rdon.close();
		// With the agent closed, the reply is status 0 with message 009, and exactly one request
		// file is held.
		assertEquals("0|" + RdonErrorMessage.get("009"), report(port, "1"));
		File held = new File(dir, "RDServer/report/remote");
		assertEquals(1, held.list().length);
		List<String> rows = rows();
		assertEquals(3, rows.size());
		assertTrue(rows.get(0).equals("1|") && rows.get(1).equals("1|") && rows.get(2).startsWith("2|[RDON-001]"), rows.toString());

		// Reusing the same port lets the held request, which was sent to that port, reach the new
		// agent.
		rdon = new RdonAgent(port, dir);
		rdon.start();
		// Interrupting the thread with this name cuts its wait short so that it retries now. The
		// loop then polls up to 100 times, 100 ms apart (10 s in all), for the held directory to
		// empty.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("RDServer RemoteRepeater"))
				t.interrupt();
		for (int i = 0; i < 100 && held.list().length > 0; i++)
			Thread.sleep(100);
		assertEquals(0, held.list().length);
		// print.log now has two lines, the first print and the one sent again, and the failed
		// row's status has changed from 2 to 1.
		assertEquals(2, Files.readAllLines(new File(dir, "print.log").toPath()).size());
		assertTrue(rows().get(2).startsWith("1|[RDON-001]"), rows().toString());
		rdon.close();
	}
}
