package m2soft.rdsystem.manager4;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import m2soft.rdsystem.server.master.event.InvokeSyncCommand;
import m2soft.rdsystem.server.master.event.ServerShutdownEvent;
import m2soft.rdsystem.server.master.event.SyncCommand;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.LicenceProperties;
import m2soft.rdsystem.server.master.properties.ServerInformation;

/**
 * Test stand-in for a report server's master on a loopback port: takes one manager link (the
 * MasterProxy protocol), logs "admin"/"secret" in as an administrator of a standard-edition server
 * that uses the scheduler, answers other calls with nothing, and can announce its shutdown.
 */
final class FakeMaster implements AutoCloseable {

	final ServerSocket server;
	final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	volatile ObjectOutputStream out;

	FakeMaster() throws Exception {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "fake master");
		t.setDaemon(true);
		t.start();
	}

	void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "fake master link");
				t.setDaemon(true);
				t.start();
			}
		} catch (Exception e) {
			// closed
		}
	}

	int port() {
		return server.getLocalPort();
	}

	void serve(Socket socket) {
		try (Socket s = socket) {
			ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
			o.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			out = o;
			while (true) {
				SyncCommand cmd = (SyncCommand) in.readObject();
				calls.add(cmd.getCommand());
				send(answer(cmd));
			}
		} catch (Exception e) {
			// link closed
		}
	}

	SyncResult answer(SyncCommand cmd) {
		String m = cmd.getCommand();
		if (m.equals("login")) {
			Object[] a = ((InvokeSyncCommand) cmd).getArgs();
			boolean ok = "admin".equals(a[0]) && "secret".equals(a[1]);
			return ok ? new SyncResult(true, Boolean.TRUE) : new SyncResult(false, new Exception("wrong password"));
		}
		if (m.equals("getLicenceProperties"))
			return new SyncResult(true, new LicenceProperties());
		if (m.equals("getIsUseschedule"))
			return new SyncResult(true, Boolean.TRUE);
		if (m.equals("getServerInformation"))
			return new SyncResult(true, new ServerInformation());
		if (m.equals("getLoggedDates"))
			return new SyncResult(true, new Date[] { new Date() });
		return new SyncResult(true, null);
	}

	synchronized void send(Object o) throws Exception {
		out.writeObject(o);
		out.reset();
		out.flush();
	}

	void shutdown() throws Exception {
		send(new InvokeSyncCommand("ServerShutdownListener", "serverShutdown",
				new Class[] { ServerShutdownEvent.class }, new Object[] { new ServerShutdownEvent("master") }));
	}

	public void close() throws Exception {
		server.close();
	}
}
