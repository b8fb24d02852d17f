/*
 * Buffers event messages on one connection and hands them out one at a time. put drops the oldest
 * event element when the queue is full, appends the new event and wakes one waiter; get blocks on
 * the head monitor until an event is queued, the thread is interrupted, or checkActive throws.
 * export moves this queue onto an AcallQueue's list, so that events and call replies then share
 * one list and one lock, with events told apart by their null request.
 */
package tmax.webt.io.queue;

import tmax.webt.WebtException;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.WebtTimer;

/**
 * Queue holding event messages. When full, the oldest event is dropped.
 */
public class EventQueue extends Queue {

    public EventQueue(String connectionId, int size) {
        super(connectionId, size);
    }

    public void put(WebtBufferImpl impl) throws WebtException {
        if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[EVTQUE-001] put event start");
        synchronized (head) {
            // Only elements with a null request are removed. For example, with maxCount 10 and 10
            // events queued, the first event goes and the new one makes 10 again.
            if (count >= maxCount) {
                if (WebtLogger.enableDebug)
                    WebtLogger.debug(connectionId, "[EVTQUE-002] max count(" + maxCount + ") reached. purging oldest element");
                for (QueueElement e = head.next(); e != tail; e = e.next()) {
                    if (e.getRequest() == null) {
                        e = e.remove();
                        count--;

                        if (WebtLogger.enableDebug)
                            WebtLogger.debug(connectionId, "[EVTQUE-003] purging oldest element : " + e);

                        break;
                    }
                }

            }

            push(new QueueElement(null, impl));
            count++;

            if (WebtLogger.enableDebug) {
                WebtLogger.debug(connectionId, "[EVTQUE-004] put event. max = " + maxCount + ", count = " + count);
            }

            head.notify();
        }
    }

    /**
     * Waits for the next event message. Returns null when the thread is interrupted.
     */
    public WebtBufferImpl get(int callDescriptor, WebtTimer timer, boolean getAny) throws WebtException {
        // All three parameters are ignored; any event is returned regardless of descriptor or
        // timer.
        Integer cd = new Integer(callDescriptor);

        synchronized (head) {
            while (true) {
                // Checked on every wake-up, so destroy or a network error stops a waiting reader
                // with an exception.
                checkActive();

                if (count > 0) {
                    for (QueueElement e = head.next(); e != tail; e = e.next()) {
                        if (e.getRequest() == null) {
                            e = e.remove();
                            count--;
                            return e.getReply();
                        }
                    }
                }

                // An interrupt that is already pending returns null before waiting; an interrupt
                // during the wait also returns null.
                if (Thread.currentThread().isInterrupted())
                    return null;

                try {
                    // Woken by the notify in put or the notifyAll in setNetworkException, destroy
                    // and clear.
                    head.wait();
                } catch (InterruptedException ex) {
                    return null;
                }

            }
        }
    }

    /**
     * Switches this queue onto the acall queue's list and moves the pending elements there.
     */
    public void export(AcallQueue acallQueue) {
        // From here on, this queue's head and tail are the acall queue's sentinels, so both queues
        // lock and append on the same list.
        QueueElement tempHead = head;
        QueueElement tempTail = tail;

        head = acallQueue.getHead();
        tail = acallQueue.getTail();

        // Walks the old list and appends each element to the shared list; the old sentinels are no
        // longer used.
        QueueElement e = tempHead.next();
        synchronized (head) {
            while (e != tempTail) {
                QueueElement next = e.next();
                this.push(e);
                e = next;
            }
        }

    }

}
