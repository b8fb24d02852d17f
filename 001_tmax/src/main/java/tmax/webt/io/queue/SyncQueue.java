package tmax.webt.io.queue;

import tmax.webt.WebtIOException;
import tmax.webt.WebtServiceException;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtTimer;

/**
 * <p> SyncQueue is used for only send & receive sequence.
 * <li> For sending and receiving, we use only one queue object. No need to lookup queues using DID. 
 */
public class SyncQueue
{
	private String connectionId;
	/**
	 * A single slot, which is also the lock and wait monitor for every method.
	 */
	private WebtBufferImpl queue[];
	private boolean active = false;
	private WebtIOException networkException = null;
	
	public SyncQueue(String connectionId)
	{
		this.connectionId = connectionId;
		queue = new WebtBufferImpl[1];
		active = true;
	}

	/**
	 * put reply buffer
	 */
	public void put(WebtBufferImpl buf)
	{
		// This is checked again under the lock because destroy may run between the two checks.
		if (active == false) return;
		
		synchronized (queue)
		{
			if (active == false) return;

			// A second put before get replaces the earlier reply, which is then lost.
			queue[0] = buf;
			// notify wakes only one waiter. setNetworkException and destroy use notifyAll so that
			// every waiter sees them.
			queue.notify();
		}
	}

	/**
	 * get reply buffer
	 * @return WebtBufferImpl received reply
	 */
	public WebtBufferImpl get(WebtTimer timer) throws WebtIOException
	{
		synchronized (queue)
		{
			WebtBufferImpl reply = null;
			while (true)
			{
				// The closed state is checked before the network error, so after destroy callers
				// get the closed error even if a network error is pending.
				if (active == false)
		            throw new WebtServiceException(connectionId,
		            		12,
		            		MessageUtil.getText("4901"));

				// Because session is terminated by network error,
				// throw network exception here
				checkNetworkException();

				if (queue[0] != null)
				{
					reply = queue[0];
					// The slot is cleared on take, so each reply is returned once.
					queue[0] = null;
					return reply;
				}

				// no available element
				if (timer.expired(queue))
		            throw new WebtServiceException(connectionId,
		            		13,
		            		MessageUtil.getText("4902", String.valueOf(timer.getTimeout())));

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
		if (networkException != null)
		{
			exception = networkException;
			// Cleared before throwing, so only the first waiter to check receives a given network
			// error.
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
