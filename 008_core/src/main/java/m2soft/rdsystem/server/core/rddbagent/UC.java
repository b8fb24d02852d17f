/*
 * Tracks report clients of the server in two shared static tables, enforces a user license limit,
 * and logs when each client starts and finishes. Each request passes through process, which issues
 * new ids, refreshes the last-access stamp of known ids, registers unknown ones through addUser
 * and unregisters ids sent with a leading minus. A background thread started by the constructor
 * calls sweep every few seconds. Sweep first copies idle entries of p into sp, then removes those
 * idle past the report timeout. Removal goes through removeUser, which stops fetches, drops the
 * session client, notifies the user status manager and writes a finish log to a file or a database
 * logger, and to an EJB method when one is configured.
 */
package m2soft.rdsystem.server.core.rddbagent;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDHttpSession;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.ejb.EJBMiddleWare;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SessionConManager;
import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.crypto.CipherManager;
import m2soft.rdsystem.server.log.m.RdMs;
import m2soft.rdsystem.server.log.m.dbl.DbLog;
import m2soft.rdsystem.server.log.m.dbl.OracleLog;
import m2soft.rdsystem.server.log.report.ReportLogManager;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.master.manager.UserStatusManager;
import m2soft.rdsystem.server.session.SessionServerManager;
import m2soft.rdsystem.server.session.client.SessionItem;

/**
 * Almost all state is static, so every instance shares the same tables, logger settings and
 * sweeper thread; each construction replaces p and sp with new tables and starts another sweeper.
 */
public final class UC implements java.lang.Runnable {
	private static RdFileLogger report_logger = null;
	private static ErrorLogger error_logger = null;
	/**
	 * License limit on entries in p, changed through setLimit; with the default of 1, a second new
	 * client is refused while one is still registered.
	 */
	private static int LIMIT = 1;
	/**
	 * Interval in milliseconds between two sweeps.
	 */
	private long SLEEP = 5000;
	/**
	 * Idle time after which an entry of p is also copied into sp; it stays in p until the report
	 * timeout passes.
	 */
	private long TIMEOUT = 60000L;
	/**
	 * Idle time after which a client in sp is removed; the constructor sets it from the configured
	 * session timeout in minutes.
	 */
	private static long REPORT_TIMEOUT = 60000L;

	static boolean log_mode = false;
	/**
	 * Cleared only by setLogModeDBType, which the constructor calls when the monitoring log level
	 * is "1".
	 */
	private static boolean log_modeFileType = true; // true - file / false -
													// Server DB
	private static String log_modeDBSeiveName = null;
	private static DbLog logDb = null;

	public static boolean debug = false;

	private static String logEjbName = "RDHelloEJB";
	private static String logEjbMethodName = "getReport_logger";

	/**
	 * Registered clients, keyed by Long id, each holding a ClientInfo; its size is the user count
	 * checked against LIMIT.
	 */
	private static Hashtable p = null;
	/**
	 * Clients idle past TIMEOUT, plus editor entries, which are put here directly and so never
	 * count toward LIMIT.
	 */
	private static Hashtable sp = null;
	/**
	 * Last id handed out by getNextId, kept so that ids stay strictly increasing even within one
	 * millisecond.
	 */
	private static long latestid = 0L;
	static Thread t = null;
	private static boolean stopThread = false;

	// logging..
	static int USER_ADD = 1;
	static int USER_REMOVE = 2;
	public static String FILESEPARATOR = "^@^";

	static String SESSION_TIMEOUT_MSG = "session timeout";

	static UserStatusManager userStatusManager = null;
	/**
	 * Reused by addUser for every login, so putOrRemove must clear keys whose new value is null,
	 * or an earlier client's value would leak into the next report.
	 */
	private Properties clientInformation = new Properties();
	private static Properties clientInfo = new Properties();

	/**
	 * @return Returns the userStatusManager.
	 */
	public static UserStatusManager getUserStatusManager() {
		return userStatusManager;
	}

	/**
	 * @param userStatusManager
	 *            The userStatusManager to set.
	 */
	public static void setUserStatusManager(UserStatusManager userStatusManager) {
		UC.userStatusManager = userStatusManager;
	}

