package m2soft.rdsystem.server.core.rddbagent;

import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.MasterBase;
import m2soft.rdsystem.server.MasterManagerImpl;
import m2soft.rdsystem.server.MasterServer;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager;
import m2soft.rdsystem.server.core.rddbagent.util.HttpResource;
import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rdscheduler.RDScheduleMan;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.log.report.ReportLogManager;
import m2soft.rdsystem.server.session.SessionServerManager;
import m2soft.rdsystem.server.rdon.RDRemoteAgent;
import m2soft.rdsystem.server.rdon.RDRemoteRepeater;
import m2soft.rdsystem.server.rdon.RemotePropertyManager;

/**
 * The running report server as its parts see it: the connection pools, the master, the schedule
 * server, and whether it runs as its own daemon or in a servlet container and with a session
 * server. The start of the server fills it in.
 */
public class AgentProcess {

	private static ConnectionManager connectionManager = null;
	private static MasterBase masterBase = null;
	private static RDScheduleMan scheduleServer = null;
	private static boolean demon = false;
	private static boolean sessionServer = false;

	/**
	 * Starts the server once, as its front asks (daemon or servlet mode): the connection pools of the
	 * settings folder (RDUtil.getPropDir()), the user status manager UC reports to, the master with
	 * the report log (log.properties log.writereportlog, in log.reportlogdir), and the first agent,
	 * which starts UC's session sweeper.
	 */
	public static synchronized void start(boolean daemon) {
		if (masterBase != null)
			return;
		demon = daemon;
		connectionManager = RDDBConManager.getInstance();
		UserStatusManagerImpl users = new UserStatusManagerImpl();
		UC.setUserStatusManager(users);
		// remote reports (RDON): their users show in the monitor; held requests are resent (remote.properties)
		RDRemoteAgent.setUserStatusManager(users);
		if (RemotePropertyManager.getInstance().getBoolean("remote.retransmission")) {
			Thread repeater = new Thread(new RDRemoteRepeater(), "RDServer RemoteRepeater");
			repeater.setDaemon(true);
			repeater.start();
		}
		LogPropertyManager lp = LogPropertyManager.getInstance();
		ReportLogManager reportLog = null;
		if (lp.getBoolean("log.writereportlog"))
			reportLog = new ReportLogManager(lp.getProperty("log.reportlogdir", RDUtil.getRDSERVER_LOG_DIR() + "/report"));
		masterBase = new MasterBase(new MasterManagerImpl(users), reportLog);
		MasterServer.start(masterBase);
		if (RdPropertyManager.getInstance().getBoolean("server.useschedule")) {
			scheduleServer = new RDScheduleMan();
			scheduleServer.start();
		}
		// the session server: rd.properties server.sessionport, off when unset
		int sessionPort = RdPropertyManager.getInstance().getInt("server.sessionport");
		try {
			if (sessionPort > 0) {
				SessionServerManager.start(sessionPort);
				sessionServer = true;
			}
		} catch (IOException e) {
			RdLog.Log("AgentProcess", "start", "session port " + sessionPort + ": " + e, 2);
		}
		new RDDBAgent(connectionManager);
	}

	public static ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	public static MasterBase getMasterBase() {
		return masterBase;
	}

	public static RDScheduleMan getScheduleServer() {
		return scheduleServer;
	}

	/** True when the server runs as its own HTTP daemon, false in a servlet container. */
	public static boolean isDemon() {
		return demon;
	}

	/** True when report sessions are checked with the session (cluster) servers. */
	public static boolean isSessionServer() {
		return sessionServer;
	}

	/** Tells the other servers of the cluster that the report user is still there (opcode 88). */
	public static void sendAliveSignal(String requestURI, String rdid) {
		sendToCluster(requestURI, "88", rdid);
	}

	/** Tells the other servers of the cluster that the report user is done (opcode 99). */
	public static void sendReportDoneSignal(String requestURI, String rdid) {
		sendToCluster(requestURI, "99", rdid);
	}

	/**
	 * Posts the opcode for the RDID, as a cluster client, to each server of rd.properties
	 * server.clusterservers ("host:port" separated by commas), in the background, with the socket
	 * timeout (ms) of server.clustersockettimeout when it is set.
	 */
	private static void sendToCluster(final String requestURI, final String opcode, final String rdid) {
		String servers = RdPropertyManager.getInstance().getProperty("server.clusterservers", "");
		final String timeout = RdPropertyManager.getInstance().getProperty("server.clustersockettimeout", "").trim();
		StringTokenizer st = new StringTokenizer(servers, ", ");
		while (st.hasMoreTokens()) {
			final String server = st.nextToken();
			new Thread("RDServer ClusterSignal") {
				public void run() {
					HttpResource http = null;
					try {
						int i = server.indexOf(':');
						Properties p = new Properties();
						p.setProperty("opcode", opcode);
						p.setProperty("RDID", rdid);
						p.setProperty("RDClient", "RD.ClusterClient");
						p.setProperty("pwkey", RDDBAgent.PWKEY_AGENT);
						http = new HttpResource(i == -1 ? server : server.substring(0, i),
								i == -1 ? 80 : Integer.parseInt(server.substring(i + 1)), "POST", requestURI, p);
						http.setUserAgent("ReportDesigner");
						if (timeout.length() > 0)
							http.setSocketTimeout(Integer.parseInt(timeout));
						http.getHttpResult().getResponseCode();
					} catch (Exception e) {
						RdLog.Log("AgentProcess", "sendToCluster", server + ": " + e, 1);
					} finally {
						if (http != null)
							http.close();
					}
				}
			}.start();
		}
	}
}
