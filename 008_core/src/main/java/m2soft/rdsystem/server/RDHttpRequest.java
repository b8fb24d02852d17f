package m2soft.rdsystem.server;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import m2soft.rdsystem.server.crypto.M2Cipher;

/**
 * The request of one report client call, as the agent sees it. The servlet front (or the daemon's
 * own HTTP reader) implements it over the container's request.
 */
public interface RDHttpRequest {

	String getParameter(String name);

	String[] getParameterValues(String name);

	String getHeader(String name);

	/** "GET" shows the server information page; any other method runs the opcode protocol. */
	String getMethod();

	String getRemoteAddr();

	String getRequestURI();

	Cookie[] getCookies();

	/** The container's own session (the secure-session keys of the PKI adapters live there). */
	HttpSession getSession();

	/** The agent's session; null when there is none and create is false. */
	RDHttpSession getSession(boolean create);

	void setCharacterEncoding(String charset) throws UnsupportedEncodingException;

	/** The per-session block cipher the client chose with the parameter cipher_type, or null. */
	M2Cipher getCipher();
}
