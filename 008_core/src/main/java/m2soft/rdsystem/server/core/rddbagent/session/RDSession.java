package m2soft.rdsystem.server.core.rddbagent.session;

import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.RDService;

/**
 * The session of one report client (RDID): what it runs, since when, its last request and the
 * service that request runs.
 */
public class RDSession {

	public String report_onetime_sessionid = null;

	private String rdid;
	private RDSessionInfo info;
	private RDService service;
	private long first;
	private long last;

	public RDSession(String rdid, RDSessionInfo info, RDService service) {
		this.rdid = rdid;
		this.info = info;
		this.service = service;
		this.first = System.currentTimeMillis();
		this.last = first;
	}

	public RDSessionInfo getInfo() {
		return info;
	}

	public long getLastAcessTime() {
		return last;
	}

	public void setLastAcessTime(long last) {
		this.last = last;
	}

	public void setService(RDService service) {
		this.service = service;
	}

	/** Lets go of the service the session runs (its connection is closed by the session's end). */
	public void stopService() {
		service = null;
	}

	/** The session as the user-status monitor reads it (keys id, ip, q, d, f, h, desc, param, sid, now). */
	public Properties getInfoToProperties() {
		Properties p = new Properties();
		p.setProperty("id", rdid);
		p.setProperty("now", String.valueOf(first));
		put(p, "ip", info.remoteAddr);
		put(p, "q", info.query);
		put(p, "d", info.service);
		put(p, "f", info.rdFile);
		put(p, "h", info.comName);
		put(p, "desc", info.description);
		put(p, "param", info.rdParam);
		put(p, "rplogparam", info.rdLogParam);
		p.setProperty("sid", String.valueOf(info.sid));
		return p;
	}

	private static void put(Properties p, String key, String value) {
		if (value != null)
			p.setProperty(key, value);
	}

	public String toString() {
		return rdid + "|" + first + "|" + last + "|" + info.remoteAddr + "|" + info.comName + "|" + info.rdFile
				+ "|" + info.rdParam + "|" + info.description + "|" + info.service + "|" + info.query + "|"
				+ info.rdLogParam;
	}
}
