/*
 * Shares one socket connection among synchronous request/reply calls, asynchronous calls,
 * conversations, RQ queues, TE dialogues and event delivery. Outgoing buffers are written with the
 * output stream locked. Incoming buffers are read in one of two ways. When readerThreadActive is
 * true, a daemon reader thread started by startReceiver reads them in run. Otherwise the waiting
 * caller reads the socket itself while holding the object lock. In both cases, buffers nobody is
 * waiting for directly are routed by enqueue, using the message type modulo 1000, into the sync,
 * acall, event, dialogue, RQ or TE structures, where other waiters pick them up.
 */
package tmax.webt.io;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

import tmax.webt.WebtEvent;
import tmax.webt.WebtEventHandler;
import tmax.webt.WebtException;
import tmax.webt.WebtIOException;
import tmax.webt.WebtServiceException;
import tmax.webt.WebtTransaction;
import tmax.webt.io.queue.AcallQueue;
import tmax.webt.io.queue.DialogueQueue;
import tmax.webt.io.queue.DialogueTable;
import tmax.webt.io.queue.EventQueue;
import tmax.webt.io.queue.RQQueue;
import tmax.webt.io.queue.RQTable;
import tmax.webt.io.queue.SyncQueue;
import tmax.webt.io.queue.TEQueue;
import tmax.webt.te.TEDialogue;
import tmax.webt.te.TEUtil;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtTimer;

public class WebtTransceiver implements Runnable {
	private String connectionId;

	private Thread receiver=null;
	/**
	 * Bit flags checked by enqueue: 0x01 keeps type 12, 0x02 type 13, 0x04 type 14 and 0x08 type
	 * 19 on the event queue. 0x10 sends type 4 replies to the event queue instead of the acall
	 * queue. At least one of these five bits is needed before startReceiver starts a reader.
	 */
	private int eventMask=0;

	/**
	 * Volatile because caller threads read it to choose between waiting on a queue and reading the
	 * socket themselves, while the reader thread and stopReceiver clear it.
	 */
	private volatile boolean readerThreadActive=false;

	private WebtSocket socket=null;
	private WebtInputStream in=null;
	private WebtOutputStream out=null;

	private EventQueue eventQueue = null;
	private AcallQueue acallQueue = null;
	private SyncQueue syncQueue = null;
	private DialogueTable dialTable = null;
	private WebtEventWorker eventWorker = null;
	
	private TEQueue teQueue = null;
	/**
	 * Stays null until initRQTable gets a positive size, and enqueue drops type 25 messages until
	 * then.
	 */
	private RQTable rqTable = null;

	/**
	 * When true, a reply to a sent type 32 or 33 must also carry the sent sequence number, or it
	 * is skipped.
	 */
	private boolean etc2_chk = false;

	public WebtTransceiver(String connectionId, WebtSocket socket) {
		this.connectionId = connectionId;
		this.socket = socket;
		this.in = socket.getInputStream();
		this.out = socket.getOutputStream();
		syncQueue = new SyncQueue(connectionId);
		eventQueue = new EventQueue(connectionId,2);
		acallQueue = new AcallQueue(connectionId);
		teQueue = new TEQueue(connectionId);
		dialTable = new DialogueTable(connectionId);
	}
	
