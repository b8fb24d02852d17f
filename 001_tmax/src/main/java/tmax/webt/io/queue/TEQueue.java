/*
 * Holds TE dialogue replies in a map keyed by dialogue ID. put derives that ID from the header's
 * svciCd through TEUtil, and get looks it up by the dialogue's userId. A get caller blocks on the
 * map until a reply arrives, a network exception is pending, destroy runs or the timer expires.
 * put, setNetworkException and destroy each notify all waiters under the same lock.
 */
package tmax.webt.io.queue;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import tmax.webt.WebtIOException;
import tmax.webt.WebtServiceException;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.te.TEDialogue;
import tmax.webt.te.TEUtil;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtTimer;

public class TEQueue
{
	private String connectionId = null;
	/**
	 * Maps Integer dialogue IDs to WebtBufferImpl replies. It also serves as the monitor for get,
	 * put, terminateService, setNetworkException and destroy.
	 */
	private HashMap queue = null;
	private boolean active = false;
	private WebtIOException networkException = null;
	
	public TEQueue(String connectionId)
	{
		this.connectionId = connectionId;
		queue = new HashMap();
		active = true;
	}

	/**
	 * put reply buffer
	 */
	public void put(WebtBufferImpl buf)
	{
		if (active == false) return;
		
		int did = TEUtil.getDIDFromDIDFUNCQ(buf.getHeader().getSvciCd());
		Integer svciCd = new Integer(did);

		synchronized (queue)
		{
			// Checked again under the lock because destroy may have run after the unlocked check;
			// a late reply is then dropped.
			if (active == false) return;

			// A second reply for the same dialogue ID replaces the first one.
			queue.put(svciCd, buf);
			queue.notifyAll();
		}
	}

	/**
	 * get reply buffer
	 * @return WebtBufferImpl received reply
	 */
	public WebtBufferImpl get(TEDialogue dialogue, WebtTimer timer)
		throws WebtServiceException, WebtIOException
	{
		synchronized (queue)
		{
			WebtBufferImpl reply = null;
			Integer userId = new Integer(dialogue.userId);
			// Each pass checks shutdown first, then a pending network error, then the map, so a
			// destroyed queue fails even if a reply is waiting.
			while (true)
			{
				if (active == false)
		            throw new WebtServiceException(connectionId,
		            		4,
		            		MessageUtil.getText("5901"));
				// Because session is terminated by network error,
				// throw network exception here
				checkNetworkException();

				// The reply is read but not removed, so it stays in the map until terminateService
				// drops its key or a later put overwrites it.
				reply = (WebtBufferImpl)queue.get(userId);

				if (reply != null)
					return reply;

				// no available element
				if (timer.expired(queue))
		            throw new WebtServiceException(connectionId,
		        			13,
		        			MessageUtil.getText("5902", String.valueOf(timer.getTimeout())));

			}
		}
	}

	// remove the elements for disconnected user-ids
	public void terminateService(Hashtable disconnectedUsers)
	{
		synchronized (queue)
		{
			// Keys must be Integer dialogue IDs matching those used by put, or the cast below
			// fails.
			Enumeration keys = disconnectedUsers.keys();
			while (keys.hasMoreElements())
			{
				Integer key = (Integer)keys.nextElement();
				queue.remove(key);
			}
		}
	}

	/**
	 * If network exception occur, WebtSession should be teminated
	 * by exceptions.
	 */
	private void checkNetworkException()
		throws WebtIOException
	{
		// get network exception & reset its value
		WebtIOException exception = null;
		// The exception is cleared before it is thrown, so only the first waiter to wake receives
		// it, and the others go back to waiting.
		if (networkException != null)
		{
			exception = networkException;
			networkException = null;
			throw exception;
		}
	}

	public void setNetworkException(WebtIOException exception)
	{
		synchronized (queue)
		{
			networkException = exception;
			queue.notifyAll();
		}
	}
	
	public void destroy()
	{
		synchronized (queue)
		{
			active = false;
			queue.notifyAll();
		}
	}
	
}
