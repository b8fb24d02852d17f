package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * The outcome of a command on the server's tables: success and a message ('|' separates lines).
 */
public class CommandResult implements Serializable {

	static final long serialVersionUID = 1L;

	boolean ok;
	String message;

	public CommandResult(boolean ok, String message) {
		this.ok = ok;
		this.message = message;
	}

	public boolean isOK() {
		return ok;
	}

	public String getMessage() {
		return message;
	}
}