	public final void transmit(WebtBufferImpl buffer, long timeout) throws WebtIOException, WebtServiceException {
		WebtHeader h = buffer.getHeader();
		
		try {
			if(WebtLogger.enableDebug)
				WebtLogger.debug(connectionId, "[TRXSVR-001] transmit start. msgtype = "+h.getMessageType()+", buftype = "+h.getBufferType()	+", seqno = "+h.getSequenceNumber()	+", svciCd = "+h.getSvciCd() + ", svcname = "+h.getSvciNameString() + ", svciLen = "+h.getSvciLen() + ", svciFlags = "+h.getSvciFlags());

			// The cast to int truncates the long timeout. The value is set on the socket shared
			// with receive, which sets its own value before every read.
			socket.setSoTimeout((int)timeout);
			// Writes lock on the output stream, so a buffer written here and the keep-alive reply
			// written by enqueue cannot interleave their bytes on the stream.
			synchronized (out) {
				out.writeBuffer(buffer);
			}
			
			if(WebtLogger.enableDebug)
				WebtLogger.debug(connectionId, "[TRXSVR-002] transmit end.");
		}
		catch(SocketException e)
		{
			socket.close();
			String ermsg = MessageUtil.getText("4401",String.valueOf(timeout));
			WebtLogger.log(connectionId, ermsg, e);
			throw new WebtIOException(connectionId, 12, ermsg, e);
		}
		catch(InterruptedIOException e)
		{
			String ermsg = MessageUtil.getText("4402",String.valueOf(timeout));
			throw new WebtServiceException(connectionId, 13, ermsg);
		}
		catch(IOException e)
		{
			socket.close();
			String ermsg = MessageUtil.getText("4403");
			throw new WebtIOException(connectionId, 28, ermsg, e);
		}		
	}

	/**
	 * Reads exactly one buffer from the socket, waiting no longer than the timer's remaining time.
	 * Callers that share one timer across several calls therefore bound their total wait.
	 */
	public WebtBufferImpl receive(WebtTimer timer) throws WebtIOException,WebtServiceException {
		WebtBufferImpl ret = null;

		if(WebtLogger.enableDebug) {
			WebtLogger.debug(connectionId, "[TRXSVR-003] receive start.");
		}
		
		int timeout = 0;
		
		try {
			timeout = (int)timer.getRemainedTime(connectionId);
			socket.setSoTimeout(timeout);
			
			if(WebtLogger.enableDebug) {
				WebtLogger.debug(connectionId, "[TRXSVR-004] setting recv timeout : " + timer.getTimeout());
			}
		} 
		catch(SocketException e) {
			socket.close();
			String ermsg = MessageUtil.getText("4401", String.valueOf(timeout));
			WebtLogger.log(connectionId, ermsg, e);
			throw new WebtIOException(connectionId, 28, ermsg, e);
		}
		
		try {
			ret = in.readBuffer();
			ret.setConnectionId(connectionId);
			return ret;
		}
		catch(InterruptedIOException e) {
			// A read timeout keeps the connection and reports code 13. run ignores this code and
			// keeps reading.
			String ermsg = MessageUtil.getText("4404", String.valueOf(timeout));
			throw new WebtServiceException(connectionId, 13, ermsg, e);
		}
		catch(IOException e) {
			// Code 28 marks a lost connection. run reacts to it by passing the error to the
			// waiting queues and stopping.
			socket.close();
			String ermsg = MessageUtil.getText("4405");
			WebtLogger.log(connectionId, ermsg, e);
			throw new WebtIOException(connectionId, 28, ermsg, e);
		}
	}

