/*
 * Passes its message and error keys unchanged to PropertiesException, which stores the key list.
 */
package m2soft.rdsystem.server.master.properties;

/**
 * The licence refuses the login.
 */
public class LicenseException extends PropertiesException {

	static final long serialVersionUID = 1L;

	public LicenseException(String message, String[] errorKeyList) {
		super(message, errorKeyList);
	}
}