	public UC(ConnectionManager conManager) {
		if (error_logger == null)
			error_logger = RdLogManager.getInstance().getErrorLog();
		// A failure while reading the log settings is logged, and construction still goes on to
		// create the tables and start the sweeper.
		try {
			String tlog_mode = null;
			String tlog_modeStyle = null;
			LogPropertyManager p = LogPropertyManager.getInstance();
			tlog_mode = p.getProperty("log.moniteringlog", "false");
			tlog_modeStyle = p.getProperty("log.moniteringlogLevel", "0");

			if (tlog_mode != null && tlog_mode.toLowerCase().equals("true"))
				setLogMode(true);
			if (tlog_modeStyle != null && tlog_modeStyle.equals("1")) {
				setLogModeDBType();
				log_modeDBSeiveName = p.getProperty("log.moniteringlogServiceName");
			}
			logEjbName = p.getProperty("log.ejb_jndiname", "");
			logEjbMethodName = p.getProperty("log.ejb_methodname", "");

			// Minutes are turned into milliseconds: "5" gives 300000, while "0" or a negative
			// value falls back to 3 and gives 180000. A null or non-numeric value makes parseInt
			// throw NumberFormatException, which also gives 180000.
			String report_timeout = Message.getSessionTimeout();
			int tout = 0;
			try {
				tout = Integer.parseInt(report_timeout);
				if (tout <= 0) {
					tout = 3;
				}
				REPORT_TIMEOUT = 1000 * 60 * tout;
			} catch (NumberFormatException ne) {
				REPORT_TIMEOUT = 1000 * 60 * 3;
			}
		} catch (Exception e) {
			error_logger.log("UC", "UC()", e, 2);
		}

		// The report file logger is only fetched for file-mode monitoring; log checks it for null
		// before writing.
		if (log_mode && log_modeFileType)
			report_logger = RdLogManager.getInstance().getReportLog();
		error_logger = RdLogManager.getInstance().getErrorLog();

		p = new Hashtable();
		sp = new Hashtable();

		RdMs.set(conManager);

		t = new Thread(this, "RDServer UC");
		t.start();

		// Database mode needs the connection manager and the service name read above to build its
		// logger.
		if (!log_modeFileType) {
			logDb = new OracleLog();
			logDb.setConnectionNservice(conManager, log_modeDBSeiveName);
		}
	}

	/**
	 * @return Returns the log_modeFileType.
	 */
	public static boolean isLogModeFileType() {
		return log_modeFileType;
	}

	/**
	 * Stops when stopThread is set or when the sleep is interrupted, as stopThread() and finalize
	 * do; other exceptions from the sleep are ignored and the sweep still runs.
	 */
	public void run() {
		while (!stopThread) {
			try {
				Thread.sleep(SLEEP);
			} catch (InterruptedException ie) {
				return;
			} catch (Exception e) {
			}
			sweep();
		}
	}

	public static void setLimit(int l) {
		LIMIT = l;
	}

	/**
	 * Runs in two passes. The first copies clients idle longer than TIMEOUT into sp. The second
	 * removes entries of sp idle longer than REPORT_TIMEOUT. With the defaults, a client idle for
	 * 90 s sits in both tables and is kept; at 190 s idle it is removed.
	 */
	private void sweep() {
		try {
			long now = System.currentTimeMillis();
			Enumeration enu = p.keys();
			while (enu.hasMoreElements()) {
				Long key = (Long) enu.nextElement();
				ClientInfo value = ((ClientInfo) p.get(key));
				long last = value.getLastStamp();
				if ((now - last) > TIMEOUT) {
					sp.put(key, value);
				}
			}

			// The clock is read again so that the second pass also sees entries added during the
			// first.
			now = System.currentTimeMillis();
			enu = sp.keys();
			while (enu.hasMoreElements()) {
				Long client_id = (Long) enu.nextElement();
				ClientInfo client = ((ClientInfo) sp.get(client_id));
				long last = client.getLastStamp();
				if ((now - last) > REPORT_TIMEOUT) {
					// The description is set before removeUser so that the finish log records the
					// timeout as the reason.
					client.description = SESSION_TIMEOUT_MSG;
					removeUser(client_id.toString(), System.currentTimeMillis());

					// Only non-editor entries with a d value get their one-time session destroyed
					// on the session server and their sp entry dropped. Editor entries live only
					// in sp, so removeUser has already removed them.
					if (client.getd() != null && !(client.getd().equals("RD.Editor"))) {
						Server.debugPrint("Report session timeout (" + client_id.toString() + ") - last access time "
								+ (new Date(last)).toString());
						if (AgentProcess.isSessionServer() && client.report_onetime_sessionid != null) {
							SessionItem item = new SessionItem(client.report_onetime_sessionid, "@");
							SessionServerManager.destroySessionItems(item);
						}
						sp.remove(client_id);
					}

				}
			}
		} catch (Exception e) {
			error_logger.log("UC", "sweep()", e, 2);
		}
	}

