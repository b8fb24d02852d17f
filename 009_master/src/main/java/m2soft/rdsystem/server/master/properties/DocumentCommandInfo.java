/*
 * Carries the fields of one document repository request as a serializable bean; the caller sets
 * only the fields its request needs and the rest stay empty strings.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A request on the server's document repository: the user asking, the directory or file, and what
 * to set (group, description, new name, the manager's ip).
 */
public class DocumentCommandInfo implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Every string starts as "", so an unset field reads as empty rather than null unless a setter
	 * is given null.
	 */
	String sessionUser = "";
	String currentDir = "";
	String parentDir = "";
	String fileName = "";
	String group = "";
	String description = "";
	/**
	 * Like every field here, stored as given by its setter with no path checks.
	 */
	String renameDir = "";
	String managerIp = "";

	/**
	 * Leaves sessionUser empty; the one-argument constructor sets it up front.
	 */
	public DocumentCommandInfo() {
	}

	public DocumentCommandInfo(String sessionUser) {
		this.sessionUser = sessionUser;
	}

	public String getSessionUser() {
		return sessionUser;
	}

	public void setSessionUser(String sessionUser) {
		this.sessionUser = sessionUser;
	}

	public String getCurrentDir() {
		return currentDir;
	}

	public void setCurrentDir(String currentDir) {
		this.currentDir = currentDir;
	}

	public String getParentDir() {
		return parentDir;
	}

	public void setParentDir(String parentDir) {
		this.parentDir = parentDir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRenameDir() {
		return renameDir;
	}

	public void setRenameDir(String renameDir) {
		this.renameDir = renameDir;
	}

	public String getManagerIp() {
		return managerIp;
	}

	public void setManagerIp(String managerIp) {
		this.managerIp = managerIp;
	}
}
