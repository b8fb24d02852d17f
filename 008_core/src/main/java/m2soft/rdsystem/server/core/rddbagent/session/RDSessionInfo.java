package m2soft.rdsystem.server.core.rddbagent.session;

/**
 * What a report session is about: the client's address and host, its report and parameters, the
 * query or procedure and the database service it runs.
 */
public class RDSessionInfo {

	String remoteAddr;
	String comName;
	String rdLogParam;
	String description;
	String query;
	String service;
	String rdFile;
	String rdParam;
	int sid;

	public RDSessionInfo(String remoteAddr, String comName, String rdLogParam, String description, String query,
			String service, String rdFile, String rdParam, int sid) {
		this.remoteAddr = remoteAddr;
		this.comName = comName;
		this.rdLogParam = rdLogParam;
		this.description = description;
		this.query = query;
		this.service = service;
		this.rdFile = rdFile;
		this.rdParam = rdParam;
		this.sid = sid;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
