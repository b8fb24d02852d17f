package bea.jolt;

/**
 * A service call failed.
 */
public class ServiceException extends JoltException {

    protected ServiceException(String message, Exception cause) {
        super(message, cause);
    }

    protected ServiceException(int code, Object detail, String message, Exception cause) {
        super(code, detail, message, cause);
    }
}
