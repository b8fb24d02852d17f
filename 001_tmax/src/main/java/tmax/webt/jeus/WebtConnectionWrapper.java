/*
 * Wraps a WebtInnerConnection as a logical handle paired with a WebtXAConnection. close does not
 * shut the inner connection: it marks this handle closed and has pcon notify its listener. A
 * second close fails until reset, which WebtXAConnection.getConnection calls when it hands the
 * handle out again.
 */
package tmax.webt.jeus;

import tmax.webt.WebtConnection;
import tmax.webt.WebtException;
import tmax.webt.WebtIOException;
import tmax.webt.io.WebtInnerConnection;
import tmax.webt.util.MessageUtil;

public class WebtConnectionWrapper extends WebtConnection 
{
	public WebtXAConnection pcon;
	private boolean closed = false;
	
	public WebtConnectionWrapper(String serverAddress, int serverPort) 
		throws WebtIOException
	{
		super();
		// connection and transaction are inherited fields, and no transaction object is kept here.
		connection = new WebtInnerConnection(serverAddress, serverPort, null, 0, 0, false, true);
		transaction  = null;

		pcon = new WebtXAConnection(this);
	}
	 
	public WebtConnectionWrapper(	String serverAddress, 
									int serverPort, 
									String backupAddr, 
									int backupPort)
		throws WebtIOException
	{
		super();
		connection = new WebtInnerConnection(
								serverAddress, serverPort, 
								backupAddr, backupPort, 
								0, false, true);
		transaction  = null;

		pcon = new WebtXAConnection(this);
	}

	public boolean close()
		throws WebtException
	{
		if (closed)
			throw new WebtException(MessageUtil.getText("5001"));
		
		closed = true;
		pcon.innerClosed();

		return true;
	}
	
	protected void reset()
	{
		closed = false;
	}
	
}
