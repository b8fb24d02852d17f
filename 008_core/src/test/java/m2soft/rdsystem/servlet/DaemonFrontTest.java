package m2soft.rdsystem.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * The server as its own daemon (Server.main, daemon mode) on free loopback ports, a copy of the
 * sample settings: every call of the servlet front's test gets the same answer from the daemon's
 * own HTTP front; the information page, the EJB opcodes and the master tell the daemon mode.
 */
public class DaemonFrontTest extends RDAgentServletTest {

	static int managerPort;

	/** Hides the servlet test's start: the daemon instead of Jetty. */
	@BeforeAll
	static void start() throws Exception {
		managerPort = freePort();
		startDaemon(settings("server.serviceport", "0", "server.managerport", String.valueOf(managerPort)), "daemon");
	}

	/** A copy of the sample settings with the rd.properties keys (name, value pairs) set. */
	static File settings(String... keys) throws IOException {
		File conf = Files.createTempDirectory("rdconf").toFile();
		for (File f : new File("conf").listFiles())
			Files.copy(f.toPath(), new File(conf, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		File rd = new File(conf, "rd.properties");
		Properties p = new Properties();
		p.load(Files.newInputStream(rd.toPath()));
		for (int i = 0; i < keys.length; i += 2)
			p.setProperty(keys[i], keys[i + 1]);
		try (FileOutputStream out = new FileOutputStream(rd)) {
			p.store(out, null);
		}
		return conf;
	}

	/** Server.main in this JVM on the settings; url is then its agent. */
	static void startDaemon(File conf, String dir) throws InterruptedException {
		System.setProperty("rdserver.conf", conf.getAbsolutePath());
		System.setProperty("rdserver.dir", new File("target/rdserver-" + dir).getAbsolutePath());
		Thread daemon = new Thread(() -> {
			try {
				Server.main(new String[0]);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		daemon.setDaemon(true);
		daemon.start();
		for (int i = 0; i < 200 && Server.getPort() == 0; i++)
			Thread.sleep(50);
		url = "http://127.0.0.1:" + Server.getPort() + "/RDServer/rdagent.jsp";
	}

	static void stop() {
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void getShowsTheServerInformation() throws IOException {
		String page = text((HttpURLConnection) new URL(url).openConnection());
		assertTrue(page.contains("Server version : 5.0 (Daemon)"), page);
		HttpURLConnection none = (HttpURLConnection) new URL(url.replace("rdagent.jsp", "nosuch.jsp")).openConnection();
		assertEquals(404, none.getResponseCode());
	}

	@Test
	void ejbOpcodesGiveTheDaemonMessage() throws IOException {
		assertEquals("0|This service is not supported in daemon mode\n", agent("116"));
	}

	@Test
	void managerSeesADaemonServer() throws Exception {
		MasterProxy proxy = new MasterProxy("daemon", "127.0.0.1", managerPort, "admin", "admin");
		ServerInformation info = proxy.getServerInformation();
		assertEquals(0, info.getServerType());
		assertEquals(Server.getPort(), info.getServerServicePort());
		assertTrue(proxy.isAdminMaster());
		proxy.close();
	}
}
