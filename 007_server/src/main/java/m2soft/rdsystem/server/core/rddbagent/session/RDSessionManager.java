/*
 * Routes each incoming request by its RDID. A leading '-' ends that session, a keep-alive only
 * refreshes the access time, and a known or new RDID refreshes or creates a session in
 * RDSessionHandler. A request without an RDID gets a fresh one from RDIDGenerator, along with
 * cipher and logging headers. The generated ID sits in the newRDID field between process and
 * setResponseHeader, and both run inside the same synchronized block.
 */
package m2soft.rdsystem.server.core.rddbagent.session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.RDService;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceAliveMsg;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.crypto.CipherManager;
import m2soft.rdsystem.server.log.report.ReportLogManager;
import m2soft.rdsystem.server.logger.RdLogManager;

public class RDSessionManager {

	private static RDSessionManager instance = null;
	/**
	 * checkUserCount refuses once the live session count reaches this value.
	 */
	private static int LIMIT = 1;
	private RDSessionHandler sessionHandler = null;
	ReportLogManager logManager = null;

	public static boolean debug = false;
	private String newRDID;

	private RDSessionManager() {
		sessionHandler = RDSessionHandler.getInstance();
		logManager = AgentProcess.getMasterBase().getReportLogManager();
	}

	public static RDSessionManager getInstance() {
		if (instance == null)
			instance = new RDSessionManager();
		return instance;
	}

	public void process(RDHttpRequest request, RDHttpResponse response,
			RDService service) throws Exception {

		// The header takes priority; the request parameter is only a fallback.
		String rdid = request.getHeader("RDID");

		if (rdid == null)
			rdid = request.getParameter("RDID");

		// known client: a leading '-' on the RDID ends the session
		if ((rdid != null) && !rdid.equals("0") && !rdid.equals(""))
			if (rdid.trim().startsWith("-")) {

				// log
				processReportLogManager(request);
				// remove session
				rdid = rdid.trim().substring(1);
				// For example, "-123" deletes session "123", after the report log has handled the
				// request.
				sessionHandler.deleteSession(rdid);

			} else {
				// Get existing session
				RDSession session = sessionHandler.getSession(rdid);

				// Keep-alive messages never create a session; an unknown RDID is simply ignored.
				if (service instanceof ServiceAliveMsg) {
					if (session != null)
						session.setLastAcessTime(System.currentTimeMillis());
					return;
				}

				// Case of existing session, update last access time
				if (session != null) {
					session.setLastAcessTime(System.currentTimeMillis());
					session.setService(service);

				}
				// Case of not existing session, create new session
				else {
					// An unknown, non-empty RDID is registered under the ID the client sent.
					session = new RDSession(rdid, makeSessionInfo(rdid,
							request), service);

					// The one-time session ID is set before the session is added, so it is already
					// present when addSession logs it.
					processSessionServer(request, session);
					sessionHandler.addSession(rdid, session);
				}
			}

		else {
			synchronized (this) {
				// Null, empty and "0" all end up here and get a new RDID.
				newRDID = RDIDGenerator.getNextId();
				response.setHeader("RDID", newRDID);
				// With cipher type "4", a request carrying SessionRequestData gets its session
				// created immediately under the new RDID.
				if (CipherManager.getCipherType().equals("4")) {
					RDSession session = sessionHandler.getSession(newRDID);
					if ((session == null)
							&& (request.getParameter("SessionRequestData") != null)) {
						session = new RDSession(newRDID, makeSessionInfo(newRDID,
								request), service);
						sessionHandler.addSession(newRDID, session);
					}
				}
				setResponseHeader(request, response);
			}
		}
	}

	public boolean checkUserCount() {
		// With LIMIT 1 and one live session, 1 >= 1, so the check returns false.
		if (RDSessionHandler.getSessionCount() >= LIMIT)
			return false;
		else
			return true;
	}

	public static void setLimit(int l) {
		LIMIT = l;
	}

	public static int getLimitCount() {
		return LIMIT;
	}

