/*
 * Wraps a conversational service on a WebtConnection. tpconnect stores the DialogueQueue that the
 * connection returns. Later sends, receives, disconnects and state queries pass that queue's
 * handle back to the same connection. Flags come from an optional WebtAttribute, or 0 when none is
 * given. Every call except tpconnect and tpdiscon needs a prior tpconnect, or it throws
 * WebtServiceException.
 */
package tmax.webt;

import tmax.webt.io.queue.DialogueQueue;
import tmax.webt.util.MessageUtil;

public class WebtDialogueService extends WebtRemoteService 
{
	private DialogueQueue dialogue = null ;
	
	public WebtDialogueService(String name, WebtConnection c)
	{	super(name, c) ;
	}

	public void tpconnect(boolean blocking) 
		throws WebtServiceException, WebtIOException, WebtTXException,  WebtDialogueException 
	{	
		tpconnect(null, null, blocking) ;
	}
	public void tpconnect(WebtBuffer data, boolean blocking)
		throws WebtServiceException, WebtIOException, WebtTXException,  WebtDialogueException 
	{	
		tpconnect(data, null, blocking) ;
	}
	public synchronized void tpconnect(WebtAttribute attr, boolean blocking)
		throws WebtServiceException, WebtIOException, WebtTXException,  WebtDialogueException 
	{	
		tpconnect(null, attr, blocking) ;
	}
	
	/**
	 * The attribute supplies the connect flags, or zero when it is absent. The returned
	 * DialogueQueue replaces any earlier one, and every later call on this object uses it as its
	 * handle.
	 */
	public synchronized void tpconnect(
			WebtBuffer data, WebtAttribute attr, boolean blocking)
		throws WebtServiceException, WebtIOException, WebtTXException, WebtDialogueException 
	{
		int flags = ( attr == null ) ? 0 : attr.getTpconnectFlags() ;
		dialogue = connection.tpconnect(data, serviceName, flags, blocking) ;
	}
	
	public void tpsend(WebtBuffer data, boolean blocking)
		throws WebtServiceException, WebtIOException, WebtTXException,  WebtDialogueException 
	{
		tpsend(data, null, blocking) ;
	}
	public synchronized void tpsend( WebtBuffer data, WebtAttribute attr, boolean blocking) 
		throws WebtServiceException, WebtIOException, WebtTXException,  WebtDialogueException 
	{	
		// With no prior tpconnect there is no handle, so the call fails with error code 2, which
		// WebtException names TPEBADDESC.
		if ( dialogue == null )
		{	throw new WebtServiceException(
				connectionId, 2, MessageUtil.getText("2301", connectionId, 2, -1)) ;
		}
		int flags = ( attr == null ) ? 0 : attr.getTpsendFlags() ;
		connection.tpsend( dialogue.getHandle(), data, flags, blocking) ;
	}

	public WebtBuffer tprecv() 
	{	
		return tprecv(null) ;
	}
	public synchronized WebtBuffer tprecv(
			WebtAttribute attr) 
	{	
		if ( dialogue == null )
		{	throw new WebtServiceException(
				connectionId, 2, MessageUtil.getText("2301", connectionId, 2, -1)) ;
		}
		int flags = ( attr == null ) ? 0 : attr.getTprecvFlags() ;
		return connection.tprecv(dialogue.getHandle(), flags) ;
	}
	
	/**
	 * Returns quietly when tpconnect was never called; otherwise it hands the stored handle to the
	 * connection to end the dialogue.
	 */
	public synchronized void tpdiscon() 
	{
		if ( dialogue == null )
		{	return ;
		}
		connection.tpdiscon( dialogue.getHandle()) ;
	}
	
	public synchronized boolean isSendNext()
	{
		// Uses the same no-dialogue check as tpsend, and the answer comes from the queue's own
		// state; isReceiveNext and isClosed work the same way.
		if ( dialogue == null )
		{	throw new WebtServiceException(
				connectionId, 2, MessageUtil.getText("2301", connectionId, 2, -1)) ;
		}
		return dialogue.canSend() ;
	}

	public synchronized boolean isReceiveNext() 
	{
		if ( dialogue == null )
		{	throw new WebtServiceException(
				connectionId, 2, MessageUtil.getText("2301", connectionId, 2, -1)) ;
		}
		return dialogue.canReceive() ;
	}

	public synchronized boolean isClosed() 
	{
		if ( dialogue == null )
		{	throw new WebtServiceException(
				connectionId, 2, MessageUtil.getText("2301", connectionId, 2, -1)) ;
		}
		return dialogue.isClosed() ;
	}
}
