package m2soft.rdsystem.servlet;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpSession;
import m2soft.rdsystem.server.crypto.CipherManager;
import m2soft.rdsystem.server.crypto.M2Cipher;

/**
 * A report client call as the agent sees it, over the container's request; the agent's session
 * is the container's session.
 */
public class RDServletRequest implements RDHttpRequest {

	private HttpServletRequest req;

	public RDServletRequest(HttpServletRequest req) {
		this.req = req;
	}

	public String getParameter(String name) {
		return req.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		return req.getParameterValues(name);
	}

	public String getHeader(String name) {
		return req.getHeader(name);
	}

	public String getMethod() {
		return req.getMethod();
	}

	public String getRemoteAddr() {
		return req.getRemoteAddr();
	}

	public String getRequestURI() {
		return req.getRequestURI();
	}

	public Cookie[] getCookies() {
		return req.getCookies();
	}

	public HttpSession getSession() {
		return req.getSession();
	}

	public RDHttpSession getSession(boolean create) {
		final HttpSession s = req.getSession(create);
		if (s == null)
			return null;
		return new RDHttpSession() {
			public String getId() {
				return s.getId();
			}

			public Object getValue(String key) {
				return s.getAttribute(key);
			}

			public void putValue(String key, Object value) {
				s.setAttribute(key, value);
			}
		};
	}

	public void setCharacterEncoding(String charset) throws UnsupportedEncodingException {
		req.setCharacterEncoding(charset);
	}

	/**
	 * The cipher of the server's data encryption type (rd.properties dataencryption.type) over this
	 * request's secure session: XecureWeb (1) over the session key the client sends (parameter
	 * sessionKey), INISAFE (2) over the handshake kept in the servlet session, SGA (4); null when
	 * there is no such session.
	 */
	public M2Cipher getCipher() {
		CipherManager cm = new CipherManager();
		String type = CipherManager.getCipherType();
		if (type.equals(CipherManager.SOFTFORUM_XECUREWEB))
			return cm.getXecureCipher(req.getParameter("sessionKey"), req.getRequestURI(), req.getHeader("User-Agent"));
		if (type.equals(CipherManager.LORDARA_INISAFE))
			return cm.getInisafeCipher(req);
		if (type.equals(CipherManager.SGA_EPKI))
			return cm.getSgaCipher(this);
		return null;
	}
}
