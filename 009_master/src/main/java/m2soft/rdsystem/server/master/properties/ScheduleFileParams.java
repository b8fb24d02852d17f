/*
 * Carries the fields of one scheduler file store request as a serializable bean; the caller sets
 * the fields its request needs and leaves the rest at their defaults.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A request on the scheduler's report file store: the user asking, a file (name, data, description),
 * or a directory (path, new path, users joined with ';').
 */
public class ScheduleFileParams implements Serializable {

	static final long serialVersionUID = 1L;

	String sessionUser = "";
	String fileName = "";
	String description = "";
	String dirPath = "";
	String dirUsers = "";
	/**
	 * filePath and filePathNew are two separate strings; nothing here checks that both are set or
	 * that they differ.
	 */
	String filePath = "";
	String filePathNew = "";
	/**
	 * Unlike the string fields, which start as "", this starts as null; getFileData returns the
	 * held array itself, not a copy.
	 */
	byte[] fileData;

	/**
	 * Sets nothing; each field keeps its default until its setter is called.
	 */
	public ScheduleFileParams() {
	}

	public String getSessionUser() {
		return sessionUser;
	}

	public void setSessionUser(String sessionUser) {
		this.sessionUser = sessionUser;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	public String getDirUsers() {
		return dirUsers;
	}

	public void setDirUsers(String dirUsers) {
		this.dirUsers = dirUsers;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePathNew() {
		return filePathNew;
	}

	public void setFilePathNew(String filePathNew) {
		this.filePathNew = filePathNew;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}
}
