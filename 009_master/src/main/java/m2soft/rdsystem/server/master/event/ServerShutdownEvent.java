package m2soft.rdsystem.server.master.event;

import java.util.EventObject;

/**
 * The server is shutting down; the master link ends with it.
 */
public class ServerShutdownEvent extends EventObject {

	static final long serialVersionUID = 1L;

	public ServerShutdownEvent(Object source) {
		super(source);
	}
}
