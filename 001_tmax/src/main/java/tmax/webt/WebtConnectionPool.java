/*
 * Keeps one process-wide table of connection groups, keyed by name and held in static fields, and
 * sends each caller's get or put of a connection to the group of that name. The creators build
 * shared, owned or Jeus groups and put them in groupList; owned groups also go into
 * ownedGroupList. They also keep count and cachedGroup, so that while exactly one group exists the
 * table lookup can be skipped. getConnection can build a missing group through
 * WebtProperties.createPool when a properties file is set. The static initializer may start a
 * monitor thread over this same groupList object, so groups added later are checked too. Creators,
 * replaceGroup and the destroy methods are synchronized on the class; getConnection and
 * putConnection are not.
 */
package tmax.webt;

import java.util.Enumeration;
import java.util.Hashtable;

import tmax.webt.io.OwnedConnectionGroup;
import tmax.webt.io.SharedConnectionGroup;
import tmax.webt.io.SharedJeusConnectionGroup;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtProperties;

/**
 * The WebtConnectionPool provides connection pool management methods to the actual tmax pool implementations.
 * Connection groups are kept by name; their connections may be shared or not shared.
 */
public class WebtConnectionPool
{
    /**
     * Wait in milliseconds used by getConnection(String): 60 * 1000 = 60 000 ms, one minute.
     */
    private static final long DEFAULT_GET_TIMEOUT = 60 * 1000;
    /**
     * Only init reads this flag; destroy clears it so a later init can set it again.
     */
    private static boolean  inited = false;
    /**
     * Maps each group name to its WebtConnectionGroup. The monitor thread holds this same
     * Hashtable object, so the table is emptied with clear() and never assigned again.
     */
    private static Hashtable groupList = new Hashtable();
    /**
     * The group used by the fast paths in getConnection and putConnection when count is 1. A
     * creator sets it only while count is still 0; destroyGroup and destroy clear it. It is
     * volatile because those readers take no lock.
     */
    private static volatile WebtConnectionGroup cachedGroup;
    /**
     * The creators increment it after each put into groupList, and replaceGroup and destroyGroup
     * decrement it when they remove a group. The fast paths are taken only when it equals 1;
     * count() reports groupList.size() instead.
     */
    private static volatile int count = 0;
    /**
     * The single monitor thread, or null. It is started here at class load or by startMonitor, and
     * stopped by stopMonitor.
     */
    private static WebtConnectionPoolMonitor mon = null;
    /**
     * Holds only the groups made by createOwnedGroup and is exposed by getOwnedGroupList;
     * destroyGroup and destroy remove names from it together with groupList.
     */
    private static Hashtable ownedGroupList = new Hashtable();

    static {
        // A WebtProperties instance is created before its static monitor settings are read below.
        new WebtProperties();

        // start the monitor if need
        if( WebtProperties.ENABLE_CHECKALIVE || WebtProperties.ENABLE_CHECKIDEL ) {
            // MONITOR_INTERVAL is in seconds and becomes milliseconds here, e.g. 30 becomes 30
            // 000. The monitor receives groupList itself, not a copy.
            mon = new WebtConnectionPoolMonitor(groupList,
                                                WebtProperties.MONITOR_INTERVAL*1000,
                                                WebtProperties.ENABLE_CHECKALIVE, WebtProperties.ENABLE_CHECKIDEL);
        }
    }

    /* Marks the pool as initialized.
     * @param size Initial connection size.
     */
    public synchronized static void init( int size )
    {
        // Calls after the first do nothing until destroy resets the flag.
        if( inited == true ) return;
        if( size <= 0 ) size = 1;
        inited = true;
    }


