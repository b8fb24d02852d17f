/*
 * Base for the connection queues: a doubly linked list of QueueElement nodes between two fixed
 * sentinel nodes, with a count and a size limit. The head sentinel's monitor guards the list and
 * is used for waiting and notify. Subclasses supply put and get, append with push, take with pop
 * and keep count themselves. checkActive is the common guard that makes readers fail after destroy
 * or after setNetworkException.
 */
package tmax.webt.io.queue;

import tmax.webt.WebtException;
import tmax.webt.WebtIOException;
import tmax.webt.WebtServiceException;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtTimer;

public abstract class Queue {

    /**
     * head and tail never hold data; real elements always lie between them. head is also the lock
     * object for every subclass.
     */
    protected QueueElement head;
    protected QueueElement tail;
    protected int maxCount;
    /**
     * Not changed by push, pop or remove; each caller adjusts it next to the list change.
     */
    protected int count;

    protected String connectionId;
    /**
     * Once set, every later checkActive throws this exception.
     */
    private WebtIOException networkException = null;

    protected boolean active;

    public Queue(String connID, int maxSize) {
        connectionId = connID;
        maxCount = maxSize;
        head = new QueueElement(null, null);
        // An empty queue is head linked directly to tail.
        head.next(tail = new QueueElement(null, null));
        tail.prev(head);
        count = 0;
        active = true;
    }

    /**
     * Changes the maximum size, dropping the oldest elements beyond it.
     */
    public void resize(int newSize) {
        // Zero or negative sizes are ignored.
        if (newSize <= 0) return;
        synchronized (head) {
            maxCount = newSize;
            if (count > maxCount) {
                // Drops from the front. For example, count 7 and newSize 5 remove the two oldest
                // elements and set count to 5.
                for (int i = count - maxCount; i > 0; i--) {
                    QueueElement e = head.next();
                    e.remove();
                }
                count = maxCount;
            }

        }
    }

    public QueueElement getHead() {
        return head;
    }

    public QueueElement getTail() {
        return tail;
    }

    protected void checkActive() throws WebtServiceException {
        if (active == false)
            throw new WebtServiceException(connectionId, 12, MessageUtil.getText("4801"));

        // Checked after the active flag, so a destroyed queue reports code 12 and not the network
        // error.
        if (networkException != null)
            throw networkException;
    }

    /**
     * notifyAll wakes every waiter, so each one sees the error through checkActive.
     */
    public void setNetworkException(WebtIOException exception) {
        synchronized (head) {
            this.networkException = exception;
            head.notifyAll();
        }
    }

    /**
     * Runs once: after it, active is false and every checkActive fails.
     */
    public void destroy() {
        synchronized (head) {
            if (active) {
                QueueElement e = head;
                while (head.next() != tail) {
                    e = head.next();
                    e.remove();
                }

                count = 0;
                active = false;
                head.notifyAll();
            }
        }
    }

    public abstract void put(WebtBufferImpl impl) throws WebtException;

    public abstract WebtBufferImpl get(int svci_cd, WebtTimer timer, boolean anyCallDesc) throws WebtException;

    /**
     * Unlike destroy, the queue stays active; an inactive queue is not emptied.
     */
    public void clear() {
        synchronized (head) {
            if (active) {
                QueueElement e = head;
                while (head.next() != tail) {
                    e = head.next();
                    e.remove();
                }
                count = 0;
                head.notifyAll();
            }
        }
    }

    protected void remove(QueueElement qElement) {
        synchronized (head) {
            qElement.remove();
        }
    }

    // Appends the element before the tail sentinel.
    protected void push(QueueElement elem) {
        elem.prev(tail.prev());
        tail.prev().next(elem);
        elem.next(tail);
        tail.prev(elem);
    }

    /**
     * Returns the oldest element, relying on count being greater than zero only when an element is
     * linked.
     */
    protected QueueElement pop() {
        if (count > 0)
            return head.next().remove();
        else
            return null;
    }

    public boolean available() {
        boolean result;
        synchronized (head) {
            result = (count > 0);
        }
        return result;
    }
}
