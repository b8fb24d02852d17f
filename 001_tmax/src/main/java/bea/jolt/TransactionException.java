package bea.jolt;

/**
 * A transaction failed.
 */
public class TransactionException extends JoltException {

    protected TransactionException(int code, Object detail, String message, Exception cause) {
        super(code, detail, message, cause);
    }
}