	/**
	 * Dispatches on the low three decimal digits of the message type. For example, 1014 is handled
	 * as 14 and 1028 as 28. The connection id is stamped first so queued buffers keep it.
	 */
	private void enqueue(WebtBufferImpl buffer) {
		if(WebtLogger.enableDebug)
			WebtLogger.debug(connectionId, "[TRXSVR-005] enqueue : " + buffer.getHeader());
	
		int msgtype = buffer.getHeader().getMessageType() % 1000;
		buffer.setConnectionId(connectionId);
		WebtHeader h = buffer.getHeader();

		switch (msgtype) {

			// enqueue回 Protocol Data;
			case 1:
				// Type 1 carries control data in header fields: the return code sizes the acall
				// queue and svciCd sets the dialogue limit. The buffer is then still handed to the
				// sync waiter.
				int ctrl_livenum = h.getReturnCode();
				int ctrl_maxdial = h.getSvciCd();
				acallQueue.resize(ctrl_livenum);
				dialTable.setMaxDialogues(ctrl_maxdial);
				syncQueue.put(buffer);
				break;
	
			// 同期型アプリケーションデータ(req,rep,del,div,Protocol Control)
			case 2:
			case 3:
			case 5:
			case 28:
			case 32:
			case 33:
				syncQueue.put(buffer);
				break;
	
			// 非同期型アプリケーションデータ
			case 4:
				// Bit 0x10 of the mask decides whether an asynchronous reply goes to the event
				// handler or waits for receiveAcall.
				if ((eventMask & 0x10) != 0) {
					eventQueue.put(buffer);
				}
				else {
					acallQueue.put(buffer);
				}
				break;
	
			// Conversational Service
			case 6:
			case 7:
				dialTable.put(buffer);
				break;
	
			// Unsolicited Message
			case 12:
				if((eventMask & 1) != 0) {
					eventQueue.put(buffer);
				}
				break;
	
			// Subscribe Message
			case 13:
				if((eventMask & 2) != 0)
					eventQueue.put(buffer);
				break;
	
			// IDLE Response
			case 14:
				//Keep-alive相関
				if((h.getSvciFlags()&0x8000)!=0){  
					h.setMessageType(1014);
					h.setAlignedSize(0);
					h.setSvciLen(0);
					h.setSvciFlags(0);
					h.setReturnCode(0);
					h.setSvciCd(h.getClientIndex());
					try {
						synchronized (out) {
							out.writeHeader(h);
							out.writeEnd();
						}
					}
					catch(IOException e)
					{   
						socket.close();
						String ermsg = MessageUtil.getText("4403");
						// When enqueue runs inside run, this code-28 failure reaches run's handler
						// and stops the reader.
						throw new WebtIOException(connectionId, 28, ermsg, e);
					}
				}
				
				if((eventMask & 4) != 0) {
					eventQueue.put(buffer);
				}
				break;
			
			// Priority Message
			case 19:
				if((eventMask & 8) != 0) {
					eventQueue.put(buffer);
				}
				break;

			// RQ Message
			case 25:
				if(rqTable!=null)
					rqTable.put(buffer);
				break;
				
			case 51:
				teQueue.put(buffer);
				break;
	
			// Other sync types go to the sync queue; remaining unlisted types are dropped.
			default :
				if(isSyncMessage(msgtype))
					syncQueue.put(buffer);
				break;
		}
	}

	/**
	 * Applies modulo 1000 itself, so callers may pass the raw type. The same list decides both
	 * routing to syncQueue and whether receiveSyncMessage treats a buffer as a reply.
	 */
	private boolean isSyncMessage(int msgtype) {
		switch (msgtype % 1000) {
			//	同期型アプリケーションデータ(req,rep,del,div,Protocol Control)
			case 1:
			case 2:
			case 3:
			case 5:
			case 17:
			case 18:
			case 27:
			case 28:
			case 32:
			case 33:
			case 112:
			case 113:
			case 114:
			case 127:
			case 149:
			case 150:
				return true;
			default:
				return false;
		}
	}

	private boolean isAsyncMessage(int msgtype) {
		switch (msgtype % 1000) {
			case 4:
				return true;
		}
		return false;
	}
	
	/**
	 * Type 51 alone. teReceive uses it to decide whether a buffer carries a dialogue id worth
	 * matching.
	 */
	private boolean isTopendMessage(int msgtype) {
		switch(msgtype%1000){
			case 51:
				return true;
			default:
				return false;
		}
	}

	private boolean isEventMessage(int msgtype) {
		switch (msgtype % 1000) {
			case 12:
			case 13:
			case 14:
			case 19:
				return true;
			default:
				return false;
		}
	}

