/*
 * Routes received conversation buffers to the DialogueQueue registered under their svci_cd and
 * limits how many dialogues a connection may reserve. reserveDialogue only counts and records a
 * queue; registerDialogue must follow once the queue has its handle, and it then hands the queue
 * any buffers that arrived earlier and were kept in orphan. unregisterDialogue removes the queue
 * from both maps and drops its orphans. Every map and orphan access is guarded by the dialogues
 * monitor, while the buffer itself is handed to a queue outside that lock.
 */
package tmax.webt.io.queue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import tmax.webt.WebtDialogueException;
import tmax.webt.WebtIOException;
import tmax.webt.WebtServiceException;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtHeader;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;

/**
 * Dialogues of one connection.
 */
public final class DialogueTable {

    private static final int MAX_CONV_SIZE = 100;
    /**
     * setMaxDialogues ignores zero and negative counts, so the limit is always at least one.
     */
    private int maxDialogues = MAX_CONV_SIZE;

    // All reserved dialogues.
    private HashMap dialogues;

    // Registered dialogues keyed by handle; messages without a registered dialogue wait in orphan.
    private HashMap mapper;
    private Vector orphan;

    private String connectionId;

    public DialogueTable(String connectionId) {
        this.connectionId = connectionId;
        dialogues = new HashMap();
        mapper = new HashMap();
        orphan = new Vector();
    }

    public void setMaxDialogues(int count) {
        if (count > 0) maxDialogues = count;
    }

    /**
     * The queue is made able to send unless sendOnly is true, so a send-only dialogue starts in
     * receive direction. The Boolean value in the map only marks the dialogue as reserved.
     */
    public DialogueQueue reserveDialogue(String serviceName, boolean sendOnly) {
        synchronized (dialogues) {
            // With the default limit of 100, the hundred-and-first reservation fails with code 5
            // until one of the dialogues is unregistered.
            if (dialogues.size() >= maxDialogues)
                throw new WebtServiceException(connectionId, 5, MessageUtil.getText("4701", String.valueOf(maxDialogues)));

            DialogueQueue queue = new DialogueQueue(connectionId, this, serviceName, sendOnly == false);
            dialogues.put(queue, new Boolean(true));
            return queue;
        }
    }

    /**
     * Registers the dialogue under its handle and hands it any messages that arrived earlier.
     */
    public void registerDialogue(DialogueQueue queue) {
        synchronized (dialogues) {
            // The handle must be set before this call; it is the key that put uses to find the
            // queue.
            mapper.put(queue.getHandle(), queue);

            if (orphan.size() > 0) {
                // A buffer whose svci_cd matches the handle is moved into the queue in arrival
                // order; the rest stay in orphan.
                int svci_cd = queue.getHandle().intValue();
                Iterator iterator = orphan.iterator();
                while (iterator.hasNext()) {
                    WebtBufferImpl buffer = (WebtBufferImpl) iterator.next();
                    WebtHeader header = buffer.getHeader();
                    if (header.getSvciCd() == svci_cd) {
                        iterator.remove();
                        queue.put(buffer);
                    }
                }
            }

            if (WebtLogger.enableDebug)
                WebtLogger.debug(connectionId, "[DLGTAB-001] put svciCd in dialogue table");
        }
    }

    public void unregisterDialogue(DialogueQueue queue) {
        if (queue == null) return;

        Integer handle = queue.getHandle();
        synchronized (dialogues) {
            // Removing it from dialogues frees a slot for reserveDialogue, even if it was never
            // registered.
            dialogues.remove(queue);

            if (handle != null) {
                mapper.remove(handle);
            }

            // Drop messages still waiting for this dialogue.
            if (handle != null) {
                int svci_cd = handle.intValue();
                Iterator iterator = orphan.iterator();
                while (iterator.hasNext()) {
                    WebtBufferImpl rcvBuf = (WebtBufferImpl) iterator.next();
                    WebtHeader header = rcvBuf.getHeader();
                    if (header.getSvciCd() == svci_cd)
                        iterator.remove();
                }
            }
        }
    }

    /**
     * Delivers a received buffer to the dialogue registered under its svci_cd.
     */
    public void put(WebtBufferImpl recvBuf) throws WebtServiceException {
        WebtHeader header = recvBuf.getHeader();
        // The buffer's svci_cd selects the dialogue, as in registerDialogue.
        Integer handle = new Integer(header.getSvciCd());

        try {
            DialogueQueue queue;
            synchronized (dialogues) {
                queue = (DialogueQueue) mapper.get(handle);

                // A buffer arriving before registerDialogue, or after unregisterDialogue, is kept
                // here.
                if (queue == null) {
                    // Kept until the dialogue is registered.
                    orphan.add(recvBuf);
                    return;
                }
            }
            // Called after the table lock is released, so only the queue's own lock is held while
            // it appends.
            queue.put(recvBuf);
        } catch (WebtDialogueException e) {
            WebtLogger.log(connectionId, MessageUtil.getText("4702", recvBuf.toString()), e);
        }
    }

    /**
     * A null handle and an unregistered handle both fail with code 2; reserved but unregistered
     * dialogues cannot be found here.
     */
    public DialogueQueue get(Integer handle) throws WebtServiceException {
        if (handle == null)
            throw new WebtServiceException(connectionId, 2, MessageUtil.getText("4703"));

        DialogueQueue queue;
        synchronized (dialogues) {
            queue = (DialogueQueue) mapper.get(handle);
        }

        if (queue == null)
            throw new WebtServiceException(connectionId, 2, MessageUtil.getText("4704", String.valueOf(handle.intValue())));
        return queue;
    }

    /**
     * Only registered dialogues are told about the error, which wakes their waiting readers
     * through Queue.setNetworkException.
     */
    public void setNetworkException(WebtIOException e) {
        synchronized (dialogues) {
            Iterator iterator = mapper.values().iterator();
            while (iterator.hasNext()) {
                DialogueQueue dialog = (DialogueQueue) iterator.next();
                dialog.setNetworkException(e);
            }
        }
    }
}