    /*
     * Creates the OWNED connection group for the specified tmax information:
     * GroupName, hostAddress, hostPort, minimumConnections, maxConnections, incrementRate.
     */
    public synchronized static void createOwnedGroup(String groupName, String hostAddress, int hostPort,
                                                     String backupHostAddress, int backupHostPort, String userName, String userPasswd,
                                                     String domainName, String domainPasswd,
                                                     int minConnections, int maxConnections, int incrementRate, int maxIdleTime)
                                                         throws WebtIOException
    {
        // Delegates to the full overload with group type code 11, connTimeout, tpTimeout and
        // txTimeout of -1, txBlockTimeout 0, events off and no handler. WebtConnectionGroup's
        // constructor maps any code other than 12 or 13 to "shared".
        createOwnedGroup(groupName, hostAddress, hostPort, backupHostAddress, backupHostPort, userName, userPasswd, domainName, domainPasswd,
                         minConnections, maxConnections, incrementRate, maxIdleTime, 11, -1, -1, -1, 0, false, 0, null);
    }

    /*
     * Creates the OWNED connection group for the specified tmax information: 
     * GroupName, hostAddress, hostPort, minimumConnections, maxConnections, incrementRate.
     */
    public synchronized static void createOwnedGroup(String groupName, String hostAddress,
                                                int hostPort, String backupHostAddress, int backupHostPort, String userName, String userPasswd,
                                                String domainName, String domainPasswd,
                                                int minConnections, int maxConnections,
                                                int incrementRate, int maxIdleTime, int groupTypeCode, int connTimeout, int tpTimeout,
                                                int txTimeout, boolean enableEvent, int eventFlag, WebtEventHandler handler)
    {
        // Same as the full overload, with txBlockTimeout fixed at 0.
        createOwnedGroup(groupName, hostAddress, hostPort, backupHostAddress, backupHostPort, userName, userPasswd, domainName, domainPasswd,
                         minConnections, maxConnections, incrementRate, maxIdleTime, groupTypeCode, connTimeout, tpTimeout, txTimeout, 0,
                         enableEvent, eventFlag, handler);
    }

    /*
     * Creates the OWNED connection group for the specified tmax information:
     * GroupName, hostAddress, hostPort, minimumConnections, maxConnections, incrementRate.
     */
    public synchronized static void createOwnedGroup(String groupName, String hostAddress,
                                                int hostPort, String backupHostAddress, int backupHostPort, String userName, String userPasswd,
                                                String domainName, String domainPasswd,
                                                int minConnections, int maxConnections,
                                                int incrementRate, int maxIdleTime, int groupTypeCode, int connTimeout, int tpTimeout,
                                                int txTimeout, int txBlockTimeout, boolean enableEvent, int eventFlag, WebtEventHandler handler)
            throws WebtIOException
    {
        // A null name is rejected with message 2101 before any group is built.
        if( groupName == null )
        {
            throw new WebtException(MessageUtil.getText("2101", groupName) );
        }
        // If the name already exists, whether as a shared or an owned group, the call does
        // nothing: the old group stays and the new settings are ignored.
        if( groupList.containsKey(groupName ) == true )
        {
            return;
        }
        // create OwnedConnectionsGroup
        OwnedConnectionGroup conns = new OwnedConnectionGroup(groupName, hostAddress,
                                                  hostPort, backupHostAddress, backupHostPort, userName, userPasswd, domainName, domainPasswd,
                                                  minConnections, maxConnections, incrementRate, maxIdleTime, groupTypeCode, connTimeout,
                                                  tpTimeout, txTimeout, txBlockTimeout, enableEvent, eventFlag, handler);
        // Registered in ownedGroupList as well as in groupList, so getOwnedGroupList can list
        // these groups apart from the shared ones.
        ownedGroupList.put(groupName, conns);

        // put returns the previous entry of this name, if there was one. That entry is destroyed
        // below, only after the new group is in place.
        WebtConnectionGroup tmpGroup = (WebtConnectionGroup )groupList.put(groupName, conns);
        // The first group created while the table is empty becomes cachedGroup. Later groups leave
        // it unchanged, and once count passes 1 the fast paths ignore it.
        if( count == 0 ) cachedGroup = conns;

        count++;

        // Destroying the displaced group after the put means lookups by this name already find the
        // new group.
        if( tmpGroup != null )            // already exist group..
        {
            // close all connections in group...
            tmpGroup.destroy();
        }
    }

