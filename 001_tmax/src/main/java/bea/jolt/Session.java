package bea.jolt;

/**
 * A session with the server; JoltSession runs it over a WebT connection.
 */
public abstract class Session {

    public Session() {
    }

    public abstract void endSession() throws SessionException;

    public abstract JoltRepository getRepository();

    public abstract boolean isAlive();

    public abstract void onDisconnect();

    public abstract void onReply(JoltReply replyHandle);
}
