/*
 * Manages one client connection to a transaction server. It opens a socket, retrying a primary and
 * then a backup address, and runs a start handshake that loads server timeouts and the RQ and
 * product name tables. It then sends service calls, asynchronous calls, conversations, queue
 * operations and event subscriptions through a WebtTransceiver. Most public operations call
 * checkConnection first, which reconnects the socket and repeats the handshake when either is
 * gone, so callers need no explicit connect. Most requests carry a pre-incremented sequence number
 * and a timeout that getTpcallTimeout picks in seconds and that is then converted to milliseconds.
 */
package tmax.webt.io;

import java.util.HashMap;

import tmax.webt.WebtBuffer;
import tmax.webt.WebtEvent;
import tmax.webt.WebtEventHandler;
import tmax.webt.WebtException;
import tmax.webt.WebtIOException;
import tmax.webt.WebtServiceException;
import tmax.webt.WebtServiceFailException;
import tmax.webt.WebtTXException;
import tmax.webt.WebtTransaction;
import tmax.webt.io.queue.DialogueQueue;
import tmax.webt.io.queue.DialogueTable;
import tmax.webt.io.queue.RQQueue;
import tmax.webt.te.TEDialogue;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtTimer;

public class WebtInnerConnection {
	/**
	 * The name checks in tpsubscribe and tpunsubscribe reject lengths of MAX_EVENT_NAME - 1 or
	 * more, so at most 14 characters are accepted.
	 */
	private static int MAX_EVENT_NAME = 16;
	
	
	/**
	 * These timeout values are in seconds as returned by getTpcallTimeout; callers multiply by
	 * 1000, so BLOCK_TIMEOUT reaches the transceiver as 0 ms and NOBLOCK_TIMEOUT as -1000 ms.
	 */
	private static final int BLOCK_TIMEOUT = 0;
	private static final int NOBLOCK_TIMEOUT = -1;
	/**
	 * Number of connect attempts connectSocket makes against each of the primary and backup
	 * addresses.
	 */
	private static final short MAX_RECONN_COUNT = 5;
	
	/**
	 * Primary and backup endpoints stored by init; a null backup address makes connectSocket
	 * rethrow primary failures instead of falling back.
	 */
	private String hostAddress = null;					
	private String backupHostAddress = null;		
	private int hostPortNo = -1;						
	private int backupHostPortNo = -1;					 
	/**
	 * Text id used in log lines and exceptions: "[group.number]" for pooled connections, a
	 * formatted generated number otherwise.
	 */
	private String connectionId = null;
	/**
	 * Compared with 100000 in close to decide whether the socket is really closed.
	 */
	private int connectionIdNumber;
	
	/**
	 * Created once in init, while transceiver is replaced on every successful socket connect.
	 */
	private WebtSocket socket;							
	private WebtTransceiver transceiver;					
	
	/**
	 * Pre-incremented by the request methods that stamp it, so the first stamped request carries
	 * 1; it is not reset on reconnect.
	 */
	private int sequenceNumber;
	/**
	 * True between a successful start handshake and tpend or a detected socket loss;
	 * checkConnection reads it to decide whether tpstart must run.
	 */
	private boolean tpstarted;
	
	/**
	 * Credentials sent in the start buffer; they stay null when a constructor that takes none is
	 * used.
	 */
	private String domainname = null;
	private String domainpwd = null;
	private String username = null;
	private String userpwd = null;
	
	/**
	 * sysTXtimeout and sysTPtimeout start as BLOCK_TIMEOUT and are overwritten from the start
	 * reply header; a userTPtimeout of -1 means no user override, so getTPtimeout falls back to
	 * sysTPtimeout.
	 */
	private int sysTXtimeout; 
	private int userTPtimeout;					 
	private int sysTPtimeout; 
	private short connectionCount;	
	
	/**
	 * Passed to WebtSocket.connect; negative values are stored as BLOCK_TIMEOUT. txBlockTimeout is
	 * in milliseconds: the pooled constructor multiplies its seconds argument by 1000, while
	 * setTxBlocktimeout stores its argument as given.
	 */
	private int connectTimeout;
	private long txBlockTimeout;
	
	/**
	 * Set in tpstart when the etc2 field of the start reply is nonzero, then handed to the
	 * transceiver on each txcall.
	 */
	private boolean etc2_flag = false; 
	
	/**
	 * tpstart restarts the receiver only when eventMask is nonzero and eventQueueLength is
	 * positive, and it uses eventHandler1 in preference to eventHandler2.
	 */
	private WebtEvent eventHandler1;
	private WebtEventHandler eventHandler2;
	private int eventQueueLength;
	private int eventMask;

	/**
	 * A non-null group and a true pooledConnection come only from the pooled constructor.
	 */
	private String groupName = null;
	private boolean pooledConnection = false;

	/**
	 * Service name used by ping; tpcall leaves lastAccessTime unchanged for it, so pings do not
	 * make an idle connection look busy.
	 */
	private final static String pingServiceName = "dus$%@tjq";
	
	/**
	 * Refreshed by the request methods and read through getLastAccessTime.
	 */
	private long lastAccessTime = -1;
	
	/**
	 * Maps each subscribed event name to the value of subscribeCounter at subscription time.
	 * tpstart replays every key, so subscriptions are restored after a reconnect. Access is
	 * synchronized on the map itself.
	 */
	private HashMap eventNameTable = null;
	private int subscribeCounter = 0;
	
	
	/**
	 * Byte sizes of the fixed records that follow the three count words in the start reply; see
	 * processTmaxInfo.
	 */
	private final static int NODE_INFO_STRUCT_SIZE = 40;
	private final static int RQ_INFO_STRUCT_SIZE = 16;
	private final static int TOPEND_INFO_STRUCT_SIZE = 32;
	/**
	 * Name-to-index tables filled by processTmaxInfo. They stay null until a start handshake
	 * succeeds, which is why the queue methods call checkConnection before looking names up.
	 * topendConversation is set by teReceive from bit 0x20000 of each reply's flags.
	 */
	private HashMap topendProductNameTable;
	private boolean topendConversation = false;
	private HashMap rqNameTable;
	
	/**
	 * Number of counted tpenq requests not yet consumed by a tpdeq; the queue path of tpdeq
	 * refuses to wait when it is zero or less.
	 */
	private int tpenqRequestCount;
	
	/**
	 * When true, init opens the socket even if connectImmediately is false, but leaves the start
	 * handshake for later.
	 */
	private boolean isXa = false;
    
    /**
     * Static, so the value parsed from the latest start reply of any connection is shared by all
     * instances; it stays -1 until a start reply carries it.
     */
    private static int COMPRESS_SIZE = -1;
	
	
	/**
	 * Pooled-connection constructor: builds an id such as "[grp.nnn]" from the group name and a
	 * pool number formatted by WebtIdGenerator, stores the credentials and converts txBlockTimeout
	 * from seconds to milliseconds. All of this happens before init, because init may connect at
	 * once and send the credentials.
	 */
	public WebtInnerConnection(
			String hostAddress, int hostPortNo,
			String backupHostAddress, int backupHostPortNo,
			String userName, String userPwd,
			String domainName, String domainPwd,
			int connectTimeout, int txBlockTimeout, boolean connectImmediately,
			String groupName, int connectionIdNumber) throws WebtIOException {

		this.groupName = groupName;
		this.connectionIdNumber = connectionIdNumber;
		this.connectionId = new StringBuffer().append("[").append(groupName).append(".").append(WebtIdGenerator.poolIdFormat.format(this.connectionIdNumber)).append("]").toString();
		this.pooledConnection = true;

		this.username = userName;
		this.userpwd = userPwd;
		this.domainname = domainName;
		this.domainpwd = domainPwd;
		this.txBlockTimeout = txBlockTimeout * 1000;

		init(hostAddress, hostPortNo, backupHostAddress, backupHostPortNo, connectTimeout, connectImmediately);
	}

	
	
	
	
