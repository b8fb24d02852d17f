/*
 * Unchecked exception that holds an application code and an optional object next to its message;
 * its protected constructor limits creation to this package or subclasses.
 */
package bea.jolt;

/**
 * Thrown when the user service returned with TPFAIL.
 */

public class ApplicationException extends RuntimeException {
    private int urcode;
    private Object object;

    protected ApplicationException(int urcode, Object object, String message) {
        super(message);
        this.urcode = urcode;
        this.object = object;
    }

    public int getApplicationCode() {
        return urcode;
    }

    public Object getObject() {
        return object;
    }
}
