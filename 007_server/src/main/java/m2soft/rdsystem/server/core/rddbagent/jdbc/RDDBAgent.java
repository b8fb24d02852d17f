/*
 * Serves one HTTP request to the report server's database agent. It chooses a charset and output
 * stream, then runs checks for setup, license, user agent, key, client IP and session. The first
 * check that fails gets a single "0|" error line. Otherwise it builds a service from the numeric
 * opcode and runs it. A GET instead gets an HTML page with server version and license. The
 * response writer and the request key live in fields: requestService creates them, the checks read
 * them in order, and endProcess closes the writer.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.AliveDoneSignService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.RDService;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.resource.ErrorMessage;
import m2soft.rdsystem.server.session.SessionServerManager;
import m2soft.rdsystem.server.session.client.SessionItem;
import m2soft.rdsystem.servlet.filter.BitShift;
import m2soft.rdsystem.servlet.filter.SequenceSecureOutputStream;

public class RDDBAgent {

	public long id = 0;

	/**
	 * Holds the pwkey parameter of the request being served. isValidPwKey sets it, and
	 * isAllowedClient and the session-server branch read it later, so isValidPwKey must run before
	 * both.
	 */
	private String pwKey = "";

	private static String waskind = ""; // Application server name

	/**
	 * Writer for the current response, created in requestService on the possibly wrapped stream
	 * and closed by endProcess.
	 */
	private RDOutputStreamWriter out = null;

	private RDSessionManager sessionManager = null;

	private ErrorLogger errlog = RdLogManager.getInstance().getErrorLog();

	/**
	 * The connection manager argument is not used; both constructors only take the session manager
	 * singleton.
	 */
	public RDDBAgent(ConnectionManager rdConmanager) {
		sessionManager = RDSessionManager.getInstance();
	}

	public RDDBAgent() {
		sessionManager = RDSessionManager.getInstance();
	}

	/**
	 * Each failed check ends the header, writes "0|" plus an error text and returns. Any
	 * throwable, including one from the service, is logged and written as "0|" plus its message,
	 * and the finally block closes the writer on every path.
	 */
	public void requestService(RDOutputStream o, RDHttpResponse response,
			RDHttpRequest request, boolean iencoding, boolean oencoding,
			boolean compress) throws Throwable {

		try {
			String charset = getRequestCharset(request);

			// The stream is wrapped before the writer is built, so every later line, error lines
			// included, passes through the sequence filter when it is active.
			o = getRDOutputStream(o, response, request);

			out = new RDOutputStreamWriter(o, charset);

			// A missing config file is reported before anything else, even for GET requests.
			if (!RDUtil.isExistConfigFile()) {
				response.endHeader();

				out.println("0|" + ErrorMessage.get("00001") + " ("
						+ RDUtil.getRDServerSetupConfig() + ")");

				endProcess();
				return;
			}

			if (request.getMethod().equals("GET")) {
				response.setContentType("text/html");
				try {
					response.endHeader();
					displayServerInfo();
				} catch (Throwable ex) {
					errlog
							.log("RDDBAgent", "requestService() - GET ", ex,
									0);
					out.println(Message.get("RDDBAgent_requestService_01"));
				}

				endProcess();
				return;
			}
			// When L.li() returns false the request is refused with error 00005, and L's license
			// message is logged.
			if (!L.li()) {// When usable terminal license doesn't exist.

				response.endHeader();

				out.println("0|" + ErrorMessage.get("00005"));

				errlog.log(getClass().getName(), "requestService()", L
						.getLicenseErrorMessage(), 0);

				endProcess();
				return;
			}

			if (!isValidUserAgent(request)) {
				response.endHeader();

				out.println("0|" + ErrorMessage.get("00010"));

				endProcess();

				return;
			}

			if (!isValidPwKey(request)) {
				response.endHeader();

				out.println("0|" + ErrorMessage.get("00011"));

				endProcess();
				return;
			}

			if (!isAllowedClient(request)) {
				response.endHeader();

				out.println("0|" + ErrorMessage.get("00012"));

				endProcess();

				return;
			}

			// getOpcode throws when the parameter is missing or not a number, and the outer catch
			// reports it.
			int opcode = getOpcode(request);

			String sessionid = getReport_onetime_sessionid(request);

			// if Session Server
			if (AgentProcess.isSessionServer()) {

				// On a session server only agent-key requests are checked further: they need a
				// SESSIONID parameter that SessionServerManager accepts, built into a SessionItem
				// with "@" as its second argument.
				if (pwKey.equals("M2-S20040515-RDAGENT")) { // agent
					if (sessionid == null) {// no session id
						out.println("0|" + ErrorMessage.get("00014"));
						endProcess();
						return;
					}

					SessionItem item = new SessionItem(sessionid, "@");

					if (!SessionServerManager.isValidSession(item)) { // invalid
																		// session
																		// id
						out.println("0|" + ErrorMessage.get("00014"));
						endProcess();
						return;
					}
				}
			}

			RDService service = ServiceFactory.getService(opcode, o, out,
					response, request, iencoding, oencoding, compress);

			// Runs before process so the user-count check can abort the request with an exception
			// before the service does any work.
			processSession(request, response, service);

			service.process();
		} catch (Throwable e) {
			errlog.log(getClass().getName(), "requestService", e,
					2);
			// If the failure came before the writer existed, for example inside getRequestCharset,
			// a writer with the default charset is built on the stream received at that point.
			if (out == null)
				out = new RDOutputStreamWriter(o, Message.get("RDUtil_CharSet"));
			out.println("0|" + e.getMessage());
		} finally {
			endProcess();
		}

	}

	/**
	 * "330" gives 330, while a missing or empty value throws with a message naming the parameter.
	 * "abc" makes Integer.parseInt throw NumberFormatException.
	 */
	private int getOpcode(RDHttpRequest request) throws Exception {
		int ret = 0;

		String strOpcode = request.getParameter("opcode");

		if (strOpcode == null || strOpcode.equals("")) {
			throw new Exception("Not found request parameter [opcode]");
		}

		ret = Integer.parseInt(strOpcode);

		return ret;
	}

	/**
	 * Checks whether the requesting client may connect.
	 * 
	 * @param request
	 * @return true(Valid client), false(Invalid client)
	 * @throws IOException
	 */
	private boolean isAllowedClient(RDHttpRequest request) throws IOException {
		///////////////////////////////////////////////////////////////////////////////////
		// rdserver.property property valid check method									//
		// rdeditor.connect property options : true(default) / false					//
		// rdeditor.connectip property options : *(default) / xxx,yyy,*			//
		// used xxx.xxx.xxx.xxx ip valid check											//
		///////////////////////////////////////////////////////////////////////////////////

		if (request.getMethod().equals("GET") || pwKey == null || pwKey.equals("M2-S20040515-RDAGENT")) {
			return true;
		}

		// GET requests, a null key and the agent key all pass before this point. From here,
		// rdeditor.connect set to "false" (any case) refuses everyone, and otherwise the
		// rdeditor.connectip list decides.
		RdPropertyManager rp = RdPropertyManager.getInstance();

		String rdeditor_connectmode = rp.getProperty("rdeditor.connect", "true");
		if (rdeditor_connectmode != null && rdeditor_connectmode.toLowerCase().equals("false")) {
			return false;
		}

		// Default "*" allows all connections
		String tmp_rdeditor_connectip = rp.getProperty("rdeditor.connectip", "*");
		String rdeditor_connectip = null;
		StringTokenizer ips = null;
		Vector accept_ips = null;

		// An empty connectip value leaves rdeditor_connectip null, which skips the IP check and
		// allows the client.
		if (tmp_rdeditor_connectip != null && !tmp_rdeditor_connectip.equals("")) {
			rdeditor_connectip = tmp_rdeditor_connectip.toLowerCase();
			// split the comma separated IP list
			ips = new StringTokenizer(rdeditor_connectip, ",");

			accept_ips = new Vector();
			while(ips.hasMoreTokens()){
				String tmp = ips.nextToken();
				accept_ips.add(tmp);
			}
		}

		if(rdeditor_connectip != null && !rdeditor_connectip.equals("*")){
			String remoteAddr = request.getRemoteAddr();//general http

			boolean ret = checkClientIP(remoteAddr, accept_ips);

			if(!ret){
				return false;
			}
		}

		return true;
	}

	/**
	 * The value is read from the request parameter first and from the header only when the
	 * parameter is absent. It must equal "ReportDesigner" exactly.
	 */
	private boolean isValidUserAgent(RDHttpRequest request) throws Exception {
		String userAgent = request.getParameter("User-Agent");

		if (userAgent == null) {
			userAgent = request.getHeader("User-Agent");
		}

		if (userAgent != null && userAgent.equals("ReportDesigner"))
			return true;
		else
			return false;
	}

	/**
	 * Accepts only the three fixed keys. pwKey is stored even when it is rejected.
	 */
	private boolean isValidPwKey(RDHttpRequest request) throws Exception {
		pwKey = request.getParameter("pwkey");

		if (pwKey == null)
			return false;

		if (!(pwKey.equals("M2-S20040515-RDEDITOR")
				|| pwKey.equals("M2-S20040515-RDVIEWER") || pwKey
				.equals("M2-S20040515-RDAGENT")))
			return false;

		return true;
	}

	/**
	 * The charset parameter wins unless it is empty, in which case the configured default is used.
	 * POST requests with opcode 330 or 340 always get utf-8, and a POST without an opcode throws
	 * here, before the writer exists.
	 */
	private String getRequestCharset(RDHttpRequest request) throws Exception {

		String charset = request.getParameter("charset");
		if (charset == null || charset.equals(""))
			charset = Message.get("RDUtil_CharSet");

		if(request.getMethod().equals("POST")){
			if(getOpcode(request) == 330
					|| getOpcode(request) == 340
			){
				charset = "utf-8";
			}
		}

		return charset;
	}

	/**
	 * Wraps the stream only when server.filteroption is "1" and the request header encsql is "1";
	 * otherwise the stream passed in is returned.
	 */
	private RDOutputStream getRDOutputStream(RDOutputStream o,
			RDHttpResponse response, RDHttpRequest request)
			throws UnsupportedEncodingException {
		
		RdPropertyManager rp = RdPropertyManager.getInstance();

		String filterOption = rp.getProperty("server.filteroption");

		SequenceSecureOutputStream filterOut = null;

		if (filterOption != null && filterOption.equals("1")) {
			String encsql = request.getHeader("encsql");

			if (encsql != null && encsql.equals("1")) {
				// (int)(random*10) is 0 to 9, and % 8 maps that to 0 to 7, with 0 replaced by 3,
				// so the shift is 1 to 7. For example, 8.4 becomes 8, then 0, then 3.
				int left_shift = ((int) (Math.random() * 10)) % 8;

				if (left_shift == 0)
					left_shift = 3;

				// The key is a random number string, then "98", then the shift digit, then another
				// random number string. It goes to the client in the SS header, which works
				// because requestService calls endHeader only after this method returns.
				String keyString = BitShift.getRandomNumberString() + "98"
						+ left_shift + BitShift.getRandomNumberString();

				filterOut = new SequenceSecureOutputStream(o, left_shift,
						false, keyString);

				o = new RDOutputStream(filterOut);

				// It transfers the Sequence code value.
				response.setHeader("SS", keyString);
			}
		}

		return o;
	}

	/**
	 * With server.hideinfo true nothing is written, so the GET response body stays empty.
	 */
	private void displayServerInfo() throws Exception {

		ServerInformation serverinfo = AgentProcess.getMasterBase()
				.getMasterManager().getServerInfoManager()
				.getServerInformation();

		RdPropertyManager rp = RdPropertyManager.getInstance();

		boolean isHideInfo = rp.getBoolean("server.hideinfo");

		if (!isHideInfo) {

			out.println("<html>");
			out.println("<head>");
			out.println("<title>Example Corp Report Designer Server</title>");
			out.println("</head>");
			out.println("<body>");
			out.println("<table>");
			out.println("<td bgcolor=#4682B4  width=600 height=2></td><tr>");
			out
					.println("<td bgcolor=#E6E6FA  width=600 align=center><font face=\"Verdana\" size=2>RDServer Product Information</font></td><tr>");
			out.println("<td bgcolor=#4682B4  width=600 height=2></td><tr>");
			out.println("</table><br>");
			out.println("<font face=\"Verdana\" size=2>");

			out
					.print("<li>Server version : "
							+ serverinfo.getServerVersion());

			if (AgentProcess.isDemon()) {
				out.print(" (Daemon)");
			} else {
				out.print(" (Servlet)");
			}

			if (serverinfo.isUnicodeVersion()) {
				out.print(" - Unicode");
			}

			out.println("</li>");

			if (L.li()) {
				out.print("<li>Server license : ");

				if (serverinfo.getLicenseUser() == 0) {
					out.print("Unlimited");
				} else {
					out.print(serverinfo.getLicenseUser() + " Users");
				}

				if (L.IsDemo()) {
					out.print(" - Demo (" + L.getDemoTerm() + ")");
				}

				out.println("</li>");
			} else {
				// Shows L's license error message without its first two characters.
				out
						.println("<li>Server license : <font color=#FF0033>"
								+ L.getLicenseErrorMessage().substring(2)
								+ "</font></li>");
			}

			out.println("</font>");
			out.println("</body>");
			out.println("</html>");
		}
	}

	// Maps a java.sql.Types value to the report designer's column type code
	public static String getRDColumnType(int javaColType) {
		// Starts at 1, and unlisted types fall back to 1 through the default branch. Types.VARCHAR
		// gives "12", Types.BLOB folds into "-4" with LONGVARBINARY, Types.CLOB into "-1" with
		// LONGVARCHAR, and Types.BIGINT gives "1".
		byte retColType = 1;

		switch (javaColType) {
		case Types.BIT: {
			retColType = -7;
			break;
		}
		case Types.TINYINT: {
			retColType = -6;
			break;
		}
		case Types.LONGVARBINARY:
		case Types.BLOB: {
			retColType = -4;
			break;
		}
		case Types.VARBINARY: {
			retColType = -3;
			break;
		}
		case Types.BINARY: {
			retColType = -2;
			break;
		}
		case Types.LONGVARCHAR:
		case Types.CLOB: {
			retColType = -1;
			break;
		}
		case Types.CHAR: {
			retColType = 1;
			break;
		}
		case Types.NUMERIC: {
			retColType = 2;
			break;
		}
		case Types.DECIMAL: {
			retColType = 3;
			break;
		}
		case Types.INTEGER: {
			retColType = 4;
			break;
		}
		case Types.SMALLINT: {
			retColType = 5;
			break;
		}
		case Types.FLOAT: {
			retColType = 6;
			break;
		}
		case Types.REAL: {
			retColType = 7;
			break;
		}
		case Types.DOUBLE: {
			retColType = 8;
			break;
		}
		case Types.VARCHAR: {
			retColType = 12;
			break;
		}
		case Types.DATE: {
			retColType = 9;
			break;
		}
		case Types.TIME: {
			retColType = 10;
			break;
		}
		case Types.TIMESTAMP: {
			retColType = 11;
			break;
		}
		default: {
			retColType = 1;
			break;
		}
		}

		return Integer.toString(retColType);
	}

	/**
	 * Static, so one name is shared by every agent instance.
	 */
	public static void setWaskind(String wasname) {
		waskind = wasname;
	}

	public static String getWaskind() {
		return waskind;
	}

	/**
	 * Returns the SESSIONID parameter, or null when it is absent.
	 */
	public String getReport_onetime_sessionid(RDHttpRequest request) {
		String ret = request.getParameter("SESSIONID");

		return ret;
	}

	/**
	 * Flushes, then closes, and ignores any close failure. On an early return it runs both there
	 * and in requestService's finally block.
	 */
	private void endProcess() {
		if(out != null){
			out.flush();
			try {
				out.close();
			} catch(Exception e) {
				
			}
		}
	}

	/**
	 * Requested client's IP allowed check
	 * 
	 * @param clientip
	 * @param accept_ips
	 * @return true(allowed), false(disallowed)
	 */
	private static boolean checkClientIP(String clientip, Vector accept_ips) {
		// if '*' exists, only the part before it has to match
		boolean ret = false;

		int inx = -1;
		Enumeration enu = accept_ips.elements();
		while(enu.hasMoreElements()){
			String check_ip = (String)enu.nextElement();
			inx = check_ip.lastIndexOf("*");
			if(inx != -1 && clientip.startsWith(check_ip.substring(0, inx))){
				ret = true;
				break;
			}
			if(clientip.equals(check_ip)){
				ret = true;
				break;
			}
		}

		return ret;

	}

	/**
	 * For a LimitedService, a failed checkUserCount throws with error 00013. Only LimitedService
	 * and AliveDoneSignService instances are passed to the session manager, and other services
	 * skip both steps.
	 */
	protected void processSession(RDHttpRequest request, RDHttpResponse response, RDService service) throws Exception {
		if (service instanceof LimitedService) {
			if (!sessionManager.checkUserCount()) {
				throw new Exception("0|" + ErrorMessage.get("00013"));
			}
		}

		if (service instanceof LimitedService 
				|| service instanceof AliveDoneSignService) {
			sessionManager.process(request, response, service);
		}
	}
}
