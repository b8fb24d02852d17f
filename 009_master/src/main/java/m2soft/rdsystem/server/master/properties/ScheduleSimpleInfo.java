/*
 * Holds the six strings of one schedule list line, set once by the positional constructor and read
 * back unchanged through one getter each.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * One line of the schedule list: id, name, report file, output file, launch type and mail mode.
 */
public class ScheduleSimpleInfo implements Serializable {

	static final long serialVersionUID = 1L;

	String scheduleId, name, path, outputFile, type, mailSendingMode;

	/**
	 * All six parameters are String, so their order must match the field list; swapped arguments
	 * still compile and land in the wrong fields.
	 */
	public ScheduleSimpleInfo(String scheduleId, String name, String path, String outputFile,
			String type, String mailSendingMode) {
		this.scheduleId = scheduleId;
		this.name = name;
		this.path = path;
		this.outputFile = outputFile;
		this.type = type;
		this.mailSendingMode = mailSendingMode;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public String getType() {
		return type;
	}

	public String getMailSendingMode() {
		return mailSendingMode;
	}
}
