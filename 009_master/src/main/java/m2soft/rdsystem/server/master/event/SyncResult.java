package m2soft.rdsystem.server.master.event;

import java.io.Serializable;

/**
 * The answer to a SyncCommand: whether it succeeded, and an object (the value asked for, or the
 * error text or exception when it failed).
 */
public class SyncResult implements Serializable {

	static final long serialVersionUID = 1L;

	boolean ok;

	Object object = null;

	public SyncResult(boolean ok) {
		this.ok = ok;
	}

	public SyncResult(boolean ok, Object object) {
		this.ok = ok;
		this.object = object;
	}

	public boolean isOK() {
		return ok;
	}

	public Object getObject() {
		return object;
	}
}
