/*
 * A shared pool that, when the caller runs on a RequestProcessor thread of the servlet engine,
 * registers each lent connection with that thread and reports it to the thread again when it is
 * returned; on other threads it behaves like SharedConnectionGroup.
 */
package tmax.webt.io;

import jeus.servlet.engine.RequestProcessor;

import tmax.webt.WebtConnection;
import tmax.webt.WebtEventHandler;

public class SharedJeusConnectionGroup extends SharedConnectionGroup {

    public SharedJeusConnectionGroup() {
        super();
    }

    public SharedJeusConnectionGroup(String hostIP, String grpName,
            int hostPort, String backupHostIP, int backupHostPort,
            String userName, String userPasswd, String domainName,
            String domainPasswd, int timeout, int txTimeout, int minConn,
            int maxConn, int startId, int eventFlag, int poolType,
            int unusableCnt, int unusableTime, boolean rmEnabled, int logLevel,
            WebtEventHandler listener) {
        super(hostIP, grpName, hostPort, backupHostIP, backupHostPort,
                userName, userPasswd, domainName, domainPasswd, timeout,
                txTimeout, minConn, maxConn, startId, eventFlag, poolType,
                unusableCnt, unusableTime, rmEnabled, logLevel, listener);
    }

    /**
     * Called by getConnection0 as the last step before a connection is returned.
     */
    protected WebtConnection prepareAutoClose(WebtConnection conn) {
        Thread th = Thread.currentThread();
        if (th instanceof RequestProcessor) {
            ((RequestProcessor) th)
                    .setSharedWebtConnection(conn);
        }

        return conn;
    }

    /**
     * Called by putConnection once the inner connection is back on the free stack and before the
     * wrapper is detached.
     */
    protected void postprocessAutoClose(WebtConnection conn) {
        Thread th = Thread.currentThread();
        if (th instanceof RequestProcessor) {
            ((RequestProcessor) th)
                    .closeSharedWebtConnection(conn);
        }
    }
}
