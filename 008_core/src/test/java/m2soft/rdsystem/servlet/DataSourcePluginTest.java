/*
 * Runs the WebT plug-in behind both the EJB opcodes (116-120) and the web-service opcodes
 * (216-220) of one server, against a WebtGateway on a free port. Setup copies the sample settings,
 * names the same plug-in class under both keys, writes a webt.properties with the pools UPPER and
 * ECHOES, and starts the servlet front on that copy. The test then walks each opcode range with
 * identical expectations.
 */
package m2soft.rdsystem.servlet;

import static m2soft.rdsystem.servlet.RDAgentServletTest.OK;
import static m2soft.rdsystem.servlet.RDAgentServletTest.agent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.webt.WebtGateway;

/**
 * The WebT plug-in (against the WebT gateway stand-in) as the EJB plug-in (116-120) and as the
 * web-service plug-in (216-220) of one server: two services with two inputs each.
 */
public class DataSourcePluginTest {

	static WebtGateway gateway;

	@BeforeAll
	static void start() throws Exception {
		gateway = new WebtGateway(0).start();
		String plugin = "m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.WebTPlugin";
		File conf = DaemonFrontTest.settings("plugin.classname", plugin, "webservice.plugin.classname", plugin);
		// Backslashes become slashes because Properties reads a backslash as an escape, which
		// would break a Windows path.
		String fdl = new File("../001_tmax/src/main/resources/webt.fdl").getAbsolutePath().replace('\\', '/');
		String pool = "127.0.0.1\n%1$s.port=" + gateway.getPort() + "\n%1$s.fdl=" + fdl + "\n%1$s.services=%2$s\n";
		Files.write(new File(conf, "webt.properties").toPath(), ("pools=UPPER,ECHOES\n"
				+ String.format("UPPER.ip=" + pool + "UPPER.TOUPPER.param=INPUT|12|100,NAME|12|40\nUPPER.TOUPPER.return=INPUT|12|100,NAME|12|40\n", "UPPER", "TOUPPER")
				+ String.format("ECHOES.ip=" + pool + "ECHOES.ECHO.param=NAME|12|40,COUNT|4|11\nECHOES.ECHO.return=NAME|12|40,COUNT|4|11\n", "ECHOES", "ECHO"))
				.getBytes());
		RDAgentServletTest.start(conf, null);
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
		gateway.close();
	}

	@Test
	void ejbAndWebServiceOpcodesServeTheWebTPlugin() throws IOException {
		// op is the first opcode of each range, and the offsets mean the same in both. op lists
		// the pools and op+1 a pool's services. op+2 gives parameters and op+3 return columns.
		// op+4 makes a call whose reply is the columns followed by a row; for example, TOUPPER of
		// hello, world gives HELLO|WORLD|.
		for (String[] k : new String[][] { { "116", "ejbname" }, { "216", "webservicename" } }) {
			int op = Integer.parseInt(k[0]);
			String name = k[1];
			assertEquals(OK + "2\nUPPER\nECHOES\n", agent(k[0]));
			assertEquals(OK + "1\nTOUPPER\n", agent("" + (op + 1), name, "UPPER"));
			assertEquals(OK + "2\nNAME|12|40|1|1\nCOUNT|4|11|1|1\n", agent("" + (op + 2), name, "ECHOES", "method", "ECHO", "rdmethod", "ECHO"));
			assertEquals(OK + "2\nINPUT|12|100\nNAME|12|40\n",
					agent("" + (op + 3), name, "UPPER", "method", "TOUPPER", "rdmethod", "TOUPPER", "vcount", "2", "values", "a", "values", "b"));
			assertEquals(OK + "INPUT|12|100\nNAME|12|40\n" + OK + "HELLO|WORLD|\n",
					agent("" + (op + 4), name, "UPPER", "method", "TOUPPER", "rdmethod", "TOUPPER", "vcount", "2", "values", "hello", "values", "world"));
			assertEquals(OK + "NAME|12|40\nCOUNT|4|11\n" + OK + "kim|7|\n",
					agent("" + (op + 4), name, "ECHOES", "method", "ECHO", "rdmethod", "ECHO", "vcount", "2", "values", "kim", "values", "7"));
			assertEquals("0|Not found UPPER(NOSUCH) parameter information\n",
					agent("" + (op + 2), name, "UPPER", "method", "NOSUCH", "rdmethod", "NOSUCH"));
			assertTrue(agent("" + (op + 3), name, "UPPER", "method", "NOSUCH", "rdmethod", "NOSUCH", "vcount", "0").startsWith("0|"));
		}
		// Opcode 100 is answered with the bare OK.
		assertEquals(OK, agent("100"));
	}
}
