/*
 * Runs two daemons, each with a session server: one in this JVM and one in a child JVM started
 * from the same classpath with its own settings and folder. A SessionClient announces sessions to
 * both session servers, and the agent's connect test (opcode 100) then accepts those sessions on
 * either daemon. The static RDAgentServletTest.url is switched on every connect() call to pick the
 * target daemon. The master link to the in-JVM daemon is used to list and end sessions and to
 * store cluster servers the way the manager's panels do.
 */
package m2soft.rdsystem.servlet;

import static m2soft.rdsystem.servlet.DaemonFrontTest.freePort;
import static m2soft.rdsystem.servlet.DaemonFrontTest.settings;
import static m2soft.rdsystem.servlet.RDAgentServletTest.OK;
import static m2soft.rdsystem.servlet.RDAgentServletTest.agent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.manager4.menu.submenu.sessioncluster.ClusterPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.master.manager.SessionManager;
import m2soft.rdsystem.server.master.properties.ClusterProperties;
import m2soft.rdsystem.server.master.properties.ClusterUnitProperties;
import m2soft.rdsystem.server.master.properties.SessionItemInfo;
import m2soft.rdsystem.server.master.proxy.MasterProxy;
import m2soft.rdsystem.server.session.client.SessionClient;
import m2soft.rdsystem.server.session.client.SessionInfo;

/**
 * Two daemons with their session servers on (one in this JVM, one in a second JVM: the server's
 * state is static), a SessionClient announcing sessions to both, the master's SessionManager and
 * cluster settings as the manager's panels use them.
 */
class SessionClusterTest {

	/**
	 * The child JVM; it is destroyed after all tests, while the in-JVM daemon is left running.
	 */
	static Process second;
	/**
	 * Agent URLs indexed by daemon: 0 is the in-JVM daemon, 1 is the child.
	 */
	static String[] agents = new String[2];
	/**
	 * Session server ports, with the same indexing as agents.
	 */
	static int[] sessionPorts = new int[2];
	/**
	 * Master port of the in-JVM daemon, which every MasterProxy here connects to.
	 */
	static int managerPort;

	@BeforeAll
	static void start() throws Exception {
		int port = freePort();
		sessionPorts[1] = freePort();
		File conf = settings("server.serviceport", String.valueOf(port), "server.managerport", String.valueOf(freePort()),
				"server.sessionport", String.valueOf(sessionPorts[1]));
		// inheritIO sends the child's output to the test output; rdserver.conf and rdserver.dir
		// give it settings and a folder separate from the first daemon's.
		second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Drdserver.conf=" + conf, "-Drdserver.dir=" + new File("target/rdserver-cluster2").getAbsolutePath(),
				Server.class.getName()).inheritIO().start();
		sessionPorts[0] = freePort();
		managerPort = freePort();
		// Service port 0 lets the in-JVM daemon choose its own port, so its URL is read back on
		// the next line instead of being built.
		DaemonFrontTest.startDaemon(settings("server.serviceport", "0", "server.managerport", String.valueOf(managerPort),
				"server.sessionport", String.valueOf(sessionPorts[0])), "cluster1");
		agents[0] = RDAgentServletTest.url;
		agents[1] = "http://127.0.0.1:" + port + "/RDServer/rdagent.jsp";
		// Tries to connect up to 300 times at 100 ms intervals (about 30 s) until the child
		// accepts. A successful connect breaks out before the sleep; if the child never accepts,
		// the loop ends silently and the tests fail at their first request.
		for (int i = 0; i < 300; i++, Thread.sleep(100))
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
			}
	}

	@AfterAll
	static void stop() {
		second.destroy();
	}

	/** The agent's connect test on the server with the SESSIONID. */
	static String connect(int server, String session) throws Exception {
		// Overwrites the shared URL, so any later agent() call in the same JVM also goes to this
		// daemon.
		RDAgentServletTest.url = agents[server];
		return agent("100", "SESSIONID", session);
	}

	@Test
	void announcedSessionsAreServedOnBothServersUntilTheManagerEndsOne() throws Exception {
		SessionClient client = new SessionClient(new SessionInfo[] { new SessionInfo("127.0.0.1", sessionPorts[0]),
				new SessionInfo("127.0.0.1", sessionPorts[1]) });
		// Each session is created for a client IP, and that IP is what getClientIp later returns.
		String a = client.createSession("10.0.0.1").getSessionString();
		String b = client.createSession("10.0.0.2").getSessionString();
		for (int server = 0; server < 2; server++) {
			assertEquals(OK, connect(server, a));
			assertEquals(OK, connect(server, b));
			// A session string that was never announced is rejected on both daemons.
			assertEquals("0|Invalid report session\n", connect(server, "10.0.0.9@1@1"));
		}

		MasterProxy proxy = new MasterProxy("one", "127.0.0.1", managerPort, "admin", "admin");
		SessionManager sessions = proxy.getSessionManager();
		SessionItemInfo[] live = sessions.getCurrentSessionItems();
		// The items are compared as sets because the order in which the manager lists them is not
		// fixed.
		assertEquals(new HashSet<String>(Arrays.asList(a, b)),
				new HashSet<String>(Arrays.asList(live[0].getSessionString(), live[1].getSessionString())));
		assertTrue(live[0].getTimeStamp() > 0 && live[0].getClientIp().startsWith("10.0.0."));
		// Only daemon 0 is checked after the destroy: it rejects a but still accepts b, and the
		// manager then lists one session.
		assertTrue(sessions.destroySessionInfo(new SessionItemInfo(a, "@")).isOK());
		assertEquals("0|Invalid report session\n", connect(0, a));
		assertEquals(OK, connect(0, b));
		assertEquals(1, sessions.getCurrentSessionItems().length);
		proxy.close();
	}

	@Test
	void clusterServerAddedInTheManagerIsKept() throws Exception {
		MasterProxy proxy = new MasterProxy("one", "127.0.0.1", managerPort, "admin", "admin");
		ClusterProperties cp = proxy.getClusterProperties();
		cp.addClusterServer(new ClusterUnitProperties("127.0.0.1", 8081, "3000"));
		assertTrue(proxy.updateClusterProperties(cp).isOK());
		proxy.close();
		// A fresh connection shows that the added server was stored rather than held in the first
		// proxy.
		proxy = new MasterProxy("one", "127.0.0.1", managerPort, "admin", "admin");
		assertEquals("[127.0.0.1:8081]", Arrays.toString(proxy.getClusterProperties().getClusterServers()));

		// the panel probes each server: one that accepts and never answers does not freeze it
		try (ServerSocket silent = new ServerSocket(0)) {
			cp = proxy.getClusterProperties();
			cp.addClusterServer(new ClusterUnitProperties("127.0.0.1", silent.getLocalPort(), "3000"));
			assertTrue(proxy.updateClusterProperties(cp).isOK());
			// The lambda needs an effectively final variable because proxy is reassigned above.
			MasterProxy p = proxy;
			ResourceMessages.getInstance().setLanguage("english");
			// Building the panel with a null parent probes every listed server, including the
			// silent one; it must finish within 20 s.
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new ClusterPanel(null, p));
		}
		proxy.close();
	}
}
