/*
 * Pairs a sent buffer with the reply element received for it; the reply starts as null, and
 * toString prints whichever parts are set.
 */
package tmax.webt.io.queue;

import tmax.webt.io.WebtBufferImpl;

/**
 * <p>To save received reply
 */
final class RequestInfo
{
	WebtBufferImpl sent;
	QueueElement   received;

	RequestInfo(WebtBufferImpl sent)
	{
		this.sent = sent;
		received = null;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("RequestInfo[");
		if (sent != null)
			sb.append(sent.toString());
		if (received != null)
			sb.append(received.toString());
		sb.append("]");
		return sb.toString();
	}

}
