package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A report file in the server's document repository: where it is, its description, last change,
 * size, who has it checked out, and the group that may run it.
 */
public class DocumentFileInfo implements Serializable {

	static final long serialVersionUID = 1L;

	String dir;
	String name;
	String desc;
	String lastModified;
	long size = 0;
	boolean checkout = false;
	String checkoutUser;
	String executeGroup;

	public DocumentFileInfo(String dir, String name, String desc, String lastModified, long size,
			boolean checkout, String checkoutUser, String executeGroup) {
		this.dir = dir;
		this.name = name;
		this.desc = desc;
		this.lastModified = lastModified;
		this.size = size;
		this.checkout = checkout;
		this.checkoutUser = checkoutUser;
		this.executeGroup = executeGroup;
	}

	public String getDir() {
		return dir;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getLastModified() {
		return lastModified;
	}

	public boolean isCheckout() {
		return checkout;
	}

	public String getCheckoutUser() {
		return checkoutUser;
	}

	public String getExecuteGroup() {
		return executeGroup;
	}

	public String getKBSizeString() {
		return ScheduleFileInfo.toKBString(size);
	}
}
