/*
 * Binds a queue name and a service name to a WebtConnection and forwards enqueue, dequeue and
 * queue-status calls to it. The shorter tpenq and tpdeq overloads fill in the missing queue or
 * service from the instance fields. An attribute object becomes an int flag word, or 0 when it is
 * null. The status calls check the queue type against four fixed names and pass along its
 * position. The static checkError sorts a reply buffer into one of the result constants by a
 * number in its header.
 */
package tmax.webt;

import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;

public class WebtRQService extends WebtRemoteService {
	public static final String RQ_ANY_QUEUE = ".RQ_ANY";
	public static final String RQ_FAIL_QUEUE = ".RQ_FAIL";
	public static final String RQ_REQ_QUEUE = ".RQ_REQ";
	public static final String RQ_RPLY_QUEUE = ".RQ_RPLY";

	public static final int TPFAIL = 1;
	public static final int TPSUCCESS = 2;
	public static final int TPREQ = 0;
	public static final int TPERR = -1;

	/**
	 * The order here defines the index that checkQType returns: ".RQ_ANY" is 0, ".RQ_FAIL" is 1,
	 * ".RQ_REQ" is 2 and ".RQ_RPLY" is 3.
	 */
	private static final String[] qtypeList = {".RQ_ANY", ".RQ_FAIL", ".RQ_REQ", ".RQ_RPLY"};

	private String queueName;

	/**
	 * Only the connection is checked. queueName and serviceName may be null here, and a null queue
	 * is caught later by tpenq or the status calls.
	 */
	public WebtRQService(String queueName, String serviceName, WebtConnection conn) {
		if(conn == null) throw new IllegalArgumentException(MessageUtil.getText("2602"));
		this.queueName = queueName;
		this.serviceName = serviceName;
		this.connection = conn;
		// The connection id is read once, here, and reused in every debug line and service
		// exception from this instance.
		this.connectionId = connection.getConnection().getConnectionId();
	}

	public String getQueueName() {
		return queueName;
	}

	/**
	 * Changing the queue name affects every later overload that omits a queue, and the null
	 * fallback in tpqstat and tpqsvcstat.
	 */
	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public int tpenq(WebtBuffer ttdata) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		return tpenq(queueName, serviceName, ttdata, null);
	}

	public int tpenq(WebtBuffer ttdata, WebtAttribute attr) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		return tpenq(queueName, serviceName, ttdata, attr);
	}

	public int tpenq(String serviceName, WebtBuffer ttdata, WebtAttribute attr) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		return tpenq(queueName, serviceName, ttdata, attr);
	}

	public int tpenq(String queueName, String serviceName, WebtBuffer ttdata, WebtAttribute attr) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		// A null queue gives WebtServiceException with code 4 before the flags are computed or
		// anything is sent.
		if(queueName == null) throw new WebtServiceException(connectionId, 4, MessageUtil.getText("2604"));
		
		int flags = 0;
		// Without an attribute object the enqueue is sent with flags 0.
		if(attr != null) flags = attr.getTpenqFlags();
		
		// The enableDebug guard keeps the string concatenation, including attr's toString, from
		// running when debugging is off.
		if(WebtLogger.enableDebug)
			WebtLogger.debug(connectionId, "[WRQSVC-001] tpenq start. attr = " + attr);

		return connection.tpenq(queueName, serviceName, ttdata, flags);
	}

	public WebtBuffer tpdeq() throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		return tpdeq(queueName, serviceName, null);
	}

	public WebtBuffer tpdeq(WebtAttribute attr) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		return tpdeq(queueName, serviceName, attr);
	}

	public WebtBuffer tpdeq(String serviceName, WebtAttribute attr) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		return tpdeq(queueName, serviceName, attr);
	}
	
	public WebtBuffer tpdeq(String queueName, String serviceName, WebtAttribute attr) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		int flags = 0;
		// Dequeue flags come from getTpdeqFlags, a separate getter from the enqueue flags, and a
		// null attr again means 0.
		if(attr != null) flags = attr.getTpdeqFlags();
		
		if(WebtLogger.enableDebug)
			WebtLogger.debug(connectionId, "[WRQSVC-002] tpdeq start. attr = " + attr);

		return connection.tpdeq(queueName, serviceName, flags);
	}

	public int tpqstat(String qname, String qtype) {
		// A null qname falls back to this instance's queue name, so the exception below fires only
		// when both are null.
		if(qname == null) qname = getQueueName();

		if(qname == null) throw new WebtServiceException(connectionId, 4, MessageUtil.getText("2604"));

		checkQType(qtype);

		// checkQType runs for its exception only, and qtype is forwarded as the original string.
		return connection.tpqstat(qname, qtype);
	}

	public int tpqsvcstat(String qname, String svc, String qtype) {
		if(qname == null) qname = getQueueName();

		if(qname == null) throw new WebtServiceException(connectionId, 4, MessageUtil.getText("2604"));

		// The list index is forwarded along with the type string, so ".RQ_FAIL" gives resultOffset
		// 1.
		int resultOffset = checkQType(qtype);

		return connection.tpqsvcstat(qname, svc, qtype, resultOffset);
	}
	
	/**
	 * Matches qtype exactly and case-sensitively against qtypeList and returns its position. A
	 * null or unlisted type gives WebtServiceException with code 4.
	 */
	private int checkQType(String qtype) {
		if(qtype == null) throw new WebtServiceException(connectionId, 4, MessageUtil.getText("2605", qtype));

		for(int i=0; i < qtypeList.length; i++) {
			if(qtypeList[i].equals(qtype)) {
				return i;
			}
		}

		throw new WebtServiceException(connectionId, 4, MessageUtil.getText("2605", qtype));
	}
		
	public static int checkError(WebtBuffer ttdata) {
		if(ttdata == null) throw new IllegalArgumentException();
		
		// The cast requires the buffer to be a WebtBufferImpl, so any other WebtBuffer raises
		// ClassCastException here.
		int etc2 = ((WebtBufferImpl)ttdata).getHeader().getEtc2();
		// The header value is bucketed by thousands. For example, 999 gives TPREQ, 1500 gives
		// TPSUCCESS, 2500 gives TPERR, and 3000 or more gives TPFAIL. Negative values fall into
		// the first branch and give TPREQ.
		if(etc2 < 1000) return TPREQ; 
		else if(etc2 < 2000) return TPSUCCESS;
		else if(etc2 < 3000) return TPERR;
		return TPFAIL;
	}	
}
