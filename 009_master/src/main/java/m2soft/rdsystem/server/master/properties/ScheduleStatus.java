package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A running task of a schedule: its id and its state.
 */
public class ScheduleStatus implements Serializable {

	static final long serialVersionUID = 1L;

	String taskId;
	int status;

	public ScheduleStatus(String taskId, int status) {
		this.taskId = taskId;
		this.status = status;
	}

	public String getTaskId() {
		return taskId;
	}

	public int getStatus() {
		return status;
	}
}
