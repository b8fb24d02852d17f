package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * Element type of the scheduler's result list (getScheduleResults); no caller reads a member of it.
 */
public class ScheduleResult implements Serializable {

	static final long serialVersionUID = 1L;
}