	public static int getUserCount() {
		if (p != null)
			return p.size();
		else
			return 0;
	}

	public static Hashtable getP() {
		return p;
	}

	/**
	 * Builds three rows per client, all keyed by "ip(id)": for id 42 they are [ip(42), "0", "2"],
	 * ["F)"+f, ip(42), "0"] and ["Q)"+q, ip(42), "0"]. An error partway through is logged, and the
	 * rows built so far are returned.
	 */
	public static Vector getUserInfo() {
		Vector vRcd = new Vector();
		if (p != null && p.size() > 0) {
			ClientInfo info = null;
			@SuppressWarnings("unchecked")
			Enumeration<Long> enu = p.keys();
			String keytoString = null;
			try {
				Long key = null;
				while (enu.hasMoreElements()) {
					key = enu.nextElement();
					info = (ClientInfo) p.get(key);

					keytoString = info.getip() + "(" + key.toString() + ")";
					Vector<String> tmpip = new Vector<String>();

					tmpip.addElement(keytoString);
					tmpip.addElement("0");
					tmpip.addElement("2");
					vRcd.addElement(tmpip);

					Vector<String> tmpf = new Vector<String>();
					tmpf.addElement("F)" + info.getf());
					tmpf.addElement(keytoString);
					tmpf.addElement("0");
					vRcd.addElement(tmpf);

					Vector<String> tmpq = new Vector<String>();
					tmpq.addElement("Q)" + info.getq());
					tmpq.addElement(keytoString);
					tmpq.addElement("0");
					vRcd.addElement(tmpq);
				}
			} catch (Exception e) {
				error_logger.log("UC", "getUserInfo()", e, 2);
			}
		}
		return vRcd;
	}

	public static int getLimitCount() {
		return LIMIT;
	}