	/**
	 * When a reader is already active or the mask has none of bits 0x1f, only the mask is stored.
	 * Otherwise the event queue is resized, the acall and event queues are adjusted by export for
	 * bit 0x10, and stored network errors are cleared. Then the flag is raised before the thread
	 * starts, so run does not see false and exit at once. A worker is also started to consume
	 * eventQueue and deliver to the given event.
	 */
	public synchronized void startReceiver(int emask, WebtEvent event, int queueSize) {
		eventMask = emask;

		if(!readerThreadActive && (eventMask & 0x1f) != 0) {
			eventQueue.resize(queueSize);
			if((eventMask&0x10)!=0){
				eventQueue.export(acallQueue);
			}
			eventQueue.setNetworkException(null);
			syncQueue.setNetworkException(null);
			teQueue.setNetworkException(null);
			dialTable.setNetworkException(null);
			receiver = new Thread(this);
			receiver.setDaemon(true);
			receiver.setName("WebtReceiver" + connectionId);
			readerThreadActive = true;
			receiver.start();

			WebtLogger.log(connectionId, MessageUtil.getText("4406",receiver.getName()));

			eventWorker = new WebtEventWorker(connectionId, eventQueue, event);
			eventWorker.start();
		}
	}


	/**
	 * Same start sequence as the WebtEvent variant, except the worker delivers to a
	 * WebtEventHandler.
	 */
	public synchronized void startReceiver(int emask, WebtEventHandler handler, int queueSize) {
		eventMask = emask;
		if(!readerThreadActive && (eventMask & 0x1f) != 0) {
			eventQueue.resize(queueSize);
			if((eventMask&0x10)!=0){
				eventQueue.export(acallQueue);
			}
			eventQueue.setNetworkException(null);
			syncQueue.setNetworkException(null);
			teQueue.setNetworkException(null);
			dialTable.setNetworkException(null);
			receiver = new Thread(this);
			receiver.setDaemon(true);
			receiver.setName("WebtReceiver" + connectionId);
			readerThreadActive = true;
			receiver.start();

			WebtLogger.log(connectionId, MessageUtil.getText("4406",receiver.getName()));

			eventWorker = new WebtEventWorker(connectionId, eventQueue, handler);
			eventWorker.start();
		}
	}


	/**
	 * Only clears the flag. A reader blocked in receive notices this after its current read
	 * returns, and a buffer read then is still enqueued.
	 */
	public synchronized void stopReceiver() {
		readerThreadActive = false;

		if(eventWorker != null) {
			eventWorker.stop();
		}
	}
	
	public void setEtc2(boolean isEtc2) {
		etc2_chk = isEtc2;
	}

	/**
	 * export runs on every call. The worker is stopped and replaced by one built from the old
	 * worker only when bit 0x10 actually changes.
	 */
	public synchronized void setEventMask(int mask) {
		boolean oldh=(eventMask&0x10) != 0;
		eventMask = mask;
		boolean newh=(eventMask&0x10) != 0;
		
		if(eventWorker != null && oldh!=newh) {
			eventWorker.stop();
		}
		
		if(newh) {
			eventQueue.export(acallQueue);
		}else {
			acallQueue.export(eventQueue);
		}
		if(eventWorker != null && oldh!=newh) {
			eventWorker = new WebtEventWorker(connectionId, eventQueue, eventWorker);
			eventWorker.start();
		}
	}
	
	/**
	 * Holding the object lock for both send and reply keeps callers that read the socket under the
	 * same lock from consuming the reply, but it also delays them until the reply arrives.
	 */
	public synchronized WebtBufferImpl transceive(WebtBufferImpl buffer, long timeout) throws WebtIOException {
		transmit(buffer, timeout);
		return receiveSyncMessage(buffer, timeout);
	}

