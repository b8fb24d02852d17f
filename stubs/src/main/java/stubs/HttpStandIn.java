/*
 * The part the HTTP host stand-ins share (stubs.innorules.InnoRulesServer, stubs.nh.NhMessageServer): the JDK's
 * HTTP server on the loopback address answering every path, URL-decoding of a query or form, UTF-8 text replies.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public abstract class HttpStandIn implements HttpHandler {

	private final HttpServer server;

	protected HttpStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void close() {
		server.stop(0);
	}

	/** The name=value pairs of a query string or form body (null: none), URL-decoded as UTF-8. */
	protected static Map<String, String> decode(String pairs) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : pairs == null ? new String[0] : pairs.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	/** The request body as UTF-8 text. */
	protected static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			b.write(buf, 0, n);
		return new String(b.toByteArray(), "UTF-8");
	}

	/** Answers with the status and the text (null: no body) in UTF-8. */
	protected static void reply(HttpExchange ex, int status, String contentType, String text) throws IOException {
		byte[] out = text == null ? new byte[0] : text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