    /**
     * Returns the live table, not a copy, so callers see later creations and removals.
     */
    public static Hashtable getOwnedGroupList()
    {
        return ownedGroupList;
    }

    /*
     * Creates the connection group for the specified tmax information:
     * GroupName, hostAddress, hostPort, username, userpassword, domain, domain password, minimumConnections, maxConnections, incrementRate.
     */
    public synchronized static void createGroup(String groupName, String hostAddress,
                                                int hostPort, String userName, String userPasswd,
                                                String domainName, String domainPasswd, int minConnections,
                                                int maxConnections, int incrementRate) throws WebtIOException
    {
        // Delegates with no backup host (null address, port 0) and a maxIdleTime of 0.
        createGroup(groupName, hostAddress, hostPort, null, 0, userName, userPasswd, domainName, domainPasswd, minConnections, maxConnections, incrementRate, 0);
    }

    public synchronized static void createGroup(String groupName, String hostAddress,
                                                int hostPort, String userName, String userPasswd,
                                                String domainName, String domainPasswd, int minConnections,
                                                int maxConnections, int incrementRate, int maxIdleTime) throws WebtIOException
    {
        // Same as above, but passes maxIdleTime through.
        createGroup(groupName, hostAddress, hostPort, null, 0, userName, userPasswd, domainName, domainPasswd, minConnections, maxConnections, incrementRate, maxIdleTime);
    }

    public synchronized static void createGroup(String groupName, String hostAddress,
                                                int hostPort, String backupHostAddress, int backupHostPort, String userName, String userPasswd,
                                                String domainName, String domainPasswd, int minConnections,
                                                int maxConnections, int incrementRate, int maxIdleTime) throws WebtIOException
    {
        // Fills in group type 11, connTimeout, tpTimeout and txTimeout of -1, txBlockTimeout 0,
        // events off and no handler.
        createGroup(groupName, hostAddress, hostPort, backupHostAddress, backupHostPort, userName, userPasswd, domainName, domainPasswd, minConnections, maxConnections, incrementRate, maxIdleTime, 11, -1, -1, -1, 0, false, 0, null);
    }

    public synchronized static void createGroup(String groupName, String hostAddress,
                                                int hostPort, String backupHostAddress, int backupHostPort, String userName, String userPasswd,
                                                String domainName, String domainPasswd, int minConnections,
                                                int maxConnections, int incrementRate, int maxIdleTime, int groupTypeCode, int connTimeout,
                                                int tpTimeout, int txTimeout, boolean enableEvent, int eventFlag, WebtEventHandler handler)
    {
        // Same as the full overload, with txBlockTimeout fixed at 0.
        createGroup(groupName, hostAddress, hostPort, backupHostAddress, backupHostPort, userName, userPasswd, domainName, domainPasswd,
                    minConnections, maxConnections, incrementRate, maxIdleTime, groupTypeCode, connTimeout, tpTimeout, txTimeout, 0, enableEvent, eventFlag, handler);
    }

    public synchronized static void createGroup(String groupName, String hostAddress,
                                                int hostPort, String backupHostAddress, int backupHostPort, String userName, String userPasswd,
                                                String domainName, String domainPasswd, int minConnections,
                                                int maxConnections, int incrementRate, int maxIdleTime, int groupTypeCode, int connTimeout,
                                                int tpTimeout, int txTimeout, int txBlockTimeout, boolean enableEvent, int eventFlag, WebtEventHandler handler) throws WebtIOException
    {
        // A null name is rejected with message 2101.
        if( groupName == null )
        {
            throw new WebtException(MessageUtil.getText("2101", groupName) );
        }
        // An existing name makes this a no-op, as in createOwnedGroup.
        if( groupList.containsKey(groupName) == true )
        {
            return;
        }

        // A shared group carrying every setting, including the timeouts and event options; unlike
        // owned groups it is not added to ownedGroupList.
        SharedConnectionGroup conns = new SharedConnectionGroup(groupName,  hostAddress, hostPort,
                                                  backupHostAddress, backupHostPort,
                                                  userName, userPasswd, domainName, domainPasswd,
                                                  minConnections, maxConnections,
                                                  incrementRate, maxIdleTime, groupTypeCode, connTimeout, tpTimeout, 
                                                  txTimeout, txBlockTimeout, enableEvent, eventFlag, handler);
        // Any previous entry of the name comes back from put and is destroyed once the new group
        // is registered.
        WebtConnectionGroup tmpGroup = (WebtConnectionGroup )groupList.put(groupName, conns);
        if( count == 0 ) cachedGroup = conns;

        count++;

        if( tmpGroup != null ) // already exist group..
        {
            // close all connections in group...
            tmpGroup.destroy();
        }
    }

