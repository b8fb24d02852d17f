/*
 * A node of the doubly linked list used by the queues, holding a reply buffer and, for call
 * replies, the RequestInfo it answers. Event and dialogue elements have a null request, which is
 * how the queues tell events from call replies. The queue classes change the links through next,
 * prev and remove while holding their lock.
 */
package tmax.webt.io.queue;

import tmax.webt.io.WebtBufferImpl;

/**
 * Node of the doubly linked queue list, holding a reply and its request info.
 */
public final class QueueElement {

    private RequestInfo request;
    private WebtBufferImpl reply;
    private QueueElement prev;
    private QueueElement next;

    public QueueElement(RequestInfo request, WebtBufferImpl reply) {
        this.request = request;
        this.reply = reply;
        this.prev = null;
        this.next = null;
    }

    public QueueElement next() {
        return next;
    }

    public QueueElement prev() {
        return prev;
    }

    public void next(QueueElement next) {
        this.next = next;
    }

    public void prev(QueueElement prev) {
        this.prev = prev;
    }

    /**
     * The element must be linked between two nodes, since its neighbours are read; it returns
     * itself so a caller can remove an element and read its reply in one expression.
     */
    public QueueElement remove() {
        prev.next(next);
        next.prev(prev);
        prev = null;
        next = null;
        return this;
    }

    public RequestInfo getRequest() {
        return request;
    }

    public WebtBufferImpl getReply() {
        return reply;
    }

    /**
     * An element without a reply prints as empty brackets.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("QueueElement[");
        if (reply != null)
            result.append(reply.toString());
        result.append("]");
        return result.toString();
    }
}
