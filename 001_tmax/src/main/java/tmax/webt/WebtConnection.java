package tmax.webt;

import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtInnerConnection;
import tmax.webt.io.queue.DialogueQueue;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtProperties;

/**
 * WebtConnection을 생성하여 서버와 연결을 설정하고, 현재 연결을 관리하는
 * 클래스이다. Webt Service에 서비스를 요청하기 위해서는 클라이언트 애플리케이션에서
 * 먼저 서버와의 연결을 생성해 놓아야 한다.
 *
 */

public class WebtConnection 
{

	/**
	 * Runs once when the class is initialized, before any constructor. The instance is discarded,
	 * so only the effects of constructing it matter.
	 */
	static 
	{
		// force loading of WebtProperties
		WebtProperties property = new WebtProperties();
	}
	/**
	 * Null only when the protected no-argument constructor is used. getConnection() then throws,
	 * so a subclass must assign this before calling any delegating method.
	 */
	protected WebtInnerConnection connection = null;
	/**
	 * Passed with every tp... call except txcall, so those calls run under whatever was last set
	 * through setTransaction. close() clears it before pooling.
	 */
	protected WebtTransaction transaction = null;

	protected WebtConnection() 
	{
		this.transaction = null;
		this.connection = null;
	}

	/**
	 * WebtConnection을 생성하는 생성자이다. 서버와의 Timeout 지정이 불필요한 경우
	 * 사용한다. Default timeout 값은 0으로 무한대의 시간을 가진다.
	 *
	 * @param hostname 연결을 생성할 hostname
	 * @param port 연결할 host의 port 번호
	 */
	public WebtConnection(String hostname, int port) throws WebtIOException 
	{
		init(hostname, port, null, 0, 0, true);
	}

	/**
	 * WebtConnection을 생성하는 생성자이다. 서버와의 Timeout 지정이 필요한 경우
	 * 사용한다.
	 *
	 * @param hostname 연결을 생성할 hostname
	 * @param port 연결할 host의 port 번호
	 * @param connect_timeout 연결 timeout 시간
	 */
	public WebtConnection(String hostname, int port, int connect_timeout) throws WebtIOException
	{
		init(hostname, port, null, 0, connect_timeout, true);
	}

	/**
	 * WebtConnection을 생성하는 생성자이다. 서버와의 Timeout 지정이 불필요하지만
	 * Blocking/Non-Blocking 모드의 설정이 필요한 경우 사용한다. Default timeout 값은
	 * 0으로 무한대의 시간을 가진다.
	 *
	 * @param hostname 연결을 생성할 hostname
	 * @param port 연결할 host의 port 번호
	 * @param isBlock Blocking/Non-Blocking 모드 설정여부
 	*/
	public WebtConnection(String hostname, int port, boolean isBlock) throws WebtIOException
	{
		init(hostname, port, null, 0, 0, isBlock);
	}

	/**
	 * WebtConnection을 생성하는 생성자이다. 서버와의 Timeout 지정이 필요하고
	 * Blocking/Non-Blocking 모드의 설정이 필요한 경우 사용한다.
	 *
	 * @param hostname 연결을 생성할 hostname
	 * @param port 연결할 host의 port 번호
	 * @param isBlock Blocking/Non-Blocking 모드 설정여부
	 * @param connTimeout 연결 timeout 시간
 	*/
	public WebtConnection(String hostname, int port, boolean isBlock, int connTimeout) throws WebtIOException 
	{
		init(hostname, port, null, 0, connTimeout, isBlock);
	}

	/**
	 * Backup 서버 정보를 함께 지정하여 WebtConnection을 생성하는 생성자이다.
	 *
	 * @param hostname 연결을 생성할 hostname
	 * @param port 연결할 host의 port 번호
	 * @param backuphostname backup 서버의 hostname
	 * @param backupport backup 서버의 port 번호
	 */
	public WebtConnection(String hostname, int port, String backuphostname, int backupport) throws WebtIOException
	{
		init(hostname, port, backuphostname, backupport, 0, true);
	}

