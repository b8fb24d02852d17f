/*
 * Matches asynchronous call replies to the requests that started them. register gives each send
 * buffer a new call descriptor from a counter, writes it into the buffer's svci_cd and records a
 * RequestInfo. put looks up an incoming reply by its svci_cd, links the new element into that
 * RequestInfo and appends it to the list. get waits for, and check polls for, either the reply to
 * one descriptor or the first reply in the list, dropping its table entry when it is taken.
 * Elements without a RequestInfo are events sharing the list: get and check skip them, and export
 * moves them out.
 */
package tmax.webt.io.queue;

import java.util.HashMap;

import tmax.webt.WebtException;
import tmax.webt.WebtServiceException;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtHeader;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtTimer;

/**
 * Queue holding the replies of asynchronous calls, keyed by call descriptor.
 */
public class AcallQueue extends Queue {

    /**
     * Passed to Queue as maxCount. register refuses new calls only once more than this many are
     * pending, so up to 101 can be registered.
     */
    private static final int MAX_ACALL_SIZE = 100;
    // Pending requests waiting for a reply, keyed by call descriptor.
    private HashMap requestTable = new HashMap(123);
    // Source of call descriptors handed out by register().
    private int callDescCounter = 0;

    public AcallQueue(String connectionId) {
        super(connectionId, MAX_ACALL_SIZE);
    }

    /**
     * The reply's svci_cd must equal a descriptor that register handed out and that neither a take
     * nor cancel has removed yet.
     */
    public void put(WebtBufferImpl impl) throws WebtException {
        WebtHeader header = impl.getHeader();
        Integer cd = new Integer(header.getSvciCd());
        if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[ACALLQ-001] put acall reply start (cd = " + cd + ")");
        synchronized (head) {

            // For example, a reply with svci_cd 3 is accepted only while register's entry for 3 is
            // still in the table.
            RequestInfo info = (RequestInfo) requestTable.get(cd);

            // Late replies, such as one for a cancelled call, are logged and dropped without being
            // queued.
            if (info == null) {
                // No request is waiting for this reply.
                WebtLogger.log(connectionId, MessageUtil.getText("4501", String.valueOf(cd)));
                return;
            }
            // Going over the limit is only logged; the reply is still queued so that the waiting
            // caller gets it.
            if (count > maxCount) {
                WebtLogger.log(connectionId, MessageUtil.getText("4502", String.valueOf(count)));
            }

            QueueElement e = new QueueElement(info, impl);
            // Storing the element in the RequestInfo lets get and check find this exact reply
            // directly, without scanning the list.
            info.received = e;

            push(e);
            count++;
            if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[ACALLQ-002] put acall reply (cd = " + cd + ")");
            // Wakes one thread waiting on the head monitor so that it can check the list again.
            head.notify();
        }
    }

    /**
     * Takes the reply for the given call descriptor, or any reply when getAny is set,
     * waiting until the timer expires.
     */
    public WebtBufferImpl get(int callDescriptor, WebtTimer timer, boolean getAny) throws WebtException {
        Integer cd = new Integer(callDescriptor);

        // A descriptor of zero or below is accepted only with getAny, and it then always goes down
        // the first-reply path because no such key is registered.
        if (callDescriptor <= 0 && getAny == false)
            throw new WebtServiceException(connectionId, MessageUtil.getText("4503", String.valueOf(callDescriptor)));

        synchronized (head) {
            checkActive();

            // An unknown descriptor without getAny is an error; with getAny it only means that any
            // reply is taken.
            RequestInfo info = (RequestInfo) requestTable.get(cd);
            if (info == null && getAny == false)
                throw new WebtServiceException(connectionId, MessageUtil.getText("4504", String.valueOf(callDescriptor)));

            while (true) {
                QueueElement e = null;

                // With getAny set and no reply yet for this descriptor, the first call reply in
                // arrival order is returned, even if it belongs to another descriptor.
                if (info == null || (getAny == true && info.received == null)) {
                    // No specific descriptor, or no exact reply yet with getAny: take the first reply in the queue.
                    for (e = head.next(); e != tail; e = e.next()) {
                        // Skips event elements, which have a null request and can share this list
                        // after EventQueue.export.
                        if (e.getRequest() != null) {
                            WebtBufferImpl rcvBuf = e.remove().getReply();
                            // The entry removed is the one for the reply actually taken, read from
                            // its own header, not the descriptor the caller asked for.
                            requestTable.remove(new Integer(rcvBuf.getHeader().getSvciCd()));
                            count--;
                            return rcvBuf;
                        }
                    }

                } else {
                    e = info.received;
                    if (e != null) {
                        WebtBufferImpl rcvBuf = e.remove().getReply();
                        requestTable.remove(cd);
                        count--;
                        return rcvBuf;
                    }
                }

                // Each time no reply is found, timer.expired is given the lock object; the loop
                // ends only when a reply is taken or this returns true, which fails with code 13.
                if (timer.expired(head))
                    throw new WebtServiceException(connectionId, 13, MessageUtil.getText("4505", String.valueOf(callDescriptor)));

            }
        }
    }

