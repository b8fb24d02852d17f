package m2soft.rdsystem.server.master.proxy;

import m2soft.rdsystem.server.master.properties.PropertiesException;

/**
 * The server accepted the connection but reported a problem with the login: a settings fault, a
 * refused id or password, or the licence.
 */
public class LoginException extends Exception {

	static final long serialVersionUID = 1L;

	PropertiesException propertiesException;

	public LoginException(PropertiesException propertiesException) {
		super(propertiesException == null ? null : propertiesException.getMessage());
		this.propertiesException = propertiesException;
	}

	public boolean hasPropertiesException() {
		return propertiesException != null;
	}

	public PropertiesException getPropertiesException() {
		return propertiesException;
	}
}
