package m2soft.rdsystem.server.master.event;

import java.io.Serializable;

/**
 * A command the manager sends to the server's master; the master answers each one with a
 * SyncResult. The command string names what is asked.
 */
public class SyncCommand implements Serializable {

	static final long serialVersionUID = 1L;

	String cmd;

	public SyncCommand(String cmd) {
		this.cmd = cmd;
	}

	public String getCommand() {
		return cmd;
	}
}
