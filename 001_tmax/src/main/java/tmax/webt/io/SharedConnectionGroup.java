/*
 * Keeps a pool of WebtInnerConnection objects for one group and hands them out wrapped as
 * PooledWebtConnection or PooledWebtEventConnection. Every live connection sits in the connections
 * map. While idle it is also on the freeConnections stack, and while lent out it is in the
 * inuseConnections map. getConnection pops from the stack and grows the pool when the stack is
 * empty, waiting on lockSync if it still gets nothing. putConnection validates the returned
 * wrapper, pushes its inner connection back and notifies one waiter. checkConnections drains the
 * stack to drop idle or dead connections and then restores the rest.
 */
package tmax.webt.io;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import tmax.webt.WebtConnection;
import tmax.webt.WebtConnectionGroup;
import tmax.webt.WebtEventConnection;
import tmax.webt.WebtEventHandler;
import tmax.webt.WebtException;
import tmax.webt.WebtIOException;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.StackList;

public class SharedConnectionGroup extends WebtConnectionGroup {

    /**
     * Every live connection keyed by its connection id, whether free or lent out; size() reports
     * this count and createConnection caps it at maxConnections.
     */
    private Hashtable connections;

    /**
     * Idle connections; getConnection0 pops from it and the catch there treats
     * InterruptedException from pop as an empty stack.
     */
    private StackList freeConnections;

    /**
     * Lent-out inner connections keyed by connection id, added in getConnection0 and removed in
     * putConnection.
     */
    private Hashtable inuseConnections;

    /**
     * Monitor shared by createConnection, putConnection and destroy (notify) and getConnection
     * (wait) to hand freed or new connections to blocked callers.
     */
    private Object lockSync;


    public SharedConnectionGroup() {
    }

    public SharedConnectionGroup(String hostIP, String grpName, int hostPort,
            int timeout, int txTimeout, int minConn, int maxConn) {
        // No backup host (null, -1) and no user or domain credentials.
        this(hostIP, grpName, hostPort, null, -1, null, null, null, null, timeout,
                txTimeout, minConn, maxConn);
    }

    public SharedConnectionGroup(String hostIP, String grpName, int hostPort,
            String backupHostIP, int backupPort, int timeout, int txTimeout,
            int minConn, int maxConn) {
        this(hostIP, grpName, hostPort, backupHostIP, backupPort, null, null,
                null, null, timeout, txTimeout, minConn, maxConn);
    }

    public SharedConnectionGroup(String hostIP, String grpName, int hostPort,
            String backupHostIP, int backupHostPort, String userName,
            String userPasswd, String domainName, String domainPasswd,
            int timeout, int txTimeout, int minConn, int maxConn)
            throws WebtException {
        // Fills the remaining settings with fixed values: startId 11, eventFlag -1, poolType -1,
        // unusableCnt -1, unusableTime 0, rmEnabled false, logLevel 0 and no event handler.
        this(hostIP, grpName, hostPort, backupHostIP, backupHostPort, userName,
                userPasswd, domainName, domainPasswd, timeout, txTimeout,
                minConn, maxConn, 11, -1,
                -1, -1, 0,
                false, 0, null);
    }

    public SharedConnectionGroup(String hostIP, String grpName, int hostPort,
            String backupHostIP, int backupHostPort, String userName,
            String userPasswd, String domainName, String domainPasswd,
            int timeout, int txTimeout, int minConn, int maxConn, int startId,
            int eventFlag, int poolType, int unusableCnt, int unusableTime,
            boolean rmEnabled, int logLevel, WebtEventHandler listener) {
        super(hostIP, grpName, hostPort, backupHostIP, backupHostPort,
                userName, userPasswd, domainName, domainPasswd, timeout,
                txTimeout, minConn, maxConn, startId, eventFlag, poolType,
                unusableCnt, unusableTime, rmEnabled, logLevel, listener);

        // These must exist before createConnection runs, because it puts each new connection into
        // connections and freeConnections.
        connections = new Hashtable();
        freeConnections = new StackList();
        inuseConnections = new Hashtable();
        lockSync = new Object();

        // If the very first connection fails, the WebtIOException leaves the constructor; a later
        // failure just leaves a smaller pool.
        createConnection(minConnections);

        // Set only after the initial fill, so getConnection rejects callers until the pool has
        // been built.
        active = true;

        WebtLogger.log(groupName2,
                MessageUtil.getText("3101", new String[] { groupName,
                        String.valueOf(connections.size()) }));
    }

    public int size() {
        return connections.size();
    }

