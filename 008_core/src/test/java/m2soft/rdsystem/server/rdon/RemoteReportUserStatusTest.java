/*
 * Installs a UserStatusManagerImpl as RDRemoteAgent's status manager, with a listener that
 * collects the file property of each connected event. It then sends an opcode 1 report to a port
 * that nothing listens on. The reply must be a failure (status 0, RDON-001), and the report path
 * must still have been announced as connected.
 */
package m2soft.rdsystem.server.rdon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.UserStatusManagerImpl;
import m2soft.rdsystem.server.master.event.UserStatusEvent;
import m2soft.rdsystem.server.master.event.UserStatusListener;

/**
 * A remote report shows in the user-status monitor with its report file while it runs; an agent
 * that can't be reached is reported as a failure.
 */
class RemoteReportUserStatusTest {

	@Test
	void remoteReportShowsItsFileAndFailsWithoutAgent() throws Exception {
		System.setProperty("rdserver.dir", Files.createTempDirectory("rdon").toString());
		final List<String> files = new ArrayList<String>();
		UserStatusManagerImpl status = new UserStatusManagerImpl();
		status.startMonitoring(new UserStatusListener() {
			public void connected(UserStatusEvent e) {
				files.add(e.getProperties().getProperty("file"));
			}

			public void disconnected(UserStatusEvent e) {
			}
		});
		RDRemoteAgent.setUserStatusManager(status);

		// Binding port 0 lets the system choose a port that is free right now; closing the socket
		// at once leaves no listener there.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		RemoteInfo info = new RemoteInfo();
		info.put(RDRemoteProtocol.KEY_RDONIP, "127.0.0.1");
		info.put(RDRemoteProtocol.KEY_RDONPORT, String.valueOf(port));
		info.put(RDRemoteProtocol.KEY_OPCODE, "1");
		info.put(RDRemoteProtocol.KEY_MRD, "report/a.mrd");

		String reply = new RDRemoteAgent().remoteReport(info);

		assertTrue(reply.startsWith("0|[RDON-001]"), reply);
		assertTrue(files.contains("report/a.mrd"), files.toString());
	}
}