    /*
     * Creates connection group for Jeus server.
     */
    public synchronized static void createJeusGroup(String groupName, String hostAddress,
                                                    int hostPort, String backupHostAddress, int backupHostPort, String userName, String userPasswd,
                                                    String domainName, String domainPasswd, int minConnections,
                                                    int maxConnections, int incrementRate, int maxIdleTime, int groupTypeCode, int connTimeout,
                                                    int tpTimeout, int txTimeout, int txBlockTimeout, boolean enableEvent, int eventFlag, WebtEventHandler handler) throws WebtIOException
    {
        // A null name is rejected with message 2101.
        if( groupName == null )
        {
            throw new WebtException(MessageUtil.getText("2101", groupName) );
        }
        // An existing name makes this a no-op, as in createGroup.
        if( groupList.containsKey(groupName) == true )
        {
            return;
        }

        // Takes the same steps as the full createGroup, but builds a SharedJeusConnectionGroup.
        SharedJeusConnectionGroup conns = new SharedJeusConnectionGroup(groupName,  hostAddress, hostPort,
                                                  backupHostAddress, backupHostPort,
                                                  userName, userPasswd, domainName, domainPasswd,
                                                  minConnections, maxConnections,
                                                  incrementRate, maxIdleTime, groupTypeCode, connTimeout, tpTimeout, 
                                                  txTimeout, txBlockTimeout, enableEvent, eventFlag, handler);
        // The table bookkeeping and the cachedGroup rule match the other creators.
        WebtConnectionGroup tmpGroup = (WebtConnectionGroup )groupList.put(groupName, conns);
        if( count == 0 ) cachedGroup = conns;

        count++;

        if( tmpGroup != null ) // already exist group..
        {
            // close all connections in group...
            tmpGroup.destroy();
        }
    }


    /*
     * Creates the connection group for the specified tmax information:
     * GroupName, hostAddress, hostPort, minimumConnections, maxConnections, incrementRate.
     */
    public synchronized static void createGroup(String groupName, String hostAddress,
                                                int hostPort, int minConnections,
                                                int maxConnections,
                                                int incrementRate) throws WebtIOException
    {
        // Delegates with a maxIdleTime of 0.
        createGroup(groupName, hostAddress, hostPort, minConnections, maxConnections, incrementRate, 0);
    }

    public synchronized static void createGroup(String groupName, String hostAddress,
                                                int hostPort, int minConnections,
                                                int maxConnections, int incrementRate, int maxIdleTime)
                                                throws WebtIOException
    {
        // A null name is rejected with message 2101.
        if( groupName == null )
        {
            throw new WebtException(MessageUtil.getText("2101", groupName) );
        }
        // An existing name makes this a no-op.
        if( groupList.containsKey(groupName) == true )
        {
            return;
        }

        // Built from only the name, host, port, sizing and idle values.
        SharedConnectionGroup conns = new SharedConnectionGroup(groupName, hostAddress, hostPort,
                                                  minConnections, maxConnections,
                                                  incrementRate, maxIdleTime);
        WebtConnectionGroup tmpGroup = (WebtConnectionGroup )groupList.put(groupName, conns);
        if( count == 0 ) cachedGroup = conns;

        count++;

        if( tmpGroup != null ) // already exist group..
        {
            // close all connections in group...
            tmpGroup.destroy();
        }
    }

