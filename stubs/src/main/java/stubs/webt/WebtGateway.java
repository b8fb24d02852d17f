package stubs.webt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Inflater;

/**
 * Stand-in for the WebT gateway of a Tmax TP monitor (the listener its Java clients connect to),
 * which can't be had here. It speaks the wire protocol the tmax.webt client writes: a 96-byte
 * header (112 with the extended header) and a body of svciLen bytes, compressed frames on input,
 * session start and end, sync and async calls, ping, conversations, events, local and XA
 * transaction control, reliable queues and TOP END messages. Services it runs on the buffers
 * it receives (STRING, CARRAY and FIELD):
 * <ul>
 * <li>ECHO returns the request;</li>
 * <li>TOUPPER upper-cases the text of STRING and CARRAY buffers and the string fields of FIELD buffers;</li>
 * <li>FAIL returns the request with TPFAIL and user return code 1;</li>
 * <li>POST takes a STRING "EVENT:text" and posts "text" to the sessions subscribed to EVENT
 * (user return code = sessions reached), as message type 12, which the client hands to EVENT_POST handlers;</li>
 * <li>BROADCAST sends the request buffer to every other session as message type 13, which the client
 * hands to EVENT_BROADCAST handlers.</li>
 * </ul>
 * Any other service is refused with TPENOENT. Session start announces the reliable queue RQ1
 * and the TOP END product PRODUCT, whose functions are the services above.
 * Start: java -cp stubs/target/classes stubs.webt.WebtGateway [port] (default 8880).
 */
public class WebtGateway implements Runnable {
	public static final int DEFAULT_PORT = 8880;
	static final String[] RQ_NAMES = { "RQ1" };
	static final String[] PRODUCTS = { "PRODUCT" };
	static final int TX_TIMEOUT = 60, TP_TIMEOUT = 30;
	static final int TPENOENT = 6, TPESVCFAIL = 11;
	static final int BEGIN_FLAG = 0x04000000;
	static final Set SERVICES = new HashSet(java.util.Arrays.asList(new String[] { "ECHO", "TOUPPER", "FAIL", "POST", "BROADCAST" }));

	private final ServerSocket server;
	private final List sessions = new CopyOnWriteArrayList();
	/** queued requests (TPRQS enqueue) per reliable queue index */
	private final Map queues = new HashMap();
	/** prepared XA branches, 25 bytes each */
	private final List prepared = new ArrayList();
	private int nextHandle = 1, nextXid = 1;

