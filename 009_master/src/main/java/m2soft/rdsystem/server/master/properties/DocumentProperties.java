/*
 * Holds the document repository's path, limit and save mode as a serializable bean whose setters
 * store values as given.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * The server's document repository settings.
 */
public class DocumentProperties implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Defaults to "" like the limit, so a fresh object returns no null path.
	 */
	String documentpath = "";
	/**
	 * Kept as text; this class neither parses nor checks it.
	 */
	String documentlimit = "";
	boolean cipheredSaveMode = false;

	public DocumentProperties() {
	}

	public String getDocumentpath() {
		return documentpath;
	}

	public void setDocumentpath(String documentpath) {
		this.documentpath = documentpath;
	}

	public String getDocumentlimit() {
		return documentlimit;
	}

	public void setDocumentlimit(String documentlimit) {
		this.documentlimit = documentlimit;
	}

	public boolean isCipheredSaveMode() {
		return cipheredSaveMode;
	}

	public void setCipheredSaveMode(boolean cipheredSaveMode) {
		this.cipheredSaveMode = cipheredSaveMode;
	}
}
