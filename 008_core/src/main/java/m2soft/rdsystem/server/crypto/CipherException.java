/*
 * Carries a session cipher's failure, with a message, the underlying cause, or both.
 */
package m2soft.rdsystem.server.crypto;

/**
 * A failure of a session cipher.
 */
public class CipherException extends Exception {

	static final long serialVersionUID = 1L;

	public CipherException(String msg) {
		super(msg);
	}

	public CipherException(Throwable cause) {
		super(cause);
	}

	public CipherException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