	public WebtGateway(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public WebtGateway start() {
		Thread t = new Thread(this, "WebtGateway-" + getPort());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void close() throws IOException {
		server.close();
		for (Iterator i = sessions.iterator(); i.hasNext();)
			((Session) i.next()).close();
	}

	public void run() {
		try {
			while (true) {
				Session s = new Session(server.accept());
				sessions.add(s);
				Thread t = new Thread(s, "WebtGatewaySession");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// server closed
		}
	}

	public static void main(String[] args) throws Exception {
		WebtGateway g = new WebtGateway(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("WebT stand-in gateway listening on 127.0.0.1:" + g.getPort());
		g.run();
	}

	static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	static String name(byte[] h) {
		int end = 68;
		while (end < 84 && h[end] != 0)
			end++;
		return new String(h, 68, end - 68, StandardCharsets.ISO_8859_1);
	}

	/** A message: header fields by offset (4 seqno, 8 buffer type, 16 type, 20 return code, 84 length, 88 flags, 92 cd). */
	static final class Msg {
		byte[] h;
		byte[] body;

		Msg(byte[] h, byte[] body) {
			this.h = h;
			this.body = body;
		}

		int type() { return getInt(h, 16); }
		int bufType() { return getInt(h, 8); }
		int flags() { return getInt(h, 88); }
		int cd() { return getInt(h, 92); }
	}

	/** The outcome of a service: tperrno 0 or an error, the user return code and the reply buffer. */
	static final class Result {
		int tperrno, urcode, bufType;
		byte[] body;

		Result(int tperrno, int urcode, int bufType, byte[] body) {
			this.tperrno = tperrno;
			this.urcode = urcode;
			this.bufType = bufType;
			this.body = body;
		}
	}

	Result runService(Session caller, String svc, int bufType, byte[] body) {
		if (svc.equals("dus$%@tjq") || svc.equals(".tmax_chk_conn") || svc.equals("ECHO"))
			return new Result(0, 0, bufType == 9 ? 4 : bufType, body);
		if (svc.equals("TOUPPER"))
			return new Result(0, 0, bufType, upper(bufType, body.clone()));
		if (svc.equals("FAIL"))
			return new Result(TPESVCFAIL, 1, bufType, body);
		if (svc.equals("POST")) {
			String text = new String(body, 0, Math.max(body.length - 1, 0), StandardCharsets.ISO_8859_1);
			int colon = Math.max(text.indexOf(':'), 0);
			String event = text.substring(0, colon);
			byte[] data = (text.substring(colon + 1) + "\0").getBytes(StandardCharsets.ISO_8859_1);
			int n = 0;
			for (Iterator i = sessions.iterator(); i.hasNext();) {
				Session s = (Session) i.next();
				if (s.events.contains(event) && s.push(12, event, 3, data))
					n++;
			}
			return new Result(0, n, 3, body);
		}
		if (svc.equals("BROADCAST")) {
			int n = 0;
			for (Iterator i = sessions.iterator(); i.hasNext();) {
				Session s = (Session) i.next();
				if (s != caller && s.push(13, svc, bufType, body))
					n++;
			}
			return new Result(0, n, bufType, body);
		}
		return new Result(TPENOENT, 0, 9, new byte[0]);
	}

	/** Upper-cases ASCII letters of the text in a buffer; in a FIELD buffer only STRING fields (type 7). */
	static byte[] upper(int bufType, byte[] b) {
		if (bufType != 2) {
			upper(b, 0, b.length);
			return b;
		}
		int pos = 8;
		while (pos + 4 <= b.length) {
			int type = getInt(b, pos) >>> 26;
			if (type >= 1 && type <= 5) {
				pos += 8;
			} else if (type == 6) {
				pos += 16;
			} else if (type == 7) {
				int end = pos + 4;
				while (end < b.length && b[end] != 0)
					end++;
				upper(b, pos + 4, end);
				pos += (end - pos + 1 + 7) / 8 * 8;
			} else if (type == 8) {
				pos += (8 + getInt(b, pos + 4) + 7) / 8 * 8;
			} else {
				break;
			}
		}
		return b;
	}

	static void upper(byte[] b, int from, int to) {
		for (int i = from; i < to; i++)
			if (b[i] >= 'a' && b[i] <= 'z')
				b[i] -= 32;
	}

	/** One client session: reads its requests and answers them in order. */
	final class Session implements Runnable {
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;
		final Set events = java.util.Collections.synchronizedSet(new HashSet());
		/** open conversations: handle -> service name */
		final Map dialogues = new HashMap();
		/** service results of a conversation not yet sent back: handle -> list of Result */
		final Map pending = new HashMap();
		int headerSize = 96, magic = 9999;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.in = new DataInputStream(socket.getInputStream());
			this.out = socket.getOutputStream();
		}

		void close() {
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			try {
				while (true) {
					Msg m = read();
					if (!handle(m))
						break;
				}
			} catch (Exception e) {
				// client gone
			} finally {
				close();
			}
		}

		Msg read() throws Exception {
			int first = in.readInt();
			if (first == 99999999) {
				int compLen = in.readInt();
				int origLen = in.readInt();
				in.readInt();
				byte[] c = new byte[compLen];
				in.readFully(c);
				Inflater inf = new Inflater();
				inf.setInput(c);
				byte[] all = new byte[origLen];
				int n = 0;
				while (n < origLen && !inf.finished())
					n += inf.inflate(all, n, origLen - n);
				inf.end();
				byte[] h = new byte[headerSize];
				System.arraycopy(all, 0, h, 0, headerSize);
				byte[] body = new byte[getInt(h, 84)];
				System.arraycopy(all, headerSize, body, 0, body.length);
				return new Msg(h, body);
			}
			magic = first;
			headerSize = first == 0x544D4158 ? 112 : 96;
			byte[] h = new byte[headerSize];
			putInt(h, 0, first);
			in.readFully(h, 4, headerSize - 4);
			byte[] body = new byte[getInt(h, 84)];
			in.readFully(body);
			return new Msg(h, body);
		}

		void write(byte[] h, int bufType, int type, int rc, int flags, byte[] body) throws IOException {
			putInt(h, 0, magic);
			putInt(h, 8, bufType);
			putInt(h, 12, body.length);
			putInt(h, 16, type);
			putInt(h, 20, rc);
			putInt(h, 84, body.length);
			putInt(h, 88, flags);
			synchronized (out) {
				out.write(h);
				out.write(body);
				out.flush();
			}
		}

		/** Answers with a copy of the request header: same seqno, service name and cd. */
		void reply(Msg req, int type, int rc, int flags, int bufType, byte[] body) throws IOException {
			write(req.h.clone(), bufType, type, rc, flags, body);
		}

		void reply(Msg req, int type, Result r) throws IOException {
			int t = r.tperrno == 0 ? type + 1000 : r.tperrno == TPESVCFAIL ? type + 3000 : type + 2000;
			reply(req, t, r.urcode, r.tperrno, r.bufType, r.body);
		}

		/** Sends an unsolicited message (event, broadcast) to this session. */
		boolean push(int type, String svc, int bufType, byte[] body) {
			byte[] h = new byte[headerSize];
			byte[] n = svc.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(n, 0, h, 68, Math.min(n.length, 15));
			try {
				write(h, bufType, type, 0, 0, body);
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		boolean handle(Msg m) throws IOException {
			int type = m.type();
			if ((m.flags() & BEGIN_FLAG) != 0) {
				// a transaction begins with this call: hand back its id in the xid words
				synchronized (WebtGateway.this) {
					putInt(m.h, 40, 1);
					putInt(m.h, 44, nextXid++);
					putInt(m.h, 48, 0);
				}
			}
			switch (type) {
			case 1: // tpstart: the TX and TP timeouts go in the xid words
				putInt(m.h, 44, TX_TIMEOUT);
				putInt(m.h, 48, TP_TIMEOUT);
				putInt(m.h, 92, 0);
				reply(m, 1001, 0, 0, 9, startInfo());
				return true;
			case 2: // tpend
				reply(m, 1002, 0, 0, 9, new byte[0]);
				return false;
			case 3: // tpcall
				reply(m, 3, runService(this, name(m.h), m.bufType(), m.body));
				return true;
			case 4: // tpacall
				if ((m.flags() & 0x200) != 0)
					reply(m, 1028, 0, 0, 9, new byte[0]);
				Result r = runService(this, name(m.h), m.bufType(), m.body);
				if ((m.flags() & 4) == 0)
					reply(m, 4, r);
				return true;
			case 5:
				connect(m);
				return true;
			case 6:
				converse(m, m.cd());
				return true;
			case 8: // tpdiscon
				dialogues.remove(new Integer(m.cd()));
				pending.remove(new Integer(m.cd()));
				return true;
			case 15:
				events.add(name(m.h));
				return true;
			case 16:
				events.remove(name(m.h));
				return true;
			case 17:
				enqueue(m);
				return true;
			case 18:
				dequeue(m);
				return true;
			case 27: { // queue status, for a queue type (.RQ_ANY/.RQ_FAIL/.RQ_REQ/.RQ_RPLY) or a service
				// queued requests wait in the request queue; replies go to the client at once
				String n = name(m.h);
				boolean byType = n.startsWith(".RQ_");
				int count = queued(m.cd(), byType ? "" : n).size();
				byte[] b = new byte[16];
				putInt(b, 0, count);
				putInt(b, 8, count);
				int rc = !byType || n.equals(".RQ_ANY") || n.equals(".RQ_REQ") ? count : 0;
				reply(m, 1027, rc, 0, 9, b);
				return true;
			}
			case 32: // tx commit
			case 33: // tx rollback
				reply(m, type + 1000, 0, 0, 9, new byte[0]);
				return true;
			case 149: // xa start
			case 150: // xa end
				reply(m, type + 1000, 0, 0, 9, new byte[0]);
				return true;
			case 112: // xa prepare: the branch is kept until commit or rollback
				synchronized (prepared) {
					prepared.add(m.body);
				}
				reply(m, 1112, 0, 0, 9, new byte[0]);
				return true;
			case 113: // xa commit
			case 114: // xa rollback
				forget(m.body);
				reply(m, type + 1000, 0, 0, 9, new byte[0]);
				return true;
			case 127: { // xa recover
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				synchronized (prepared) {
					byte[] n = new byte[4];
					putInt(n, 0, prepared.size());
					b.write(n);
					for (Iterator i = prepared.iterator(); i.hasNext();)
						b.write((byte[]) i.next());
				}
				reply(m, 1127, 0, 0, 9, b.toByteArray());
				return true;
			}
			case 1052:
				topend(m);
				return true;
			default: // keep-alive answers (1014) and anything else need no reply
				return true;
			}
		}

		/** tpstart reply body: node, RQ and TOP END product counts, then the RQ and product names. */
		byte[] startInfo() {
			byte[] b = new byte[12 + RQ_NAMES.length * 16 + PRODUCTS.length * 32 + 4];
			putInt(b, 4, RQ_NAMES.length);
			putInt(b, 8, PRODUCTS.length);
			int pos = 12;
			for (int i = 0; i < RQ_NAMES.length; i++, pos += 16)
				System.arraycopy(RQ_NAMES[i].getBytes(StandardCharsets.ISO_8859_1), 0, b, pos, RQ_NAMES[i].length());
			for (int i = 0; i < PRODUCTS.length; i++, pos += 32)
				System.arraycopy(PRODUCTS[i].getBytes(StandardCharsets.ISO_8859_1), 0, b, pos, PRODUCTS[i].length());
			putInt(b, pos, -1); // no compression
			return b;
		}

		/** tpconnect: a known service gets a dialogue handle, then the connect data is handled like tpsend. */
		void connect(Msg m) throws IOException {
			String svc = name(m.h);
			if (!SERVICES.contains(svc)) {
				reply(m, 2005, 0, TPENOENT, 9, new byte[0]);
				return;
			}
			int handle;
			synchronized (WebtGateway.this) {
				handle = nextHandle++;
			}
			Integer key = new Integer(handle);
			dialogues.put(key, svc);
			pending.put(key, new ArrayList());
			putInt(m.h, 92, handle);
			reply(m, 1005, 0, 0, 9, new byte[0]);
			converse(m, handle);
		}

		/**
		 * Runs the service on each piece of data the client sends; when the client hands over
		 * control (TPRECVONLY, 0x1000) the results go back, the last one handing control back.
		 * A failing service ends the dialogue with a TPEV_SVCFAIL event.
		 */
		void converse(Msg m, int handle) throws IOException {
			Integer key = new Integer(handle);
			String svc = (String) dialogues.get(key);
			if (svc == null)
				return;
			List results = (List) pending.get(key);
			if (m.bufType() != 9) {
				Result r = runService(this, svc, m.bufType(), m.body);
				if (r.tperrno != 0) {
					dialogues.remove(key);
					pending.remove(key);
					byte[] h = new byte[headerSize];
					putInt(h, 92, handle);
					write(h, 9, 3007, r.urcode, r.tperrno == TPESVCFAIL ? 4 : 2, new byte[0]);
					return;
				}
				results.add(r);
			}
			if ((m.flags() & 0x1000) == 0)
				return;
			if (results.isEmpty())
				results.add(new Result(0, 0, 4, new byte[0]));
			for (int i = 0; i < results.size(); i++) {
				Result r = (Result) results.get(i);
				byte[] h = new byte[headerSize];
				putInt(h, 92, handle);
				write(h, r.bufType, 6, r.urcode, i == results.size() - 1 ? 0x1000 : 0, r.body);
			}
			results.clear();
		}

		/**
		 * tpenq: with TPRQS (0x4000) the request waits in the queue for tpdeq; otherwise the
		 * service runs and its reply is queued back to the client (type 1025) unless TPNOREPLY.
		 */
		void enqueue(Msg m) throws IOException {
			if (m.cd() < 0 || m.cd() >= RQ_NAMES.length) {
				reply(m, 2017, TPENOENT, 0, 9, new byte[0]);
				return;
			}
			if ((m.flags() & 0x4000) != 0) {
				synchronized (queues) {
					queued(m.cd(), null).add(m);
				}
				reply(m, 1017, 0, 0, 9, new byte[0]);
				return;
			}
			reply(m, 1017, 0, 0, 9, new byte[0]);
			Result r = runService(this, name(m.h), m.bufType(), m.body);
			if ((m.flags() & 4) == 0)
				reply(m, r.tperrno == 0 ? 1025 : 2025, r.tperrno == 0 ? r.urcode : r.tperrno, r.tperrno, r.bufType, r.body);
		}

		/** tpdeq with TPRQS: the oldest request queued for the service, or TPENOENT when none is. */
		void dequeue(Msg m) throws IOException {
			Msg q = null;
			synchronized (queues) {
				List l = queued(m.cd(), name(m.h));
				if (!l.isEmpty()) {
					q = (Msg) l.get(0);
					queued(m.cd(), null).remove(q);
				}
			}
			if (q == null)
				reply(m, 2018, TPENOENT, 0, 9, new byte[0]);
			else
				reply(m, 1018, 0, 0, q.bufType(), q.body);
		}

		/** The requests in a queue, all of them (svc null: the live list) or those for one service. */
		List queued(int rq, String svc) {
			synchronized (queues) {
				Integer key = new Integer(rq);
				List l = (List) queues.get(key);
				if (l == null)
					queues.put(key, l = new LinkedList());
				if (svc == null)
					return l;
				List r = new ArrayList();
				for (Iterator i = l.iterator(); i.hasNext();) {
					Msg q = (Msg) i.next();
					if (svc.length() == 0 || svc.equals(name(q.h)))
						r.add(q);
				}
				return r;
			}
		}

		void forget(byte[] xid) {
			synchronized (prepared) {
				for (Iterator i = prepared.iterator(); i.hasNext();)
					if (java.util.Arrays.equals((byte[]) i.next(), xid))
						i.remove();
			}
		}

		/** TOP END send (1052) to service pNNNN_FUNC: the function runs on the data; the reply (1051) keeps the dialogue id. */
		void topend(Msg m) throws IOException {
			String svc = name(m.h);
			int us = svc.indexOf('_');
			int product = -1;
			try {
				product = Integer.parseInt(svc.substring(1, us));
			} catch (RuntimeException e) {
			}
			Result r = product >= 0 && product < PRODUCTS.length
					? runService(this, svc.substring(us + 1).trim(), 4, m.body) : new Result(TPENOENT, 0, 4, new byte[0]);
			reply(m, r.tperrno == 0 ? 1051 : 2051, r.urcode, r.tperrno, 4, r.body);
		}
	}
}
