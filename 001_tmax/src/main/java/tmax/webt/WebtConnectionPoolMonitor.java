/*
 * Runs as a daemon thread that wakes every checkInterval milliseconds and asks each group in the
 * shared table to check its connections for liveness, idleness or both. It logs each group's pool
 * counts when logging is on. The constructor starts the thread itself. finish() clears running and
 * interrupts the sleep, and the loop then exits without another pass.
 */
package tmax.webt;

import java.util.Enumeration;
import java.util.Hashtable;

import tmax.webt.io.WebtConnectionPoolInfo;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;

// connection pool monitoring class
// periodically lets each group check its connections for liveness and idleness.
//
class WebtConnectionPoolMonitor extends Thread
{
    /**
     * A requested interval under 1000 ms keeps this default, e.g. 500 stays 60 000.
     */
    private long checkInterval = 60 * 1000;
    private Hashtable groupList = null;    // list of monitored connection groups
    private boolean running = false;
    private boolean checkAlive;
    private boolean checkIdle;

    WebtConnectionPoolMonitor(Hashtable groupList, long checkInterval, boolean alive, boolean idle)
    {
        this.checkAlive = alive;
        this.checkIdle  = idle;
        this.groupList    = groupList;

        if( checkInterval >= 1000 ) this.checkInterval = checkInterval;

        running = true;
        // As a daemon, the thread does not keep the JVM alive.
        this.setDaemon(true);
        this.start();
    }

    private void checkConnections()
    {
        WebtConnectionGroup group;
        for(Enumeration enu = groupList.elements(); enu.hasMoreElements();) {
          group = (WebtConnectionGroup ) enu.nextElement();
          if( group == null ) continue;
          group.checkConnections(checkAlive,checkIdle);
          if( WebtLogger.enableLog ) printPoolInfo(group.getName(), group.getConnectionPoolInfo());
        }
    }

    private void printPoolInfo(String groupName, WebtConnectionPoolInfo info)
    {
        WebtLogger.log(groupName, "[GRPMON-001] current connections = " + info.getCurrentPoolSize() +
                                   ", active connections = " + info.getActiveConnectionNum() +
                                   ", free connections = "+ info.getFreeConnectionNum() +
                                   " , id = ");
    }

    // wake up and finish.
    void finish()
    {
        running = false;
        this.interrupt();
    }

    public void run()
    {
        while( running )
        {
            try
            {
                Thread.sleep( checkInterval );
                // Runs only when the sleep completes; an interrupted sleep skips the log-file
                // check for that pass.
                WebtLogger.checkLogFile();
            }
            catch(InterruptedException ie)
            {
                // doesn't matter...
            }

            try
            {
                // Checked again after the sleep, so a finish() during the sleep ends the loop
                // before another check.
                if( running == false ) break;
                checkConnections();
            }
            catch(Exception e)
            {
                // Any exception from a pass is logged with message 2201, and the loop keeps going.
                WebtLogger.log("", MessageUtil.getText("2201", e.getMessage()));
            }

        }
    }

} // class WebtConnectionPoolMonitor