	/**
	 * Loops until a matching reply is found. Non-sync buffers are routed through enqueue and
	 * waiting continues. Sent types 3, 4 and 5 need the same sequence number and the same type,
	 * and other sequence numbers are skipped. For example, after sending type 3 with seq 7, a type
	 * 3 with seq 6 is skipped, a type 3 with seq 7 is returned, and a type 5 with seq 7 throws.
	 * Other sent types return on a type match alone unless etc2_chk applies. A type mismatch
	 * always throws.
	 */
	private  WebtBufferImpl receiveSyncMessage(WebtBufferImpl sendbuf, long timeout) throws WebtIOException {
		WebtHeader sheader = sendbuf.getHeader();
		
		WebtTimer timer = new WebtTimer(timeout);
		
		do {
			// timeout情報がない場合、無限待機
			WebtBufferImpl ret = null;			
			// 非同期型モデルと同期型モデルが混在している場合の同期取り
			if(readerThreadActive) {
				ret = syncQueue.get(timer);
			}
			else {
				ret = receive(timer);
			}

			// 受信したデータがあるか
			if(ret != null) {
				WebtHeader rheader = ret.getHeader();
				
				if(WebtLogger.enableDebug) {
					WebtLogger.debug(connectionId, "[TRXSVR-006] buffer received. seqno(" + sheader.getSequenceNumber() + ", " + rheader.getSequenceNumber() + ") buftype(" + sheader.getBufferType() + "," + rheader.getBufferType() + ") "
																 + "msgtype(" + sheader.getMessageType() + ", " + rheader.getMessageType() + ") "
																 + "svcname(" + rheader.getSvciNameString() + ") svciLen(" + rheader.getSvciLen() + ") svciCd(" + rheader.getSvciCd() + ") svciFlags(" + rheader.getSvciFlags() + ")");
				}
				
				// 本来の受信データがあるか
				// 受信したメッセージが同期メッセージの場合
				if(isSyncMessage(rheader.getMessageType())) {
					int TypeSend = sheader.getMessageType();
					
					// 自身の送信したメッセージに対する受信か
					boolean EtcAndCtrl = sheader.getSequenceNumber() == rheader.getSequenceNumber();
					// Only the received type is reduced modulo 1000, so a sent 28 matches a
					// received 1028.
					boolean SameType = sheader.getMessageType() == (rheader.getMessageType() % 1000);
					
					if(WebtLogger.enableDebug) {
						WebtLogger.debug(connectionId, "[TRXSVR-007] received buffer is sync. match1 = " + EtcAndCtrl + ", match2 = " + SameType);
					}
					
					if(TypeSend==3 || TypeSend==4 || TypeSend==5)
					{ /* 패킷타입이 3,4,5 중 하나일 때 */
						if(EtcAndCtrl && SameType) {
							return ret; /* 시퀀스 넘버와 타입이 같으면 buffer로 그대로 전달해준다. */
						}
						if(!EtcAndCtrl) {
							continue; /* 시퀀스 넘버가 다르면 다음 메시지를 기다린다. */
						}
					}
					else if(SameType) {
						if(etc2_chk==true&&(TypeSend==32||TypeSend==33)){
						/* etc2_chk값이 True이고, 보내는 패킷 타입이 32 혹은 33일 때 */
						
							if(EtcAndCtrl) {                     /* 받은 시퀀스 넘버 버퍼를 리턴 */
								return ret;
							}
							continue;
						}else{ /* etc2_chk의 값이 false이거나, 패킷 타입이 32, 33이 아닌 경우 */
							return ret;
						}
					}

					WebtLogger.log(connectionId, MessageUtil.getText("4407", new String[] { 
							String.valueOf(rheader.getMessageType()), String.valueOf(EtcAndCtrl),
							String.valueOf(SameType) }));
					throw new WebtException(connectionId, "seqno mismatch or type mismatch");

				}
				// 受信したメッセージが同期メッセージではない場合
				else {
					enqueue(ret);
				}
			}
		}while(true);
		
	}

