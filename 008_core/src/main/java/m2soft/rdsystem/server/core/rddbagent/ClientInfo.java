package m2soft.rdsystem.server.core.rddbagent;

import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;

/**
 * One report user the server counts (UC): who it is, what it runs, since when, and the agents
 * fetching for it (stopped when the user goes).
 */
public class ClientInfo {

	long id;
	String hostname;
	String param;
	String description;
	String rpParams = null;
	String report_onetime_sessionid = null;

	private long first;
	private long last;
	private String ip;
	private String q;
	private String d;
	private String f;
	private int sid;
	private Vector agents = new Vector();

	/**
	 * @param q the query or procedure it runs; d its database service (RD.Editor for the
	 *            editor); f the report file; h its host name; sid its session number
	 */
	public ClientInfo(long id, long now, String ip, String q, String d, String f, String h, String desc,
			String param, int sid, RDDBAgent agent) {
		this.id = id;
		this.first = now;
		this.last = now;
		this.ip = ip;
		this.q = q;
		this.d = d;
		this.f = f;
		this.hostname = h;
		this.description = desc;
		this.param = param;
		this.sid = sid;
		if (agent != null)
			addFetchAgent(agent);
	}

	public long getid() {
		return id;
	}

	public String getip() {
		return ip;
	}

	public String getq() {
		return q;
	}

	public String getd() {
		return d;
	}

	public String getf() {
		return f;
	}

	public int getsid() {
		return sid;
	}

	public String getHostName() {
		return hostname;
	}

	public String getDescription() {
		return description;
	}

	public String getParam() {
		return param;
	}

	/** The report-log parameters of the client. */
	public Object getEtc() {
		return rpParams;
	}

	public String getRpParam() {
		return rpParams;
	}

	public void setRpParam(String rpParams) {
		this.rpParams = rpParams;
	}

	public long getFirstStamp() {
		return first;
	}

	public long getLastStamp() {
		return last;
	}

	public void setLastStamp(long last) {
		this.last = last;
	}

	public long getDurationMilliSeconds(long now) {
		return now - first;
	}

	public synchronized void addFetchAgent(RDDBAgent agent) {
		if (!agents.contains(agent))
			agents.addElement(agent);
	}

	/** Stops what the user's agents are still fetching. */
	public synchronized void stopFetchs() {
		for (int i = 0; i < agents.size(); i++) {
			try {
				((RDDBAgent) agents.elementAt(i)).stopFetch();
			} catch (Exception e) {
			}
		}
		agents.removeAllElements();
	}
}
