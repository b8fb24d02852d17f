package tmax.webt;

import tmax.webt.io.SharedConnectionGroup;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.WebtProperties;

/**
 * WebtConnectionManager class manages connections for pooled requests.
 */
public class WebtConnectionManager
{
    static final int DFLT_CONN_GET_WAIT_TIME = 60 * 1000;
    /**
     * Both fields are static, so every instance shares one group. Only the first initializing
     * constructor takes effect until end() is called.
     */
    private static boolean _inited; 
    private static WebtConnectionGroup _connections; 

   static {
      new WebtProperties();
      _inited = false;
   }

    public WebtConnectionManager()
    {
    }

    /**
     * Initializes connection manager for tmax with server's IP address, server's port, minimum and maximum connection numbers.
     */
    public WebtConnectionManager(String hostAddress, int hostPort, String userName, String userPasswd,
         String domainName, String domainPasswd, int minConnections, int maxConnections, int incrementRate)
    {
        // Passes no backup host (null address, port 0).
        _init(hostAddress, hostPort, null, 0, userName, userPasswd, domainName, domainPasswd, minConnections, maxConnections, incrementRate);
    }

    /**
     * Initializes connection manager for tmax with server's IP address, server's port, minimum and maximum connection numbers.
     */
    public WebtConnectionManager(String hostAddress, int hostPort, String backupHostAddress, int backupHostPort,
         int minConnections, int maxConnections, int incrementRate)
    {
        _init(hostAddress, hostPort, backupHostAddress, backupHostPort, null, null, null, null, minConnections, maxConnections, incrementRate);
    }

    /**
     * Initializes connection manager for tmax with server's IP address, server's port, minimum and maximum connection numbers.
     */
    public WebtConnectionManager(String hostAddress, int hostPort, String backupHostAddress, int backupHostPort,
         String userName, String userPasswd, String domainName, String domainPasswd, int minConnections, int maxConnections, int incrementRate)
    {
        _init(hostAddress, hostPort, backupHostAddress, backupHostPort, userName, userPasswd, domainName, domainPasswd, minConnections, maxConnections, incrementRate);
    }

    /**
     * Initializes connection manager for tmax with server's IP address, server's port
     */
    public WebtConnectionManager(String hostAddress, int hostPort, String userName, String userPasswd, String domainName, String domainPasswd, int minConnections, int incrementRate)
    {
        // A max of -1 is raised to the minimum in _init, so this manager has a fixed size.
        _init(hostAddress, hostPort, null, 0, userName, userPasswd, domainName, domainPasswd, minConnections, -1, incrementRate);
    }

    /**
     * Initializes connection manager for tmax with server's IP address, server's port, minimum and maximum connection numbers.
     */
    public WebtConnectionManager(String hostAddress, int hostPort, int minConnections, int maxConnections, int incrementRate)
    {
        _init(hostAddress, hostPort, null, 0, null, null, null, null, minConnections, maxConnections, incrementRate);
    }

    /**
     * Initializes connection manager for tmax with server's IP address, server's port, minimum and maximum connection numbers.
     */
    private synchronized static void _init(String hostAddress, int hostPort, String backupHostAddress, int backupHostPort,
                                           String userName, String userPasswd, String domainName, String domainPasswd, 
                                           int minConnections, int maxConnections, int incrementRate)
    {
        // Repeated construction is ignored while initialized, even with different host or sizes.
        if( _inited ) return;

        int maxConn   = maxConnections;
        int minConn   = minConnections;
        int rate      = incrementRate;

        // Normalizes the sizes; e.g. min 0, max -1, rate 0 become min 1, max 1, rate 1.
        if( rate <= 0 ) rate = 1;
        if( minConn <= 0 ) minConn = 1;
        if( maxConn < minConn ) maxConn = minConn;

        // The group is always named "_webt_" and has maxIdleTime 0.
        _connections = new SharedConnectionGroup("_webt_", hostAddress, hostPort, backupHostAddress, backupHostPort, userName, userPasswd, domainName, domainPasswd, minConn, maxConn, rate, 0);

        _inited = true;
    }

    /**
     * Returns the number of connections managed by this ConnectionManager.
     */
    public int numConnections()
    {
        return _connections.size();
    }

    /**
     * Returns the number of free connections
     */
    public int freeConnections()
    {
        return _connections.available();
    }

    /**
     * Returns a connection from the pool. If the pool is full, waits for a free connection.
     */
    public WebtConnection acquireConnection()
    {
        // Returns null rather than throwing when not initialized.
        if( _inited == false ) return null;
        return _connections.getConnection(DFLT_CONN_GET_WAIT_TIME);
    }

    /**
     * Returns a connection from the pool. If the pool is full, waits for a specified number of seconds for a free connection. </br>
     * if timeout is 0 (zero), it waits the default time.
     *
     * @param timeout Number of seconds to wait for a free connection.
     */
    public WebtConnection acquireConnection(int timeout)
    {
        if( _inited == false ) return null;
        // timeout is in seconds. 0 uses the 60000 ms default, and 5 becomes 5000 ms.
        if( timeout == 0 ) return _connections.getConnection(DFLT_CONN_GET_WAIT_TIME);
        else return _connections.getConnection(timeout * 1000);
    }

    /**
     * Returns a connection to the pool.
     */
    public void releaseConnection(WebtConnection connection)
    {
        if( _inited == false ) return;

        _connections.putConnection(connection);
    }

    /**
     * Destroys the connection pool and closes all connections managed by this pool.
     */
    public synchronized void end()
    {
        synchronized( WebtConnectionManager.class )
        {
        if( _inited == false ) return;

        // Destroys with a close wait time of 0.
        _connections.destroy(0);

        // Clearing the flag lets a later constructor initialize a new group.
        _inited = false;
        }

        if (WebtLogger.enableDebug) WebtLogger.debug("","conmngr.end()");
    }
}
