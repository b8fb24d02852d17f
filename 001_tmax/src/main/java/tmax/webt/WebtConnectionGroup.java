package tmax.webt;

import tmax.webt.io.WebtConnectionPoolInfo;
import tmax.webt.io.WebtIdGenerator;

/**
 * The WebtConnectionGroup provides handling methods to the actual tmax connection group.
 *
 *    These connection groups may be shared or not shared according to 'shared' or 'non-shared'.
 */
public abstract class WebtConnectionGroup
{
    /**
     * Milliseconds. getConnection() uses this when connTimeout is zero or negative.
     */
    protected static final long DFLT_GET_TIMEOUT     = 60000;
    protected static final long DFLT_CLOSE_WAIT_TIME = 10000;

    protected boolean active;
    protected int minConnections;
    protected int maxConnections;
    protected int incrementRate;
    protected int startId;                    // id counter for pooled connections in the group
    protected int currentId;

    protected String groupType = "shared";    // 'shared', 'non-shared' or 'non-shared2'

    protected String groupName;
    protected String groupName2;
    protected String userName;
    protected String userPasswd;
    protected String domainName;
    protected String domainPasswd;           // TDOMAIN's password.
    protected String hostAddress;            // TMAX Host address.
    protected String backupHostAddress;      // BACKUP_TMAX_ADDRESS
    protected int    hostPort;               // TMAX Host port.
    protected int    backupHostPort;         // BACKUP_TMAX_PORT
    /**
     * A value of -1 means unset. WebtConnectionPool applies tpTimeout and txTimeout to a
     * handed-out connection only when they are greater than zero.
     */
    public int       tpTimeout = -1;
    public int       txTimeout = -1;
    public int       txBlockTimeout = 0;
    public int       connTimeout = 0;

    /* event related attributes ==== */
    protected boolean enableEvent = false; // whether or not the connections of this group is able to receive tmax event 
    protected int eventFlag = 0;
    protected WebtEventHandler handlerObj = null;

    protected int maxIdleTime = 0;
    protected WebtConnectionPoolInfo webtConnectionsInfo;

    public WebtConnectionGroup() {}


    /**
     * Constructs a shared type connection group for the specified tmax information:
     * GroupName, hostAddress, hostPort, minimumConnections, maxConnections, incrementRate.
     */
    public WebtConnectionGroup(String groupName, String hostAddress, int hostPort, int minConnections,
                              int maxConnections, int incrementRate, int maxIdleTime)
    {
        // No backup host is given (null address, port -1), and no user or domain credentials.
        this(groupName, hostAddress, hostPort, null, -1, null, null, null, null, minConnections, maxConnections, incrementRate, maxIdleTime);
    }

    /*
     * basic connection group's constructor
     */
    public WebtConnectionGroup(String groupName, String hostAddress, int hostPort, String backupHostAddress, int backupHostPort,
                               int minConnections, int maxConnections, int incrementRate, int maxIdleTime)
    {
        this(groupName, hostAddress, hostPort, backupHostAddress, backupHostPort, null, null, null, null, minConnections, maxConnections, incrementRate, maxIdleTime);
    }

    /*
     * basic connection group's constructor for serverSide ConnMngr(tmaxdomain)
     */
    public WebtConnectionGroup(String groupName, String hostAddress, int hostPort, String backupHostAddress, int backupHostPort,
                               String userName, String userPasswd, String domainName, String domainPasswd, int minConnections,
                               int maxConnections, int incrementRate, int maxIdleTime)
    {
        // Type code 11 gives a shared group, since only 12 and 13 select another type. connTimeout
        // -1 makes getConnection() fall back to DFLT_GET_TIMEOUT, and event delivery is off.
        this(groupName, hostAddress, hostPort, backupHostAddress, backupHostPort, userName, userPasswd, domainName, domainPasswd, minConnections,
                maxConnections, incrementRate, maxIdleTime, 11, -1, -1, -1, -1, false, 0, null);
    }