    /**
     * Takes the reply for the given call descriptor, or any reply when getAny is set,
     * without waiting. Returns null when no reply is available.
     */
    public WebtBufferImpl check(int callDescriptor, boolean getAny) throws WebtException {
        Integer cd = new Integer(callDescriptor);

        if (WebtLogger.enableDebug)
            WebtLogger.debug(connectionId, "[ACALLQ-003] check (cd = " + callDescriptor + ", getAny = " + getAny + ")");


        if (callDescriptor <= 0 && getAny == false)
            throw new WebtServiceException(connectionId, MessageUtil.getText("4503", String.valueOf(callDescriptor)));

        WebtBufferImpl rcvBuf = null;
        synchronized (head) {
            checkActive();

            RequestInfo info = (RequestInfo) requestTable.get(cd);
            if (info == null && getAny == false)
                throw new WebtServiceException(connectionId, MessageUtil.getText("4504", String.valueOf(callDescriptor)));

            QueueElement e = null;

            // An exact reply for the given descriptor is always preferred over any other reply,
            // even when getAny is set.
            if (info != null) {
                e = info.received;
                if (e != null) {
                    rcvBuf = e.remove().getReply();
                    requestTable.remove(cd);
                    count--;
                    if (WebtLogger.enableDebug)
                        WebtLogger.debug(connectionId, "[ACALLQ-004] check return exact : tx_cd(" + callDescriptor + ") rx_cd(" + rcvBuf.getCallDescriptor() + ")");
                    return rcvBuf;
                }
            }

            // Same first-reply scan as in get, but done once; if only events are queued, null is
            // returned.
            if (getAny == true) {
                for (e = head.next(); e != tail; e = e.next()) {
                    if (e.getRequest() != null) {
                        rcvBuf = e.remove().getReply();
                        requestTable.remove(new Integer(rcvBuf.getHeader().getSvciCd()));
                        count--;

                        if (WebtLogger.enableDebug)
                            WebtLogger.debug(connectionId, "[ACALLQ-005] check return any : tx_cd(" + callDescriptor + ") rx_cd(" + rcvBuf.getCallDescriptor() + ")");

                        return rcvBuf;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Registers a request buffer and assigns it a new call descriptor.
     */
    public int register(WebtBufferImpl requestBuf) throws WebtException {
        // Only send buffers can start a call.
        if (requestBuf.isSendBuffer() == false) {
            throw new WebtServiceException(connectionId, MessageUtil.getText("4506"));
        } else {
            int callDescriptor = -1;
            synchronized (head) {
                // The test is strictly greater, so a new registration is still allowed when the
                // table holds exactly maxCount entries.
                if (requestTable.size() > maxCount)
                    throw new WebtServiceException(connectionId, 5, MessageUtil.getText("4507", String.valueOf(maxCount)));

                // Pre-increment makes the first descriptor 1, so a valid descriptor is always
                // positive, which matches the <= 0 check in get and check.
                callDescriptor = ++callDescCounter;
                requestBuf.getHeader().setSvciCd(callDescriptor);

                requestTable.put(new Integer(callDescriptor), new RequestInfo(requestBuf));
            }
            return callDescriptor;
        }
    }

    public void cancel(int callDescriptor) {
        QueueElement e = null;

        synchronized (head) {
            // Removing the entry first makes a reply that arrives later for this descriptor be
            // dropped by put.
            RequestInfo info = (RequestInfo) requestTable.remove(new Integer(callDescriptor));
            if (info != null) {
                e = info.received;
                if (e != null) {
                    remove(e);
                }
            }
        }
    }

    /**
     * Leaves call replies in place and moves each event element, in order, into the cleared event
     * queue.
     */
    public void export(EventQueue eventQueue) {
        eventQueue.clear();

        // Moves every element that is not a call reply to the event queue.
        synchronized (head) {
            QueueElement e = head.next();
            while (e != tail) {
                // The next element is saved first because remove clears the element's links.
                QueueElement next = e.next();
                if (e.getRequest() == null) {
                    e.remove();
                    eventQueue.put(e.getReply());
                }
                e = next;
            }
        }
    }
}