	/**
	 * Returns the acall id from register, or 0 when flag 4 skips registration. With flag 0x200 the
	 * call waits for a type 28 acknowledgement. A nonzero svciFlags in that acknowledgement
	 * cancels the registration and is thrown as the service error code.
	 */
	public int sendAcall(WebtBufferImpl buffer, long timeout, int flags) throws WebtIOException, WebtServiceException {
		int ret = 0;
		
		WebtHeader h = buffer.getHeader();
		
		if((flags & 4) == 0) {
			ret = acallQueue.register(buffer);
		}
		
		if((flags & 0x200) == 0) {
			try {
				synchronized (this) {
					transmit(buffer, timeout);
				}
			}
			catch(WebtIOException e) {
				if(ret != 0) {
					acallQueue.cancel(ret);
				}
				throw e;
			}
		}
		// 送信後、応答(msgtype 28)を待つ
		else {
			try {
				WebtBufferImpl b=null;
				synchronized (this) {
					transmit(buffer, timeout);
					// The caller's header is switched to type 28 after sending, so
					// receiveSyncMessage accepts the type 28 acknowledgement. The buffer keeps
					// type 28 after return.
					h.setMessageType(28);
					b = receiveSyncMessage(buffer, timeout);
				}
				
				WebtHeader bh = b.getHeader();
				if(bh.getSvciFlags()!=0){
					if(ret!=0) {
						acallQueue.cancel(ret);
						ret = 0;
					}
					throw new WebtServiceException(connectionId, bh.getSvciFlags(), MessageUtil.getText("4408", connectionId, bh.getSvciFlags(), -1), b);
				}
			}
			catch(WebtException e) {
				if(ret != 0) {
					acallQueue.cancel(ret);
				}
				throw e;
			}
		}
		return ret;
	}
	
	
	public void cancelAcall(int id) {
		acallQueue.cancel(id);
	}

	public DialogueTable getDialogueTable() {
		return dialTable;
	}
	
	/**
	 * A size of zero or less leaves the current table as it is.
	 */
	public void initRQTable(int size) {
		if(size > 0) {
			rqTable = new RQTable(connectionId, size);
		}
	}
	
	public RQQueue getRQQueue(Integer qalias) {
		if( rqTable == null ) {
			return null;
		}
		else {
			return rqTable.get(qalias);
		}
	}
	
	/**
	 * Without a reader, each round first checks the given queue, then reads one buffer from the
	 * socket under the object lock and routes it through enqueue. The loop re-checks the flag each
	 * round, so a reader started meanwhile moves the call to the timed queue wait below. One timer
	 * spans all rounds.
	 */
	public WebtBufferImpl tprecv(DialogueQueue resq, long timeout, WebtTransaction tran) throws WebtIOException, WebtServiceException {
		WebtTimer timer = new WebtTimer(timeout);

		while(!readerThreadActive){	
			WebtBufferImpl ret = resq.get(tran);

			if( ret != null ) {
				return ret;
			}
			else {
				WebtBufferImpl b;
				synchronized ( this )
				{
					b = receive(timer);
				}
				
				if(b != null) {
					enqueue(b);
				}
			}
		}
		return resq.get(timer, tran);
	}

	/**
	 * Same polling scheme as tprecv, applied to an RQ queue filled from type 25 messages.
	 */
	public WebtBufferImpl tpdeq(RQQueue resq, long timeout) throws WebtIOException, WebtServiceException {
		WebtTimer timer = new WebtTimer(timeout);

		while(!readerThreadActive){
			WebtBufferImpl ret = resq.get();

			if( ret != null ) {
				return ret;
			}
			else {
				WebtBufferImpl b;
				synchronized ( this )
				{
					b = receive(timer);
				}
				
				if( b != null ) {
					enqueue(b);
				}
			}    	
		}
		return resq.get(timer);
	}

	public WebtBufferImpl receiveAcall(int id, long timeout, int flags) throws WebtIOException, WebtServiceException {

		// Flag 0x80 is passed through unchanged to both the check and the timed get.
		boolean noch=(flags&0x80)!=0;

		WebtTimer timer = new WebtTimer(timeout);
		
		while(!readerThreadActive){
			WebtBufferImpl ret = acallQueue.check(id, noch);
			if( ret != null ) {
				return ret;
			}
			else {
				WebtBufferImpl b;
				synchronized (this) {
					b = receive(timer);
				}

				if( b != null ) {
					enqueue(b);
				}
			}
		}
		return acallQueue.get(id, timer, noch);

	}
	
	/**
	 * The object lock keeps this send from running in the middle of a transceive exchange. The
	 * output stream lock alone would only separate single writes.
	 */
	public void teSend(WebtBufferImpl buffer, long timeout) throws WebtIOException, WebtServiceException {
		try {
			synchronized ( this ){
				transmit(buffer, timeout);
			}
		}
		catch(WebtIOException e) {
			throw e;
		}
	}
	
