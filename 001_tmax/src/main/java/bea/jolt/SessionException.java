/*
 * Extends JoltException with an extra application code that only one constructor fills in.
 */
package bea.jolt;

public class SessionException extends JoltException
{
    private int urcode;

    protected SessionException(String message)
    {
	super(message);
    }

    protected SessionException(String message, Exception cause)
    {
	super(message, cause);
    }

    /**
     * Only constructor that stores urcode; the code, detail and message go to the superclass with
     * no cause.
     */
    protected SessionException(int urcode,
			    int code, 
			    Object detail, 
			    String message)
    {
	super(code, detail, message, null);
	this.urcode = urcode;
    }

    protected SessionException(int code, 
			    Object detail, 
			    String message, 
			    Exception cause)
    {
	super(code, detail, message, cause);
    }

    /**
     * Returns 0 for exceptions built by any other constructor, since urcode then keeps its
     * default.
     */
    public int getApplicationCode()
    {
	return urcode;
    }
}
