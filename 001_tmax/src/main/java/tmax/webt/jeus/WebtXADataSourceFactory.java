/*
 * Rebuilds a WebtXADataSource from a JNDI Reference made by WebtXADataSource.getReference, reading
 * address entries by position. With two entries it builds a primary-only source. With more than
 * two it also reads positions 2 and 3 as the backup host and port.
 */
package tmax.webt.jeus;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import tmax.webt.util.MessageUtil;

public final class WebtXADataSourceFactory 
	implements ObjectFactory
{
	private Reference ref;
	private String hostname = null;
	private int port = 0;
	private String backupAddr = null;
	private int backupPort = 0;
	
	public WebtXADataSourceFactory()
	{

	}

	public Object getObjectInstance(
					Object refObj,	Name name,
					Context context,Hashtable env) 
		throws Exception
	{
		ref = (Reference)refObj;
		int refAddrCount = ref.size();

		hostname = (String)ref.get(0).getContent();
		port = Integer.parseInt((String)ref.get(1).getContent());	
		// A null host or port 0 is rejected, while a non-numeric port fails earlier in
		// Integer.parseInt with NumberFormatException.
		if (hostname == null || port == 0)
			throw new Exception(MessageUtil.getText("5101"));

		// For example, entries "a", "9000", "b", "9001" give a four-argument source with backup
		// b:9001.
		if (refAddrCount > 2)
		{
			backupAddr = (String)ref.get(2).getContent();
			backupPort = Integer.parseInt((String)ref.get(3).getContent());
			
			if (backupAddr == null || backupPort == 0)
				throw new Exception(MessageUtil.getText("5102"));

			return new WebtXADataSource(hostname, port, backupAddr, backupPort);
		}

		return new WebtXADataSource(hostname, port);
	}
}
