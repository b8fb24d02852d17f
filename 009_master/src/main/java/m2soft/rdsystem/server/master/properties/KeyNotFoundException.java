package m2soft.rdsystem.server.master.properties;

/**
 * A settings file lacks a key the server needs.
 */
public class KeyNotFoundException extends Exception {

	static final long serialVersionUID = 1L;

	public KeyNotFoundException(String message) {
		super(message);
	}
}
