/*
 * Wraps the connection that an HttpResource opened and forwards each call to it. The constructor
 * is package-private, so only code in this package creates it.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The reply of an HttpResource call.
 */
public class HttpResult {

	private HttpURLConnection con;

	HttpResult(HttpURLConnection con) {
		this.con = con;
	}

	/**
	 * True only for 200; other 2xx codes, such as 204, count as not OK.
	 */
	public boolean isOk() throws IOException {
		return getResponseCode() == HttpURLConnection.HTTP_OK;
	}

	public int getResponseCode() throws IOException {
		return con.getResponseCode();
	}

	public String getResponseMessage() throws IOException {
		return con.getResponseMessage();
	}

	public InputStream getInputStream() throws IOException {
		return con.getInputStream();
	}
}