	/**
	 * Backup 서버 정보와 Blocking/Non-Blocking 모드, 연결 timeout을 함께 지정하여
	 * WebtConnection을 생성하는 생성자이다.
	 *
	 * @param hostname 연결을 생성할 hostname
	 * @param port 연결할 host의 port 번호
	 * @param backuphostname backup 서버의 hostname
	 * @param backupport backup 서버의 port 번호
	 * @param isBlock Blocking/Non-Blocking 모드 설정여부
	 * @param connTimeout 연결 timeout 시간
	 */
	public WebtConnection(String hostname, int port, String backuphostname, int backupport,
						  boolean isBlock, int connTimeout) throws WebtIOException
	{
		init(hostname, port, backuphostname, backupport, connTimeout, isBlock);
	}

	/**
	 * 클라이언트와 도메인 인증 정보를 함께 지정하여 WebtConnection을 생성하는 생성자이다.
	 *
	 * @param hostname 연결을 생성할 hostname
	 * @param port 연결할 host의 port 번호
	 * @param clientName 클라이언트 명
	 * @param clientPassword 클라이언트 password
	 * @param groupName 도메인 명
	 * @param groupPassword 도메인 password
	 */
	public WebtConnection(String hostname, int port, String clientName, String clientPassword,
						  String groupName, String groupPassword) throws WebtIOException
	{
		init(hostname, port, null, 0, 0, true, clientName, clientPassword, groupName, groupPassword);
	}

    /**
     * WebtConnection을 생성하는 생성자이다. WebtConnectionInfo 객체를 인자로 받아 
     * 클라이언트 정보와 application 서버 정보모드의 설정이 필요한 경우 사용한다. 
     * Backup 서버에 대한 정보도 인자로 동시에 세팅하고 connection pool 을 이용하는 
     * 경우에 사용된다.
     *
     * @param info The WebtConnectionInfo object for connection pooling
     */

    public WebtConnection(WebtConnectionInfo info) throws WebtIOException
    {
        // Checked first, before any attribute is read.
        if( info == null )
            throw new WebtException(MessageUtil.getText("2001"));
            
        String hostname = info.getAttribute("TMAX_ADDRRESS");
        int port = -1; 
        String portStr = info.getAttribute("TMAX_PORT");
        // A missing primary port and a non-numeric one are both fatal, and both use the same
        // message key.
        if( portStr == null )
            throw new WebtException(MessageUtil.getText("2002", portStr));

		try 
		{ 
			port = Integer.parseInt(portStr); 
		}
		catch (Exception e) 
        { 
			// parse error, the properties had a bogus value
	    	throw new WebtException(MessageUtil.getText("2002", portStr));
		}
        
        String backuphostname = info.getAttribute("BACKUP_TMAX_ADDRRESS");

        int backupport = -1; 
        String backupportStr = info.getAttribute("BACKUP_TMAX_PORT");
        // Without a backup port the backup host is dropped, so a backup address alone is ignored.
        // An unparsable backup port does not fail the way the primary port does. Both backup
        // values are reset and the connection goes ahead without a backup.
        if( backupportStr == null )
            backuphostname = null;
        else
        {
		    try 
		    {
			    backupport = Integer.parseInt(backupportStr); 
		    }
		    catch (Exception e) 
            { 
			    // parse error, the properties had a bogus value
                backupport = -1;
                backuphostname = null;
            }
        }

        // Credential attributes may be absent; null values are passed through to init unchanged.
        String clientPassword = info.getAttribute("USER_PASSWORD");
        String clientName = info.getAttribute("USER_NAME");
        String groupName = info.getAttribute("DOMAIN_NAME");
        String groupPassword = info.getAttribute("DOMAIN_PASSWORD");

		int connectTimeout = 0;
    	String connectTimeoutStr = 
            info.getAttribute("CONNECT_TIMEOUT");
		// A missing or unparsable timeout falls back to 0, the same value the constructors without
		// a timeout use.
		if (connectTimeoutStr != null) 
        {
			try 
            { 
				connectTimeout = Integer.parseInt(connectTimeoutStr); 
			}
			catch (Exception e) 
            { 
				// parse error, the properties had a bogus value
            	connectTimeout = 0;
			}
		}

        // This constructor has no blocking option; it always requests blocking mode.
        init(hostname, port, backuphostname, backupport, 
             connectTimeout, true, clientName, clientPassword, groupName, groupPassword);
    }