    /**
     * Replaces an existing shared group of the same name with a new shared group.
     * A non-shared group of that name is kept as it is.
     */
    public synchronized static void replaceGroup(String groupName, String hostAddress,
                                                int hostPort, int minConnections,
                                                int maxConnections,
                                                int incrementRate) throws WebtIOException
    {
        // Delegates with a maxIdleTime of 0.
        replaceGroup(groupName, hostAddress, hostPort, minConnections, maxConnections, incrementRate, 0);
    }

    public synchronized static void replaceGroup(String groupName, String hostAddress,
                                                int hostPort, int minConnections,
                                                int maxConnections, int incrementRate, int maxIdleTime)
                                                throws WebtIOException
    {
        // A null name is rejected with message 2101.
        if( groupName == null )
        {
            throw new WebtException(MessageUtil.getText("2101", groupName) );
        }

        // The group is removed first and inspected afterwards, so one lookup decides the case; a
        // non-shared group is put straight back.
        WebtConnectionGroup oldGroup = (WebtConnectionGroup )groupList.remove(groupName);
        if( oldGroup != null )
        {
            if( oldGroup.isSharedType() == false ) // non-shared groups are not replaced; put it back
            {
                // Re-inserted under the same name, so the new settings are dropped and count is
                // left untouched.
                groupList.put(groupName, oldGroup);
                return;
            }
            // count drops only when a shared group is actually removed, and it rises again below,
            // so a replacement leaves count unchanged; with no old group, count rises by one.
            count--;
            // The old group is destroyed before the new one is built, so for a moment no group of
            // this name is in the table.
            oldGroup.destroy();
        }
        
        SharedConnectionGroup conns = new SharedConnectionGroup(groupName, hostAddress, hostPort,
                                                  minConnections, maxConnections,
                                                  incrementRate, maxIdleTime);
        // If the removed group was the only one, count is now 0 and the new group becomes
        // cachedGroup. For example, with only "A" present, replaceGroup("A", ...) takes count from
        // 1 to 0, sets cachedGroup to the new "A", and brings count back to 1.
        if( count == 0 ) cachedGroup = conns;

        groupList.put(groupName,conns); 

        count++;
    }

    /*
     * Creates the connection group for the specified tmax information:
     * GroupName, hostAddress, hostPort, backupHostAddress, backupHostPort, minimumConnections, maxConnections, incrementRate.
     */
    public synchronized static void createGroup(String groupName, String hostAddress,
                                                int hostPort, String backupHostAddress, int backupHostPort, int minConnections,
                                                int maxConnections,
                                                int incrementRate)
                                                throws WebtIOException
    {
        // Delegates with a maxIdleTime of 0.
        createGroup(groupName, hostAddress, hostPort, backupHostAddress, backupHostPort, minConnections, maxConnections, 
                    incrementRate, 0);
    }

    public synchronized static void createGroup(String groupName, String hostAddress,
                                                int hostPort, String backupHostAddress, int backupHostPort, int minConnections,
                                                int maxConnections, int incrementRate, int maxIdleTime)
                                                throws WebtIOException
    {
        // A null name is rejected with message 2101.
        if( groupName == null )
        {
            throw new WebtException(MessageUtil.getText("2101", groupName) );
        }

        // This creator has no containsKey check, so it replaces a group of the same name whatever
        // that group's type is.
        SharedConnectionGroup conns = new SharedConnectionGroup(groupName, hostAddress, hostPort,
                                                  backupHostAddress, backupHostPort, minConnections, maxConnections,
                                                  incrementRate, maxIdleTime);
        WebtConnectionGroup tmpGroup = (WebtConnectionGroup )groupList.put(groupName,conns);
        // The name is also dropped from ownedGroupList, because its entry in groupList is now a
        // shared group.
        ownedGroupList.remove(groupName);
        if( count == 0 ) cachedGroup = conns;

        count++;

        if( tmpGroup != null ) // already exist group..
        {
            // close all connections in group...
            tmpGroup.destroy();
        }
    }

