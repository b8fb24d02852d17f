/*
 * Starts one MasterServer in the test JVM on a free port over the shipped conf folder, then opens
 * MasterProxy connections to it. The tests check login results, server information, log reading,
 * link bookkeeping and events pushed to the manager. The server and the shared
 * UserStatusManagerImpl are static and built once in start(). login() opens a new proxy for each
 * case, and each test closes its own. Tests that change the settings folder or the rdserver.dir
 * property put the earlier value back in finally. One test starts a second server of its own to
 * observe a shutdown.
 */
package m2soft.rdsystem.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.UserStatusManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.event.ServerShutdownEvent;
import m2soft.rdsystem.server.master.event.UserStatusEvent;
import m2soft.rdsystem.server.master.event.UserStatusListener;
import m2soft.rdsystem.server.master.manager.LogManager;
import m2soft.rdsystem.server.master.properties.AuthException;
import m2soft.rdsystem.server.master.properties.DBPropertiesException;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * The master in-process on a free port, the manager's MasterProxy on the other side, the users
 * of the shipped settings folder (conf/manager.properties).
 */
class MasterServerTest {

	/**
	 * Shared with the server so userStatusIsPushedToTheManager can report a login by calling
	 * loggedIn on it directly.
	 */
	static UserStatusManagerImpl users = new UserStatusManagerImpl();
	static MasterServer master;

	@BeforeAll
	static void start() throws Exception {
		// The settings folder must be set before RdPropertyManager.getInstance() reads it;
		// reversing these two lines would load properties from elsewhere.
		RDUtil.setRDServerSetupConfigDir(new File("conf").getAbsolutePath());
		RdPropertyManager.getInstance(); // read at the server's start, as AgentProcess does
		// Port 0 makes the server bind a free port, which login() reads back through getPort().
		master = new MasterServer(new MasterBase(new MasterManagerImpl(users), null), 0);
		master.start();
	}

	@AfterAll
	static void stop() {
		master.shutdown();
		RDUtil.setRDServerSetupConfigDir(null);
	}

	MasterProxy login(String id, String password) throws Exception {
		return new MasterProxy("test", "127.0.0.1", master.getPort(), id, password);
	}

	@Test
	void administratorSeesTheServerUnlicensed() throws Exception {
		MasterProxy proxy = login("admin", "admin");
		assertFalse(proxy.hasLoginException());
		assertTrue(proxy.isAdminMaster());
		ServerInformation info = proxy.getServerInformation();
		assertEquals("5.0", info.getServerVersion());
		// These values come from the shipped conf folder; changing those settings changes what
		// this test expects.
		assertEquals(1, info.getServerType());
		assertEquals("/RDServer", info.getCabPath());
		assertFalse(proxy.getLicenceManager().getLicenceProperties().getIsLite());
		assertFalse(proxy.getLicenceProperties().isDemo());
		assertTrue(proxy.getUsescheduleInformation().getIsUseschedule());
		assertEquals("Administrator", proxy.getUserGroup("admin"));
		// no report log is written here: the manager leaves the log items off
		assertThrows(Exception.class, () -> proxy.getLoggedDates());
		proxy.close();
	}

	@Test
	void wrongPasswordOrUnknownIdIsRefused() throws Exception {
		// Two failing pairs: the right id with a wrong password, and an id that does not exist.
		for (String[] login : new String[][] { { "admin", "wrong" }, { "nobody", "admin" } }) {
			MasterProxy proxy = login(login[0], login[1]);
			// A refused login does not throw from the MasterProxy constructor; the AuthException
			// is carried in the login exception, and later calls raise it.
			assertTrue(proxy.getLoginException().getPropertiesException() instanceof AuthException);
			assertFalse(proxy.isAdminMaster());
			assertThrows(AuthException.class, () -> proxy.getUserGroup("admin"));
			proxy.close();
		}
	}

	@Test
	void userLogsInWithoutTheAdministratorsRole() throws Exception {
		MasterProxy proxy = login("user", "user");
		assertFalse(proxy.hasLoginException());
		assertFalse(proxy.isAdminMaster());
		assertEquals("Users", proxy.getUserGroup("user"));
		proxy.close();
	}

