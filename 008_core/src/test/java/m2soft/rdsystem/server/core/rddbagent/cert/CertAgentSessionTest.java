/*
 * Runs CertAgent's opcode 175 handling twice against a local HttpServer that records the Cookie
 * header of each request. The request, session and response are reflection proxies. fetch() makes
 * the agent believe it runs under the address host while its data page lives on dataHost. The
 * matrix and file steps are overridden so that only the data fetch reaches the network. The
 * session id is sent only when host equals the data server's address.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDHttpSession;
import m2soft.rdsystem.server.RDOutputStream;

/** The data page is fetched with the client's session cookie only when it is on this server itself. */
class CertAgentSessionTest {

	@Test
	void theSessionIdGoesOnlyToThisServer() throws Exception {
		List<String> cookies = new ArrayList<String>();
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", x -> {
			// String.valueOf turns a missing Cookie header into "null", so the recorded list can
			// be compared as text.
			cookies.add(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
			// The length 4 matches the four bytes of "DATA" written below.
			x.sendResponseHeaders(200, 4);
			try (OutputStream o = x.getResponseBody()) {
				o.write("DATA".getBytes());
			}
		});
		web.start();
		try {
			String own = "127.0.0.1:" + web.getAddress().getPort();
			fetch(own, own);
			// A different server name while the data page still lives on the local server, so the
			// agent must not send the session cookie.
			fetch("reports.example", own);
			assertEquals("[JSESSIONID=SID1, null]", cookies.toString());
		} finally {
			web.stop(0);
		}
	}

	/** Opcode 175 for a data page on dataHost, called on the server under the address host. */
	void fetch(String host, String dataHost) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("opcode", "175");
		params.put("charset", "UTF-8");
		params.put("ServiceType", "1");
		params.put("dataurl", "http://" + dataHost + "/data.jsp");
		// The session proxy answers only getId, with "SID1"; every other call returns null.
		RDHttpSession session = (RDHttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { RDHttpSession.class }, (p, m, a) -> m.getName().equals("getId") ? "SID1" : null);
		// The request answers getParameter from the map, the Host header with host, getCookies
		// with one JSESSIONID cookie, and getSession (when called with arguments) with the session
		// proxy; all else is null.
		RDHttpRequest req = (RDHttpRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RDHttpRequest.class },
				(p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0])
						: m.getName().equals("getHeader") ? ("Host".equals(a[0]) ? host : null)
						: m.getName().equals("getCookies") ? new Cookie[] { new Cookie("JSESSIONID", "SID1") }
						: m.getName().equals("getSession") && a != null ? session : null);
		RDHttpResponse res = (RDHttpResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RDHttpResponse.class },
				(p, m, a) -> null);
		// The anonymous subclass replaces package-level steps: getMatrix sets a one-byte matrix so
		// processing goes on, and the save, backup and delete steps do nothing.
		new CertAgent(new RDOutputStream(new ByteArrayOutputStream()), res, req, false, false) {
			void getMatrix() {
				matrixBytes = new byte[] { 7 };
			}

			void saveFile(byte[] data, String fileName) {
			}

			boolean saveAsFile(String fileName) {
				return true;
			}

			void backUpMrd(byte[] mrdData, String fileName) {
			}

			void deleteFiles() {
			}

			void saveFilesByDocNo(byte[] mrdData, byte[] data) {
			}
		}.process();
	}
}