	/**
	 * WebtConnection의 실제 초기화를 수행하는 내부 메소드 
	 *
	 */
	private void init(String hostname, int port, String backuphostname, int backupport, int connectTimeout, boolean isBlock) throws WebtIOException
	{

		connection = new WebtInnerConnection(hostname, port, backuphostname, 
		                                    backupport, connectTimeout, isBlock);
	}
	private void init(String hostname, int port, 
					  String backuphostname, int backupport,
					  int connectTimeout, 
            		  boolean isBlock, String clientName, String clientPassword, 
            		  String groupName, String groupPassword) throws WebtIOException 
	{
		connection = new WebtInnerConnection(hostname, port, backuphostname, 
								backupport, connectTimeout, isBlock, clientName, clientPassword, 
								groupName, groupPassword);
	}

    /**
     * 문자열로 구성된 도메인 그룹명을 반환한다.
     *
     * @return 도메인 그룹명을 반환
     */
    public String getGroupName() 
    {
        return getConnection().getGroupName();
    }

	/**
     * Connection객체에 있는 connection id를 반환한다.
	 *
	 */
	public String getConnectionId() 
	{
		return getConnection().getConnectionId();
	}

    /**
     * 서버와의 연결을 수행한다.
     *
     */
	public void  connect() throws WebtIOException 
	{
		getConnection().connect();
    }

    /**
	 * Serivce 호출 시의 timeout을 지정한다.
	 *
	 */
	public  void setTPtimeout(int timeout) 
    {
		getConnection().setTPtimeout(timeout);
    }

	/**
     * 서비스 호출시 지정되었던 timeout을 반환한다.
	 *
	 */
	public int getTPtimeout() 
    {
		return getConnection().getTPtimeout();
    }

	/**
	 * Connection 생성시의 Timeout을 지정한다.
	 *
	 */
	public void setConnectTimeout(int timeout) 
    {
		getConnection().setConnectTimeout(timeout);
    }

	/**
	 * 지정되었던 connection timeout을 반환한다.
	 *
	 */
	public int getConnectTimeout() 
    {
		return getConnection().getConnectTimeout();
    }

	/**
	 * Connection을 생성시 사용했던 ip address 반환
	 *
	 */ 
	public String getAddress() 
    {
		return getConnection().getAddress();
    }

	/**
	 * Connection을 생성시 사용했던 port 반환
	 *
	 */ 
    public int getPort() 
    {
		return getConnection().getPort();
    }

	/**
	 * backup Connection을 생성시 사용했던 ip address 반환
	 *
	 */ 
	public String getBackupAddress() 
    {
		return getConnection().getBackupAddress();
    }

	/**
	 * backup Connection을 생성시 사용했던 port 반환
	 *
	 */ 
    public int getBackupPort() 
    {
		return getConnection().getBackupPort();
    }

    /**
     * 문자열로 구성된 로그인 클라이언트 명을 반환한다.
     *
     * @return 로그인 클라이언트 명을 반환
     */
    public String getUserName() 
    {
        return getConnection().getUserName();
    }

    /**
     * 문자열로 구성된 로그인 도메인 명을 반환한다.
     *
     * @return 로그인 도메인 명을 반환
     */
    public String getDomainName() 
    {
        return getConnection().getDomainName();
    }

	/**
	 * 연결을 close한다. 내부 연결이 닫히지 않은 경우 connection pool로 반환한다.
	 *
	 */ 
    public boolean close() 
    {
		// A false result from the inner close means the link stays open. The transaction is
		// cleared first so the next user of the pooled connection does not inherit it. Then this
		// wrapper goes back to the pool. The method returns true either way, so the result does
		// not say which of the two happened.
		if (!getConnection().close()) 
        {
			transaction = null;
			WebtConnectionPool.putConnection(this);
		}
		return true;
    }

