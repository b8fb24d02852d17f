package m2soft.rdsystem.servlet;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import m2soft.rdsystem.server.RDHttpResponse;

/**
 * The reply to a report client call, over the container's response: endHeader() commits the
 * headers (once).
 */
public class RDServletResponse implements RDHttpResponse {

	private HttpServletResponse res;

	public RDServletResponse(HttpServletResponse res) {
		this.res = res;
	}

	public void setHeader(String name, String value) {
		res.setHeader(name, value);
	}

	public void setContentType(String type) {
		res.setContentType(type);
	}

	public String getCharacterEncoding() {
		return res.getCharacterEncoding();
	}

	public void endHeader() throws IOException {
		if (!res.isCommitted())
			res.flushBuffer();
	}

	public OutputStream getOutputStream() throws IOException {
		return res.getOutputStream();
	}
}
