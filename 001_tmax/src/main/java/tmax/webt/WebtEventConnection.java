package tmax.webt;

/**
 * WebtEventConnection class
 * WebtEventConnection class defines a connection between clients and server for processing Event Driven Processing.
 * 
 */

public class WebtEventConnection extends WebtConnection {

	/**
	 * Each event type is one bit, so types combine with bitwise OR into a single mask for
	 * setEventMask and setEventHandler.
	 */
	public final static short EVENT_POST = 0x0001 ; 
	public final static short EVENT_BROADCAST = 0x0002 ;
	public final static short EVENT_NOTIFY = 0x0004 ;
	public final static short EVENT_SENDTOCLI = 0x0008 ;
	public final static short EVENT_ACALLREPLY = 0x0010 ;
	/**
	 * The OR of the five bits above: 1 + 2 + 4 + 8 + 16 = 31.
	 */
	public final static short EVENT_ALL = 0x001F ;
	public final static short EVENT_NONE = 0x0000 ;

	/** Events held for the handler before the receiver waits for it. */
	private final static int EVENT_QUEUE_LENGTH = 100 ;

	protected WebtEventConnection() {
		super() ;
	}
	
	/**
	 * Constructor
	 * @param host JEUS server host
	 * @param port JEUS server port
	 */
	public WebtEventConnection(String host, int port) throws WebtIOException {
		// Every constructor only passes its arguments on to WebtConnection.
		super(host,port) ;
	}

	 /**
	 * Constructor
	 * @param host JEUS server host
	 * @param port JEUS server port
	 * @param timeout unit millisecond
	 */ 
	public WebtEventConnection(String host, int port, int timeout) throws WebtIOException {
		super(host,port,timeout) ;
	}

	/**
	 * Constructor
	 * @param host JEUS server host
	 * @param port JEUS server port
	 * @param blocking connect mode - blocking/non-blocking
	 */
	public WebtEventConnection(String host, int port, boolean blocking) throws WebtIOException {
		super(host,port,blocking) ;
	}

	/**
	 * Constructor
	 * @param host JEUS server host
	 * @param port JEUS server port
	 * @param blocking connect mode - blocking/non-blocking
	 * @param timeout unit millisecond
	 */
	public WebtEventConnection(String host, int port, boolean blocking, int timeout) throws WebtIOException {
		super(host,port,blocking,timeout) ;
	}

	/**
	 * Constructor 
	 * @param host JEUS server host
	 * @param port JEUS server port
	 * @param user user name
	 * @param timeout unit millisecond
	 */
	public WebtEventConnection(String host, int port, String user, int timeout) throws WebtIOException {
		super(host,port,user,timeout) ;
	}

	/**
	 * Constructor
	 * @param host JEUS server host
	 * @param port jeus server port
	 * @param user user name
	 * @param timeout unit millisecond
	 * @param blocking blocking/non-blocking
	 * @param retry
	 */
	public WebtEventConnection(String host, int port, String user, int timeout, boolean blocking, int retry) throws WebtIOException {
		super(host,port,user,timeout,blocking,retry) ;
	}

	/**
	 * Constructor 
	 * @param host JEUS server host
	 * @param port JEUS server port
	 * @param user user name
	 * @param password passward
	 * @param domain JEUS domain name
	 * @param group JEUS server name
	 */
	public WebtEventConnection(String host, int port, String user, String password, String domain, String group) throws WebtIOException {
		super(host,port,user,password,domain,group) ;
	}

	/**
	 * To determine which type of Event messages will be received..
	 * @param mask type of EventPOST(1)/BROADCAST(2)/NOTIFY(4)
	 */
	public void setEventMask(int mask) {
		// Takes an int, so the result of OR-ing the short constants can be passed without a cast.
		getConnection().setEventMask(mask) ;
	}	

	/**
	 * using for Event driven processing
	 * @param e WebtEventHandler
	 */
	public void setEventHandler(WebtEventHandler e) throws WebtIOException {
		// Without a mask set by setEventMask only broadcast events are selected. Pass EVENT_ALL or an
		// OR of bits to select other types.
		int mask = getConnection().getEventMask() ;
		setEventHandler(e, mask != 0 ? mask : EVENT_BROADCAST) ;
	}
	
	/**
	 * using for Event driven processing
	 * @param e WebtEventHandler
	 * @param mask type of EventPOST(1)/BROADCAST(2)/NOTIFY(4)
	 */
	public void setEventHandler(WebtEventHandler e, int mask) throws WebtIOException {
		getConnection().setEventMask(mask) ;
		getConnection().setEventHandler(e, EVENT_QUEUE_LENGTH) ;
	}

	/**
	 * using for Event driven processing
	 * @param e WebtEvent
	 * @param mask
	 * @param flag not used
	 */
	public void setEventHandler(WebtEvent e, int mask, int flag) throws WebtIOException {
		// Behaves the same as the two-argument WebtEvent overload.
		setEventHandler(e, mask) ;
	}
	
	/**
	 * using for Event driven processing
	 * @param e WebtEvent
	 * @param mask type of EventPOST(1)/BROADCAST(2)/NOTIFY(4)
	 */
	public void setEventHandler(WebtEvent e, int mask) throws WebtIOException {
		getConnection().setEventMask(mask) ;
		getConnection().setEventHandler(e, EVENT_QUEUE_LENGTH) ;
	}
	
	/**
	 * using for Event driven processing
	 * @param eventName subscribe event name
	 */
	public void tpsubscribe(String eventName) throws WebtIOException, WebtServiceException {
		// Subscribes with flags 0. Neither overload of tpsubscribe or tpunsubscribe passes any
		// other flag value.
		getConnection().tpsubscribe(eventName, 0) ;
	}
	
	/**
	 * using for Event driven processing
	 * @param eventName subscribe event name
	 * @param ctrl WebtAttribute (not used)
	 */
	public void tpsubscribe(String eventName, WebtAttribute ctrl) throws WebtIOException, WebtServiceException {
		// The attribute is not consulted, so both overloads behave the same.
		getConnection().tpsubscribe(eventName, 0) ;
	}
	
	/**
	 * using for Event driven processing
	 * @param eventName subscribe event name
	 */
	public void tpunsubscribe(String eventName) throws WebtIOException, WebtServiceException {
		getConnection().tpunsubscribe(eventName, 0) ;	
	}

	/**
	 * using for Event driven processing
	 * @param eventName subscribe event name
	 * @param ctrl WebtAttribute (not used)
	 */
	public void tpunsubscribe(String eventName, WebtAttribute ctrl) throws WebtIOException, WebtServiceException {
		getConnection().tpunsubscribe(eventName, 0) ;	
	}
}
