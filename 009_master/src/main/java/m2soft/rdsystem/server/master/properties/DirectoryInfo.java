package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A directory of the document repository, as a node of the access tree: its name (shown as the
 * node), the group that may use it and its description.
 */
public class DirectoryInfo implements Serializable {

	static final long serialVersionUID = 1L;

	String name;
	String group;
	String description;

	public DirectoryInfo(String name, String group, String description) {
		this.name = name;
		this.group = group;
		this.description = description;
	}

	public String getGroup() {
		return group;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return name;
	}
}
