package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;
import java.util.Vector;

/**
 * A finished schedule output (an html page) or a directory of them, as a node of the tree the
 * scheduler hands out. A directory node keeps the pages found right in it.
 */
public class ScheduleCompleteFile implements Serializable {

	static final long serialVersionUID = 1L;

	String name;
	String parentDirName;
	String downLoadURL;
	String createDateStr;
	boolean directory;
	Vector<ScheduleCompleteFile> files = new Vector<ScheduleCompleteFile>();

	public ScheduleCompleteFile(String name, String parentDirName, String downLoadURL,
			String createDateStr, boolean directory) {
		this.name = name;
		this.parentDirName = parentDirName;
		this.downLoadURL = downLoadURL;
		this.createDateStr = createDateStr;
		this.directory = directory;
	}

	public void addFile(ScheduleCompleteFile file) {
		files.add(file);
	}

	public Vector<ScheduleCompleteFile> getFiles() {
		return files;
	}

	public String getParentDirName() {
		return parentDirName;
	}

	public String getDownLoadURL() {
		return downLoadURL;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public boolean isDirectory() {
		return directory;
	}

	public String toString() {
		return name;
	}
}
