package bea.jolt;

/**
 * A request sent over a session.
 */
public interface Request {

    public String getName();

    public int getRequestType();

    public void setRequestPriority(int priority);

    public void setNoTimeOut(boolean noTimeout);
}
