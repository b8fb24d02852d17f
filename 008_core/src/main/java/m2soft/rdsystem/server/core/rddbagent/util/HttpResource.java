/*
 * Builds the URL-encoded form from params, then opens one HttpURLConnection: for GET the form is
 * appended to the path as a query, for POST it is written as the body. Set the timeout and user
 * agent before getHttpResult, because that is where they are read. The connection is kept so that
 * close can disconnect it, and the HttpResult reads the reply from it.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * One HTTP call to a server: the form fields go as a URL-encoded body (POST) or query (GET).
 */
public class HttpResource {

	private String host;
	private int port;
	private String method;
	private String path;
	private Properties params;
	private String userAgent = null;
	private int socketTimeout = 0;
	private HttpURLConnection con = null;

	public HttpResource(String host, int port, String method, String path, Properties params) {
		this.host = host;
		this.port = port;
		this.method = method;
		// Adds a leading slash when it is missing, so "rpt/x" becomes "/rpt/x" for the URL
		// constructor.
		this.path = path.startsWith("/") ? path : "/" + path;
		this.params = params;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** The time (ms) the call may wait to connect and for each read; 0 (the default) waits without end. */
	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public HttpResult getHttpResult() throws IOException {
		StringBuffer form = new StringBuffer();
		for (Enumeration e = params.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// Pairs are joined with '&' in the order the Properties enumeration yields them, which
			// is hash order.
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(key, "UTF-8")).append('=')
				.append(URLEncoder.encode(params.getProperty(key), "UTF-8"));
		}
		boolean post = method.equalsIgnoreCase("POST");
		// With GET and no params the URL still ends in '?', e.g. "/p?".
		URL url = new URL("http", host, port, post ? path : path + "?" + form);
		con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod(method.toUpperCase());
		con.setConnectTimeout(socketTimeout);
		con.setReadTimeout(socketTimeout);
		if (userAgent != null)
			con.setRequestProperty("User-Agent", userAgent);
		if (post) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			// The URL-encoded form is pure ASCII, so ISO-8859-1 writes one byte per char.
			out.write(form.toString().getBytes("ISO-8859-1"));
			out.close();
		}
		return new HttpResult(con);
	}

	public void close() {
		if (con != null)
			con.disconnect();
	}
}
