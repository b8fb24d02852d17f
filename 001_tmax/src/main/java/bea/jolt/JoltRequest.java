/*
 * Base for requests that keeps the owning session plus a priority and a no-timeout flag;
 * subclasses supply the name and request type.
 */
package bea.jolt;

public abstract class JoltRequest implements Request {
    private Session session;

    private int priority;
    private boolean noTimeout = false;

    protected JoltRequest(Session session) {
        this.session = session;
    }

    public void setRequestPriority(int priority) {
        this.priority = priority;
    }

    public void setNoTimeOut(boolean noTimeout) 	{
     this.noTimeout = noTimeout;
   	}

    public abstract String getName();

    public abstract int getRequestType();
}
