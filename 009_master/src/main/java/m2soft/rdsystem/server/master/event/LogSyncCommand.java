/*
 * Carries a command string to the SyncCommand parent plus, depending on the constructor, either an
 * arbitrary object or an int oneday value; whichever one is not given stays null or 0, and the
 * getters return it unchanged.
 */
package m2soft.rdsystem.server.master.event;

public class LogSyncCommand extends SyncCommand {

	static final long serialVersionUID = 1758175687608122951L;

	Object object = null;
	
	int oneday = 0;
	
	/**
	 * 
	 * @param cmd
	 */
	public LogSyncCommand(String cmd) {
		super(cmd);
	}

	/**
	 * 
	 * @param cmd
	 * @param obj
	 */
	public LogSyncCommand(String cmd, Object obj) {

		super(cmd);
		this.object = obj;
	}

	/**
	 * 
	 * @param cmd
	 * @param oneday
	 */
	public LogSyncCommand(String cmd, int oneday) {

		super(cmd);
		this.oneday = oneday;
	}

	public Object getObject() {
		return object;
	}
	
	public int getOneday() {
		return oneday;
	}
}
