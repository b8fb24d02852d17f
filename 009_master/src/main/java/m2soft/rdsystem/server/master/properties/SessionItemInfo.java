package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A session of the session server: its id string, the client's ip, when it began and how long it
 * has lived (ms).
 */
public class SessionItemInfo implements Serializable {

	static final long serialVersionUID = 1L;

	String sessionString;
	String clientIp;
	long timeStamp = 0;
	long elapsedTime = 0;

	public SessionItemInfo(String sessionString, String clientIp) {
		this.sessionString = sessionString;
		this.clientIp = clientIp;
	}

	public SessionItemInfo(String sessionString, String clientIp, long timeStamp, long elapsedTime) {
		this(sessionString, clientIp);
		this.timeStamp = timeStamp;
		this.elapsedTime = elapsedTime;
	}

	public String getSessionString() {
		return sessionString;
	}

	public String getClientIp() {
		return clientIp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}
}