    /*
     * Returns the group names in pool.
     */
    public static Enumeration getGroupNames()
    {
        // An Enumeration over the keys of the live table.
        return groupList.keys();
    }

    /*
     * Returns the WebtConnectionGroup by group name.
     */
    public static WebtConnectionGroup getGroup(String name)
    {
        // Returns null for an unknown name; unlike getConnection, it does not try to create the
        // group from the properties file.
        return (WebtConnectionGroup) groupList.get(name);
    }

    /*
     * Returns the all group in pool.
     */
    public static Hashtable getGroupList()
    {
        // Returns the live table itself.
        return groupList;
    }

    /*
     * Returns a connection in the specified group name. If there is no specified group name, creates it in config file.
     */
    public static WebtConnection getConnection(String groupName)
    {
        // Waits up to DEFAULT_GET_TIMEOUT, 60 000 ms.
        return getConnection(groupName,DEFAULT_GET_TIMEOUT);
    }

    /*
     * Returns a connection in the specified group name. If there is no specified group name, creates it in config file.
     */
    public static WebtConnection getConnection(String groupName, long timeOut)
    {
        // Lookup order: the single-group fast path, then the table, then
        // WebtProperties.createPool. The result is null when no group can be found or created.
        WebtConnection conn = null;
        boolean isCreated = false;
        WebtConnectionGroup group = null;

        // cachedGroup is read once into a local, because destroyGroup can clear it between the
        // checks and its use.
        WebtConnectionGroup cached = cachedGroup;
        // Taken only when exactly one group is counted and its name matches. For example, with
        // only "svc" created, getConnection("svc") skips the table lookup and the null checks
        // below. A null groupName fails equals and falls through to the 2101 error.
        if (count == 1 && cached != null && cached.getName().equals(groupName))
        {
            // timeOut is passed through unchanged, in milliseconds.
            conn = cached.getConnection(timeOut);

            // apply the group's timeouts
            if (cached.tpTimeout > 0) conn.getConnection().setTptimeout(cached.tpTimeout);
            // A group's timeout is copied onto the connection only when it is above 0; otherwise
            // the connection's own values stay as they are.
            if (cached.txTimeout > 0) conn.getConnection().setTxtimeout(cached.txTimeout);
            return conn;
         }

         // Reached only when the fast path was not taken; a null name raises message 2101.
         if( groupName == null )
         {
            throw new WebtException(MessageUtil.getText("2101", groupName) );
         }
         // If the table is missing, the call fails with message 2102.
         if( groupList == null )
         {
            throw new WebtException(MessageUtil.getText("2102") );
         }

        // Normal path: look up the group by name.
        group = (WebtConnectionGroup )groupList.get(groupName);
        if( group == null )
        {
            // For a missing group, createPool is tried only when WebtProperties has a file. If it
            // reports success, the table is read again for the name.
            if( WebtProperties.getFile() != null )
            {
                isCreated = WebtProperties.createPool(groupName);
            }
            if( isCreated == true ){
               group = (WebtConnectionGroup )groupList.get(groupName);
            }
        }

        // group may still be null here, in which case null is returned.
        if( group != null )
        {
            conn = group.getConnection(timeOut);
            // apply the group's timeouts
            if (group.tpTimeout > 0) conn.getConnection().setTptimeout(group.tpTimeout);
            // Same rule as the fast path: only timeouts above 0 are copied onto the connection.
            if (group.txTimeout > 0) conn.getConnection().setTxtimeout(group.txTimeout);
        }

         // null when no group was found or created.
         return conn;
    }