	/**
	 * Non-pooled constructor without credentials; it takes a fresh number from
	 * WebtIdGenerator.createConnectionId, and the start buffer is built with null user and domain
	 * fields.
	 */
	public WebtInnerConnection(
			String hostAddress, int hostPortNo,
			String backupHostAddress, int backupHostPortNo,
			int connectTimeout, boolean connectImmediately) throws WebtIOException {

		this.groupName = null;
		this.connectionIdNumber = WebtIdGenerator.createConnectionId();
		this.connectionId = WebtIdGenerator.connIdFormat.format(this.connectionIdNumber);
		this.pooledConnection = false;
		
		init(hostAddress, hostPortNo, backupHostAddress, backupHostPortNo, connectTimeout, connectImmediately);
	}
	/**
	 * Same as the constructor above but assigns isXa before init runs, which matters because init
	 * reads isXa to decide whether to open the socket early.
	 */
	public WebtInnerConnection(
			String hostAddress, int hostPortNo,
			String backupHostAddress, int backupHostPortNo,
			int connectTimeout, boolean connectImmediately, boolean isXa) throws WebtIOException {

		this.groupName = null;
		this.connectionIdNumber = WebtIdGenerator.createConnectionId();
		this.connectionId = WebtIdGenerator.connIdFormat.format(this.connectionIdNumber);
		this.pooledConnection = false;
		this.isXa = isXa;
		
		init(hostAddress, hostPortNo, backupHostAddress, backupHostPortNo, connectTimeout, connectImmediately);
	}

	
	/**
	 * Non-pooled constructor with credentials; they are assigned before init so that an immediate
	 * connect can send them in the start buffer.
	 */
	public WebtInnerConnection(
			String hostAddress, int hostPortNo,
			String backupHostAddress, int backupHostPortNo,
			int connectTimeout, boolean connectImmediately,
			String userName, String userPwd, String domainName, String domainPwd) throws WebtIOException {

		this.groupName = null;
		this.connectionIdNumber = WebtIdGenerator.createConnectionId();
		this.connectionId = WebtIdGenerator.connIdFormat.format(this.connectionIdNumber);
		this.pooledConnection = false;
		this.username = userName;
		this.userpwd = userPwd;
		this.domainname = domainName;
		this.domainpwd = domainPwd;
		
		init(hostAddress, hostPortNo, backupHostAddress, backupHostPortNo, connectTimeout, connectImmediately);
	}

	
	/**
	 * get server which connection connected to
	 */
	public String getAddress() {
		return this.hostAddress;
	}
	
	public String getBackupAddress() {
		return this.backupHostAddress;
	}
	
	public int getPort() {
		return this.hostPortNo;
	}
	
	public int getBackupPort() {
		return this.backupHostPortNo;
	}
	
	public String getUserName() {
		return this.username;
	}
	
	public String getDomainName() {
		return this.domainname;
	}
	/**
	 * clear current connection information
	 */
	public void cleanup() {
		// Drops the user TP timeout override, so getTPtimeout and getTpcallTimeout fall back to
		// the server-supplied sysTPtimeout.
		this.userTPtimeout = -1;
	}
	
	/**
	 * clear event connection information
	 */
	public void cleanupEvent() {
		// Clearing the mask, handlers and queue length keeps a later tpstart from restarting the
		// receiver after a reconnect.
		this.eventMask = 0;
		this.eventHandler1 = null;
		this.eventHandler2 = null;
		this.eventQueueLength = 0;
		
		transceiver.stopReceiver();
	}
	
	/**
	 * connect the socket and start the session
	 */
	public synchronized void connect() throws WebtIOException {
		
		
		// Order matters: tpstart needs a connected socket and the transceiver that connectSocket
		// creates.
		connectSocket();
		
		
		tpstart();
		
	}
	
	/**
	 * try to connect primaryServer up to MAX_RECONN_COUNT times, then backupServer the same way.
	 * errors 13 and 4 stop retrying a server at once.
	 * throw the last exception if no server can be reached
	 */
	private void connectSocket() throws WebtIOException {
		
		
		// An existing connection keeps its current transceiver instead of having it replaced.
		if(socket.isConnected()) {
			return;
		}
		
		// connectToServer either returns true or throws, so each pass ends in a return or in the
		// catch below; attempts follow one another with no pause in this method.
		for(int i = 1; i <= MAX_RECONN_COUNT; i++) {
			try {
				if (connectToServer(hostAddress, hostPortNo)) {
					return;
				}
			} catch (WebtIOException e) {
				
				
				
				WebtLogger.log(connectionId, MessageUtil.getText("3901", new String[] {hostAddress, String.valueOf(hostPortNo)}), e);
				
				if( e.getTPError() == 13 ) {
					
					if( backupHostAddress == null ) {
						throw e;
					} else {
						
						break;
					}
				}
				
				if( e.getTPError() == 4 ) {
					
					if( backupHostAddress == null ) {
						throw e;
					} else {
						
						break;
					}
				}
				
				// Example: four failures with other TP errors followed by a fifth reach here with
				// i equal to 5; with a backup address, control moves to the second loop, otherwise
				// the fifth exception propagates.
				if (i == MAX_RECONN_COUNT) {
					
					if( backupHostAddress == null ) {
						throw e;
					} else {
						
						break;
					}
				}
			}
		}
		
		
		// Reached only when a backup address exists. Each failure path here rethrows by the fifth
		// attempt, so the method ends in either a return or an exception.
		for(int i = 1; i <= MAX_RECONN_COUNT; i++) {
			try {
				if (connectToServer(backupHostAddress, backupHostPortNo)) {
					return;
				}
			} catch (WebtIOException e) {
				
				
				WebtLogger.log(connectionId, MessageUtil.getText("3901", new String[] {backupHostAddress, String.valueOf(backupHostPortNo)}), e);
				
				if( e.getTPError() == 13) {
					throw e;
				}
				
				if( e.getTPError() == 4 ) {
					throw e;
				}
				
				if (i == MAX_RECONN_COUNT) {
					throw e;
				}
			}
		}
		
	}
	
	private boolean connectToServer(String address, int portNo) throws WebtIOException {

		// Port and address are checked before any socket work; a backup port left at -1 fails here
		// with message 3902.
		if (portNo <= 0) {
			throw new WebtIOException(connectionId, MessageUtil.getText("3902", String.valueOf(portNo)));
		}
		if (address == null) {
			throw new WebtIOException(connectionId, MessageUtil.getText("3903", address));
		}

		
		socket.connect(address, portNo, connectTimeout);

		
		// Receivers, dialogues and RQ queues held by the previous transceiver are not carried
		// over, which is why tpstart restarts the receiver and processTmaxInfo rebuilds the RQ
		// table.
		transceiver = new WebtTransceiver(connectionId, socket);
		
		return true;
	}
	
	/**
	 * Resets session state and stores endpoints and timeouts. It creates the socket before any
	 * connect attempt because connectSocket and checkConnection dereference it.
	 */
	private void init(String hostAddress, int hostPortNo, String backupHostAddress, int backupHostPortNo, int connectTimeout, boolean connectImmediately) throws WebtIOException {
		this.connectionCount = 0;
		this.connectTimeout = connectTimeout;
		// Example: a connect timeout of -5 is stored as 0 (BLOCK_TIMEOUT).
		if (this.connectTimeout < 0) {
			this.connectTimeout = BLOCK_TIMEOUT;
		}
		
		this.tpstarted = false;
		this.sequenceNumber = 0;
		
		this.eventQueueLength = 0;
		this.eventMask = 0;
		
		
		this.hostAddress = hostAddress;
		this.hostPortNo = hostPortNo;
		this.backupHostAddress = backupHostAddress;
		this.backupHostPortNo = backupHostPortNo;
		this.userTPtimeout = -1;
		this.sysTPtimeout = BLOCK_TIMEOUT;
		this.sysTXtimeout = BLOCK_TIMEOUT;

		this.lastAccessTime = System.currentTimeMillis();

		
		this.eventNameTable = new HashMap();
		this.subscribeCounter = 0;
		
		
		this.socket = new WebtSocket(connectionId);
		
		// connectImmediately runs both the socket connect and the start handshake. Otherwise only
		// an XA connection opens its socket here, and the handshake waits for the first
		// checkConnection.
		if (connectImmediately) {
			
			connect();
		} else {
			if( isXa ){
				connectSocket();
			}
		}
	}	

