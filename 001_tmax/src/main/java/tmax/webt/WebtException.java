/*
 * Unchecked exception that carries a numeric error code, a connection id, an optional root cause
 * and the buffer last received. Constructors that take no code set TPEWEBT. The code also serves
 * as an index into webtErrorString to give its symbolic name, which getTPErrorMessage looks up in
 * both its instance and static forms.
 */
package tmax.webt;

/**
 * WebtException class
 */


public class WebtException extends RuntimeException {
	
	public static final int TPEBADDESC  = 2; 
	public static final int TPEBLOCK    = 3; 
	public static final int TPEINVAL    = 4; 
	public static final int TPELIMIT    = 5;
	public static final int TPENOENT    = 6; 
	public static final int TPEOS       = 7;
	public static final int TPEPROTO    = 9; 
	public static final int TPESVCERR   = 10; 
	public static final int TPESVCFAIL  = 11; 
	public static final int TPESYSTEM   = 12;
	public static final int TPETIME     = 13;
	public static final int TPETRAN     = 14;
	public static final int TPGOTSIG    = 15; 
	public static final int TPEITYPE    = 17; 
	public static final int TPEOTYPE    = 18;
	public static final int TPEEVENT    = 22;
	public static final int TPEMATCH    = 23;
	public static final int TPENOREADY  = 24;
	public static final int TPESECURITY = 25;
	public static final int TPEQFULL	 = 26;
	public static final int TPEQPURGE	 = 27;
	public static final int TPECLOSE	 = 28;		     
	public static final int TPESVRDOWN  = 29;
	public static final int TPEPRESVC   = 30;
	public static final int TPEMAXNO    = 31;
	public static final int TPEWEBT     = 32;
	
	/**
	 * Indexed directly by error number: slot n holds the name of the constant whose value is n.
	 * Numbers with no constant (0, 1, 8, 16 and 19 to 21) hold a single space. Example: TPETIME is
	 * 13, so slot 13 is "TPETIME". Adding a code needs both a new constant and an entry at its
	 * index.
	 */
	static final String[] webtErrorString = {
		" ",
		" ",
		"TPEBADDESC",    // 2
		"TPEBLOCK",      // 3
		"TPEINVAL",      // 4
		"TPELIMIT",      // 5
		"TPENOENT",      // 6
		"TPEOS",         // 7
		" ",             // 8
		"TPEPROTO",      // 9      
		"TPESVCERR",     // 10
		"TPESVCFAIL",    // 11
		"TPESYSTEM",     // 12
		"TPETIME",       // 13
		"TPETRAN",       // 14
		"TPGOTSIG",      // 15
		" ",             // 16 
		"TPEITYPE",      // 17
		"TPEOTYPE",      // 18
		" ",             // 19
		" ",             // 20
		" ",             // 21
		"TPEEVENT",      // 22
		"TPEMATCH",      // 23
		"TPENOREADY",    // 24
		"TPESECURITY",   // 25
		"TPEQFULL",      // 26
		"TPEQPURGE",     // 27
		"TPECLOSE",      // 28
		"TPESVRDOWN",    // 29
		"TPEPRESVC",     // 30
		"TPEMAXNO",      // 31
		"TPEWEBT",       // 32
		null
	};

	/**
	 * Buffer received before the failure. Only the five-argument constructor sets it, so
	 * getReceiveBuffer, getRxBuffer and getCurrentServiceName give null after any other
	 * constructor.
	 */
	protected WebtBuffer rxBuffer;
	protected String connectionId;
	protected int tperrorno;
	protected Throwable rootCause ;

	public WebtException() {
		tperrorno = TPEWEBT ;
	}
	public WebtException(String s) {
		super(s);
		tperrorno = TPEWEBT ;
	}
	public WebtException(String id, String s) {
		super(s);
		connectionId = id;
		tperrorno = TPEWEBT ;
	}
	public WebtException(String id, int e, String s) {
		super(s);
		connectionId = id;
		tperrorno = e ;
	}

	public WebtException(String id, int e, String s, Throwable root) {
		super(s);
		connectionId = id;
		tperrorno = e ;
		rootCause = root ;
	}

	public WebtException(String id, int e, String s, Throwable root, WebtBuffer data) {
		super(s);
		connectionId = id;
		tperrorno = e ;
		rootCause = root ;
		rxBuffer = data ;
	}

	public int getTPError() {
		return tperrorno ;
	}

	public String getConnectionId() {
		return connectionId ;
	}

	/**
	 * WebTP error string
	 */
	public String getTPErrorMessage() {
		// The bounds keep the index inside the array. Codes 1 to 32 return their slot, and code 1
		// yields a single space. Anything else, including zero and negative numbers, returns an
		// empty string.
		if( tperrorno > 0 && tperrorno <= TPEWEBT )
		{	return webtErrorString[tperrorno] ;
		} else	{	return "" ;	}
	}
	
	/**
	 * WebTP error string
	 */
	public static String getTPErrorMessage(int errorNo) {
		// Same lookup as the instance method, for a code held outside an exception.
		if( errorNo > 0 && errorNo <= TPEWEBT )
		{	return webtErrorString[errorNo] ;
		} else	{	return "" ;	}
	}
	
	/**
	* getReceiveBuffer()
	* This method should be used to get the last WebtBuffer object received before exception occured
	*/
	public WebtBuffer getReceiveBuffer() {
		return rxBuffer ;
	}
	
	/**
	* getReceiveBuffer()
	* This method should be used to get the last WebtBuffer object received before exception occured
	*/
	public WebtBuffer getRxBuffer() {
		return getReceiveBuffer();
	}
	
	/**
	* getCurrentServiceName()
	*/	
	public String getCurrentServiceName() {
		// The service name comes from the stored buffer, so it is null when no buffer was
		// attached.
		if( rxBuffer == null) {
			return null ;
		}
		return rxBuffer.getServiceName() ;
	}

	/**
	* getRootCause()
	*/	
	public Throwable getRootCause() {
		return rootCause ;
	}
}