    public int available() {
        return freeConnections.size();
    }

    /**
     * Opens up to count new connections under lockSync and returns how many were made, topping up
     * to minConnections and never passing maxConnections.
     */
    private int createConnection(int count) {
        int createCount = 0;
        synchronized (lockSync) {
            int currentCount = connections.size();

            if (currentCount >= maxConnections)
                return 0;

            // Example: minConnections 5, 2 connections now and count 1 gives count 3, so the pool
            // reaches 5.
            if (currentCount + count < minConnections)
                count = minConnections - currentCount;
            // currentCount is raised per success, so the loop stops once the pool reaches
            // maxConnections even when count is larger.
            for (int i = 0; i < count && currentCount != maxConnections; i++) {
                try {
                    WebtInnerConnection tmpWI = new WebtInnerConnection(
                            hostAddress, hostPort, backupHostAddress,
                            backupHostPort, userName, userPasswd, domainName,
                            domainPasswd, connTimeout, txBlockTimeout, true,
                            groupName, currentId);
                    String connId = tmpWI.getConnectionId();
                    connections.put(connId, tmpWI);
                    freeConnections.add(tmpWI);
                    createCount++;
                    WebtLogger.log(groupName2, MessageUtil.getText("3102",
                            new String[] { groupName, tmpWI.getConnectionId() }));
                    // Each connection gets the next id number, counting on from the current value
                    // of currentId.
                    currentId++;
                    currentCount++;
                } catch (WebtIOException ex1) {
                    WebtLogger.log(groupName2, MessageUtil.getText("3103",
                            new String[] { groupName,
                                    String.valueOf(connections.size()) }));
                    // The error is rethrown only when nothing was created in this call; otherwise
                    // the partial count is returned early, skipping the notify and the summary log
                    // below.
                    if (createCount <= 0)
                        throw ex1;
                    else
                        return createCount;
                }
            }

            // Wakes one thread blocked in getConnection so it can take one of the new connections.
            lockSync.notify();
        }

        WebtLogger.log(groupName2, MessageUtil.getText("3104",
                new String[] { groupName, String.valueOf(connections.size()) }));

        return createCount;
    }

    /**
     * A negative time fails at once when no connection is free, zero waits without limit, and a
     * positive value is a total wait budget in milliseconds.
     */
    public WebtConnection getConnection(long time) {
        if (active == false)
            throw new WebtException(MessageUtil.getText("3105", groupName));

        WebtConnection conn01 = getConnection0(true);
        if (conn01 != null)
            return conn01;

        if (time < 0L) {
            throw new WebtException(MessageUtil.getText("3106", groupName));
        } else {
            boolean wait = false;
            if (time == 0L) {
                wait = true;
            }

            long enterTime = System.currentTimeMillis();

            while (true) {
                synchronized (lockSync) {
                    try {
                        if (freeConnections.size() > 0) {
                            // A connection came back before this lock was taken; take it below.
                        } else if (wait) {
                            lockSync.wait();
                        } else {
                            // time holds the remaining budget, so each wait uses only what is
                            // left.
                            lockSync.wait(time);
                        }
                    } catch (InterruptedException ex) {
                        // If interrupted while the pool is still active, the loop just tries
                        // again.
                        if (active == false) {
                            throw new WebtException(MessageUtil.getText("3105",
                                    groupName));
                        }
                    }
                }
                conn01 = getConnection0(true);
                if (conn01 != null)
                    return conn01;

                if (wait == false) {
                    long waitTime = System.currentTimeMillis();
                    // Example: budget 500, woken after 200 ms with nothing free, leaves 300 for
                    // the next wait; at 0 or below the call fails.
                    time -= (waitTime - enterTime);
                    enterTime = waitTime;
                    if (time <= 0L)
                        throw new WebtException(MessageUtil.getText("3107",
                                groupName));
                }
            }
        }
    }

