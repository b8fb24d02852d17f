/*
 * Passes the message to Exception and keeps the missing file's name as given, readable through
 * getPropertiesFileName.
 */
package m2soft.rdsystem.server.master.properties;

/**
 * A settings file the server needs is missing.
 */
public class PropertiesFileNotFoundException extends Exception {

	static final long serialVersionUID = 1L;

	String propertiesFileName;

	public PropertiesFileNotFoundException(String message, String propertiesFileName) {
		super(message);
		this.propertiesFileName = propertiesFileName;
	}

	public String getPropertiesFileName() {
		return propertiesFileName;
	}
}
