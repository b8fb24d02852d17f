package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A log file's contents (or a log date) as the server's LogManager hands it out.
 */
public class LogFileProperties implements Serializable {

	static final long serialVersionUID = 1L;

	String contents;

	public LogFileProperties(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
