/*
 * Keeps live sessions in one shared table keyed by RDID. Each add and delete is reported to the
 * report log writer and the user status manager. A background thread wakes every five seconds and
 * drops sessions idle longer than the configured timeout. setUserStatusManager must be called
 * before any session is added or deleted, since both paths call it without a null check.
 */
package m2soft.rdsystem.server.core.rddbagent.session;

import java.util.Enumeration;
import java.util.Hashtable;

import m2soft.rdsystem.server.core.rddbagent.jdbc.SessionConManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.manager.UserStatusManager;

public class RDSessionHandler implements Runnable {

	private static RDSessionHandler instance = null;
	private static Hashtable sessions;
	private final int INTERVAL = 5000;
	private int SESSION_TIMEOUT = 0;
	private static Thread sweeper;
	private static boolean stopSweeper = false;
	private RDReportLogWriter reportLogWriter = null;
	private static UserStatusManager userStatusManager = null;

	private final String SESSION_TIMEOUT_MSG = "session timeout";

	private RDSessionHandler() {
		sessions = new Hashtable();
		RdPropertyManager rp = RdPropertyManager.getInstance();

		// session timeout
		SESSION_TIMEOUT = rp.getInt("server.sessiontimeout") * 60 * 1000;
		if (SESSION_TIMEOUT == 0)
			SESSION_TIMEOUT = 180000; // if session timeout is 0 (or empty), use 3 minutes

		// The sweeper starts with the first getInstance call and runs until stopThread.
		sweeper = new Thread(this, "RDServer Sweeper");
		sweeper.start();
		reportLogWriter = new RDReportLogWriter();
	}

	public static RDSessionHandler getInstance() {
		if (instance == null)
			instance = new RDSessionHandler();
		return instance;
	}

	public void addSession(String rdid, RDSession session) {

		sessions.put(rdid, session);

		reportLogWriter.log(session, 1,
				System.currentTimeMillis());

		userStatusManager.loggedIn(session.getInfoToProperties());

	}

	public void deleteSession(String rdid) {

		// The return value of remove tells whether the RDID was known. Only a known session is
		// logged and reported as logged out.
		RDSession session = (RDSession) sessions.remove(rdid);

		if (session != null) {
			reportLogWriter.log(session, 2,
					System.currentTimeMillis());
			userStatusManager.loggedOut(session.getInfoToProperties());
		}

		// Runs even when no session was found, so connection clients tied to the RDID are released
		// either way.
		SessionConManager.getInstance().removeSessionClient(rdid);

	}

	public synchronized void allRemoveUsers() {
		if ((sessions != null) && (sessions.size() > 0)) {
			Enumeration enu = sessions.keys();
			while (enu.hasMoreElements()) {
				String rdid = (String) enu.nextElement();
				RDSession session = (RDSession) sessions.get(rdid);
				session.stopService();
				deleteSession(rdid);
			}
			// Empties the table after every key has been stopped and deleted.
			sessions.clear();
		}
	}

	public RDSession getSession(String rdid) {
		return (RDSession) sessions.get(rdid);
	}

	public static Hashtable getSessions() {
		return sessions;
	}

	public static int getSessionCount() {
		return sessions.size();
	}

	public void run() {
		while (!stopSweeper) {
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt from stopThread ends the thread at once, without waiting for the
				// flag check.
				return;
			}

			try {
				sweep();
			} catch (Exception e) {
				RdLog.Log(getClass().getName(), "run()", e, 2);
			}
		}
	}

	private void sweep() {
		long now = System.currentTimeMillis();
		Enumeration enu = sessions.keys();
		while (enu.hasMoreElements()) {
			String rdid = (String) enu.nextElement();
			RDSession session = (RDSession) sessions.get(rdid);
			long last = session.getLastAcessTime();
			// With the default 180000 ms timeout, a session last touched 180001 ms ago is swept.
			if ((now - last) > SESSION_TIMEOUT) {
				// The session is marked with the timeout reason before it is stopped and removed.
				session.getInfo().setDescription(SESSION_TIMEOUT_MSG);
				session.stopService();
				deleteSession(rdid);
			}
		}
	}

	public static void stopThread() {
		stopSweeper = true;
		if (sweeper != null)
			sweeper.interrupt();
	}

	public static UserStatusManager getUserStatusManager() {
		return userStatusManager;
	}

	public static void setUserStatusManager(UserStatusManager manager) {
		userStatusManager = manager;
	}

}
