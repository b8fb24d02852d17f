/*
 * Opens a WebtConnection when constructed, after turning the Jolt session attributes into
 * connection settings, and closes it in endSession. Connection failures in both places become
 * SessionException, carrying the user return code when the library supplied a reply buffer. Remote
 * services reach the connection by casting the Session to JoltSession and calling the
 * package-private getWebtConnection.
 */
package bea.jolt;

import tmax.webt.WebtBuffer;
import tmax.webt.WebtConnection;
import tmax.webt.WebtConnectionInfo;
import tmax.webt.WebtException;

/**
 * Jolt Session represents a connection to the server, backed by a WebtConnection.
 */

public class JoltSession extends Session {
    
    /**
     * Filled by convertAttribute before the connection is created from it.
     */
    private WebtConnectionInfo info;
    private WebtConnection connection;

    public JoltSession(JoltSessionAttributes attrs, String userName, String password, String appCode, String userRole) throws SessionException {
        info = new WebtConnectionInfo();
        // Must run before the WebtConnection constructor, which receives info; an invalid address
        // throws SessionException, so no connection is opened.
        convertAttribute(attrs);
        try {
            connection = new WebtConnection(info);            
        } catch (WebtException e) {
            // A reply buffer, when present, supplies the user return code for the
            // SessionException; otherwise the original exception becomes the cause.
            WebtBuffer buf = e.getReceiveBuffer();
            if(buf != null) {
                int rescode = buf.getUserReturnCode();
                throw new SessionException(rescode, e.getTPError(), null, e.getMessage());
            } else {
                throw new SessionException(e.getTPError(), null, e.getMessage(), e);
            }
        } 
    }
    
    /**
     * Reads the "//host:port" address and receive timeout into the connection info.
     */
    private void convertAttribute(JoltSessionAttributes attrs)
    {
        String address = attrs.getStringDef("APPADDRESS", null);
        if(address == null) {
            throw new SessionException("invalid address : " + address);
        }
        address = address.trim();
        int pos = address.indexOf(":");
        if(pos < 0) {
            throw new SessionException("invalid address : " + address);
        }
        String taddr = null;
        int tport = -1;
        try {
            // Skips the two-character // prefix without checking it, and the first colon splits
            // host from port, so "//app1:7001" gives host app1 and port 7001.
            taddr = address.substring(2, pos);
        }
        catch (Exception e) {
            throw new SessionException("invalid address : " + address, e);
        }
        try {
            tport = Integer.parseInt(address.substring(pos+1));
        }
        catch (Exception e) {
            throw new SessionException("invalid address : " + address, e);
        }

        info.setAttribute("TMAX_ADDRRESS", taddr);
        info.setAttribute("TMAX_PORT", tport);

        // A missing RECVTIMEOUT yields -1 and leaves the timeout unset; any other value is stored
        // as a string.
        int timeout = attrs.getIntDef("RECVTIMEOUT", -1);
        if(timeout != -1)
            info.setAttribute("TPTIMEOUT", String.valueOf(timeout));
    }

    /**
     * Ends this session.
     *
     * @exception SessionException JOLT threw a SessionException
     */
    public void endSession() throws SessionException {
        try {
            connection.close();
        } catch(WebtException e) {
            WebtBuffer buf = e.getReceiveBuffer();
            if(buf != null) {
                int rescode = buf.getUserReturnCode();
                throw new SessionException(rescode, e.getTPError(), null, e.getMessage());
            } else {
                throw new SessionException(e.getTPError(), null, e.getMessage(), e);
            }
        } 
    }

    /**
     * Repositories are not supported.
     *
     * @return always null
     */
    public JoltRepository getRepository() {
        return null;
    }

    /**
     * Returns whether the underlying connection is alive.
     */
    public boolean isAlive() {
        return connection.isAlive();
    }

    public void onDisconnect() {
    }

    public void onReply(JoltReply replyHandle) {
    }

    WebtConnection getWebtConnection() {
        return connection;
    }
}
