/*
 * Implements XAResource by sending each XA step to the server as a WebtControlBuffer through the
 * inner connection's txcall. start, end, prepare, commit and rollback each send the transaction ID
 * packed by writeXid, while recover sends none and unpacks the reply into WebtXidImpl entries. For
 * each request, one specific reply message type is treated as failure. The catch blocks turn
 * exchange failures into XAException with a MessageUtil text.
 */
package tmax.webt.jeus;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import tmax.webt.WebtConnection;
import tmax.webt.WebtException;
import tmax.webt.WebtIOException;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtControlBuffer;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;

public class WebtXAResource implements XAResource
{
	private WebtConnection connection = null;
	private int transactionTimeout = 0;
	/**
	 * Read once from the inner connection at construction. commit and rollback pass it to txcall,
	 * while start, end and prepare pass 0.
	 */
	private long txBlockTimeout = 0L;
	private String connectionId = null;

	public WebtXAResource(WebtConnection connection) 
	{
		this.connection = connection;
		this.connectionId = connection.getConnectionId();
		txBlockTimeout = connection.getConnection().getTXBlocktimeout();
	}

	public WebtConnection getConnection()
	{
		return connection;
	}

	public void commit(Xid xid, boolean onePhase) 
		throws XAException
	{
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WXARES-004] commit method call ");
		try
		{
			// A one-phase commit first runs a prepare round trip. A prepare return code of 1
			// aborts the commit before any commit request is sent.
			if (onePhase && prepare(xid) == 1)
				throw new XAException(MessageUtil.getText("5201"));

			WebtBufferImpl buf = new WebtControlBuffer(113);
			buf.setBytes(writeXid(xid.getGlobalTransactionId(), xid.getBranchQualifier()));

			// The reply replaces buf, and only its message type is inspected.
			buf = connection.getConnection().txcall(buf, txBlockTimeout);
			if (buf.getHeader().getMessageType() == 2113)
				throw new WebtException(MessageUtil.getText("5201"));
		}
		catch (WebtIOException e)
		{	
			throw new XAException(MessageUtil.getText("5202"));
		}
	}

	public void start(Xid xid, int flags) 
		throws XAException
	{
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WXARES-001] xa_start mathod call ");
		try
		{
			WebtBufferImpl buf = new WebtControlBuffer(149);
			buf.setBytes(writeXid(xid.getGlobalTransactionId(), xid.getBranchQualifier()));

			buf = connection.getConnection().txcall(buf, 0);
			if (buf.getHeader().getMessageType() == 2149)
				throw new WebtException(MessageUtil.getText("5203"));
		}
		catch (WebtIOException e) 
		{
			throw new XAException(MessageUtil.getText("5204"));
		}
	}

	public void end(Xid xid, int flags) 
		throws XAException
	{
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WXARES-002] xa_end mathod call ");
		try
		{
			WebtBufferImpl buf = new WebtControlBuffer(150);
			buf.setBytes(writeXid(xid.getGlobalTransactionId(), xid.getBranchQualifier()));

			buf = connection.getConnection().txcall(buf, 0);
			if (buf.getHeader().getMessageType() == 2150)
				throw new WebtException(MessageUtil.getText("5205"));
		}
		catch (WebtIOException e)
		{
			throw new XAException(MessageUtil.getText("5206"));
		}
	}

	public int prepare(Xid xid) 
		throws XAException
	{
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WXARES-003] prepare mathod call ");
		try
		{
			WebtBufferImpl buf = new WebtControlBuffer(112);
			buf.setBytes(writeXid(xid.getGlobalTransactionId(), xid.getBranchQualifier()));

			buf = connection.getConnection().txcall(buf, 0);
			// The reply header's return code is returned unchanged as prepare's result.
			return buf.getHeader().getReturnCode();
		} 
		catch (WebtException e) 
		{	
			throw new XAException(MessageUtil.getText("5210"));
		}
	}

	public void rollback(Xid xid)
		throws XAException
	{
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WXARES-005] rollback mathod call ");
		try
		{
			WebtBufferImpl buf = new WebtControlBuffer(114);
			buf.setBytes(writeXid(xid.getGlobalTransactionId(), xid.getBranchQualifier()));

			buf = connection.getConnection().txcall(buf, txBlockTimeout);
			if (buf.getHeader().getMessageType() == 2114)
				throw new WebtException(MessageUtil.getText("5208"));
		}
		catch (WebtException e)
		{
			throw new XAException(MessageUtil.getText("5208"));
		}
	}

	public void forget(Xid xid)
		throws XAException
	{	
		// forget is not supported and always throws.
		throw new XAException(MessageUtil.getText("5209"));
	}

	public int getTransactionTimeout()
		throws XAException
	{
		return transactionTimeout;
	}

	/**
	 * Two resources count as the same resource manager when both are WebtXAResource instances
	 * whose connections report equal address and port; any other XAResource gives false.
	 */
	public boolean isSameRM(XAResource xaResource) 
		throws XAException
	{
		WebtConnection poolCon = null;
		String poolAddr = null;
		int poolPort = -1;

		if(xaResource instanceof WebtXAResource)
		{
			poolCon = ((WebtXAResource)xaResource).getConnection();
			poolAddr = poolCon.getAddress();
			poolPort = poolCon.getPort();
				
			if(poolCon != null)
			{
				return connection.getAddress().equals(poolAddr) &&
					connection.getPort() == poolPort;
			}
		}

		return false;
	}

	public Xid[] recover(int flag)
		throws XAException
	{
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WARES-006] recovery mathod call ");  
		int xidCount = 0;
		Xid[] RuxidArr = null;

		try
		{  
			// The recovery request carries no XID body.
			WebtControlBuffer buf = new WebtControlBuffer(127);
			WebtBufferImpl reply = connection.getConnection().txcall(buf, 0L);

			if (reply.getHeader().getMessageType() == 2127)
				throw new WebtException(MessageUtil.getText("5208"));

			byte[] b = reply.getBytes();
			// The reply body must hold at least the 4-byte count prefix before anything is read.
			if (b == null || b.length < 4)
				throw new WebtException(MessageUtil.getText("5208"));
			byte[] cnt = new byte[4];            
         	System.arraycopy(b, 0, cnt, 0, 4); 
			xidCount = readXidCnt(cnt, 0);

			// Caps the count by what the body can hold at 25 bytes per entry. For example, a
			// 54-byte body allows at most (54-4)/25 = 2 IDs, so a count of 3 is rejected before
			// any copy.
			if (xidCount < 0 || xidCount > (b.length - 4) / 25)
				throw new WebtException(MessageUtil.getText("5208"));

			RuxidArr = new Xid[xidCount];

			// When the server reports no transactions, an empty array is returned rather than
			// null.
			if(xidCount == 0)
				return RuxidArr;

			// each entry: 18-byte global transaction id followed by 7-byte branch qualifier
			int pos = 4;
			for(int i = 0; i < xidCount; i++)
			{
				byte[] GTrID = new byte[18];
				byte[] BRnch = new byte[7];

				System.arraycopy(b, pos, GTrID, 0, 18);
				pos = pos + 18;
				System.arraycopy(b, pos, BRnch, 0, 7);
				pos = pos + 7;

				// Each entry is built from freshly allocated arrays copied out of the reply body.
				RuxidArr[i] = new WebtXidImpl(GTrID, BRnch);
			}
		}
		catch(WebtException re)
		{
			throw new XAException(MessageUtil.getText("5208"));
		}
		
		return RuxidArr;
	}

	public boolean setTransactionTimeout(int transactionTimeout)
		throws XAException
	{
		this.transactionTimeout = transactionTimeout;

		return true;
	}
	
	/**
	 * Decodes four bytes big-endian starting at offset, so 00 00 00 02 gives 2. The 0xFF masks
	 * stop negative bytes from sign-extending.
	 */
	private int readXidCnt(byte[] b, int offset)
	{
		return  ((b[offset] & 0xFF) << 24) + ((b[offset + 1] & 0xFF) << 16) +
               	((b[offset + 2] & 0xFF) << 8) + ((b[offset + 3] & 0xFF) << 0);  
	}

	// global transaction id at offset 0, branch qualifier at offset 18
	private byte[] writeXid(byte[] gtrid, byte[] brId)
	{
		// The layout assumes a global ID of at most 18 bytes and a branch of at most 7. Shorter
		// IDs leave their remaining slot bytes zero.
		byte[] bs = new byte[25];
        
		System.arraycopy(gtrid, 0, bs, 0, gtrid.length);
        System.arraycopy(brId, 0, bs, 18, brId.length);

		return bs;
	}
}
