package m2soft.rdsystem.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import m2soft.rdsystem.server.crypto.M2Cipher;

/**
 * A report client call as the agent sees it in daemon mode, read from the socket by the daemon's
 * own HTTP reader (Server): the request line, the headers, the cookies, the form parameters of the
 * query and of a POST body. The agent's session is kept here under the cookie RDSESSIONID (set
 * through the daemon's Response when it is made) until it stays idle for 30 minutes.
 */
public class RDDaemonRequest implements RDHttpRequest {

	static final String COOKIE = "RDSESSIONID";
	static final long IDLE = 30L * 60L * 1000L;
	private static Hashtable sessions = new Hashtable();

	private String method;
	private String uri;
	private String form = "";
	private String charset = "ISO-8859-1";
	private Hashtable headers = new Hashtable();
	private String remoteAddr;
	private Response res;
	private DaemonSession session;

	/** Reads the request line, the headers and the body of Content-Length bytes. */
	public RDDaemonRequest(InputStream in, Socket s, Response res) throws IOException {
		this.res = res;
		remoteAddr = s.getInetAddress().getHostAddress();
		StringTokenizer st = new StringTokenizer(readLine(in), " ");
		method = st.nextToken();
		uri = st.nextToken();
		int q = uri.indexOf('?');
		if (q != -1) {
			form = uri.substring(q + 1);
			uri = uri.substring(0, q);
		}
		for (String line; (line = readLine(in)).length() > 0;) {
			int i = line.indexOf(':');
			if (i > 0 && !headers.containsKey(line.substring(0, i).trim().toLowerCase()))
				headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
		}
		String length = getHeader("Content-Length");
		if (length != null) {
			byte[] body = new byte[Integer.parseInt(length)];
			for (int off = 0, n; off < body.length; off += n)
				if ((n = in.read(body, off, body.length - off)) < 0)
					throw new IOException("truncated request body");
			form += (form.length() > 0 ? "&" : "") + new String(body, "ISO-8859-1");
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0)
				break;
			if (c != '\r')
				b.write(c);
		}
		return b.toString("ISO-8859-1");
	}

	public String getParameter(String name) {
		String[] v = getParameterValues(name);
		return v == null ? null : v[0];
	}

	/** The form values of the name, decoded in the request's charset. */
	public String[] getParameterValues(String name) {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(form, "&");
		try {
			while (st.hasMoreTokens()) {
				String pair = st.nextToken();
				int i = pair.indexOf('=');
				if (decode(i == -1 ? pair : pair.substring(0, i)).equals(name))
					v.addElement(i == -1 ? "" : decode(pair.substring(i + 1)));
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return v.isEmpty() ? null : (String[]) v.toArray(new String[v.size()]);
	}

	private String decode(String s) throws UnsupportedEncodingException {
		return new String(URLDecoder.decode(s, "ISO-8859-1").getBytes("ISO-8859-1"), charset);
	}

	public String getHeader(String name) {
		return (String) headers.get(name.toLowerCase());
	}

	public String getMethod() {
		return method;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getRequestURI() {
		return uri;
	}

	public Cookie[] getCookies() {
		String h = getHeader("Cookie");
		if (h == null)
			return null;
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(h, ";");
		while (st.hasMoreTokens()) {
			String c = st.nextToken().trim();
			int i = c.indexOf('=');
			if (i > 0)
				v.addElement(new Cookie(c.substring(0, i), c.substring(i + 1)));
		}
		return (Cookie[]) v.toArray(new Cookie[v.size()]);
	}

	/** The daemon has no container session (its PKI adapters are not set up, see CipherManager). */
	public HttpSession getSession() {
		return null;
	}

	/** The session of the RDSESSIONID cookie; a new one is told to the client in Set-Cookie. */
	public RDHttpSession getSession(boolean create) {
		// one request, one session: the one made here before the headers went out stays the agent's
		if (session != null)
			return session;
		Cookie[] cookies = getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			DaemonSession s = cookies[i].getName().equals(COOKIE) ? (DaemonSession) sessions.get(cookies[i].getValue()) : null;
			if (s != null && System.currentTimeMillis() - s.last > IDLE)
				sessions.remove(s.id);
			else if (s != null) {
				s.last = System.currentTimeMillis();
				return s;
			}
		}
		if (!create)
			return null;
		synchronized (sessions) {
			for (Iterator it = sessions.values().iterator(); it.hasNext();)
				if (System.currentTimeMillis() - ((DaemonSession) it.next()).last > IDLE)
					it.remove();
			DaemonSession s = new DaemonSession(UUID.randomUUID().toString());
			sessions.put(s.id, s);
			res.setHeader("Set-Cookie", COOKIE + "=" + s.id + "; Path=/RDServer");
			return session = s;
		}
	}

	public void setCharacterEncoding(String charset) throws UnsupportedEncodingException {
		this.charset = charset;
	}

	/** No cipher session: the PKI adapters are not set up in daemon mode. */
	public M2Cipher getCipher() {
		return null;
	}

	static class DaemonSession implements RDHttpSession {
		String id;
		long last = System.currentTimeMillis();
		Hashtable values = new Hashtable();

		DaemonSession(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public Object getValue(String key) {
			return values.get(key);
		}

		public void putValue(String key, Object value) {
			values.put(key, value);
		}
	}
}
