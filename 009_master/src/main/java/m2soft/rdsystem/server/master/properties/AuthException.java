package m2soft.rdsystem.server.master.properties;

/**
 * The id or password was refused.
 */
public class AuthException extends PropertiesException {

	static final long serialVersionUID = 1L;

	public AuthException(String message, String[] errorKeyList) {
		super(message, errorKeyList);
	}
}