	/**
	 * Performs the session start handshake. It sends the credentials, takes the timeouts, version
	 * flag and name tables from the reply, then restores the event receiver and the subscriptions
	 * that a new transceiver lacks.
	 */
	private void tpstart() throws WebtIOException {

		if (tpstarted) {
			return;
		}
		
		if (!socket.isConnected()) {
			connectSocket();
		}
		
		WebtStartBuffer buffer = new WebtStartBuffer(username, userpwd, domainname, domainpwd, 0);
		// The timeout comes from getTPtimeout in seconds; on a first start it is the user override
		// or else BLOCK_TIMEOUT, since sysTPtimeout is only learned from this reply.
		WebtBufferImpl rmsg = transceiver.transceive(buffer, getTPtimeout() * 1000);
		WebtHeader header = rmsg.getHeader();
		// A type-1001 reply is the accepted start reply; its xidSeqno and xidBqualno fields carry
		// the server TX and TP timeouts.
		if (header.getMessageType() == 1001) {
			
			this.sysTXtimeout = header.getXidSeqno();
			this.sysTPtimeout = header.getXidBqualno();
			int tmaxVersion = header.getEtc2();
			if (WebtLogger.enableDebug) {
				WebtLogger.debug(connectionId, new StringBuffer().append("[INCONN-010] header etc2(Tmax version)[").append(tmaxVersion).append("]").toString());
			}
			if (tmaxVersion != 0) {
				this.etc2_flag = true;
			}
			
			processTmaxInfo(rmsg);
		
		} else {
			// On rejection close is called; its tpend step sends nothing because tpstarted is
			// still false. The code from the etc field becomes the exception's TP error.
			close();
			int errcode = header.getEtc();
			throw new WebtIOException(connectionId, errcode, MessageUtil.getText("3904", connectionId, errcode, -1));
		}
		// Set before resubscribing below: each tpsubscribe calls checkConnection, which would
		// otherwise re-enter tpstart.
		tpstarted = true;
		WebtLogger.log(connectionId, MessageUtil.getText("3905", new String[] { String.valueOf(sysTXtimeout), String.valueOf(sysTPtimeout) }));
		
		
		if (eventMask != 0 && eventQueueLength > 0) {
			if (eventHandler1 != null) {
				transceiver.startReceiver(eventMask, eventHandler1, eventQueueLength);	
			} else if (eventHandler2 != null) {
				transceiver.startReceiver(eventMask, eventHandler2, eventQueueLength);
			}
		}
		
		
		
		// Keys are copied to an array first because each tpsubscribe writes back into this map. A
		// failed resubscription is logged and the rest still run. The lock is reentrant, so
		// tpsubscribe can take it again.
		synchronized (this.eventNameTable) {
			if (this.eventNameTable.size() > 0) {
				Object[] keys = this.eventNameTable.keySet().toArray();
				for (int i = 0 ; i < keys.length; i++) {
					String key = (String) keys[i];
					try {
						tpsubscribe(key, 0);
					} catch (Exception e) {
						WebtLogger.log(connectionId, MessageUtil.getText("3906", key), e);
						
					}
				}
			}
		}
	}
	
	/**
	 * Reads four bytes as a big-endian signed int; for example, bytes 00 00 01 02 give 258 and FF
	 * FF FF FF gives -1. There is no bounds check, so callers must ensure that offset + 4 fits.
	 */
	private int readInt(byte[] data, int offset) {
		int ch1 = ((int)data[offset++]) & 0xFF;
		int ch2 = ((int)data[offset++]) & 0xFF;
		int ch3 = ((int)data[offset++]) & 0xFF;
		int ch4 = ((int)data[offset++]) & 0xFF;

		return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}
	/**
	 * Parses the start reply body. Three big-endian counts (nodes, RQs, products) sit at offsets
	 * 0, 4 and 8, followed by that many 40-byte node records, 16-byte RQ records and 32-byte
	 * product records, and optionally a 4-byte compress size. Node records are skipped; RQ and
	 * product names become name-to-index maps.
	 */
	private void processTmaxInfo(WebtBufferImpl rmsg) {
		byte[] rdata = rmsg.getBytes();
		// A body shorter than the 12 count bytes leaves both tables empty.
		if(rdata != null && rdata.length >= 12) {
			int index = 0;
			
			int snodeCount = readInt(rdata, index);	
			index += 4;
			
			int rqCount = readInt(rdata, index);			
			index += 4;
			
			
			int tsvcProductCount = readInt(rdata, index);
			index += 4;
			
			
			if(WebtLogger.enableDebug) {
				WebtLogger.debug(connectionId, new StringBuffer().append("[INCONN-001] nodeCount = ").append(snodeCount).toString());
				WebtLogger.debug(connectionId, new StringBuffer().append("[INCONN-002] rqCount = ").append(rqCount).toString());
				WebtLogger.debug(connectionId, new StringBuffer().append("[INCONN-003] topend productCount = ").append(tsvcProductCount).toString());
				
				WebtLogger.debug(connectionId, new StringBuffer().append("[INCONN-004] tpstart rdata(").append(rdata.length).append(") = ").append(WebtLogger.bytesToString(rdata)).toString());
			}
			
			// Counts are validated in long arithmetic so that huge values cannot overflow into a
			// small total. Example: 2 nodes, 3 RQs and 1 product need 12 + 80 + 48 + 32 = 172
			// bytes; a 150-byte body fails the check and leaves both tables empty without calling
			// initRQTable.
			if (snodeCount < 0 || rqCount < 0 || tsvcProductCount < 0
					|| 12L + (long) snodeCount * NODE_INFO_STRUCT_SIZE
						+ (long) rqCount * RQ_INFO_STRUCT_SIZE
						+ (long) tsvcProductCount * TOPEND_INFO_STRUCT_SIZE > rdata.length) {
				this.topendProductNameTable = new HashMap();
				this.rqNameTable = new HashMap();
				return;
			}
			
			// Skips the node records; with 2 nodes, the RQ records start at offset 12 + 80 = 92.
			index = index + snodeCount * NODE_INFO_STRUCT_SIZE;
			
			if(rqCount > 0) {
				
				this.rqNameTable = new HashMap(rqCount + 3);
				for(int i = 0; i < rqCount; i++) {
					byte[] rqname = new byte[RQ_INFO_STRUCT_SIZE];
					
					System.arraycopy(rdata, index, rqname, 0, RQ_INFO_STRUCT_SIZE);
					index += RQ_INFO_STRUCT_SIZE;
					
					// A name ends at the first zero byte or fills all 16 bytes, and its bytes are
					// decoded with the platform default charset; an empty name becomes the
					// empty-string key.
					int eindex = 0;
					for(eindex = 0; eindex < rqname.length; eindex++) {
						if(rqname[eindex] == 0) {
							break;
						}
					}
					String rqNameStr = null;
					if(eindex == 0) {
						rqNameStr = "";
					} else {
						rqNameStr = new String(rqname, 0, eindex);
					}
					// The record position i is the RQ id that tpenq, tpdeq and tpqstat send in the
					// cd field. A repeated name overwrites its earlier index, leaving fewer
					// entries than rqCount.
					rqNameTable.put(rqNameStr, new Integer(i));
					
					if(WebtLogger.enableDebug) {
						WebtLogger.debug("[INCONN-008]", new StringBuffer().append("rqname[").append(i).append("] = [").append(rqNameStr).append("]").toString());
					}
				}
				// Sized by the number of distinct names rather than by rqCount.
				transceiver.initRQTable(this.rqNameTable.size());
			} else {
				this.rqNameTable = new HashMap();
			}
			
			
			if(tsvcProductCount > 0) {
				
				// The offset is recomputed from the counts; with 2 nodes and 3 RQs, the product
				// records start at 12 + 80 + 48 = 140.
				index = 12 + (snodeCount * NODE_INFO_STRUCT_SIZE) + (rqCount * RQ_INFO_STRUCT_SIZE);
				this.topendProductNameTable = new HashMap(tsvcProductCount + 3);
				for(int i = 0; i < tsvcProductCount; i++) {
					byte[] productname = new byte[TOPEND_INFO_STRUCT_SIZE];
					
					System.arraycopy(rdata, index, productname, 0, TOPEND_INFO_STRUCT_SIZE);
					index += TOPEND_INFO_STRUCT_SIZE;
					int eindex = 0;
					for(eindex = 0; eindex < productname.length; eindex++) {
						if(productname[eindex] == 0) {
							break;
						}
					}
					String pnameStr = null;
					if(eindex == 0) {
						pnameStr = "";
					} else {
						pnameStr = new String(productname, 0, eindex);
					}
					// Index i is what getTEProductId returns for this name; for duplicates the
					// last index is kept.
					topendProductNameTable.put(pnameStr, new Integer(i));
					if(WebtLogger.enableDebug) {
						WebtLogger.debug("[INCONN-005]", new StringBuffer().append("topend product[").append(i).append("] = [").append(pnameStr).append("]").toString());
					}
				}
				
				
			} else {
				this.topendProductNameTable = new HashMap();
			}
			
			
			
			
			int startMsgLen = rmsg.getHeader().getSvciLen();
			
			
			// Example: with the 172-byte layout above, a compress size is read from offset 172
			// only if svciLen exceeds 172 and the body has at least 176 bytes; otherwise
			// COMPRESS_SIZE keeps its earlier value.
			index = 12 + (snodeCount * NODE_INFO_STRUCT_SIZE) + (rqCount * RQ_INFO_STRUCT_SIZE) + (tsvcProductCount * TOPEND_INFO_STRUCT_SIZE);
			
			// the compress size follows the tables only when the start reply is long enough
			if (startMsgLen > index && index + 4 <= rdata.length) {
	            COMPRESS_SIZE = readInt(rdata, index);
	            if(WebtLogger.enableDebug) {
	                WebtLogger.debug("[INCONN-009]", new StringBuffer().append(" compress size = ").append(COMPRESS_SIZE).toString());
	            }
			}
			

		} else {
			this.topendProductNameTable = new HashMap();
			this.rqNameTable = new HashMap();
		}
	}
	