	/**
	 * With a reader active, it polls teQueue until that returns a buffer, without checking any
	 * timeout of its own. Without a reader, it reads the socket directly. A type 51 buffer whose
	 * dialogue id, taken from svciCd, equals dial.userId is returned, and any other buffer is
	 * routed through enqueue so its owner can find it.
	 */
	public WebtBufferImpl teReceive(TEDialogue dial, long timeout) throws WebtIOException, WebtServiceException {
		WebtTimer timer = new WebtTimer(timeout);
		
		do{
			// timeout情報がない場合、無限待機
			WebtBufferImpl ret = null;

			// 非同期型モデルと同期型モデルが混在している場合の同期取り
			if(readerThreadActive){
				ret = teQueue.get(dial, timer);
				if( ret != null ) {
					return ret;
				}
				continue;
			}
			else{
				synchronized ( this ){
					ret = receive(timer);
				}
			}
				
			// 受信したデータがあるか
			if( ret != null ) {
				WebtHeader rheader = ret.getHeader();
				
				if(isTopendMessage(rheader.getMessageType())){
					int did = TEUtil.getDIDFromDIDFUNCQ(rheader.getSvciCd());
					if(dial.userId==did){
						return ret;
					}
					else{
						enqueue(ret);
					}
				}
				else{
					enqueue(ret);
				}
			}
		}while(true);
		
	}

	/**
	 * The timer is created with 0 and reused for every read. The loop runs until the flag is
	 * cleared by stopReceiver or by one of the failure handlers below.
	 */
	public void run() {
		WebtTimer timer=new WebtTimer(0L);
		while(readerThreadActive) {
			try {
				WebtBufferImpl ret = receive(timer);
				
				if(ret != null) {
					if(WebtLogger.enableDebug) {
						WebtLogger.debug(connectionId, "[TRXSVR-008] (thread) buffer received. seqno(" + ret.getHeader().getSequenceNumber() + ") msgtype(" + ret.getHeader().getMessageType() + ") svciLen(" + ret.getHeader().getSvciLen() + ") svciFlags(" + ret.getHeader().getSvciFlags() + ")");
					}
	
					enqueue(ret);
					
				}
				// msgtype 2 ends the receiver loop
				if((ret.getHeader().getMessageType()%1000)==2) {
					break;
				}
			}
			catch(WebtIOException e) {
				WebtLogger.debug(connectionId, "[TRXSVR-009] (thread) buffer received WebtIOException");
				// Only code 28, a lost connection, stops the reader. Other codes, such as a code
				// 13 read timeout, let the loop read again.
				if(e.getTPError() == 28) {
					eventQueue.setNetworkException(e);
					syncQueue.setNetworkException(e);
					teQueue.setNetworkException(e);
					dialTable.setNetworkException(e);
					readerThreadActive = false;
				}
			}
			catch(WebtException e) {
				
				WebtLogger.debug(connectionId, "[TRXSVR-010] (thread) buffer received WebtException");
				
				// Any other WebtException, including the type mismatch from receiveSyncMessage, is
				// turned into a code 28 error. The sync, event and TE waiters and the dialogue
				// table all receive the same error, and the loop ends.
				WebtIOException e2 = new WebtIOException(connectionId, 28, MessageUtil.getText("4409"), e);
				eventQueue.setNetworkException(e2);
				syncQueue.setNetworkException(e2);
				teQueue.setNetworkException(e2);
				dialTable.setNetworkException(e2);
				readerThreadActive = false;
			}
			catch(Throwable t) {
				
				WebtLogger.debug(connectionId, "[TRXSVR-011] (thread) buffer received Throwable");
				t.printStackTrace();	
				
				// Any other failure also fails the waiters and ends the loop.
				WebtIOException e3 = new WebtIOException(connectionId, 28, MessageUtil.getText("4409"), new Exception(t));
				eventQueue.setNetworkException(e3);
				syncQueue.setNetworkException(e3);
				teQueue.setNetworkException(e3);
				dialTable.setNetworkException(e3);
				readerThreadActive = false;
			}
		}
	}
}
