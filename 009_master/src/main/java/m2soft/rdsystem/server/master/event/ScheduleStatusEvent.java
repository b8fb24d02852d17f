/*
 * Carries one schedule's start or stop as five strings, set once in the constructor and read back
 * by getters. The same event type serves both moments; the listener method that receives it tells
 * which.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventObject;

/**
 * A schedule started or stopped running: its id, name, report file, owner and launch type.
 */
public class ScheduleStatusEvent extends EventObject {

	static final long serialVersionUID = 1L;

	String scid;
	String scheduleName;
	String scheduleTargetFile;
	String user;
	String launchType;

	/**
	 * The arguments go in the order scid, name, target file, user, launch type. None is checked,
	 * so a null arrives as null through its getter.
	 */
	public ScheduleStatusEvent(Object source, String scid, String scheduleName,
			String scheduleTargetFile, String user, String launchType) {
		super(source);
		this.scid = scid;
		this.scheduleName = scheduleName;
		this.scheduleTargetFile = scheduleTargetFile;
		this.user = user;
		this.launchType = launchType;
	}

	public String getScid() {
		return scid;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public String getScheduleTargetFile() {
		return scheduleTargetFile;
	}

	public String getUser() {
		return user;
	}

	public String getLaunchType() {
		return launchType;
	}
}
