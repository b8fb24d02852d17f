package m2soft.rdsystem.server.master.event;

import java.util.EventObject;
import java.util.Properties;

/**
 * A report user connected to or disconnected from the server. The properties hold id, ip, file
 * and now; the time stamp is when the event was made.
 */
public class UserStatusEvent extends EventObject {

	static final long serialVersionUID = 1L;

	Properties properties;
	boolean connected;
	long timeStamp = System.currentTimeMillis();

	public UserStatusEvent(Object source, Properties properties, boolean connected) {
		super(source);
		this.properties = properties;
		this.connected = connected;
	}

	public Properties getProperties() {
		return properties;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