	/**
	 * Requires a completed start handshake, since the table is null before one; an unknown name
	 * yields null.
	 */
	public Integer getTEProductId(String producName) {
		return (Integer)topendProductNameTable.get(producName);
	}
	
	
	/**
	 * Ends the session, stops the receiver and closes the socket, in that order, so the end
	 * message goes out while the socket is still open. Any Throwable is logged and swallowed, and
	 * the close message is logged either way.
	 */
	public synchronized void internalClose() {
		try {
			tpend();
			this.transceiver.stopReceiver();
			this.socket.close();
		} catch (Throwable t) {
			WebtLogger.log(connectionId, t);
		}
		WebtLogger.log(connectionId, MessageUtil.getText("3907"));
	}
	
	/**
	 * Closes only when connectionIdNumber is below 100000 and then returns true; at or above that,
	 * nothing is closed and false is returned.
	 */
	public boolean close() {
		if (connectionIdNumber < 100000) {
			
			this.internalClose();
			return true;
		} else {
			
			return false;
		}
	}

	/**
	 * tpstarted is cleared before sending, so the end message is attempted at most once per
	 * session even when it fails. A send failure or null reply ends quietly, and a reply other
	 * than type 1002 is only logged.
	 */
	private void tpend() {
		if (!tpstarted) {
			return;
		}
		tpstarted = false;
		
		WebtControlBuffer buffer = new WebtControlBuffer(2);
		WebtBufferImpl rmsg = null;
		try {
			// Uses the current TP timeout in milliseconds, as tpstart does.
			rmsg = transceiver.transceive(buffer, getTPtimeout() * 1000); 
		} catch (WebtIOException e) {
			WebtLogger.log(connectionId, e);
			
			return;
		}
		if (rmsg == null) {
			return;
		}
		if (rmsg.getHeader().getMessageType() != 1002) {
			WebtLogger.log(connectionId, MessageUtil.getText("3908"));
		}
	}	
	
	public int getEventMask() {
		return this.eventMask;
	}

	public void setEventMask(int mask) {
		// (mask | 0x1f) equals 31 only when no bit above the low five is set. Example: 5 is
		// accepted, while 0x20 gives 0x3f and is rejected; any negative mask is also rejected.
		if ((mask | 0x1f) != 31) {
	        throw new IllegalArgumentException(MessageUtil.getText("3909"));
        }
		this.eventMask = mask;
		
		// Without a transceiver the mask is only stored, and it is applied when tpstart or
		// setEventHandler starts the receiver.
		if (this.transceiver != null) {
			this.transceiver.setEventMask(this.eventMask);
		}
	}
	
	/**
	 * Delegates to the two-argument overload.
	 */
	public void setEventHandler(WebtEvent handler, int queueLength, int opt) throws WebtIOException {
		setEventHandler(handler, queueLength);
	}
	
	/**
	 * The handler and queue length are stored before connecting, which lets tpstart restart the
	 * receiver after any later reconnect; the receiver is then started on the current transceiver
	 * with the current mask.
	 */
	public void setEventHandler(WebtEvent handler, int queueLength) throws WebtIOException {
		if (queueLength < 1) {
	        throw new IllegalArgumentException(MessageUtil.getText("3910"));
        }
		
		this.eventHandler1 = handler;
		this.eventQueueLength = queueLength;
		
		checkConnection();
		transceiver.startReceiver(this.eventMask, this.eventHandler1, queueLength);	

	}
	
	/**
	 * Same flow for a WebtEventHandler. eventHandler1 is not cleared here, so if both handlers are
	 * set, tpstart restarts the receiver with eventHandler1.
	 */
	public void setEventHandler(WebtEventHandler handler, int queueLength) throws WebtIOException {
		if (queueLength < 1) {
	        throw new IllegalArgumentException(MessageUtil.getText("3910"));
        }

		
		this.eventHandler2 = handler;
		this.eventQueueLength = queueLength;
		
		checkConnection();
		
		transceiver.startReceiver(this.eventMask, this.eventHandler2, queueLength);	

	}

	/**
	 * Synchronous service call. It stamps message type 3, the service name, transaction-tagged
	 * flags and a new sequence number on the caller's buffer header, waits for the reply, then
	 * validates it. The result is the reply buffer of type 1003.
	 */
	public WebtBufferImpl tpcall(WebtBuffer in, String serviceName, 
	        int flags, WebtTransaction transaction) 
	    throws WebtIOException, WebtServiceException, WebtTXException, WebtServiceFailException 
	{
		
		if (!serviceName.equals(pingServiceName)) {
			lastAccessTime = System.currentTimeMillis();
		}
		
		checkConnection();
		
		WebtBufferImpl rbuf = null;
		
		// The caller's buffer is reused as the request, so its header is modified in place.
		WebtBufferImpl inBuffer = (WebtBufferImpl) in;
		
		WebtHeader header = inBuffer.getHeader();
		header.setMessageType(3);
		header.setSvciName(serviceName);
		
		int taggedFlags = 0;
		
		if (transaction != null) {
			// txStartCheck may add transaction bits to the flags; getTpcallTimeout below still
			// inspects the untagged flags.
			taggedFlags = transaction.txStartCheck(flags);
		} else {
			taggedFlags = flags;
		}
		
		header.setSvciFlags(taggedFlags);

		header.setSequenceNumber(++sequenceNumber);
		
		
		// Example: flags 0, no transaction, no user override and a sysTPtimeout of 30 give 30000
		// ms; flag bit 1 gives -1000 ms.
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		
		try {
			rbuf = transceiver.transceive(inBuffer, timeoutMillis);
		} catch (WebtIOException e) {
			
			// A failure inside a begun transaction, unless flag bit 8 was set, marks the
			// transaction with state 2 before rethrowing; checkTransaction holds the same test.
			if ((taggedFlags & 8) != 8 
			        && transaction != null
			        && transaction.getBeginState() != 0) {
				transaction.setState(2);
			}
			throw e;
		}
		
		WebtHeader rheader = rbuf.getHeader();
		int errorCode = rheader.getSvciFlags();
		
		if (errorCode != 0) {
			
			if ((taggedFlags & 8) != 8 
			        && transaction != null
			        && transaction.getBeginState() != 0) {
				transaction.setState(2);
			}
			// Error code 11 maps to WebtServiceFailException; any other nonzero code becomes the
			// TP error of a WebtServiceException.
			if (errorCode == 11) {
				throw new WebtServiceFailException(connectionId, MessageUtil.getText("3911"), rbuf);
			} else {
				throw new WebtServiceException(connectionId, errorCode, MessageUtil.getText("3911"), rbuf);
			}
		}
		
		// A reply of the wrong type is reported with TP error 12.
		if (rheader.getMessageType() != 1003) {
			throw new WebtServiceException(connectionId, 12,
			        MessageUtil.getText("3912"), rbuf);
		}
		
		
		
		
		// A transaction that reads state 1 after a successful reply is reported as TP error 13.
		if (transaction != null && transaction.getState() == 1) {
			throw new WebtServiceException(connectionId, 13, 
			        MessageUtil.getText("3913"), rbuf);
		}

		// When tagged flag 0x4000000 is present, the transaction takes its XID from the reply
		// header.
		if ((taggedFlags & 0x4000000) != 0) {
			transaction.setXID(rheader);
		}
		
		return rbuf;
	}	
	
	
	
	
	
	
	/**
	 * Asynchronous call: the header is set up as in tpcall but with type 4, and the transceiver
	 * returns a call descriptor for tpgetrply. Any WebtException while sending marks a begun
	 * transaction through checkTransaction.
	 */
	public int tpacall(WebtBuffer in, String serviceName, int flags, WebtTransaction transaction) 
	    throws WebtIOException, WebtServiceException 
	{
		
		lastAccessTime = System.currentTimeMillis();
		
		checkConnection();
		
		WebtBufferImpl inBuffer = (WebtBufferImpl) in;
		
		WebtHeader header = inBuffer.getHeader();
		header.setMessageType(4);
		header.setSvciName(serviceName);
		
		int taggedFlags = 0;
		
		if (transaction != null) {
			taggedFlags = transaction.txStartCheck(flags);
		} else {
			taggedFlags = flags;
		}
		
		header.setSvciFlags(taggedFlags);
		header.setSequenceNumber(++sequenceNumber);
		
		
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		
		try {
			return transceiver.sendAcall(inBuffer, timeoutMillis, taggedFlags);
		} catch (WebtException e) {
			
			checkTransaction(taggedFlags, transaction);
			throw e;
		}
	}	
	
	
	