    /**
     * Pops free connections until one passes checkConnection, discarding each that fails, then
     * records it as in use, resets its state and wraps it.
     */
    private WebtConnection getConnection0(boolean retry) {
        Object tmpWi = null;
        try {
            tmpWi = null;
            while (tmpWi == null) {
                // When the stack is empty, pop ends the loop through the InterruptedException
                // handler below.
                tmpWi = (WebtInnerConnection) freeConnections.pop();
                try {
                    ((WebtInnerConnection) tmpWi).checkConnection();
                } catch (Exception ex) {
                    WebtLogger.log(((WebtInnerConnection) tmpWi)
                            .getConnectionId(), MessageUtil.getText("3108",
                            groupName), ex);
                    removeConnection((WebtInnerConnection) tmpWi);
                    tmpWi = null;
                }
            }

            if (tmpWi == null) {
                return null;
            }
            // Keyed by the inner connection id; putConnection removes it using the wrapper's
            // getConnectionId.
            inuseConnections.put(((WebtInnerConnection) tmpWi)
                    .getConnectionId(), tmpWi);
            ((WebtInnerConnection) tmpWi).cleanup();
            // Event state is cleared as well whenever the group has events disabled.
            if (!enableEvent) {
                ((WebtInnerConnection) tmpWi).cleanupEvent();
            }

            if (WebtLogger.enableDebug) {
                WebtLogger.debug(groupName2, "[SHRGRP-001] (" + connections.size()
                        + ":" + freeConnections.size()
                        + ") get connection success : ID = "
                        + ((WebtInnerConnection) tmpWi).getConnectionId()
                        + ", owner = " + Thread.currentThread().getName());
            }

            WebtConnection conn = null;

            // enableEvent decides the wrapper type, and putConnection casts back on the same flag,
            // so the flag must not differ between lend and return.
            if (enableEvent) {
                WebtEventConnection eventConn = new PooledWebtEventConnection((WebtInnerConnection) tmpWi);
                eventConn.setEventMask(eventFlag);
                eventConn.setEventHandler(handlerObj);
                conn = eventConn;
            } else {
                conn = new PooledWebtConnection((WebtInnerConnection) tmpWi);
            }

            return prepareAutoClose(conn);
        } catch (InterruptedException ex) {
            // the free stack was empty: grow the pool once and retry
            if (retry) {
                try {
                    createConnection(incrementRate);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }

                // Passing false allows at most one pool growth per call; a second empty stack
                // returns null and getConnection then waits.
                return getConnection0(false);
            }
        }

        return null;
    }

    /**
     * Hook run on every connection just before it is handed out; this class returns it unchanged.
     */
    protected WebtConnection prepareAutoClose(WebtConnection conn) {
        return conn;
    }

    /**
     * Hook run by putConnection after the connection is back on the free stack.
     */
    protected void postprocessAutoClose(WebtConnection conn) {
    }

    /**
     * Drops the connection from the connections map only, so callers must already have taken it
     * off the free stack; close errors are ignored.
     */
    private void removeConnection(WebtInnerConnection objWi) {
        connections.remove(objWi.getConnectionId());

        try {
            objWi.internalClose();
        } catch (Exception ex) {
        }

        WebtLogger.log(objWi.getConnectionId(), MessageUtil.getText("3109",
                groupName));
    }

