/*
 * Passes its message and faulty keys straight to PropertiesException; it adds no state of its own.
 */
package m2soft.rdsystem.server.master.properties;

/**
 * rd.properties is faulty.
 */
public class RDPropertiesException extends PropertiesException {

	static final long serialVersionUID = 1L;

	public RDPropertiesException(String message, String[] errorKeyList) {
		super(message, errorKeyList);
	}
}
