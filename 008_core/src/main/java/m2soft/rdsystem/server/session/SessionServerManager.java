package m2soft.rdsystem.server.session;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.session.client.SessionInfo;
import m2soft.rdsystem.server.session.client.SessionItem;

/**
 * The session server of this report server: the one-time report sessions a session client
 * (session.client.SessionClient) announced over TCP, checked when a viewer agent comes with its
 * SESSIONID. A session is valid until it stays idle longer than the session timeout.
 *
 * Messages: 'X', 1, 1, then the command: 1 = the cluster's server list (count, then per server a
 * length-prefixed host and port), 2 = a new session (length, then SessionItem's network bytes).
 * Each is answered with one byte.
 */
public class SessionServerManager implements Runnable {

	private static Hashtable items = new Hashtable();
	private static Vector servers = new Vector();
	private static ServerSocket serverSocket = null;

	/** Starts answering session clients on the port. */
	public static synchronized void start(int port) throws IOException {
		if (serverSocket != null)
			return;
		serverSocket = new ServerSocket(port);
		Thread t = new Thread(new SessionServerManager(), "RDServer SessionServer");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized void stop() {
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
		}
		serverSocket = null;
	}

	private static long timeout() {
		try {
			return Long.parseLong(Message.getSessionTimeout().trim()) * 60L * 1000L;
		} catch (NumberFormatException e) {
			return 3L * 60L * 1000L;
		}
	}

	static void addSessionItem(SessionItem item) {
		items.put(item.getSessionString(), item);
	}

	public static boolean isValidSession(SessionItem item) {
		SessionItem known = (SessionItem) items.get(item.getSessionString());
		if (known == null)
			return false;
		if (known.isExpired(timeout())) {
			items.remove(item.getSessionString());
			return false;
		}
		return true;
	}

	public static void renewSessionItems(SessionItem item) {
		SessionItem known = (SessionItem) items.get(item.getSessionString());
		if (known != null)
			known.renewTimeStamp();
	}

	public static void destroySessionItems(SessionItem item) {
		items.remove(item.getSessionString());
	}

	/** The live sessions; the expired ones are dropped. */
	public static SessionItem[] getSessionItems() {
		Vector live = new Vector();
		synchronized (items) {
			for (Iterator it = items.values().iterator(); it.hasNext();) {
				SessionItem item = (SessionItem) it.next();
				if (item.isExpired(timeout()))
					it.remove();
				else
					live.addElement(item);
			}
		}
		return (SessionItem[]) live.toArray(new SessionItem[live.size()]);
	}

	public void run() {
		ServerSocket ss = serverSocket;
		while (ss != null && !ss.isClosed()) {
			Socket s = null;
			try {
				s = ss.accept();
				s.setSoTimeout((int) Math.min(timeout(), Integer.MAX_VALUE));
				handle(new BufferedInputStream(s.getInputStream()), s.getOutputStream());
			} catch (Exception e) {
				if (!ss.isClosed())
					RdLog.Log("SessionServerManager", "run", e, 1);
			} finally {
				try {
					if (s != null)
						s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void handle(InputStream in, OutputStream out) throws IOException {
		if (in.read() != 'X' || in.read() != 1 || in.read() != 1)
			throw new IOException("not a session client message");
		int command = in.read();
		if (command == 1) {
			Vector list = new Vector();
			int count = in.read();
			for (int i = 0; i < count; i++) {
				String host = new String(readBlock(in));
				int port = Integer.parseInt(new String(readBlock(in)));
				list.addElement(new SessionInfo(host, port));
			}
			servers = list;
		} else if (command == 2) {
			addSessionItem(new SessionItem(readBlock(in)));
		} else {
			throw new IOException("unknown session command " + command);
		}
		out.write(1);
		out.flush();
	}

	private static byte[] readBlock(InputStream in) throws IOException {
		int len = in.read();
		if (len < 0)
			throw new IOException("truncated session message");
		byte[] b = new byte[len];
		int off = 0;
		while (off < len) {
			int n = in.read(b, off, len - off);
			if (n < 0)
				throw new IOException("truncated session message");
			off += n;
		}
		return b;
	}
}