	/**
	 * Waits for the reply to descriptor cd without calling checkConnection first. The I/O failure
	 * path marks the transaction, but a nonzero svciFlags error does not. The reply must be of
	 * type 1004.
	 */
	public WebtBufferImpl tpgetrply(int cd, int flags, WebtTransaction transaction) 
	    throws WebtIOException, WebtServiceException, WebtTXException, WebtServiceFailException {
		
		lastAccessTime = System.currentTimeMillis();
		
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		
		WebtBufferImpl rbuf = null;
		
		try {
			rbuf = transceiver.receiveAcall(cd, timeoutMillis, flags);
		} catch (WebtIOException e) {
			
			if ((flags & 8) != 8
			        && transaction != null
			        && transaction.getBeginState() != 0) {
				transaction.setState(2);
			}
			throw e;
		}

		WebtHeader rheader = rbuf.getHeader();
		int errorCode = rheader.getSvciFlags();
		
		if (errorCode != 0) {
			
			
			if (errorCode == 11) {
				throw new WebtServiceFailException(connectionId, MessageUtil.getText("3911"), rbuf);
			} else {
				throw new WebtServiceException(connectionId, errorCode, MessageUtil.getText("3911"), rbuf);
			}
		}
		
		if (rheader.getMessageType() != 1004) {
			throw new WebtServiceException(connectionId, 12,
			        MessageUtil.getText("3914"), rbuf);
		}
		return rbuf;
	}	
	
	
	
	/**
	 * Sends a caller-built buffer whose message type and name are already in its header; only the
	 * flags and sequence number are set here.
	 */
	public void teSend(WebtBufferImpl sbuf, int flags, WebtTransaction transaction) 
	throws WebtIOException, WebtServiceException, WebtTXException, WebtServiceFailException {
		
		lastAccessTime = System.currentTimeMillis();
		
		checkConnection();

		WebtHeader header = sbuf.getHeader();
		
		
		int taggedFlags = 0;
		
		if (transaction != null) {
			taggedFlags = transaction.txStartCheck(flags);
		} else {
			taggedFlags = flags;
		}
		
		
		header.setSvciFlags(taggedFlags);

		header.setSequenceNumber(++sequenceNumber);
		
		
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		
		try {
			transceiver.teSend(sbuf, timeoutMillis);
		} catch (WebtIOException e) {
			
			if ((taggedFlags & 8) != 8
			        && transaction != null
			        && transaction.getBeginState() != 0) {
				transaction.setState(2);
			}
			throw e;
		}
	}	
	
	
	/**
	 * Waits for the next message of dialogue de. Only a type-1051 reply is accepted, and its flag
	 * bit 0x20000 sets topendConversation, which isTopendConversation reports.
	 */
	public WebtBufferImpl teReceive(TEDialogue de, int flags, WebtTransaction transaction) 
	throws WebtIOException, WebtServiceException, WebtTXException, WebtServiceFailException 
	{
		lastAccessTime = System.currentTimeMillis();
		
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		
		WebtBufferImpl rbuf = null;
		
		try {
			rbuf = transceiver.teReceive(de, timeoutMillis);
		} catch (WebtIOException e) {
			
			if ((flags & 8) != 8
			        && transaction != null
			        && transaction.getBeginState() != 0) {
				transaction.setState(2);
			}
			throw e;
		}
		WebtHeader rheader = rbuf.getHeader();
		if (rheader.getMessageType() != 1051) {
			throw new WebtServiceException(connectionId, 12, 
					MessageUtil.getText("3915", String.valueOf(rheader.getMessageType()), connectionId, 12, -1), rbuf);
        }
		
		if ((rheader.getSvciFlags() & 0x20000) == 0x20000) {
			topendConversation = true;
		} else {
			topendConversation = false;
		}
		return rbuf;
	}
	public boolean isTopendConversation() {
		return topendConversation;
	}
	
	
	/**
	 * Sends a caller-prepared request with its timeout used as given, without conversion from
	 * seconds and without checkConnection. First it hands the transceiver etc2_flag, which comes
	 * from the version field of the start reply.
	 */
	public WebtBufferImpl txcall(WebtBufferImpl request, long timeout) throws WebtIOException {
		lastAccessTime = System.currentTimeMillis();
						
		WebtHeader header = request.getHeader();
		
		header.setSequenceNumber(++sequenceNumber);
		
		this.transceiver.setEtc2(this.etc2_flag);
		
		return transceiver.transceive(request, timeout);
	}
	
	/**
	 * Validates the name and sends a type-15 control message without awaiting a reply. Only after
	 * a successful transmit is the name recorded, so tpstart can resubscribe it. Example: a
	 * 15-character name fails because 15 >= 15, while 14 characters pass.
	 */
	public void tpsubscribe(String eventName, int flags) 
    	throws WebtIOException, WebtServiceException 
    {	
		lastAccessTime = System.currentTimeMillis();
		
		if (eventName == null || eventName.length() >= MAX_EVENT_NAME - 1) {
			throw new WebtServiceException(connectionId, MessageUtil.getText("3916", eventName));
        }
		
		checkConnection();
		
		WebtBufferImpl sendBuffer = null;
		
		sendBuffer = new WebtControlBuffer(15);
		
		
		WebtHeader header = sendBuffer.getHeader();
		header.setMessageType(15);
		header.setSvciName(eventName);
		
		header.setSvciFlags(flags);
		header.setSvciLen(0);
		header.setSequenceNumber(++sequenceNumber);
		
		// With a null transaction, only the flag bits decide the timeout.
		long timeoutMillis = getTpcallTimeout(flags, null) * 1000;
		
		transceiver.transmit(sendBuffer, timeoutMillis);

		synchronized (this.eventNameTable) {
			// Subscribing to an already recorded name replaces its counter value without adding a
			// key.
			this.eventNameTable.put(eventName, new Integer(++subscribeCounter));
		}
	}
	
	
	/**
	 * Rejects a name that tpsubscribe has not recorded before touching the connection, then sends
	 * a type-16 control message. The name is removed only after the transmit succeeds, so a failed
	 * send keeps it for resubscription.
	 */
	public void tpunsubscribe(String eventName, int flags) 
	throws WebtIOException, WebtServiceException 
	{
		lastAccessTime = System.currentTimeMillis();
		
		
		if (eventName == null || eventName.length() >= MAX_EVENT_NAME - 1) {
			throw new WebtServiceException(connectionId, MessageUtil.getText("3917", eventName));
		}
		synchronized (this.eventNameTable) {
			Object value = this.eventNameTable.get(eventName);
			if (value == null) {
				throw new WebtServiceException(connectionId, MessageUtil.getText("3918", eventName));
			}
		}
		checkConnection();
		
		WebtBufferImpl sendBuffer = null;
		
		sendBuffer = new WebtControlBuffer(16);
		
		
		WebtHeader header = sendBuffer.getHeader();
		header.setMessageType(16);
		header.setSvciName(eventName);
		
		header.setSvciFlags(flags);
		header.setSvciLen(0);
		header.setSequenceNumber(++sequenceNumber);
		
		long timeoutMillis = getTpcallTimeout(flags, null) * 1000;
		
		transceiver.transmit(sendBuffer, timeoutMillis);

		synchronized (this.eventNameTable) {
			this.eventNameTable.remove(eventName);
		}
	}

	
	/**
	 * Send half of a split call: it builds the same type-3 header as tpcall and transmits without
	 * waiting; orbReceive later matches the reply against this header.
	 */
	public final void orbSend(WebtBuffer in, String serviceName, 
	        int flags, WebtTransaction transaction) 
        throws WebtIOException, WebtServiceException, 
                WebtTXException, WebtServiceFailException 
    {
		
		lastAccessTime = System.currentTimeMillis();
		
		
		checkConnection();
		
		WebtBufferImpl inBuffer = (WebtBufferImpl) in;
		
		WebtHeader header = inBuffer.getHeader();
		header.setMessageType(3);
		header.setSvciName(serviceName);
		
		int taggedFlags = 0;
		
		if (transaction != null) {
			taggedFlags = transaction.txStartCheck(flags);
		} else {
			taggedFlags = flags;
		}
		
		header.setSvciFlags(taggedFlags);

		header.setSequenceNumber(++sequenceNumber);
		
		
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		
		try {
			transceiver.transmit(inBuffer, timeoutMillis);

		} catch (WebtIOException e) {
			
			if ((taggedFlags & 8) != 8
			        && transaction != null
			        && transaction.getBeginState() != 0) {
				transaction.setState(2);
			}
			throw e;
		}
	}
	
	
	/**
	 * Receives messages until one matches the request buffer in: the same sequence number, and a
	 * reply type whose value mod 1000 equals the request type. Example: for request type 3 with
	 * seq 7, a reply of type 1003 with seq 7 gives 1003 % 1000 = 3 and is accepted, while one with
	 * seq 6 is dropped and the loop waits again.
	 */
	public final WebtBufferImpl orbReceive(WebtBuffer in, String serviceName, int flags, WebtTransaction transaction) 
    throws WebtIOException, WebtServiceException, 
            WebtTXException, WebtServiceFailException {
		
		lastAccessTime = System.currentTimeMillis();
		
		
		checkConnection();
		
		
		WebtHeader sheader = ((WebtBufferImpl) in).getHeader();
		// The flags are read back from the request header, so they already include any transaction
		// bits that orbSend added.
		int stagedFlags = sheader.getSvciFlags();
		
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		WebtBufferImpl rbuf = null;
		
		while (true) {
			try {
				// A fresh WebtTimer on each pass restarts the full timeout for each received
				// message.
				rbuf = transceiver.receive(new WebtTimer(timeoutMillis));
			} catch (WebtIOException e) {
				
				if ((stagedFlags & 8) != 8
				        && transaction != null
				        && transaction.getBeginState() != 0) {
					transaction.setState(2);
				}
				throw e;
			}

			// A null receive simply repeats the loop.
			if (rbuf != null) {
				WebtHeader rheader = rbuf.getHeader();
				if (WebtLogger.enableDebug) {
					WebtLogger.debug(connectionId, new StringBuffer().append("[INCONN-006] buffer received. seqno(").append(sheader.getSequenceNumber()).append(", ").append(rheader.getSequenceNumber()).append(") msgtype(").append(sheader.getMessageType()).append(", ").append(rheader.getMessageType()).append(")").toString());
				}
				int messageType = sheader.getMessageType();
				boolean result1 = (sheader.getSequenceNumber() == rheader.getSequenceNumber());
				boolean result2 = sheader.getMessageType() == (rheader.getMessageType() % 1000);
				if (WebtLogger.enableDebug) {
					WebtLogger.debug(connectionId, new StringBuffer().append("[INCONN-007] received buffer is sync. match1 = ").append(result1).append(", match2 = ").append(result2).toString());
				}
				
				
				// only a reply matching the sent call is accepted; anything else is skipped
				if ((messageType == 3 || messageType == 4) && result1 && result2) {
					
					WebtHeader rheader2 = rbuf.getHeader();
					
					int errorCode = rheader2.getSvciFlags();
					
					if (errorCode != 0) {
						
						if ((stagedFlags & 8) != 8
						        && transaction != null
						        && transaction.getBeginState() != 0) {
							transaction.setState(2);
						}
						if (errorCode == 11) {
							throw new WebtServiceFailException(connectionId, MessageUtil.getText("3911"), rbuf);
						} else {
							throw new WebtServiceException(connectionId, errorCode, MessageUtil.getText("3911"), rbuf);
						}
					}
					
					if (rheader2.getMessageType() != 1003) {
						throw new WebtServiceException(connectionId, 
						        12,
						        MessageUtil.getText("3919"), rbuf);
					}
					
					
					
					
					if (transaction != null && transaction.getState() == 1) {
						throw new WebtServiceException(connectionId, 13, 
						        MessageUtil.getText("3913"), rbuf);
					}

					if ((stagedFlags & 0x4000000) != 0) {
						transaction.setXID(rheader2);
					}
					
					return rbuf;
				}
			}
		}
	}	
	