    /*
     * Returns a connection to it's group.
     */
    public static void putConnection(WebtConnection conn)
    {
        // A null connection is ignored.
        if( conn == null ) return;

        // The connection is routed by the group name it carries.
        String groupName = conn.getGroupName();
        // A connection without a group name is logged under its id with message 2101 and returned
        // to no group.
        if( groupName == null )
        {
            WebtLogger.log(conn.getConnectionId(), MessageUtil.getText("2101", groupName) );
            return;
        }

        WebtConnectionGroup cached = cachedGroup;
        // With a single group counted, the connection goes to cachedGroup without any name
        // comparison.
        if (count == 1 && cached != null)
        {
            // The TP timeout is reset to -1 before the connection is handed back, so a value
            // applied in getConnection does not carry over to the next borrower.
            conn.setTPtimeout(-1);
            cached.putConnection(conn);
            return;
        }
        
        // Plain table lookup; no createPool fallback on the put side.
        WebtConnectionGroup group = getGroup(groupName);
        if( group == null )
        {
            // If no group has this name, the failure is logged and the connection is not handed to
            // any group.
            WebtLogger.log(conn.getConnectionId(), MessageUtil.getText("2101", groupName) );            
            return;
        }

        // The same TP timeout reset as on the fast path.
        conn.setTPtimeout(-1);
        group.putConnection(conn);
    }

    /**
     * Destroys the connection group and closes all connections managed by this pool.
     */
    public synchronized static void destroyGroup(String groupName)
    {
        // Removes the group from groupList and ownedGroupList, and updates count and cachedGroup.
        WebtConnectionGroup group = (WebtConnectionGroup )groupList.remove(groupName);
        // The name is removed from both tables, whatever the group's type.
        ownedGroupList.remove(groupName);
        if( group != null )
        {
            // cachedGroup is cleared even if it pointed at a different group. For example, with
            // "A" and "B" present, destroying "B" leaves count at 1 but cachedGroup null, so calls
            // for "A" go through the table until a group is created while count is 0.
            count--;
            cachedGroup = null;
            // The group is removed from the tables before it is destroyed, so lookups no longer
            // find it while its connections close.
            group.destroy();
        }
    }

    /**
     * Destroys the connection pool and closes all connections managed by this pool.
     * Destroys pool's connection groups and closes all connections managed by this pool.
     */
    public synchronized static void destroy()
    {
        // Each group is destroyed before the table is cleared. count and cachedGroup are
        // reset.
        for(Enumeration enu = groupList.elements(); enu.hasMoreElements();) ((WebtConnectionGroup) enu.nextElement()).destroy();
        // clear() is used instead of a new Hashtable, because the monitor thread iterates this
        // same object.
        groupList.clear();
        ownedGroupList.clear();
        count = 0;
        cachedGroup = null;
        // The flag is reset so that init can run again.
        inited = false;
    }

    /**
     * Returns the number of the connection groups in the pool.
     */
    public synchronized static int count()
    {
        // Reads groupList's size, not the count field used by the fast paths.
        return groupList.size();
    }

    /*
     * Start monitor for stalled connections. Connections in inoperable state will be disconnected.
     */
    public synchronized static void startMonitor(int monitorInterval,boolean alive, boolean idle)
    {
        // If neither check is requested, no thread is started.
        if( alive == false && idle == false ) return;
        // Only one monitor is kept; while one is running, this call's interval and flags are
        // ignored.
        if (mon == null){
            // The interval is given in seconds and becomes milliseconds, e.g. 10 becomes 10 000.
            // The monitor replaces anything under 1000 ms with its 60 000 ms default, so 0 gives
            // one minute.
            mon = new WebtConnectionPoolMonitor(groupList, ( monitorInterval * 1000 ), alive, idle);
        }
    }

    /*
     * Stop monitor.
     */
    public synchronized static void stopMonitor()
    {
        if (mon != null){
            // finish() clears the running flag and interrupts the thread's sleep; nulling mon lets
            // startMonitor create a fresh monitor.
            mon.finish();
            mon = null;
        }
    }

    public static WebtEventConnection getEventConnection(String groupName)
    {
        // Uses the 60 000 ms default wait. A null result passes through the cast; a connection of
        // any other class raises ClassCastException.
        WebtEventConnection eventConn = (WebtEventConnection)getConnection(groupName);
        return eventConn;
    }
}  // class end
