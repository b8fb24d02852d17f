/*
 * Holds the InnoRules server address, port, charset and two flags as a serializable bean; each
 * setter stores its value as given with no checks.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * The server's InnoRules connection settings.
 */
public class InnorulesProperties implements Serializable {

	static final long serialVersionUID = 1L;

	String serverIp = "";
	String charset = "";
	/**
	 * Defaults to 0, and no range check is made here, so any int is kept.
	 */
	int serverPort = 0;
	/**
	 * Held apart from charset; this class does not tie the two together.
	 */
	boolean encodingFlag = false;
	boolean cipheredSaveMode = false;

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public boolean isEncodingFlag() {
		return encodingFlag;
	}

	public void setEncodingFlag(boolean encodingFlag) {
		this.encodingFlag = encodingFlag;
	}

	public boolean isCipheredSaveMode() {
		return cipheredSaveMode;
	}

	public void setCipheredSaveMode(boolean cipheredSaveMode) {
		this.cipheredSaveMode = cipheredSaveMode;
	}
}
