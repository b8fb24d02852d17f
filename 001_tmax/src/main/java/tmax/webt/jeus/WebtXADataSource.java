/*
 * Holds a primary and an optional backup server address and opens WebtConnectionWrapper instances
 * from them. It also exports these settings as a JNDI Reference that WebtXADataSourceFactory
 * rebuilds. The backup pair is used only when backupAddr is non-null, both when connecting and
 * when building the reference.
 */
package tmax.webt.jeus;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import tmax.webt.WebtException;

public class WebtXADataSource implements Referenceable
{
	protected String hostname = null;
	protected int port = 0;
	protected String backupAddr = null;
	protected int backupPort = 0;
	
	private WebtConnectionWrapper connection;

	public WebtXADataSource()
	{
		
	}

	public WebtXADataSource(String hostname, int port)
	{
		this.hostname = hostname;
		this.port = port;
	}

	public WebtXADataSource(String hostname, int port, String backupAddr, int backupPort)
	{
		this.hostname = hostname;
		this.port = port;
		this.backupAddr = backupAddr;
		this.backupPort = backupPort;
	}

	/**
	 * Opens a new physical connection on every call and keeps only the latest wrapper in the
	 * connection field; the caller receives that wrapper's paired WebtXAConnection.
	 */
	public WebtXAConnection getXAConnection()
		throws WebtException
	{
		if (backupAddr == null)
		{
			connection = new WebtConnectionWrapper(hostname, port);
		}
		else
		{
			connection = new WebtConnectionWrapper(hostname, port, backupAddr, backupPort);
		}

		return connection.pcon;
	}
	
	public Reference getReference()
		throws NamingException
	{
		Reference ref = new Reference(
						"tmax.webt.jeus.WebtXADataSource",
						"tmax.webt.jeus.WebtXADataSourceFactory",
						null);
		// The factory reads these entries by position 0 to 3, not by name, so the backup pair is
		// added only as a complete pair. For example, host h1 with port 9000 and no backup gives
		// two entries, which become the two-argument constructor.
		ref.add(0, new StringRefAddr("hostname", hostname));
		// The port is stored as text and parsed back by the factory.
		ref.add(1, new StringRefAddr("port", new Integer(port).toString()));
		if (backupAddr != null)
		{
			ref.add(2, new StringRefAddr("backupName", backupAddr));
			ref.add(3, new StringRefAddr("backupPort", new Integer(backupPort).toString()));
		}

		return ref;
	}
	 
	public void setConnectionInfo(String serverAddress, int serverPort)
	{
		this.hostname = serverAddress;
		this.port = serverPort;
	}

	public void setConnectionInfo(	String serverAddress, int serverPort, 
									String backupAddr, int backupPort)
	{
		this.hostname = serverAddress;
		this.port = serverPort;
		this.backupAddr = backupAddr;
		this.backupPort = backupPort;
	}
}