	/**
	 * Opens a conversation: it reserves a dialogue queue and sends a type-5 request. On success it
	 * stores the server's cd as the queue handle and registers the queue. Any failure after the
	 * reservation unregisters the queue, and non-Webt throwables are wrapped with TP error 12.
	 */
	public DialogueQueue tpconnect(WebtBuffer in, String serviceName, int flags, 
	        WebtTransaction transaction, boolean originator) throws WebtException {
		lastAccessTime = System.currentTimeMillis();
		
		
		// The originator adds bit 0x1000 and the other side adds 0x800; the changed flags also
		// feed getTpcallTimeout.
		if (originator) {
			flags = flags | 0x1000;
		} else {
			flags = flags | 0x800;
		}
		
		checkConnection();
		DialogueTable dTable = transceiver.getDialogueTable();
		
		DialogueQueue queue = dTable.reserveDialogue(serviceName, originator);

		WebtBufferImpl inb = null;
		if (in != null) {
			inb = (WebtBufferImpl) in;
		} else {
			// With no user buffer, an empty control buffer built with code 5 is sent.
			inb = new WebtControlBuffer(5);
		}
		try {
			
			checkConnection();
			
			
			WebtHeader header = inb.getHeader();
			header.setMessageType(5);
			header.setSvciName(serviceName);
			
			
			int taggedFlags = 0;
			
			if (transaction != null) {
				taggedFlags = transaction.txStartCheck(flags);
			} else {
				taggedFlags = flags;
			}
			
			header.setSvciName(serviceName);
			header.setSvciFlags(taggedFlags);
			
			
			long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
			
			WebtBufferImpl rbuf = null;
			
			try {
				rbuf = transceiver.transceive(inb, timeoutMillis);
			} catch (WebtException e) {
				
				
				this.checkTransaction(taggedFlags, transaction);
				throw e;
			}

			WebtHeader rheader = rbuf.getHeader();
			int errorCode = rheader.getSvciFlags();
			
			if (errorCode != 0) {
				
				
				this.checkTransaction(taggedFlags, transaction);
				if (errorCode == 11) {
					throw new WebtServiceFailException(connectionId, MessageUtil.getText("3911", connectionId, errorCode, -1), rbuf);
				} else {
					throw new WebtServiceException(connectionId, errorCode, MessageUtil.getText("3911", connectionId, errorCode, -1), rbuf);
				}
			}
			
			// A reply of type 2005 is refused with TP error 12.
			if (rheader.getMessageType() == 2005) {
				throw new WebtServiceException(connectionId, 
				        12,
				        MessageUtil.getText("3920"), rbuf);
			}
			
			
			if (transaction != null && transaction.getState() == 1) {
				throw new WebtServiceException(connectionId, 13, 
						MessageUtil.getText("3913"), rbuf);
			}

			
			if ((taggedFlags & 0x4000000) != 0) {
				transaction.setXID(rheader);
			}

			
			// The reply's svciCd becomes the handle by which tpsend, tprecv and tpdiscon look up
			// the queue.
			queue.setHandle(new Integer(rheader.getSvciCd()));
			dTable.registerDialogue(queue);
			
			
			// Remembered so that tpdiscon can mark the transaction when this conversation is cut.
			if ((taggedFlags & 8) == 0
			        && transaction != null
			        && transaction.getBeginState() != 0) {
				queue.setInTransaction(true);
			}
			return queue;
			
		} catch (WebtException e) {
			dTable.unregisterDialogue(queue);
			throw e;
		} catch (Throwable e) {
			dTable.unregisterDialogue(queue);
			throw new WebtException(connectionId, 12, MessageUtil.getText("3921"), e);
		}
	}
	
	
	/**
	 * Sends one conversation message on handle. The queue must pass its session check and allow
	 * sending, or TP error 9 is raised. The direction flag is updated before a type-6 message is
	 * transmitted with the queue's service name and the handle as cd.
	 */
	public void tpsend(Integer handle, WebtBuffer buf, int flags, 
	        WebtTransaction transaction, boolean originator) 
    	throws WebtIOException, WebtServiceException {
		lastAccessTime = System.currentTimeMillis();
		
		DialogueQueue queue = transceiver.getDialogueTable().get(handle);
		
		int taggedFlags;
		if (originator) {
			taggedFlags = flags | 0x1000;
		} else {
			taggedFlags = flags | 0x800;
		}
		
		queue.checkSessionStatus(transaction);
		
		
               if (!queue.canSend()) {
                    throw new WebtIOException(connectionId, 9, MessageUtil.getText("3922"));
               }

               if (originator) {
                    queue.setDirection(false);
               } else {
                    queue.setDirection(true);
               }

               checkConnection();

               WebtBufferImpl buffer = (WebtBufferImpl) buf;
               
               WebtHeader header = buffer.getHeader();
               header.setMessageType(6);
               header.setSvciName(queue.getServiceName());
               header.setSvciFlags(taggedFlags);
               header.setSvciCd(handle);
               
               header.setSequenceNumber(++sequenceNumber);
               
               
               // The timeout is computed from the tagged flags, which include the 0x1000 or 0x800
               // bit.
               long timeoutMillis = getTpcallTimeout(taggedFlags, transaction) * 1000;
               
               try {
                    transceiver.transmit(buffer, timeoutMillis);
               } catch (WebtException e) {
                    
                    this.checkTransaction(taggedFlags, transaction);
                    throw e;
               }
	}
	
	
	/**
	 * Requires the queue to allow receiving, or TP error 9 is raised, and hands the wait,
	 * including transaction handling, to the transceiver; no reconnect is attempted here.
	 */
	public WebtBufferImpl tprecv(Integer handle, int flags, WebtTransaction transaction) 
		throws WebtIOException, WebtServiceException {
		lastAccessTime = System.currentTimeMillis();
		
		DialogueQueue rQueue = transceiver.getDialogueTable().get(handle);
		
		if (!rQueue.canReceive()) {
            throw new WebtIOException(connectionId, 9, MessageUtil.getText("3923"));
		}
		
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		
		return transceiver.tprecv(rQueue, timeoutMillis, transaction);
	}
	
