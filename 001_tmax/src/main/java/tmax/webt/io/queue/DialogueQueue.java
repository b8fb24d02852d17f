/*
 * Holds the incoming messages of one conversation and tracks whether it may send or receive, and
 * whether it has ended. put appends buffers without any checks; the get methods take the oldest
 * buffer and pass it through validate, which reads the message type. Normal data keeps the
 * dialogue open and can hand the send right back, while end, error and disconnect messages record
 * lastEvent, unregister the queue from its DialogueTable and throw. Once lastEvent is non-zero,
 * checkSessionStatus makes every later get fail, and it marks an enclosing transaction with state
 * 2 if there is one.
 */
package tmax.webt.io.queue;

import tmax.webt.WebtDialogueException;
import tmax.webt.WebtException;
import tmax.webt.WebtServiceException;
import tmax.webt.WebtTransaction;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtHeader;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtTimer;

public final class DialogueQueue extends Queue {
    /**
     * Flag values 2048 and 4096. The bit tested in validate, 0x1000, is the same bit as
     * TPRECVONLY.
     */
    public static final int TPSENDONLY = 1 << 11;
    public static final int TPRECVONLY = 1 << 12;

    public static final int TPEV_SENDONLY = 1 << 5;

    // Table that owns this dialogue.
    private DialogueTable table;

    /**
     * Null until setHandle is called; DialogueTable uses it as the key for routing received
     * buffers.
     */
    private Integer handle;
    /**
     * Zero while the dialogue is open; any other value closes it, which isClosed and
     * checkSessionStatus both rely on.
     */
    private int lastEvent;
    private boolean inTransaction;
    private boolean direction;  // true : Send, false : Receive
    private String serviceName;

    public DialogueQueue(String connectionId, DialogueTable table, String serviceName, boolean direction) {
        super(connectionId, 100);
        this.table = table;
        this.handle = null;
        this.serviceName = serviceName;
        this.direction = direction;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setHandle(Integer handle) {
        this.handle = handle;
    }

    public Integer getHandle() {
        return handle;
    }

    public void setInTransaction(boolean inTransaction) {
        this.inTransaction = inTransaction;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Fails when the dialogue has already received a terminating event.
     */
    public void checkSessionStatus(WebtTransaction trans) throws WebtDialogueException {
        if (lastEvent != 0) {
            if (inTransaction == true && trans != null) {
                trans.setState(2);
            }
            // The queue is removed from its table before the throw, so later buffers for this
            // handle are kept as orphans in the table and not delivered to this queue.
            table.unregisterDialogue(this);

            throw new WebtDialogueException(connectionId, lastEvent, MessageUtil.getText("4601", WebtDialogueException.getEventString(lastEvent)));
        }
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public boolean canSend() {
        return this.direction;
    }

    public boolean canReceive() {
        return !this.direction;
    }

    public boolean isClosed() {
        return (lastEvent == 0 ? false : true);
    }

    /**
     * Buffers are appended without checking their type or the dialogue's state; all of that
     * happens in validate when they are read.
     */
    public void put(WebtBufferImpl recvBuf) throws WebtException {
        synchronized (head) {
            push(new QueueElement(null, recvBuf));
            count++;
            if (WebtLogger.enableDebug)
                WebtLogger.debug(connectionId, "[DLGQUE-001] put buf. count = " + count);
            head.notify();
        }
    }

    /**
     * Does not wait: it returns null when nothing is queued, and otherwise returns the validated
     * oldest buffer.
     */
    public WebtBufferImpl get(WebtTransaction trans) throws WebtException {
        QueueElement e = null;

        synchronized (head) {
            checkActive();

            checkSessionStatus(trans);

            if (count > 0) {
                e = pop();
                count--;
            }
            if (WebtLogger.enableDebug) {
                if (e != null) {
                    WebtLogger.debug(connectionId, "[DLGQUE-002] get. count = " + count + ", rcvbuf = " + e.getReply());
                } else {
                    WebtLogger.debug(connectionId, "[DLGQUE-003] get. count = " + count + ", e = null");
                }
            }

        }

        // validate runs outside the lock and may throw, so the popped buffer is then reachable
        // only through the exception it carries.
        if (e != null)
            return validate(e.getReply(), trans);

        return null;
    }

    public WebtBufferImpl get(WebtTimer timer, WebtTransaction trans) throws WebtException {
        QueueElement e = null;

        synchronized (head) {

            checkActive();

            checkSessionStatus(trans);

            // Wait until a message arrives or the timer expires.
            while (true) {
                if (count > 0) {
                    e = pop();
                    count--;
                    break;
                }

                // The loop ends only when a buffer is popped or when timer.expired, given the lock
                // object, returns true; the timeout message shows the handle.
                if (timer.expired(head))
                    throw new WebtServiceException(connectionId, 13, MessageUtil.getText("4602", String.valueOf(handle)));


            }
        }

        return validate(e.getReply(), trans);
    }

    /**
     * Only the timer and transaction overloads are supported for dialogues.
     */
    public WebtBufferImpl get(int callDescriptor, WebtTimer timer, boolean getAny) throws WebtException {
        throw new WebtException(connectionId, "illegal access");
    }

    /**
     * Chooses the outcome from the message type. For example, type 6 with flag bit 0x1000 set
     * returns the buffer and switches the dialogue to send; type 3007 with flags 5 stores event 5
     * and throws a dialogue exception.
     */
    public WebtBufferImpl validate(WebtBufferImpl recvBuf, WebtTransaction trans) throws WebtException {
        WebtHeader header = recvBuf.getHeader();
        int code = 0;
        int msgType = header.getMessageType();

        // Type 1007 ends the dialogue with event 8, but its buffer is still returned rather than
        // thrown.
        if (msgType == 1007) {
            lastEvent = 8;
            table.unregisterDialogue(this);
            return recvBuf;
        } else if (msgType == 6) {
            if ((header.getSvciFlags() & 0x1000) != 0) {
                // The peer handed over the send right.
                direction = true;
            }
            // Normal data clears lastEvent, so the dialogue stays open.
            lastEvent = 0;
            return recvBuf;
        } else if (msgType == 3007) {
            // For type 3007, the header flags are the event code itself.
            lastEvent = header.getSvciFlags();
            code = 22;
        } else if (msgType == 2005 || msgType == 8) {
            lastEvent = 1;
            code = 22;
        } else {
            // Any other type is an error of code 12 and leaves lastEvent unchanged.
            code = 12;
        }

        // Every failing type goes through here, so the transaction is marked and the dialogue
        // unregistered before either exception is thrown.
        if (inTransaction == true && trans != null) {
            trans.setState(2);
        }

        table.unregisterDialogue(this);

        if (code == 22)
            throw new WebtDialogueException(connectionId, lastEvent, MessageUtil.getText("4603", WebtDialogueException.getEventString(lastEvent)), recvBuf);
        else
            throw new WebtException(connectionId, code, MessageUtil.getText("4604"), null, recvBuf);
    }
}
