/*
 * An exception for I/O failures that carries a message, an error code and an error message; the
 * two-string form always sets code 32.
 */
package tmax.webt;

public class WebtIOException extends WebtException {
	public WebtIOException(String m) {
		super(m);
	}
	public WebtIOException(String message, String errorMessage) {
		super(message, 32, errorMessage, null, null);
	}
	public WebtIOException(String message, int errorCode, String errorMessage) {
		super(message, errorCode, errorMessage, null, null);
	}
	
	public WebtIOException(String message, int errorCode, String errorMessage, Throwable cause) {
		super(message, errorCode, errorMessage, cause, null);
	}


}
