/*
 * Buffers the messages received under one handle and hands them out in arrival order. put appends
 * and wakes one waiter; get without a timer returns null at once if nothing is queued, and get
 * with a timer keeps calling timer.expired with the lock object until a message is queued or it
 * expires. Both readers call checkActive first.
 */
package tmax.webt.io.queue;

import tmax.webt.WebtException;
import tmax.webt.WebtServiceException;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtTimer;

public final class RQQueue extends Queue {

    /**
     * Used only in the timeout message.
     */
    private int handle;

    public RQQueue(String connectionId, int handle) {
        super(connectionId, 100);
        this.handle = handle;
    }

    public void put(WebtBufferImpl impl) throws WebtException {
        synchronized (head) {
            push(new QueueElement(null, impl));
            count++;

            if (WebtLogger.enableDebug) {
                WebtLogger.debug(connectionId, "[WRQQUE-001] put buf. count = " + count);
            }

            head.notify();
        }
    }

    /**
     * The descriptor-based get of the base class is not supported here; callers use the overloads
     * below.
     */
    public WebtBufferImpl get(int callDescriptor, WebtTimer timer, boolean getAny) throws WebtException {
        throw new IllegalStateException();
    }

    /**
     * Does not wait: returns the oldest buffer, or null when the queue is empty.
     */
    public WebtBufferImpl get() throws WebtException {
        QueueElement e = null;
        synchronized (head) {
            checkActive();
            if (count > 0) {
                e = pop();
                count--;
            }
            if (WebtLogger.enableDebug) {
                if (e != null) {
                    WebtLogger.debug(connectionId, "[WRQQUE-002] get. count = " + count + ", rcvbuf = " + e.getReply());
                } else {
                    WebtLogger.debug(connectionId, "[WRQQUE-003] get. count = " + count + ", e = null");
                }
            }
        }
        return e != null ? e.getReply() : null;
    }

    /**
     * checkActive runs once before the loop, so an error set while waiting is not reported until
     * the next call. Expiry fails with code 13.
     */
    public WebtBufferImpl get(WebtTimer timer) throws WebtException {
        QueueElement e = null;
        synchronized (head) {
            checkActive();
            while (true) {
                if (count > 0) {
                    e = pop();
                    count--;
                    break;
                }
                if (timer.expired(head)){
                    throw new WebtServiceException(connectionId, 13, MessageUtil.getText("6101", String.valueOf(handle)));
                }
            }
        }
        return e.getReply();
    }
}