	private RDSessionInfo makeSessionInfo(String rdid, RDHttpRequest request) {
		String selectquery = request.getParameter("selectquery");

		if (selectquery == null)
			selectquery = request.getParameter("spname");

		// If neither query nor procedure name is given, the text is ejbname:rdmethod. A missing
		// part becomes "null" through string concatenation.
		if (selectquery == null)
			selectquery = request.getParameter("ejbname") + ":"
					+ request.getParameter("rdmethod");

		String remoteAddr = request.getHeader("NS-CLIENT-IP");
		// The NS-CLIENT-IP header is preferred over the socket's remote address.
		if (remoteAddr == null)
			remoteAddr = request.getRemoteAddr();

		RDSessionInfo ret = new RDSessionInfo(remoteAddr, request
				.getHeader("ComName"), request.getHeader("RDLogParam"), request
				.getHeader("RDDesc"), selectquery, request
				.getParameter("service"), request.getHeader("RDFile"), request
				.getHeader("RDParam"), 0);
		return ret;
	}

	public static void dumpSessionToFile() throws IOException {
		String dumpFilePath = RDUtil.getRDSERVER_LOG_DIR() + "/sessions.log";

		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		try {
			// The file is opened in append mode, so each dump adds to earlier ones.
			fos = new FileOutputStream(new File(dumpFilePath), true);
			writer = new OutputStreamWriter(fos, Message.getUserCharset());
			Hashtable sessions = RDSessionHandler.getSessions();
			Enumeration enu = sessions.keys();
			while (enu.hasMoreElements()) {
				String rdid = (String) enu.nextElement();
				RDSession session = (RDSession) sessions.get(rdid);
				writer.write(session.toString());
			}

		} catch (IOException e) {
			throw e;
		} finally {
			if (writer != null) {
				// Flushing before close pushes the buffered text through the charset encoder into
				// the file.
				writer.flush();
				writer.close();
			}
			if (fos != null)
				fos.close();
		}

	}

	private void processReportLogManager(RDHttpRequest request) {
		if (logManager != null) {
			logManager.requestService(request);
			logManager.log();
		}
	}

	private void processSessionServer(RDHttpRequest request, RDSession session) {
		String onetime_sessionid = request.getParameter("SESSIONID");

		// A null or empty SESSIONID leaves the session's one-time ID unset.
		if (onetime_sessionid != null)
			if (!onetime_sessionid.equals(""))

				session.report_onetime_sessionid = onetime_sessionid;

	}

	private void setResponseHeader(RDHttpRequest request, RDHttpResponse response)
			throws Exception {

		if (logManager != null)
			response.setHeader("WriteReportLog", "TRUE");

		int envOption = RdPropertyManager.getInstance().getInt(
				"server.envoption");
		response.setHeader("envOption", String.valueOf(envOption));

		try {
			if (CipherManager.isDataEncryption() && !AgentProcess.isDemon()) {
				if (isViewerOcxRequest(request)) {
					int enc_size = RdPropertyManager.getInstance().getInt(
							"encryption.ciphersize");

					// A positive cipher size forces cipher_type "3" over the configured type.
					if (enc_size > 0)
						response.setHeader("cipher_type", "3");
					else
						response.setHeader("cipher_type", CipherManager
								.getCipherType());

					if (CipherManager.getCipherType().equals("1"))
						response.setHeader("xgate_addr", CipherManager
								.getCipherProperties().getProperty(
										"softforum.xgate_addr"));
					else if (CipherManager.getCipherType().equals("2"))
						response.setHeader("lordara.cert_downurl", CipherManager
								.getCipherProperties().getProperty(
										"lordara.cert_downurl"));

				}

				// Type "4" sends the newly generated RDID as sga_sessionid, overwriting any
				// cipher_type set above.
				if (CipherManager.getCipherType().equals("4")) {
					response.setHeader("cipher_type", CipherManager
							.getCipherType());

					response.setHeader("sga_sessionid", newRDID);
					response
							.setHeader("sga_servercert", CipherManager
									.getCipherProperties().getProperty(
											"sga_servercert"));

					if (debug) {
						RdLogManager.getInstance().getErrorLog().log(
								"[DEBUG] STEP 01: sga_sessionid=" + newRDID);
						RdLogManager.getInstance().getErrorLog().log(
								"[DEBUG] STEP 02: sga_servercert="
										+ CipherManager.getCipherProperties()
												.getProperty("sga_servercert"));
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// The header block is ended even when building the headers fails; an IOException
				// here is ignored, so the original exception still propagates.
				response.endHeader();
			} catch (IOException e) {
			}
		}
	}

	private boolean isViewerOcxRequest(RDHttpRequest request) throws Exception {
		// Calling equals on the constant returns false when the parameter is absent.
		if ("M2-S20040515-RDAGENT".equals(request.getParameter("pwkey")))
			return true;
		return false;
	}
}
