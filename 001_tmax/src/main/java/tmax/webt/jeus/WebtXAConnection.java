/*
 * Ties one WebtConnectionWrapper to a single event listener and a WebtXAResource that is built
 * once on demand. getConnection re-arms the wrapper's close, and the wrapper's close calls
 * innerClosed to notify the listener. close here instead closes the inner connection.
 */
package tmax.webt.jeus;

import javax.transaction.xa.XAResource;

import tmax.webt.WebtConnection;
import tmax.webt.WebtException;

public class WebtXAConnection
{  
	private WebtXAResource webtXAResource = null;
	private WebtConnection connection = null;
	private WebtConnectionEventListener listener = null;

	public WebtXAConnection(WebtConnection connection)
	{
		this.connection = connection;
	}  

	/**
	 * The cast requires the constructor's connection to be a WebtConnectionWrapper, or this throws
	 * ClassCastException.
	 */
	public WebtConnection getConnection()
	{
		((WebtConnectionWrapper)connection).reset();

		return connection;
	}

	public void addConnectionEventListener(WebtConnectionEventListener listener) 
	{  
		this.listener = listener;
	}

	/**
	 * Clears the only listener, whichever listener is passed.
	 */
	public void removeConnectionEventListener(WebtConnectionEventListener listener) 
	{  
		this.listener = null;
	}

	public void innerClosed()
	{
		if (listener != null)
		{
			// Listener failures are swallowed so the handle's close still returns normally.
			try { listener.connectionClosed(); } catch (Throwable ignore) {}
		}
	}
	
	public void close() 
		throws WebtException
	{
		connection.getConnection().close();
	}

	public XAResource getXAResource() 
	{
		if(webtXAResource == null)
			webtXAResource = new WebtXAResource(connection);
		return webtXAResource;
	}  
}