	public WebtTransaction getTransaction() 
    {
		return transaction;
	}

	public boolean isAlive()
	{
		try 
		{
			// An IllegalStateException from ping is reported as not alive instead of being thrown.
			return getConnection().ping();
		}
		catch (IllegalStateException se)
		{
			return false;
		}
	}
	public boolean checkConnection(int timeout)
	{
		return getConnection().tmax_chk_conn(timeout);
	}
	void setTransaction(WebtTransaction tx) 
    {
		this.transaction = tx;
	}
    
	/**
	 * Every delegating method goes through here. A wrapper without an inner connection therefore
	 * fails on first use, not at construction.
	 */
	public WebtInnerConnection getConnection() throws WebtException 
    {
		if (connection != null) 
			return connection;
		else 
        {
			throw new WebtException(MessageUtil.getText("2003"));
        }
	}

	WebtBufferImpl tpcall(WebtBuffer buffer, String serviceName, int flags) 
    {
		return getConnection().tpcall(buffer, serviceName, flags,
		                                              transaction);
	}

	int tpacall(WebtBuffer buffer, String serviceName, int flags) 
    {
	    
		return getConnection().tpacall(buffer, serviceName, flags,
	                                                    transaction);
	}
	
	/**
	 * Passes the transaction set at the time of this call, not the one in effect when tpacall was
	 * made.
	 */
	WebtBufferImpl tpgetrply(int callDescriptor, int flags) 
    {
		return getConnection().tpgetrply(callDescriptor, flags,
		                                                 transaction);
	}

	WebtBufferImpl txcall(WebtBufferImpl inBuffer, long msgSize) throws WebtIOException 
    {
		// Unlike the other calls, this one does not pass the current transaction.
		return getConnection().txcall(inBuffer, msgSize);

	}

	DialogueQueue tpconnect(WebtBuffer buffer, String serviceName,
				int flags, boolean isPost) 
    {
		return getConnection().tpconnect(buffer, serviceName, 
		                                                 flags, transaction, isPost);
	}
    
	void tpsend(Integer handle, WebtBuffer buffer, int flags, boolean isPost) 
    {
		getConnection().tpsend(handle, buffer, flags, transaction, isPost);
	}

	WebtBufferImpl tprecv(Integer handle, int flags)
    {
		return getConnection().tprecv(handle, flags, transaction);
	}

	void tpdiscon(Integer handle) 
    {
		getConnection().tpdiscon(handle, transaction);
	}
	
	int tpenq(String qspace, String qname, WebtBuffer buffer, int flags) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException
	{
		return getConnection().tpenq(qspace, qname, buffer, flags, transaction);
	}
	
	WebtBufferImpl tpdeq(String qspace, String qname, int flags) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException
	{
	    return getConnection().tpdeq(qspace, qname, flags, transaction);
	}
		 
	int tpqstat(String qspace, String qname) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException
	{
	     return getConnection().tpqstat(qspace, qname, transaction);
	}
	
	int tpqsvcstat(String qspace, String qname, String svcname, int flag) throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException
	{
	     return getConnection().tpqsvcstat(qspace, qname, svcname, flag, transaction);
	}
		 
	/** connect()와 같으나 IllegalStateException은 무시한다 */
	public void Connect() 
    {
		// Other exceptions from connect(), such as WebtIOException, still reach the caller.
		try
        { 
			connect(); 
		} 
		catch (IllegalStateException we)
        { 
		}
    }

	/** getConnectTimeout()과 같으나 IllegalStateException 발생 시 -1을 반환한다 */
	public int getConnectTimeOut() 
    {
      try
      {
		return getConnection().getConnectTimeout();
      } 
      catch (IllegalStateException we) 
      { 
		// -1 cannot be confused with a configured timeout, since 0 is the unlimited default.
		return -1; 
      }
    }

	/** setConnectTimeout(int)과 같으나 IllegalStateException은 무시한다 */
	public void setConnectTimeOut(int timeout) 
    {
		try
        { 
			this.setConnectTimeout(timeout);
		} 
		catch (IllegalStateException we)
        { 
		}
    }
}
