package m2soft.rdsystem.server.master.properties;

/**
 * A settings problem the server found, with the keys at fault. Its subclasses tell which settings
 * (rd, DB) or that the login or the licence was refused.
 */
public class PropertiesException extends Exception {

	static final long serialVersionUID = 1L;

	String[] errorKeyList;

	public PropertiesException(String message, String[] errorKeyList) {
		super(message);
		this.errorKeyList = errorKeyList;
	}

	public String[] getErrorKeyList() {
		return errorKeyList;
	}
}
