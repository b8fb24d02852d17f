package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A report file in the scheduler's file store: name, last change and size. The public selected flag is
 * the manager's table check box.
 */
public class ScheduleFileInfo implements Serializable {

	static final long serialVersionUID = 1L;

	String name;
	String lastModified;
	long size = 0;

	public Boolean selected = Boolean.FALSE;

	public ScheduleFileInfo(String name, String lastModified, long size) {
		this.name = name;
		this.lastModified = lastModified;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getKBSizeString() {
		return toKBString(size);
	}

	/**
	 * A size in whole KB, rounded up: 1 byte shows as "1 KB".
	 */
	static String toKBString(long size) {
		return ((size + 1023) / 1024) + " KB";
	}
}