	@Test
	void missingSettingsTravelInTheLoginException() throws Exception {
		// The temporary folder holds only manager.properties, so rd.properties is missing when the
		// master reads its settings.
		File dir = Files.createTempDirectory("master").toFile();
		Files.copy(new File("conf/manager.properties").toPath(), new File(dir, "manager.properties").toPath());
		RDUtil.setRDServerSetupConfigDir(dir.getPath());
		try {
			MasterProxy proxy = login("admin", "admin");
			Exception e = proxy.getLoginException().getPropertiesException();
			assertTrue(e instanceof DBPropertiesException && e.getMessage().indexOf("rd.properties") != -1);
			// logged in all the same, to mend the settings
			assertEquals("Administrator", proxy.getUserGroup("admin"));
			proxy.close();
		} finally {
			// Restores the absolute conf path, because the shared master serves the remaining
			// tests from it.
			RDUtil.setRDServerSetupConfigDir(new File("conf").getAbsolutePath());
		}
	}

	@Test
	void logFilesAreReadThroughLogSyncCommands() throws Exception {
		// Keeps the earlier rdserver.dir value, or null, so finally can restore or clear it.
		String dir = System.getProperty("rdserver.dir");
		File server = Files.createTempDirectory("master").toFile();
		System.setProperty("rdserver.dir", server.getPath());
		try {
			new File(server, "log").mkdir();
			Files.write(new File(server, "log/error.log").toPath(), "today".getBytes());
			// The file with the suffix is read as the previous log: index 0 is the current file,
			// index 1 this one, and index 2 has no file, giving FileNotFoundException.
			Files.write(new File(server, "log/error.log.20260101000000").toPath(), "older".getBytes());
			MasterProxy proxy = login("admin", "admin");
			LogManager logs = proxy.getLogManager();
			assertEquals("today", logs.getErrorLogFile().getContents());
			assertEquals("older", logs.getErrorLogFile(1).getContents());
			assertThrows(FileNotFoundException.class, () -> logs.getErrorLogFile(2));
			// a log not yet written opens empty
			assertEquals("", logs.getReportLogFile().getContents());
			proxy.close();
		} finally {
			if (dir == null) System.clearProperty("rdserver.dir");
			else System.setProperty("rdserver.dir", dir);
		}
	}

	@Test
	void disconnectClosesBothSides() throws Exception {
		// Counts links before connecting, so connections left by other tests do not upset the
		// check.
		int before = master.links.size();
		MasterProxy proxy = login("admin", "admin");
		assertEquals(before + 1, master.links.size());
		proxy.close();
		// The server notices the closed link asynchronously; the test polls up to 50 times at 100
		// ms, about 5 seconds, before asserting.
		for (int i = 0; i < 50 && master.links.size() > before; i++)
			Thread.sleep(100);
		assertEquals(before, master.links.size());
		// After close the proxy can no longer call the master.
		assertThrows(Exception.class, () -> proxy.getUserGroup("admin"));
	}

	@Test
	void userStatusIsPushedToTheManager() throws Exception {
		// Capacity 10 is enough for the pushed events of one test; add() would throw if it filled.
		final BlockingQueue<String> ids = new ArrayBlockingQueue<String>(10);
		MasterProxy proxy = login("admin", "admin");
		proxy.addUserStatusListener(new UserStatusListener() {
			public void connected(UserStatusEvent e) {
				ids.add(e.getProperties().getProperty("id"));
			}

			public void disconnected(UserStatusEvent e) {
			}
		});
		proxy.startUserStatusMonitoring();
		// The first push after monitoring starts carries an empty id, and it must arrive before
		// any login is reported.
		assertEquals("", ids.poll(5, TimeUnit.SECONDS));
		Properties p = new Properties();
		p.setProperty("id", "u1");
		// A login reported on the server's own UserStatusManagerImpl must reach the proxy's
		// listener as a connected event.
		users.loggedIn(p);
		assertEquals("u1", ids.poll(5, TimeUnit.SECONDS));
		proxy.close();
	}

	@Test
	void serverShutdownReachesTheManager() throws Exception {
		// A separate server, so shutting it down leaves the shared master running for the other
		// tests.
		MasterServer server = new MasterServer(new MasterBase(new MasterManagerImpl(users), null), 0);
		server.start();
		MasterProxy proxy = new MasterProxy("test", "127.0.0.1", server.getPort(), "admin", "admin");
		final BlockingQueue<ServerShutdownEvent> events = new ArrayBlockingQueue<ServerShutdownEvent>(2);
		proxy.addServerShutdownListener(e -> events.add(e));
		server.shutdown();
		// Waits at most 5 seconds; a missing event leaves e null, and the next line then fails.
		ServerShutdownEvent e = events.poll(5, TimeUnit.SECONDS);
		// the server's own event, not the one the proxy makes for a dropped link
		assertNotSame(proxy, e.getSource());
		proxy.close();
	}
}