	/**
	 * Marks a transaction that the conversation joined, sends a control buffer built with code 8
	 * that carries the handle with a 0 ms timeout, then unregisters the queue. If the transmit
	 * throws, the queue stays registered.
	 */
	public void tpdiscon(Integer handle, WebtTransaction transaction) throws WebtException {
		lastAccessTime = System.currentTimeMillis();
		
		DialogueTable dTable = transceiver.getDialogueTable();
		
		DialogueQueue queue = dTable.get(handle);
		
		if (queue.isInTransaction() && transaction != null) {
			transaction.setState(2);
		}
		
		WebtBufferImpl java2ConnectBuffer = new WebtControlBuffer(8);
		WebtHeader java2Header = java2ConnectBuffer.getHeader();
		java2Header.setSvciCd(handle);
		
		transceiver.transmit(java2ConnectBuffer, 0L);
		
		dTable.unregisterDialogue(queue);
	}
	
	/**
	 * Enqueues in on the RQ named rqName. The name must be in the table from the start reply, its
	 * index goes into cd, and the reply must be of type 1017; the reply's return code is returned.
	 */
	public int tpenq(String rqName, String svcName, WebtBuffer in, int flags, WebtTransaction transaction)  
	throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		lastAccessTime = System.currentTimeMillis();
		
		// Runs before the lookup because rqNameTable is built during tpstart.
		checkConnection();
		Integer rqIdInt = (Integer) rqNameTable.get(rqName);
		if(rqIdInt == null) {
			throw new WebtServiceException(connectionId, 6, MessageUtil.getText("3927", rqName));
		}
		
		
		checkConnection();
		
		WebtBufferImpl rbuf = null;
		WebtBufferImpl inBuffer = (WebtBufferImpl) in;
		WebtHeader header = inBuffer.getHeader();
		header.setMessageType(17);
		if(svcName != null) {
			header.setSvciName(svcName);
		}
		header.setSvciFlags(flags);
		header.setSvciCd(rqIdInt);
		header.setSequenceNumber(++sequenceNumber);
		// Zeroed so that no earlier value left in the caller's header is sent.
		header.setReturnCode(0);
		
		header.setEtc(0);
		
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		
		rbuf = transceiver.transceive(inBuffer, timeoutMillis);
		WebtHeader rheader = rbuf.getHeader();
		int errorCode = rheader.getReturnCode();

		if (rheader.getMessageType() != 1017) {
			throw new WebtServiceException(connectionId, errorCode, MessageUtil.getText("3928"), rbuf);
		}
		
