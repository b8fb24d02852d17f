/*
 * Measures a deadline from construction time. getRemainedTime returns the milliseconds left or
 * throws a WebtServiceException with error 13, and expired waits on a monitor for the remaining
 * time. A timeout of 0 means no limit; a negative one counts as already expired.
 */
package tmax.webt.util;

import tmax.webt.WebtServiceException;

public final class WebtTimer
{
    private long timeout;
    private long startTime;

    public WebtTimer(long timeout)
    {
        this.timeout = timeout;
        this.startTime = System.currentTimeMillis();
    }

    public long getTimeout()
    {
        return this.timeout;
    }

    public long getRemainedTime(String serviceName)
    {
        if(this.timeout == 0) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // A timeout of 5000 with 3200 ms elapsed leaves 1800.
        long remainedTime = timeout - (now - startTime);
        // 13: time-out error number
        if(timeout < 0 || remainedTime <= 0)
            throw new WebtServiceException(serviceName,
                    13,
                    MessageUtil.getText("6001", String.valueOf(this.timeout), serviceName, 13, -1));
	return remainedTime;
    }

    /**
     * The caller must hold lock's monitor, as Object.wait requires. False means a wake or a timed
     * wait ended, so callers call again; an interrupt counts as expired.
     */
    public boolean expired(Object lock)
    {
        try
        {
            if(timeout < 0)
            {
                return true;
            }
            else if(timeout == 0)
            {
                lock.wait();
                return false;
            }
            else
            {
                long now = System.currentTimeMillis();
                long remainedTime = timeout - (now - startTime);
                if(remainedTime <= 0)
                    return true;
                lock.wait(remainedTime);
                return false;
            }
        }
        catch (InterruptedException e)
        {
            return true;
        }
    }
}