	/**
	 * Returns false when the caller must stop handling the request (license refusal or an id
	 * removal) and true otherwise. It is synchronized on the instance, which also serializes
	 * getNextId.
	 */
	public synchronized boolean process(RDHttpRequest req, RDHttpResponse res, RDDBAgent agent) {
		String client = req.getHeader("RDClient");
		if (client == null)
			client = req.getParameter("RDClient");
		// Requests without a client name are not tracked at all.
		if (client == null || client.equals(""))
			return true;

		if (client.equals("RD.Editor")) {
			String opcode = req.getParameter("opcode");
			// Editor requests with opcode 106 or 111 get a fresh id and an entry in sp only; they
			// never take a license slot, and no id header is sent back.
			if (opcode != null && (opcode.equals("106") || opcode.equals("111"))) {
				long id = getNextId();
				ClientInfo info = new ClientInfo((long) id, id, req.getRemoteAddr(),
						(req.getParameter("selectquery") + req.getParameter("spname")), "RD.Editor", "RD.Editor", "", "",
						"", (int) id, agent);
				sp.put(new Long(id), info);
				info.addFetchAgent(agent);

				log(info, USER_ADD, id);
			}
			return true;
		}

		String rdid = req.getHeader("RDID");
		if (rdid == null)
			rdid = req.getParameter("RDID");
		String opcode = req.getParameter("opcode");
		int req_opcode = 0;
		try {
			req_opcode = Integer.parseInt(opcode);
		} catch (NumberFormatException ni) {
		}
		String serverip = null;
		serverip = req.getHeader("SERVERIP");

		// Opcodes 88 and 99 and requests carrying a SERVERIP header bypass the limit. Otherwise a
		// full p answers with RDID "-1" and ends the request.
		if (p.size() >= LIMIT && req_opcode != 88 && req_opcode != 99 && (serverip == null || serverip.equals(""))) {
			try {
				res.setHeader("RDID", "-1");
				res.endHeader();
				error_logger.log("UC", "process() ", ("Server user license limit exceeded (" + req.getRemoteAddr()
						+ ", getUserCount: " + getUserCount() + ", limit: " + LIMIT + ")"), 1);
			} catch (Exception e) {
				error_logger.log("UC", "process()", e, 2);
			}
			return false;
		} else {
			long stamp = System.currentTimeMillis();
			// A missing, empty or "0" RDID starts a new client. It only gets an id here; it enters
			// p later, when it returns with that id and is not found.
			if (rdid == null || rdid.equals("0") || rdid.equals("")) // new
			{
				long id = getNextId();

				int envOption = 0;
				try {
					RdPropertyManager rp = RdPropertyManager.getInstance();

					String apply = rp.getProperty("server.envoption");
					if (apply != null && apply.equals("1")) {
						envOption = 1;
					}
				} catch (Exception e) {
					error_logger.log("UC", "process()", e, 2);
				}

				try {
					res.setHeader("RDID", String.valueOf(id));
					res.setHeader("envOption", String.valueOf(envOption));
					// Cipher details are only sent when data encryption is on, the server is not a
					// daemon, and the pwkey parameter equals the expected constant; the extra
					// header depends on the cipher type "1" or "2".
					if (CipherManager.isDataEncryption()) {
						if (!AgentProcess.isDemon()) {
							if (req.getParameter("pwkey") != null
									&& req.getParameter("pwkey").equals("PWKEY_PLACEHOLDER")) {
								res.setHeader("cipher_type", CipherManager.getCipherType());
								if (CipherManager.getCipherType().equals("1")) // softforum
								{
									res.setHeader("xgate_addr",
											CipherManager.getCipherProperties().getProperty("softforum.xgate_addr"));
								} else if (CipherManager.getCipherType().equals("2")) // lordara
								{
									res.setHeader("lordara.cert_downurl", CipherManager.getCipherProperties()
											.getProperty("lordara.cert_downurl"));
								}
							}
						}
					}
					res.endHeader();
				} catch (Exception e) {
					error_logger.log("UC", "process()", e, 2);
				}

				// The id is stored on the agent in every case, and also in the session when one is
				// available.
				RDHttpSession session = req.getSession(true);
				if (session != null) {
					try {
						session.putValue("RDID", new Long(id));
						agent.id = id;
					} catch (Exception e) {
						agent.id = id;
						error_logger.log("UC", "process()", e, 2);
					}
				} else {
					agent.id = id;
				}
			} else
			{
				// A leading minus asks to unregister the id after it, so "-42" removes client 42;
				// the report log manager is flushed first unless L.isLiteVersion() is true.
				if (rdid.trim().startsWith("-")) // remove Id.
				{
					try {
						if (!L.isLiteVersion()) {
							ReportLogManager rlog = agent.getReportLogManager();
							if (rlog != null)
								rlog.log();
						}
						removeUser(rdid.trim().substring(1), stamp);
					} catch (Exception e) {
						error_logger.log("UC", "removeUser(RDID): ", e, 2);
					}
					return false;
				}
				else {
					// The RDID must parse as a long; otherwise new Long throws
					// NumberFormatException out of process. A known id in p or sp only has its
					// last-access stamp refreshed.
					ClientInfo c_info = getClientInfo(new Long(rdid));

					if (c_info == null)
						c_info = getClientInfoSp(new Long(rdid));

					if (c_info != null)
						c_info.setLastStamp(stamp);
					else {
						// An unknown id is registered only for requests without SERVERIP that are
						// neither cluster clients nor opcode 88. The reply also carries this
						// host's address and server port.
						if ((serverip == null || serverip.equals(""))
								&& (!client.equals("RD.ClusterClient") && (req_opcode != 88))) {
							String port = req.getHeader("PORT");
							serverip = RDUtil.getHostAddress();
							port = String.valueOf(Server.getPort());

							res.setHeader("SERVERIP", serverip);
							res.setHeader("PORT", port);

							long id = (new Long(rdid)).longValue();
							String requestQuery = req.getParameter("selectquery");

							// Without a select query, the stored q value is the stored procedure
							// name, or "ejbname:rdmethod" when no procedure name is given.
							if (requestQuery == null || requestQuery.equals("")) {
								String procname = "";
								if (req.getParameter("spname") == null) {
									procname = req.getParameter("ejbname") + ":" + req.getParameter("rdmethod");
								} else {
									procname = req.getParameter("spname");
								}
								addUser(id, stamp, req.getRemoteAddr(), procname, req.getParameter("service"),
										req.getHeader("RDFile"), req.getHeader("ComName"), req.getHeader("RDDesc"),
										req.getHeader("RDParam"), req.getHeader("RDLogParam"), 0, agent);
							} else {
								addUser(id, stamp, req.getRemoteAddr(), requestQuery, req.getParameter("service"),
										req.getHeader("RDFile"), req.getHeader("ComName"), req.getHeader("RDDesc"),
										req.getHeader("RDParam"), req.getHeader("RDLogParam"), 0, agent);
							}
						}

						c_info = getClientInfo(new Long(rdid));
					}

					// Opcodes 88 and 99 and cluster clients are not attached as fetch agents, so
					// removeUser's stopFetchs does not touch them.
					if (c_info != null && req_opcode != 88 && req_opcode != 99
							&& !client.equals("RD.ClusterClient")) {
						c_info.addFetchAgent(agent);
					}
				}
			}
		}
		return true;
	}