		// count requests whose reply is expected for a later tpdeq
		if( (flags & 0x4004) == 0 ) {
			tpenqRequestCount++;
		}
		return errorCode;
	}
	/**
	 * Has two paths. With flag bit 0x4000, a control request built with code 18 is sent and a
	 * type-1018 reply is awaited directly. Otherwise the reply is taken from the transceiver's
	 * RQQueue for the named queue, which needs at least one outstanding counted tpenq and a
	 * type-1025 reply.
	 */
	public WebtBufferImpl tpdeq(String rqName, String svcName, int flags, WebtTransaction transaction) 
	throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		lastAccessTime = System.currentTimeMillis();
		checkConnection();

		
		if((flags & 0x4000) != 0) {
			if(rqName == null) {
				throw new WebtServiceException(connectionId, 4, MessageUtil.getText("2604"));
			}
			
			Integer rqIdInt = (Integer) rqNameTable.get(rqName);
			if(rqIdInt == null) {
				throw new WebtServiceException(connectionId, 6, MessageUtil.getText("3927", rqName));
			}
			WebtBufferImpl inBuffer = new WebtControlBuffer(18);
			WebtHeader header = inBuffer.getHeader();
			if(svcName != null) {
				header.setSvciName(svcName);
			}
			
			header.setSvciFlags(flags);
			header.setSvciCd(rqIdInt);
			header.setSequenceNumber(++sequenceNumber);

			long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;

			WebtBufferImpl rbuf = transceiver.transceive(inBuffer, timeoutMillis);
			WebtHeader rheader = rbuf.getHeader();
			int errorCode = rheader.getReturnCode();
			
			if (rheader.getMessageType() != 1018) {
				throw new WebtServiceException(connectionId, errorCode, MessageUtil.getText("3929"), rbuf);
			}
			return rbuf;
		}
		Integer rqIdInt = null;
		if(rqName != null) {
			rqIdInt = (Integer) rqNameTable.get(rqName);
			if(rqIdInt == null) {
				throw new WebtServiceException(connectionId, 6, MessageUtil.getText("3927", rqName));
			}
		}
		
		// A null rqName passes a null id to getRQQueue; a null result is reported as error 6.
		RQQueue queue = transceiver.getRQQueue(rqIdInt);
		if(queue == null) {
			throw new WebtServiceException(connectionId, 6, MessageUtil.getText("3927", rqName));
		}
		
		// Example: after two counted tpenq calls and two successful tpdeq waits, the count is 0,
		// so a third tpdeq fails with TP error 4.
		if( tpenqRequestCount <= 0) {
			throw new WebtServiceException(connectionId, 4, MessageUtil.getText("3930", rqName));
		}
		
		long timeoutMillis = getTpcallTimeout(flags, transaction) * 1000;
		
		WebtBufferImpl rbuf = transceiver.tpdeq(queue, timeoutMillis);
		// Decremented only after the wait returns; a failed wait leaves the count unchanged.
		tpenqRequestCount--;
		
		WebtHeader rheader = rbuf.getHeader();
		int errorCode = rheader.getReturnCode();
		if (rheader.getMessageType() != 1025) {
			throw new WebtServiceException(connectionId, errorCode, MessageUtil.getText("3929"), rbuf);
		}
		
		return rbuf;
	}
	
	/**
	 * Sends a control request built with code 27 for the queue's index and returns the reply's
	 * return code once the reply is of type 1027.
	 */
	public int tpqstat(String rqName, String svcName, WebtTransaction transaction) 
	throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		lastAccessTime = System.currentTimeMillis();
		checkConnection();

		Integer rqIdInt = (Integer) rqNameTable.get(rqName);
		if(rqIdInt == null) {
			throw new WebtServiceException(connectionId, 6, MessageUtil.getText("3927", rqName));
		}
		
		checkConnection();
		
		WebtBufferImpl rbuf = null;
		WebtBufferImpl inBuffer = new WebtControlBuffer(27);
		WebtHeader header = inBuffer.getHeader();
		header.setSvciName(svcName);
		header.setSvciCd(rqIdInt);
		header.setSequenceNumber(++sequenceNumber);
		
		// With flags 0, the timeout depends only on the transaction state and the TP timeouts.
		long timeoutMillis = getTpcallTimeout(0, transaction) * 1000;
		
		rbuf = transceiver.transceive(inBuffer, timeoutMillis);
		WebtHeader rheader = rbuf.getHeader();
		int errorCode = rheader.getReturnCode();
		
		if (rheader.getMessageType() != 1027) {
			throw new WebtServiceException(connectionId, errorCode, MessageUtil.getText("3932"), rbuf);
		}
		return errorCode;
	}
	
	/**
	 * Sends the same request as tpqstat, but the reply must also declare at least 16 body bytes,
	 * read as four big-endian ints, and infoCode picks one of them by index. Example: infoCode 2
	 * reads bytes 8 to 11. Only indexes 0 to 3 fall inside the checked length.
	 */
	public int tpqsvcstat(String rqName, String svcName, String mode, int infoCode, WebtTransaction transaction) 
	throws WebtServiceException, WebtServiceFailException, WebtIOException, WebtTXException {
		lastAccessTime = System.currentTimeMillis();
		checkConnection();
		
		Integer rqIdInt = (Integer) rqNameTable.get(rqName);
		if(rqIdInt == null) {
			throw new WebtServiceException(connectionId, 6, MessageUtil.getText("3927", rqName));
		}
		
		checkConnection();
		
		WebtBufferImpl rbuf = null;
		WebtBufferImpl inBuffer = new WebtControlBuffer(27);
		WebtHeader header = inBuffer.getHeader();
		if(svcName != null) {
			header.setSvciName(svcName);
		}
		header.setSvciCd(rqIdInt);
		
		header.setSequenceNumber(++sequenceNumber);
		
		long timeoutMillis = getTpcallTimeout(0, transaction) * 1000;
		
		rbuf = transceiver.transceive(inBuffer, timeoutMillis);
		WebtHeader rheader = rbuf.getHeader();
		int errorCode = rheader.getReturnCode();
		
		if (rheader.getMessageType() != 1027 || 
				rheader.getSvciLen() < 4 * 4) {
			throw new WebtServiceException(connectionId, errorCode, MessageUtil.getText("3931"), rbuf);
		} else {
			byte[] rdata = rbuf.getBytes();
			return readInt(rdata, 4 * infoCode);
		}
	}
	
	/**
	 * Shared form of the transaction-marking test: state 2 is set only when flag bit 8 is clear, a
	 * transaction exists and its begin state is nonzero.
	 */
	private void checkTransaction(int taggedFlags, WebtTransaction transaction) {
		if ((taggedFlags & 8) != 8
		        && transaction != null
		        && transaction.getBeginState() != 0) {
			transaction.setState(2);
		}
	}
	
	
	/**
	 * A lost socket also ends the session, so tpstarted is cleared before reconnecting and the
	 * handshake then runs on the new transceiver; both steps are skipped when socket and session
	 * are up.
	 */
	public void checkConnection() throws WebtIOException {
		if (!socket.isConnected()) {
			if (WebtLogger.enableDebug) {
				WebtLogger.debug(connectionId, MessageUtil.getText("3924"));
			}
			tpstarted = false;		
			connectSocket();
		}
		
		
		if (!tpstarted) {
			if (WebtLogger.enableDebug) {
				WebtLogger.debug(connectionId, MessageUtil.getText("3925"));
			}
			tpstart();
		}
	}

	public String getGroupName() {
		return this.groupName;
	}

	public String getConnectionId() {
		return connectionId;
	}
	public int getConnectionIdNumber() {
		return connectionIdNumber;
	}
	
	public long getLastAccessTime() {
		return this.lastAccessTime;
	}
	
	/**
	 * setTPtimeout sets the user override, while setTptimeout and setTxtimeout replace the values
	 * normally taken from the start reply.
	 */
	public void setTPtimeout(int timeout) {
		userTPtimeout = timeout;
	}
	
	public void setTptimeout(int timeout) {
		sysTPtimeout = timeout;
	}
	
	public void setTxtimeout(int timeout) {
		sysTXtimeout = timeout;
	}
	
	/**
	 * Stored as given in milliseconds, unlike the seconds argument of the pooled constructor.
	 */
	public void setTxBlocktimeout(long timeMillis) {
		txBlockTimeout = timeMillis;
	}
	
	/**
	 * A user value of 0 or more overrides the server value; the -1 set by init or cleanup selects
	 * sysTPtimeout.
	 */
	public int getTPtimeout() {
		if (userTPtimeout >= 0) {
			return userTPtimeout; 
		} else { 
			return sysTPtimeout;
		} 
	}
	
	public int getTXtimeout() {
		return sysTXtimeout;
	}
	public long getTXBlocktimeout() {
		return txBlockTimeout;
	}
	
	
	/**
	 * Negative values are stored as BLOCK_TIMEOUT, as in init; the value is used by the next
	 * socket connect.
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		if (this.connectTimeout < 0) {
			this.connectTimeout = BLOCK_TIMEOUT;
		}
	}
	public int getConnectTimeout() {
		return this.connectTimeout;
	}
	
	/**
	 * Chooses a timeout in seconds by precedence. A begun transaction without flag bit 8, flag
	 * 0x20 or flag 0x200 gives BLOCK_TIMEOUT; flag 1 gives NOBLOCK_TIMEOUT; otherwise the user or
	 * server TP timeout applies. Example: flags 0x21 give 0 because 0x20 is tested before 1.
	 */
	private long getTpcallTimeout(int flags, WebtTransaction tx) {
		if ((flags & 8) != 8
		        && tx != null
		        && tx.getBeginState() != 0) {
			return BLOCK_TIMEOUT;
		}

		if ((flags & 0x20) == 0x20) {
			return BLOCK_TIMEOUT;
		}

		if ((flags & 0x200) == 0x200) {
			return BLOCK_TIMEOUT;
		}

		if ((flags & 1) == 1) {
			return NOBLOCK_TIMEOUT;
		}
		
		if (userTPtimeout >= 0) {
			return userTPtimeout;
		} else {
			return sysTPtimeout;
		}
	}

	public boolean isPooledConnection() {
		return pooledConnection;
	}

	/**
	 * Sends an empty carray buffer to pingServiceName with flag 8. Any reply, even a service or
	 * transaction error, shows the server answered and yields true. False comes only from TP error
	 * 28 or a non-Webt throwable, and other I/O errors fall through to true.
	 */
	public boolean ping() {
		
		WebtCarrayBuffer sendBuffer = new WebtCarrayBuffer(0, null);
		try {
			tpcall(sendBuffer, pingServiceName, 8, null);
		} catch (WebtIOException e) {
			
			
			if( e.getTPError() == 28 ) {
				
				return false;		 
			}
		} catch (WebtServiceFailException e) {
			
			return true;	
		} catch (WebtServiceException e) {
			
			return true;	
		} catch (WebtTXException e) {
			
			return true;	
		} catch (Throwable t) {
			
			WebtLogger.log(connectionId, MessageUtil.getText("3926"), t);
			return false;
		}
		
		
		return true;	
	}
	

    /**
     * Checks liveness at three levels: a negative timeout reports the session flag, 0 reports the
     * socket state without traffic, and a positive value makes a real call with the timeout
     * converted from seconds to milliseconds. Example: 3 gives a 3000 ms wait.
     */
    public boolean tmax_chk_conn(int timeout) {
        if (timeout < 0) {
            return tpstarted;
        }
        if (timeout == 0) {
            return this.socket.isConnected();
        }
        WebtCarrayBuffer sendBuffer = new WebtCarrayBuffer(0, null);
        try {
            tpcall(sendBuffer, ".tmax_chk_conn", 8, null, timeout * 1000);
        } catch (WebtIOException e) {
            // error 28 means the connection is unusable; other I/O errors count as alive
            if( e.getTPError() == 28 ) {
                return false;                    
            }
        } catch (WebtServiceFailException e) {
            return true;    
        } catch (WebtServiceException e) {
            return true;    
        } catch (WebtTXException e) {
            return true;    
        } catch (Throwable t) {
            WebtLogger.log(connectionId, MessageUtil.getText("3926"), t);
            return false;
        }

        return true;            
    }    
    /**
     * Variant of tpcall that takes the timeout in milliseconds from the caller instead of deriving
     * it from the flags and the transaction; it validates the reply the same way.
     */
    private WebtBufferImpl tpcall(WebtBuffer in, String serviceName,
            int flags, WebtTransaction transaction, long timeoutMillis)
            throws WebtIOException, WebtServiceException, WebtTXException,
            WebtServiceFailException {
        if (!serviceName.equals(pingServiceName)) {
            lastAccessTime = System.currentTimeMillis();
        }

        checkConnection();

        WebtBufferImpl rbuf = null;

        WebtBufferImpl inBuffer = (WebtBufferImpl) in;

        WebtHeader header = inBuffer.getHeader();
        header.setMessageType(3);
        header.setSvciName(serviceName);

        int taggedFlags = 0;

        if (transaction != null) {
            taggedFlags = transaction.txStartCheck(flags);
        } else {
            taggedFlags = flags;
        }

        header.setSvciFlags(taggedFlags);

        header.setSequenceNumber(++sequenceNumber);

        try {
            rbuf = transceiver
                    .transceive(inBuffer, timeoutMillis);
        } catch (WebtIOException e) {

            if ((taggedFlags & 8) != 8
                    && transaction != null
                    && transaction.getBeginState() != 0) {
                transaction.setState(2);
            }
            throw e;
        }

        WebtHeader rheader = rbuf.getHeader();
        int errorCode = rheader.getSvciFlags();

        if (errorCode != 0) {

            if ((taggedFlags & 8) != 8
                    && transaction != null
                    && transaction.getBeginState() != 0) {
                transaction.setState(2);
            }
            if (errorCode == 11) {
                throw new WebtServiceFailException(connectionId, MessageUtil
                        .getText("3911"), rbuf);
            } else {
                throw new WebtServiceException(connectionId, errorCode,
                        MessageUtil.getText("3911"), rbuf);
            }
        }

        if (rheader.getMessageType() != 1003) {
            throw new WebtServiceException(connectionId,
                    12, MessageUtil.getText("3912"),
                    rbuf);
        }

        if (transaction != null
                && transaction.getState() == 1) {
            throw new WebtServiceException(connectionId,
                    13, MessageUtil.getText("3913"),
                    rbuf);
        }

        if ((taggedFlags & 0x4000000) != 0) {
            transaction.setXID(rheader);
        }

        return rbuf;
    }

    /**
     * Returns the static value parsed from the latest start reply that carried one, or -1.
     */
    public static int getCompressSize() {
        return COMPRESS_SIZE;
    }
}
