package m2soft.rdsystem.server.session;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.session.client.SessionClient;
import m2soft.rdsystem.server.session.client.SessionInfo;
import m2soft.rdsystem.server.session.client.SessionItem;

/**
 * A session the cluster client announces is valid for the one-time session string an agent then
 * sends (parsed as UC and RDDBAgent parse it), until it is destroyed.
 */
class SessionServerManagerTest {

	@AfterAll
	static void stop() {
		SessionServerManager.stop();
	}

	@Test
	void announcedSessionIsValidUntilDestroyed() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SessionServerManager.start(port);

		SessionClient client = new SessionClient(new SessionInfo[] { new SessionInfo("127.0.0.1", port) });
		SessionItem item = client.createSession("10.1.2.3");

		SessionItem fromAgent = new SessionItem(item.getSessionString(), "@");
		assertTrue(SessionServerManager.isValidSession(fromAgent));
		assertFalse(SessionServerManager.isValidSession(new SessionItem("10.1.2.3")));

		SessionServerManager.destroySessionItems(fromAgent);
		assertFalse(SessionServerManager.isValidSession(fromAgent));
	}
}