    /**
     * Each failed check logs and returns without touching the pool: null input, unreadable inner
     * connection, non-pooled connection, wrong group, or an id not found in the in-use map.
     */
    public void putConnection(WebtConnection conn) {
        WebtInnerConnection innerConn = null;
        if (conn == null) {
            WebtLogger.log(groupName2, MessageUtil.getText("3110", groupName));
            return;
        }

        try {
            innerConn = conn.getConnection();
        } catch (IllegalArgumentException e) {
            WebtLogger.log(groupName2, MessageUtil.getText("3111", groupName));
            return;
        } catch (WebtException e) {
            WebtLogger.log(groupName2, e.getMessage());
            return;
        }

        if (!innerConn.isPooledConnection()) {
            WebtLogger.log(innerConn.getConnectionId(), MessageUtil.getText(
                    "3112", groupName));
            return;
        }

        int connIdInt = innerConn.getConnectionIdNumber();
        String connId = innerConn.getConnectionId();
        String grpName0 = innerConn.getGroupName();
        String thrdName = Thread.currentThread().getName();

        if (WebtLogger.enableDebug) {
            WebtLogger.debug(groupName2, "[SHRGRP-003] (" + connections.size()
                    + ":" + freeConnections.size() + ") put connection("
                    + connId + ") start by " + thrdName);
        }

        if (!groupName.equals(grpName0)) {
            WebtLogger.log(connId, MessageUtil.getText("3113", new String[] {
                    groupName, grpName0 }));
            return;
        }

        if ((connIdInt < startId) && (connIdInt >= startId + maxConnections)) {
            WebtLogger.log(connId, MessageUtil.getText("3114", new String[] {
                    groupName, String.valueOf(startId),
                    String.valueOf(startId + maxConnections - 1) }));
            return;
        }

        WebtInnerConnection innerConn1 = null;
        if (inuseConnections.size() <= 0) {
            WebtLogger.log(connId, MessageUtil.getText("3115", groupName));
            return;
        }

        innerConn1 = (WebtInnerConnection) (inuseConnections.remove(conn
                .getConnectionId()));
        if (innerConn1 == null) {
            WebtLogger.log(connId, MessageUtil.getText("3116", groupName));
            return;
        }

        // State is reset before the push, so a waiter that pops it at once gets a clean
        // connection.
        innerConn1.cleanup();
        if (!enableEvent) {
            innerConn1.cleanupEvent();
        }

        synchronized (lockSync) {
            try {
                freeConnections.push(innerConn1);
                // Wakes a single thread waiting in getConnection.
                lockSync.notify();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        postprocessAutoClose(conn);

        // Detaches the wrapper so the caller's handle no longer reaches the pooled inner
        // connection.
        if (enableEvent)
            ((PooledWebtEventConnection) conn).setConnection(null);
        else
            ((PooledWebtConnection) conn).setConnection(null);

        if (WebtLogger.enableDebug) {
            WebtLogger.debug(groupName2, "[SHRGRP-004] (" + connections.size()
                    + ":" + freeConnections.size() + ") put connection("
                    + connId + ") success : owner = " + thrdName);
        }
    }

    public boolean isSharedType() {
        return true;
    }

    /**
     * Marks the pool inactive and wakes all waiters, then closes every connection in the map, lent
     * out or free.
     */
    protected void destroy(long timeout) {
        active = false;
        synchronized (lockSync) {
            lockSync.notifyAll();
        }

        if (WebtLogger.enableDebug) {
            WebtLogger.debug(groupName2, "[SHRGRP-005] connection pool("
                    + groupName + ") destroy start");
        }

        // st is read here but not used afterwards in this method.
        long st = System.currentTimeMillis();

        Enumeration en = connections.elements();
        while (en.hasMoreElements()) {
            WebtInnerConnection objWi = (WebtInnerConnection) en.nextElement();
            objWi.internalClose();
        }
    }

    public WebtConnectionPoolInfo getConnectionPoolInfo() {
        webtConnectionsInfo.setGroupName(groupName);
        webtConnectionsInfo.setCurrentPoolSize(size());
        webtConnectionsInfo.setFreeConnectionNum(available());
        return webtConnectionsInfo;
    }

    /**
     * Pops every free connection into a temporary stack, removing idle ones while the pool is
     * above minConnections, and with checkPing removing any that fail both ping and
     * checkConnection.
     */
    protected void checkConnections(boolean checkPing, boolean checkIdle) {
        if (freeConnections.size() == 0) {
            return;
        }

        Stack hsStack = new Stack();
        Object obj = null;

        long current = System.currentTimeMillis();
        // maxIdleTime is in seconds and is compared with millisecond times, e.g. 60 gives 60000
        // ms.
        long maxIdle = maxIdleTime * 1000;

        try {
            while (!freeConnections.empty()) {
                obj = freeConnections.pop();

                // connections.size() is read again on each pass, so idle removal stops once the
                // pool shrinks to minConnections.
                if (connections.size() > minConnections && checkIdle
                        && maxIdleTime > 0) {
                    if (current - ((WebtInnerConnection) obj).getLastAccessTime() >= maxIdle) {
                        removeConnection((WebtInnerConnection) obj);
                        continue;
                    } else {
                        hsStack.push(obj);
                    }
                } else {
                    hsStack.push(obj);
                }

                if (checkPing && !((WebtInnerConnection) obj).ping()) {
                    WebtLogger.log(((WebtInnerConnection) obj).getConnectionId(), MessageUtil.getText(
                            "3117", groupName));
                    try {
                        ((WebtInnerConnection) obj).checkConnection();
                    } catch (Exception ex) {
                        WebtLogger.log(((WebtInnerConnection) obj).getConnectionId(), MessageUtil.getText(
                                "3118", groupName),ex);
                        removeConnection((WebtInnerConnection) obj);
                        // Takes back the entry pushed for this connection just above, so it is not
                        // restored.
                        hsStack.pop();
                    }
                }
            }
        } catch (EmptyStackException e) {
        } catch (Exception ex) {
            WebtLogger.log(groupName2, MessageUtil.getText("3119", groupName), ex);
        } finally {
            // Popping back from the temporary stack reverses the earlier reversal, so survivors
            // return in their original order.
            while (!hsStack.empty()) {
                obj = hsStack.pop();
                try {
                    freeConnections.push(obj);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