	public static void setLogMode(boolean mode) {
		log_mode = mode;
	}

	public static void setLogModeDBType() {
		log_modeFileType = false;
	}

	public static boolean getLogMode() {
		return log_mode;
	}

	public static synchronized void stopThread() {
		stopThread = true;
		if (t != null)
			t.interrupt();
	}

	/**
	 * Removes every client of both tables, so that each gets a finish log and a loggedOut call,
	 * then clears both tables.
	 */
	public static synchronized void allRemoveUsers() {
		if (p == null)
			return;
		Long key = null;
		long now = System.currentTimeMillis();
		if (p.size() > 0) {
			@SuppressWarnings("unchecked")
			Enumeration<Long> enu = p.keys();
			while (enu.hasMoreElements()) {
				key = enu.nextElement();
				removeUser(key.toString(), now);
			}
			p.clear();
		}
		if (sp.size() > 0) {
			@SuppressWarnings("unchecked")
			Enumeration<Long> enu = sp.keys();
			while (enu.hasMoreElements()) {
				key = enu.nextElement();
				removeUser(key.toString(), now);
			}
			sp.clear();
		}
	}

	/**
	 * Does nothing when monitoring is off or info is null, which happens when removeUser gets an
	 * unknown id.
	 */
	static synchronized void log(ClientInfo info, int logStype, final long now) {
		if (!log_mode || info == null)
			return;
		// 1)File Logger...
		if (log_modeFileType && (report_logger != null)) {
			// Builds one line of fields separated by FILESEPARATOR, for example "Request Finish =>
			// 42^@^1500^@^ip^@^...". The duration field is empty for a start entry.
			StringBuffer s = new StringBuffer();

			if (logStype == USER_ADD) {
				s.append("Request Start => ");
			} else {
				s.append("Request Finish => ");
			}
			s.append(info.id);
			s.append(FILESEPARATOR);
			if (logStype == USER_REMOVE)
				s.append(info.getDurationMilliSeconds(now));
			else
				s.append("");
			s.append(FILESEPARATOR);
			s.append(info.getip());
			s.append(FILESEPARATOR);
			s.append(info.hostname);
			s.append(FILESEPARATOR);
			s.append(info.getf());
			s.append(FILESEPARATOR);
			s.append(info.param);
			s.append(FILESEPARATOR);
			s.append(info.description);
			s.append(FILESEPARATOR);
			s.append(info.getd());
			s.append(FILESEPARATOR);
			s.append(info.getq());
			s.append(FILESEPARATOR);
			s.append(info.rpParams);
			s.append(FILESEPARATOR);
			report_logger.log(s.toString());

			// The EJB logger is called in both modes, only when a JNDI name is configured; the
			// constructor defaults it to an empty name, which turns it off.
			if (logEjbName != null && !logEjbName.equals("")) {
				callEjbLogger(info.getq(), info.getRpParam());
			}
		} else { // 2)Server DB Logger...
			if (logDb != null) {
				switch (logStype) {
				case 1:
					logDb.addUser(info);
					break;
				case 2:
					logDb.removeUser(info, now);
					break;
				default:
					logDb.startingLog();
					break;
				}
			}
			if (logEjbName != null && !logEjbName.equals("")) {
				callEjbLogger(info.getq(), info.getRpParam());
			}
		}
	}

