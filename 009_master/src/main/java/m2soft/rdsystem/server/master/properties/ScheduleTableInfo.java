/*
 * Holds a scheduler table's name and its two counts as given to the constructor; neither count is
 * checked, so a negative or zero value comes back as passed.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A scheduler table: its name, column count and record count.
 */
public class ScheduleTableInfo implements Serializable {

	static final long serialVersionUID = 1L;

	String name;
	int columnCount;
	int recordCount;

	public ScheduleTableInfo(String name, int columnCount, int recordCount) {
		this.name = name;
		this.columnCount = columnCount;
		this.recordCount = recordCount;
	}

	public String getName() {
		return name;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRecordCount() {
		return recordCount;
	}
}