    /**
     * full constructor
     */
    protected WebtConnectionGroup(String groupName, String hostAddress, int hostPort, String backupHostAddress, int backupHostPort,
                                String userName, String userPasswd, String domainName, String domainPasswd,
                                int minConnections, int maxConnections, int incrementRate, int maxIdleTime, int groupTypeCode, int connTimeout,
                                int tpTimeout, int txTimeout, int txBlockTimeout, boolean enableEvent, int eventFlag, WebtEventHandler handlerObj)
    {

        // 12 = non-shared, 13 = non-shared2, anything else = shared
        if (groupTypeCode == 12)
        {
            this.groupType = "non-shared";
        }
        else if (groupTypeCode == 13)
        {
            this.groupType = "non-shared2";
        }
        else
        {
            this.groupType = "shared";
        }

        this.groupName       = groupName;
        // The bracketed form of the name, e.g. "g1" becomes "[g1]".
        this.groupName2       = "[" + groupName + "]";
        this.maxConnections  = maxConnections;
        this.minConnections   = minConnections;
        this.incrementRate   = incrementRate;		//increasing connections count
        // The id range is derived from maxConnections, so maxConnections must be assigned before
        // this call. currentId starts at startId.
        this.startId = WebtIdGenerator.createPooledConnectionId(maxConnections);
        this.currentId = startId;

        this.hostAddress = hostAddress;
        this.hostPort    = hostPort;
        this.backupHostAddress = backupHostAddress;
        this.backupHostPort    = backupHostPort;

        this.userName      = userName;
        this.userPasswd    = userPasswd;
        this.domainName    = domainName;
        this.domainPasswd  = domainPasswd;
        this.maxIdleTime   = maxIdleTime;
        this.connTimeout   = connTimeout;

        this.tpTimeout     = tpTimeout;
        this.txTimeout     = txTimeout;
        this.txBlockTimeout= txBlockTimeout;

        this.enableEvent     = enableEvent;
        this.eventFlag       = eventFlag;
        this.handlerObj      = handlerObj;
        this.webtConnectionsInfo  = new WebtConnectionPoolInfo();
        // The pool info copies the sizing fields, so these calls must stay after the fields are
        // assigned.
        webtConnectionsInfo.setInitCapacity(this.minConnections);
        webtConnectionsInfo.setMaxCapacity(this.maxConnections);  
        webtConnectionsInfo.setIncrementRate(this.incrementRate); 
        webtConnectionsInfo.setMaxIdleTime(this.maxIdleTime);     	 
    }


    /**
     * Returns the number of connections managed by this connection group.
     */
    public abstract int size();

    /**
     * Returns the number of free connections managed by this connection group.
     */
    public abstract int available();

    /**
     * Returns the name of this connection group.
     */
    public String getName()
    {
        return groupName;
    }
	
	/**
	 * Returns the type of this connection group.
	 */
	public String getType(){
		return groupType;
	}

    /**
     * Returns a WebtConnection.
     */
    public WebtConnection getConnection() throws WebtException
    {
        // connTimeout is in seconds. The cast to long comes before the multiply, so large values
        // cannot overflow int; e.g. 30 becomes 30000 ms.
        if( connTimeout > 0 ) return getConnection( (long)connTimeout * 1000 );
        else {
            return getConnection(DFLT_GET_TIMEOUT);
        }
    }

    public abstract WebtConnection getConnection(long timeout) throws WebtException;

    public abstract void putConnection(WebtConnection conn);

    public void destroy()
    {
        // Delegates with a close wait time of -1. WebtConnectionManager.end() passes 0 instead.
        destroy(-1);
    }

    protected abstract void destroy(long closeWaitTime);

    protected abstract void checkConnections(boolean checkAlive, boolean checkIdle);

    protected abstract boolean isSharedType();

    public abstract WebtConnectionPoolInfo getConnectionPoolInfo();
}