	/**
	 * A null q becomes "" before the ClientInfo is built; the entry is put into p before logging,
	 * so the count printed in debug mode includes it.
	 */
	private void addUser(long id, long now, String ip, String q, String d, String f, String h, String desc,
			String param, String rplogparam, int sid, RDDBAgent agent) {
		if (q == null)
			q = "";

		ClientInfo info = new ClientInfo(id, now, ip, q, d, f, h, desc, param, sid, agent);
		info.setRpParam(rplogparam);
		p.put(new Long(id), info);
		log(info, USER_ADD, System.currentTimeMillis());

		// pass the logged-in user's information to the UserStatusManager
		if (userStatusManager != null) {
			clientInformation.put("id", String.valueOf(id));
			clientInformation.put("now", String.valueOf(now));
			putOrRemove(clientInformation, "ip", info.getip());
			putOrRemove(clientInformation, "q", info.getq());
			putOrRemove(clientInformation, "d", info.getd());
			putOrRemove(clientInformation, "f", info.getf());
			putOrRemove(clientInformation, "h", info.getHostName());
			putOrRemove(clientInformation, "desc", info.getDescription());
			putOrRemove(clientInformation, "param", info.getParam());
			clientInformation.put("sid", String.valueOf(info.getsid()));
			putOrRemove(clientInformation, "rplogparam", info.getRpParam());
			userStatusManager.loggedIn(clientInformation);
		}

		if (debug) {
			System.out.println("------------------------------");
			System.out.println(":: UC: addUser: Following User Added.");
			System.out.println("id: " + id);
			System.out.println("now: " + now);
			System.out.println("ip: " + ip);
			System.out.println("q: " + q);
			System.out.println("d: " + d);
			System.out.println("file: " + f);
			System.out.println("h: " + h);
			System.out.println("desc: " + desc);
			System.out.println("param: " + param);
			System.out.println("rplogparam: " + rplogparam);
			System.out.println("sid: " + sid);
			System.out.println("agent: " + agent);
			System.out.println(";; Currently " + p.size() + " users are in reporting..");
			System.out.println("------------------------------");
		}
	}

	public static ClientInfo getClientInfo(Long id) {
		return (ClientInfo) p.get(id);
	}

	public static ClientInfo getClientInfoSp(Long id) {
		return (ClientInfo) sp.get(id);
	}

	/**
	 * The id must parse as a long. The client is looked up in p first and then in sp. From p,
	 * removal also notifies the user status manager through remove; from sp, the entry is only
	 * dropped.
	 */
	static void removeUser(String id, long now) {
		if (id == null)
			return;

		ClientInfo info = getClientInfo(new Long(id));
		if (info != null) {
			info.stopFetchs();
			SessionConManager.getInstance().removeSessionClient( Long.parseLong(id) );
			remove(new Long(id), info);
		} else {
			info = getClientInfoSp(new Long(id));
			if (info != null) {
				info.stopFetchs();
				SessionConManager.getInstance().removeSessionClient( Long.parseLong(id) );

				sp.remove(new Long(id));
			}
		}

		log(info, USER_REMOVE, now);
	}

