package m2soft.rdsystem.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A raw HTTP/1.0 response written straight to a socket stream (daemon mode): the status line and
 * the headers go out at the first endHeader(), the body follows on the same stream.
 */
public class Response implements RDHttpResponse {

	private OutputStream out;
	private Map headers = new LinkedHashMap();
	private String contentType = "text/plain";
	private boolean headerEnded = false;

	public Response(OutputStream out) {
		this.out = out;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setContentType(String type) {
		contentType = type;
	}

	/** The charset named in the content type, or null. */
	public String getCharacterEncoding() {
		int i = contentType.toLowerCase().indexOf("charset=");
		return i == -1 ? null : contentType.substring(i + 8).trim();
	}

	public void endHeader() throws IOException {
		if (headerEnded)
			return;
		headerEnded = true;
		StringBuffer buf = new StringBuffer("HTTP/1.0 200 OK\r\n");
		buf.append("Content-Type: ").append(contentType).append("\r\n");
		for (Object o : headers.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			buf.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		buf.append("\r\n");
		out.write(buf.toString().getBytes("ISO-8859-1"));
		out.flush();
	}

	public OutputStream getOutputStream() {
		return out;
	}
}