	private static void remove(Long id, ClientInfo info) {
		p.remove(id);

		if (userStatusManager != null && info != null) {
			clientInfo.put("id", String.valueOf(id));
			clientInfo.put("now", "" + System.currentTimeMillis());
			putOrRemove(clientInfo, "ip", info.getip());
			putOrRemove(clientInfo, "q", info.getq());
			putOrRemove(clientInfo, "d", info.getd());
			putOrRemove(clientInfo, "f", info.getf());
			putOrRemove(clientInfo, "h", info.getHostName());
			putOrRemove(clientInfo, "desc", info.getDescription());
			putOrRemove(clientInfo, "param", info.getParam());
			clientInfo.put("sid", String.valueOf(info.getsid()));
			userStatusManager.loggedOut(clientInfo);
		}

		if (debug) {
			System.out.println("------------------------------");
			System.out.println(">UC: remove: Following User Removed.");
			System.out.println("id: " + id);
			System.out.println("now: " + System.currentTimeMillis());
			System.out.println("------------------------------");
		}
	}

	/**
	 * Removing rather than storing null matters because Properties, being a Hashtable, rejects
	 * null values.
	 */
	private static void putOrRemove(Properties props, String key, String value) {
		if (value == null)
			props.remove(key);
		else
			props.put(key, value);
	}

	/**
	 * Uses the current time in milliseconds unless that would not exceed the last id: with
	 * latestid 1000 and a clock of 1000, the id is 1001.
	 */
	private long getNextId() {
		long id = System.currentTimeMillis();

		if (id <= latestid)
			id = latestid + 1;

		latestid = id;

		return id;
	}

	/**
	 * Stops the shared sweeper thread when this instance is finalized.
	 */
	protected void finalize() throws Throwable {
		stopThread = true;
		t.interrupt();
	}

	/**
	 * callEjbLogger - RD에서 수행된 보고서명 등을 ejb를 호출하여 로그로 남겨둔다.
	 * 
	 * @param query
	 * @param rpparam
	 */
	private static void callEjbLogger(String query, String rpparam) {

		// Calls the configured EJB method with (query, rpparam) through EJBMiddleWare, which
		// writes its reply into bout in EUC_KR encoding.
		Context context = null;
		RDOutputStreamWriter out = null;
		boolean encodingFlag = false;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		if (debug)
			Server.debugPrint("RDServer callEjbLogger - logEjbName=" + logEjbName + ", logEjbMethodName="
					+ logEjbMethodName);
		if (debug)
			Server.debugPrint("RDServer callEjbLogger - query=" + query + ", rpparam=" + rpparam);

		try {
			context = new InitialContext();
			out = new RDOutputStreamWriter(bout, "EUC_KR");
			EJBMiddleWare mid = new EJBMiddleWare(context, out, encodingFlag);
			String[] param_values = new String[2];
			param_values[0] = query;
			param_values[1] = rpparam;
			mid.getEJBMethodFetch(logEjbName, logEjbMethodName,
					logEjbMethodName + "(java.lang.String,java.lang.String)", param_values);
		} catch (Exception ex) {
			ex.printStackTrace();
			error_logger.log("UC", "callEjbLogger()", ex, 2);
		} finally {
			if (out != null) {
				out.flush();
				try {
					out.close();
				} catch (Exception ex) {
				}
			}
			if (context != null) {
				try {
					context.close();
				} catch (Exception ex) {
				}
			}
		}

		// The reply bytes are decoded with the platform default charset.
		String resultMsg = new String(bout.toByteArray());
		if (debug)
			Server.debugPrint("RDServer callEjbLogger() - " + logEjbMethodName + " return value:" + resultMsg);

		// Logged as an error when the reply starts with "0", or when it has at least 9 characters
		// and the text after the ninth, trimmed, is "0". A reply of exactly 9 characters leaves an
		// empty remainder and passes.
		if (resultMsg.startsWith("0") || ((resultMsg.length() >= 9) && (resultMsg.substring(9)).trim().equals("0"))) {
			error_logger.log(
					"UC",
					new StringBuffer("callEjbLogger() - ").append(logEjbMethodName).append(" error").toString(),
					new StringBuffer("sqlText=").append(query).append(",logText=").append(rpparam).append("\n")
							.append(resultMsg).toString(), 2);
		}
	}

}
