/*
 * Manages one JDBC connection pool per service name, built from keys ending in ".url" in the db
 * properties. Construction first loads and registers the drivers listed under "drivers", then
 * creates the pools. Callers lease and return connections by service name, and the inner pool
 * tracks leased and idle counts under its own lock. A static listener shared by every pool gets a
 * lease or release event on each change. release() and reloadConnectionManager() close all pools
 * and deregister the drivers; reload then reads the properties file again and rebuilds everything.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.UC;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.DbLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.logger.RdLogSweeper;
import m2soft.rdsystem.server.master.event.ConnectionPoolEvent;
import m2soft.rdsystem.server.master.event.ConnectionPoolListener;

/**
 * JDBC connection pool manager. Keeps one connection pool per service name
 * configured in the db properties.
 */

public class RDDBConManager implements ConnectionManager {

	/**
	 * When true, pools and manager print lease counts and traces to standard output; it is static,
	 * so it affects every pool.
	 */
	public static boolean debug = false;

	private boolean released = false;
	/**
	 * Static and shared by every pool, so it is replaced, not added to, on each call to
	 * setConnectionPoolListener; it may be null, and each use checks for that.
	 */
	public static ConnectionPoolListener listener = null;
	DbLogger logger = RdLogManager.getInstance().getDbLog();

	public static void setConnectionPoolListener(ConnectionPoolListener l) {
		listener = l;
	}

	/**
	 * Sends every pool's current leased count to the listener as a lease event, without changing
	 * any count; exceptions are printed, not thrown.
	 */
	public void currentConnectionStatus() {
		if (this.pools != null) {
			try {
				if (this.pools.size() > 0) {
					Enumeration enu = pools.keys();
					while (enu.hasMoreElements()) {
						String key = (String) enu.nextElement();
						DBConnectionPool pool = (DBConnectionPool) pools
								.get(key);
						if (pool != null)
							pool.currentConnectionStatus();
					}
				} else {
					// No pools: report an empty lease event
					ConnectionPoolEvent event = new ConnectionPoolEvent(this,
							true, 0, 0, "");
					try {
						if (listener != null)
							listener.leased(event);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static RDDBConManager instance;
	/**
	 * Counts calls to getInstance() and is never decreased.
	 */
	private static int clients;

	/**
	 * drivers and driverClassnames are filled together in loadDrivers, so the same index refers to
	 * the same driver in both.
	 */
	private Vector drivers = new Vector();
	private Vector driverClassnames = new Vector();
	/**
	 * Maps each pool name (the property key without ".url") to its DBConnectionPool; lookups for
	 * unknown names return null.
	 */
	private Hashtable pools = new Hashtable();

	/**
	 * Set once per construction from L.li() and exposed through v().
	 */
	private static boolean isValidTime = false;

	/**
	 * Returns the single instance, creating one if it's the first time this
	 * method is called.
	 * 
	 * @return DBConnectionManager The single instance.
	 */
	public static synchronized RDDBConManager getInstance() {
		// The instance is created only on the first call; every later call returns that same
		// object and just raises the client count.
		if (instance == null) {
			if (cachedRDDBConManagerClass == null) {
				Class c = classForName("m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager");
				cachedRDDBConManagerClass = c;
			}

			Class c = cachedRDDBConManagerClass;

			synchronized (c) {

				if (instance == null) {
					instance = new RDDBConManager();
				}
			}
		}
		clients++;
		return instance;
	}

	/**
	 * check Connection Pool client count.
	 * 
	 * (참고용) 이 값은 getInstance() 호출 횟수이며, 반환 처리는 집계되지 않음.
	 * 
	 * @return number of getInstance() calls
	 */
	public int getClient() {
		return clients;
	}

	/**
	 * A private constructor since this is a Singleton.
	 */
	private RDDBConManager() {
		// Pools exist as soon as the constructor returns, because init() loads drivers and builds
		// pools before the instance is handed out.
		isValidTime = L.li();
		init();
	}

	
	/**
	 * An unknown name is ignored, so the connection is neither closed nor counted as returned.
	 */
	public void freeConnection(String name, Connection con) {
		DBConnectionPool pool = (DBConnectionPool) pools.get(name);
		if(debug) System.out.println("--RDDBConManager: freeConnection(name,con): name: "+name);						
		if (pool != null)
			pool.freeConnection(con);
	}

	

	/**
	 * Returns an open connection. If no one is available, and the max number of
	 * connections has not been reached, a new connection is created.
	 * 
	 * @param name
	 *            The database name
	 * @return Connection The connection or null
	 */
	public Connection getConnection(String name) {
		// Returns null immediately for an unknown name; the pool itself may also return null when
		// it is full or the connection fails.
		DBConnectionPool pool = (DBConnectionPool) pools.get(name);
		if(debug){
			System.out.println("-------------------------------------------------------------------");
			System.out.println("++RDDBConManager: getConnection(name): name: "+name);			
		}

		if (pool != null)
			return pool.getConnection();
		return null;
	}

	/**
	 * 지정된 커넥션 POOL의 char set 을 반환함.
	 * 
	 * @param name
	 * @return
	 */
	public String getCharSet(String name) {
		// The charset comes from "<name>.charset" and defaults to "EUC_KR"; for an unknown name
		// this logs a hint and returns null.
		DBConnectionPool pool = (DBConnectionPool) pools.get(name);
		if (pool != null)
			return pool.getCharSet();
		else {
			RdLog
					.Log(
							this.getClass().getName(),
							"getCharSet",
							name
									+ " servicename dose not exist. checking server db.properties",
							0);
			return null;
		}
	}

	
	/**
	 * Returns false for an unknown service as well as for a pool configured without "1".
	 */
	public boolean isSearchAllSpMetaInfo(String serviceName) {

		DBConnectionPool pool = (DBConnectionPool) pools.get(serviceName);
		if (pool != null) {
			return pool.isSearchAllSpMetaInfo();
		} else {

			return false;
		}
	}

	
	/**
	 * Returns an open connection. If no one is available, and the max number of
	 * connections has not been reached, a new connection is created.
	 * 
	 * @param name
	 *            The pool name
	 * @param time
	 *            The number of milliseconds to wait
	 * @return Connection The connection or null
	 */
	public Connection getConnection(String name, long time) {
		// The wait applies only inside an existing pool; an unknown name returns null at once,
		// without waiting.
		DBConnectionPool pool = (DBConnectionPool) pools.get(name);
		if(debug) System.out.println("++RDDBConManager: getConnection(name,time): name: "+name+" time: "+ time);
		if (pool != null)
			return pool.getConnection(time);
		return null;
	}

	/**
	 * Closes all open connections and deregisters all drivers.
	 */
	public synchronized void release() {
		// Stops dependent services first (user and session registries, log sweeper, dummy data
		// manager), then closes pools, then deregisters drivers.
		UC.allRemoveUsers();
		SessionConManager.removeAllClient();
		
		RdLogSweeper.sweeperStop();
		DummyDataManager.getInstance().stop();

        
		// Each pool closes only its idle connections and resets its leased count to zero;
		// connections still held by callers stay open.
		Enumeration allPools = pools.elements();
		try{
			while (allPools.hasMoreElements()) {
				DBConnectionPool pool = (DBConnectionPool) allPools.nextElement();
				pool.release();
			}	
		}catch(NullPointerException nullex){}
		

		Enumeration allDrivers = drivers.elements();
		while (allDrivers.hasMoreElements()) {
			Driver driver = (Driver) allDrivers.nextElement();
			
			try {
				DriverManager.deregisterDriver(driver);
				logger.log(Message.get("RDDBConManager_release_01") 
						+ driver.getClass().getName());
			} catch (SQLException e) {
				logger.log(e, Message.get("RDDBConManager_release_02") 
						+ driver.getClass().getName());
			}
		}
		
		Server.debugPrint("RDServer : Connection Pool release...");

		// After this, getLastErrMsg adds a note that the pools were already destroyed.
		released = true;
	}

	protected void finalize() {
		// Release the connections
		release();
	}

	private void createPools(RdProperties props) {
		if(debug) {
			System.out.println("===================================================================");
			System.out.println("m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager: createPools(RdProperties props)");
			System.out.println("Help: ++,-- means the method from the class itself.");
			System.out.println("Help: +,- means the method from the inner class.");						
		}
		// Each ".url" key yields one pool; other keys are read only as attributes of the pool
		// named by their prefix.
		for (int i = 0; i<props.getPairs().length; i++) {
			String name = props.getPairs()[i].getKey();

			if (name.endsWith(".url")) {
				// The pool name is everything before the last dot, so "orcl.url" gives "orcl" and
				// "a.b.url" gives "a.b".
				String poolName = name.substring(0, name.lastIndexOf("."));
				String url = props.getProperty(poolName + ".url");
				if (url == null) {
					logger.log(Message.get("RDDBConManager_createPools_01") 												
							+ poolName);
					continue;
				}
				String user = props.getProperty(poolName + ".user");
				String password = props.getProperty(poolName + ".password");
				// A missing maxconn gives -1, while a value that is not a number gives 0; the pool
				// treats 0 as having no upper limit.
				String maxconn = props.getProperty(poolName + ".maxconn", "-1");
				String charset = props.getProperty(poolName + ".charset","EUC_KR");

				// The timeout is in minutes; "60" becomes 60 * 60 * 1000 = 3,600,000 ms below and
				// bounds how long a free connection may sit idle.
				String timeout = props.getProperty(poolName + ".timeout", "60");

				String spmetainfo = props.getProperty(poolName + ".SearchAllSpMetaInfo", "0");
				String autocommitProp = props.getProperty(poolName + ".autocommit","true");

				//
				//============================================================
				//note
				//============================================================
				//DBConnection Autocommit default 값은 (옵션 설정없을경우) true임, 즉 자동 커밋임
				//============================================================
				//============================================================

				boolean metainfo = false;
				// Only a trimmed value of exactly "1" turns this on; "true" or "yes" leave it off.
				if (spmetainfo != null && spmetainfo.trim().equals("1")) {
					metainfo = true;
				}

				int max;
				try {
					max = Integer.valueOf(maxconn);
				} catch (NumberFormatException e) {
					logger.log(Message.get("RDDBConManager_createPools_02") 												
							+ maxconn + Message.get("RDDBConManager_createPools_02_1") 												
							+ poolName);

					max = 0;
				}

				long timeoutL;
				try {
					timeoutL = Long.valueOf(timeout.trim());
				} catch (NumberFormatException e) {
					logger.log(Message.get("RDDBConManager_createPools_02_2") 												
							+ timeout + Message.get("RDDBConManager_createPools_02_1") 												
							+ poolName);

					timeoutL = 60; // 1시간
				}
				// Convert the timeout to millsec
				timeoutL = timeoutL * 60 * 1000;
				boolean autocommit = false;
				// Only "false", ignoring case and surrounding spaces, turns autocommit off; "False
				// " gives false, while "no" or "0" still give true.
				if (autocommitProp.toLowerCase().trim().equals("false")) {
					autocommit = false;
				} else {
					autocommit = true;
				}

				DBConnectionPool pool = new DBConnectionPool(poolName, url,user, password, max, charset, timeoutL,metainfo, autocommit);
				// A second key with the same pool name would replace the earlier pool in the map.
				pools.put(poolName, pool);

				logger.log("Initialized pool " + poolName);

			}
		}
	}

	/**
	 * Reads settings from the shared DbPropertyManager, so a reload must refresh that object
	 * before calling this.
	 */
	private void init() {

		// Load driver & create connection pool
		DbPropertyManager dp= DbPropertyManager.getInstance();
		
		// Load the drivers
		try {
			// A driver failure is only printed, so pools are still created and will fail later
			// when they try to connect.
			loadDrivers(dp);
		} catch(Exception e) {
			Server.debugPrint("RDServer: " + e.toString());
		}

		// Create the pools
		createPools(dp);

	}

	private void loadDrivers(RdProperties props) throws Exception{

		String driverClasses = null;
		driverClasses = props.getProperty("drivers");


		if(driverClasses == null){
			logger.log(Message.get("RDDBConManager_loadDrivers_01"));
			return;

		}
		 // Driver class names are split on whitespace, so "a.Driver b.Driver" registers two
		 // drivers in that order.
		 StringTokenizer st = new StringTokenizer(driverClasses);
		while (st.hasMoreElements()) {
			String driverClassName = st.nextToken().trim();
			try {
				// Each driver is created and registered on its own; a bad class name is logged and
				// the rest still load.
				Driver driver = (Driver) Class.forName(driverClassName).newInstance();
				DriverManager.registerDriver(driver);
				drivers.addElement(driver);
				driverClassnames.addElement(driverClassName);
				logger.log("Registered JDBC driver " + driverClassName );

			}  catch (Exception e) {
				logger.log("Can't register JDBC driver: " + driverClassName + ", Exception:"+e);

				// 드라이버 읽기 오류는 던지지 않음.
			}
		}
	}

	/**
	 * Returns the validity flag obtained from L.li() when the manager was created.
	 * 
	 * @return
	 */
	public boolean v() {

		return isValidTime;
	}

	/**
	 * 지정한 Pool의 정보를 반환한다.
	 * 
	 * @param poolname
	 * @return
	 */
	public CInfo getPoolInfo(String poolname) {
		// Returns null when no pool has that name; otherwise it copies the pool's name, URL, user,
		// password, max, idle count and leased count.
		CInfo rsc = null;
		if (this.pools != null) {
			DBConnectionPool pool = (DBConnectionPool) pools.get(poolname);
			if (pool != null) {
				rsc = new CInfo();
				rsc.get1 = pool.get1();
				rsc.get2 = pool.get2();
				rsc.get3 = pool.get3();
				rsc.get4 = pool.get4();
				rsc.get5 = pool.get5();
				rsc.get6 = pool.get6();
				rsc.get7 = pool.get7();
			}
		}
		return rsc;
	}

	/**
	 * 현재 생성된 각 connection Pool정보를 반환한다.
	 * 
	 * @return CInfo
	 */
	public CInfo[] getPoolsInfo() {
		CInfo[] ret = null;
		if (this.pools != null) {
			int i =0;
			// The array is sized to the current number of pools and filled in the Hashtable's
			// enumeration order, which is not the configuration order.
			ret = new CInfo[this.pools.size()];
			Enumeration allPools = pools.elements();
			try{
				while (allPools.hasMoreElements()) {
					DBConnectionPool pool = (DBConnectionPool) allPools.nextElement();
					CInfo rsc = new CInfo();
					rsc.get1 = pool.get1();
					rsc.get2 = pool.get2();
					rsc.get3 = pool.get3();
					rsc.get4 = pool.get4();
					rsc.get5 = pool.get5();
					rsc.get6 = pool.get6();
					rsc.get7 = pool.get7();
					ret[i++] = rsc;
					rsc = null;
					
				}
			}catch(NullPointerException npex){
				
			}
		}
		return ret;
	}

	/**
	 * 등록된 driver classname 목록을 Vector로 반환한다.
	 * 
	 * @return
	 */
	public Vector getDriverClassnames() {
		// Returns the live vector, so a caller sees it cleared and refilled when the manager
		// reloads.
		return this.driverClassnames;
	}

	/**
	 * 지정한 커넥션 Manager 에 대한 에러발생시 에러내용을 반환함.
	 * 
	 * @return
	 */
	public String getLastErrMsg(String serviceName) {
		// For an unknown service the message is built, logged and returned instead of null, so
		// callers always get some text.
		DBConnectionPool pool = (DBConnectionPool) pools.get(serviceName);

		if (pool != null) {
			return pool.getLastErrMsg();
		} else {
			String msg = "The Service name "+serviceName+" does not exist. Connection Pool is empty.";
			//DB Pool이 release 된지 용도 체크
			if(this.released){
				msg += " -  Destroy() already called";
			}
			
			RdLog.Log(this.getClass().getName(), "newConnection",msg, 0);
			return msg;
		}
	}

	/**
	 * 설정변경된 내용을 적용해주기 위해 현재 JDBC에 설정값을 초기화 시켜주고 다시 리로드 한다.
	 * 
	 * @return true
	 */
	public boolean reloadConnectionManager() {
		// Users and sessions are dropped before the pools close, so nothing keeps holding a pooled
		// connection across the reload.
		UC.allRemoveUsers();
		SessionConManager.removeAllClient();
		
		Enumeration allPools = pools.elements();
		try{
			while (allPools.hasMoreElements()) {
				DBConnectionPool pool = (DBConnectionPool) allPools.nextElement();
				if(pool!=null) pool.release();
			}
			// Clearing the map stops lookups by old names from reaching pools that have already
			// been released.
			pools.clear();
		}catch(NullPointerException npex){
			
		}
		
		Enumeration allDrivers = drivers.elements();
		while (allDrivers.hasMoreElements()) {
			Driver driver = (Driver) allDrivers.nextElement();
			try {
				DriverManager.deregisterDriver(driver);
				logger.log(Message.get("RDDBConManager_release_01")
						+ driver.getClass().getName());
			} catch (SQLException e) {
				logger.log(e, Message.get("RDDBConManager_release_02") 
						+ driver.getClass().getName());
			}
		}
		// 등록된 드라이버 정보 제거한다.
		drivers.clear();
		driverClassnames.clear();
		// The properties are reloaded from disk before init(), so the new pools and drivers use
		// the edited settings; the driver vectors are emptied first so they don't get duplicate
		// entries.
		if(DbPropertyManager.getInstance()!=null) DbPropertyManager.getInstance().loadFromFile(RDUtil.getDbPropPath());
		init();
		
		logger.log("Connection pool reloading ....");			
		Server.debugPrint("RDServer : Connection Pool reloading...");
		
		return true;
	}

	static Class cachedRDDBConManagerClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so static
	 * callers need no throws clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * A DB Connection Pool Helper class. This class is a pool of connections
	 * for a name database. It creates new connections as necessary, up to a
	 * maximum specified by maxConn, and hands out the first free connection
	 * whenever a connection is requested. If the max is 0, then there is no
	 * maximum number of connections and returned connections are closed.
	 * Free connections idle longer than the timeout are closed.
	 * 
	 */
	class DBConnectionPool {
		private String name;
		private String URL, user, password;
		private String charset;
		/**
		 * 0 means no limit, and then returned connections are closed rather than kept for reuse.
		 */
		private int maxConn;
		/**
		 * Idle limit in milliseconds, already converted from minutes by createPools.
		 */
		private long timeout;

		/**
		 * Set when a lease is refused or a connection attempt fails, and overwritten by release();
		 * it stays null until one of these happens.
		 */
		private String lastErrMsg=null;
		


		/**
		 * Counts only successful physical connections made by newConnection, and it is never
		 * reduced.
		 */
		private int createdConnectionCount=0;
		private boolean searchAllSpMetaInfo = false;

		public String getErrorMsg(){
			return lastErrMsg;
		}
		public String get1() {
			return name;
		}

		public String get2() {
			return URL;
		}

		public String get3() {
			return user;
		}

		public String get4() {
			return password;
		}

		public int get5() {
			return maxConn;
		}

		public int get6() {
			return freeConnections.size();
		}

		/**
		 * Reports the leased count but never below zero, so a count pushed under zero by extra
		 * returns shows as 0.
		 */
		public int get7() {
			int rval = checkedOut;
			if (rval < 0) {
				rval = 0;
			}
			return rval;
		}

		public String getCharSet() {
			return charset;
		}

		
		//checkedOut : 오픈되서 사용되는 커넥션들 
		//freeConnections : 사용되던 곧이고 현재는 노는 커넥션들 (고려대상 : maxConn)
		volatile int checkedOut;
		/**
		 * Holds RDConnection wrappers; the first element is handed out first and returned
		 * connections go to the end.
		 */
		volatile RDVector freeConnections;

		
		public boolean isSearchAllSpMetaInfo() {
			return searchAllSpMetaInfo;
		}
		
		private boolean autocommit=false;
		
		public boolean isAutocommit() {
			return autocommit;
		}

		public String getLastErrMsg() {
			return lastErrMsg;
		}

		public int getCreatedConnectionCount() {
			return createdConnectionCount;
		}

		/**
		 * Under the pool lock this either closes the connection (maxConn 0) or wraps it with a
		 * fresh access time and adds it to the free list, then lowers the leased count.
		 */
		public synchronized void freeConnection(Connection con) {
			// Put the connection at the end of the Vector
			
			if (maxConn == 0) {
				try {
					con.close();
					logger.log(Message.get("DBConnectionPool_freeConnection_01") 													
							+ " "+this.name+" " +con);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}  else{
				freeConnections.addElement(new RDConnection(con));
			}
			// The count drops whether the connection was pooled or closed, because either way the
			// caller no longer holds it.
			checkedOut--;
			
			if(listener!=null){
				ConnectionPoolEvent event = new ConnectionPoolEvent(this,false, this.checkedOut,this.maxConn, this.name);
				try{
					listener.released(event);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			if(debug) {			
				System.out.println("-RDDBConManager: DBConnectionPool: freeConnection(): checkedOut: "+ this.checkedOut+ " freeConns: "+freeConnections.size()+" maxConn: "+maxConn+":"+con);	
				System.out.println("-------------------------------------------------------------------");	
			}
			// Wakes threads blocked in getConnection(long) so they can try again now that a
			// connection or a slot is free.
			notifyAll();
			
		
		}
		/**
		 * Reports counts only; unlike freeConnection it changes no state and needs no lock.
		 */
		public void currentConnectionStatus(){
			 
			if(debug) {
				System.out.println("*[Current] RDDBConManager: DBConnectionPool: currentConnectionStatus():");									
				System.out.println("checkedOut: "+ this.checkedOut+ " freeConns: "+freeConnections.size()+" maxConn: "+maxConn);
			}
			
			if(listener!=null){			
				ConnectionPoolEvent event = new ConnectionPoolEvent(this,true,this.checkedOut,this.maxConn, this.name);
				try{
					listener.leased(event); 
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Tries the oldest free connection first, throwing away and retrying past any that is too
		 * idle or closed; if none is free it opens a new one while under the limit, and otherwise
		 * returns null and records lastErrMsg.
		 */
		public synchronized Connection getConnection() {
			Connection con = null;
			RDConnection rdcon = null;
			
			if (freeConnections.isPositive()) {
				// Pick the first Connectionion in the Vector
				// to get round-robin usage
				rdcon = (RDConnection) freeConnections.firstElement();
				con = rdcon.getConnection();
				freeConnections.removeElementAt(0);
				
				// Idle time is measured from when the connection went back into the free list, as
				// recorded in the RDConnection wrapper.
				long idleTime = System.currentTimeMillis()- rdcon.getLastAccessTime();
				
				// For example, with a 60-minute timeout, a connection idle for 3,700,000 ms is
				// closed and dropped, and the method calls itself again for the next one.
				if (idleTime > this.timeout) {
					
					// 대기시간이 넘었기 때문에 시간 초과 처리후 일단 컨넥션 닫고 다시 호출
					try {
						 
						con.close(); //Connection Close
	
					} catch (SQLException se) {
						// ignore
					}
					
					logger.log(Message.get("DBConnectionPool_getConnection_05") 													
							+ " "+this.name+" " +  con);
					
					//다시 호출함.
					return getConnection();
				}
				
				// Covers a wrapper holding no connection: a new one is opened if there is room,
				// and the count and event are handled here because this path returns early.
				if (con == null && (maxConn == 0 || checkedOut < maxConn)) {
					con = newConnection();
					if (con != null) {
						checkedOut++;
					}

					if(listener!=null){
						ConnectionPoolEvent event = new ConnectionPoolEvent(this,true,this.checkedOut,this.maxConn, this.name);
						try{
							listener.leased(event); 
						}catch(Exception ex){
							 ex.printStackTrace();
						}
					}
					if(debug) System.out.println("+RDDBConManager: DBConnectionPool: getConnection(): checkedOut: "+ this.checkedOut+ " freeConns: "+freeConnections.size()+" maxConn: "+maxConn);						
					return con;
				}
				
				// Past the configured maximum, the connection is still handed out; the excess is
				// only logged and kept as lastErrMsg.
				if(checkedOut > maxConn){
					logger.log(Message.get("DBConnectionPool_getConnection_03") 													
							+ " in1 "+ this.name);
					
					lastErrMsg=Message.get("DBConnectionPool_getConnection_04") 													
					+ " "+this.name;
				}
				
				
				//able을 검사한다.
				try {
					// Closed connections are dropped from the pool and the method calls itself
					// again, so one lease may pass over several stale entries.
					if(con.isClosed()){
						
						logger.log(Message.get("DBConnectionPool_getConnection_01") 													
								+ " already closed "+this.name+" " +  con);

						return getConnection();
					}
				} catch (SQLException e) {
					logger.log(e.getMessage()							
							+ " "+Message.get("DBConnectionPool_getConnection_02") 
							+ " "+this.name+" " +con);
					return getConnection();
				}
				
			} else if (maxConn == 0 || checkedOut < maxConn) {
				// The free list is empty but the pool is under its limit (or has none), so a new
				// physical connection is opened.
				con = newConnection();
			} else{
				logger.log(Message.get("DBConnectionPool_getConnection_03") 													
						+ " in2 "+ this.name);				
				lastErrMsg=Message.get("DBConnectionPool_getConnection_04");
			}

			// The leased count rises only when a connection is actually returned, so a failed
			// newConnection leaves the count unchanged.
			if (con != null) {
				checkedOut++;
			}

			if(listener!=null && con!= null){
				ConnectionPoolEvent event = new ConnectionPoolEvent(this,true,this.checkedOut,this.maxConn, this.name);	
				try{
					listener.leased(event);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			if(debug) System.out.println("+RDDBConManager: DBConnectionPool: getConnection(): checkedOut: "+ this.checkedOut+ " freeConns: "+freeConnections.size()+" maxConn: "+maxConn);						
			return con;
		}

		/**
		 * Holds the pool lock while waiting; wait() releases it so freeConnection can run and call
		 * notifyAll.
		 */
		public synchronized Connection getConnection(long timeout) {
			long startTime = (new Date()).getTime();
			Connection con;
			// 무한 루프의 위험성이 존재 하여 시간 검출함. 지정한 시간(timeout:msec)
			// 을 벗어나게 되면 해당 connection은 없는것으로 처리  
			while ((con = getConnection()) == null) {
				try {
					// Each wait can last the full timeout, and a timeout of 0 makes wait block
					// until notified.
					wait(timeout);
				} catch (InterruptedException e) {
				}
				// The total time is checked after each wake; with a timeout of 5000 ms, a wake at
				// 5000 ms or later returns null even if a connection may be free by then.
				if ((new Date()).getTime() - startTime >= timeout) {
					// Timed out
					return null;
				}
				
			}
			return con;
		}


		/**
		 * Closes only idle connections; leased ones are not tracked here, so resetting the count
		 * to zero simply forgets them.
		 */
		public synchronized void release() {
			Connection con = null;
			RDConnection rdcon = null;
			Enumeration allConnections = freeConnections.elements();
			while (allConnections.hasMoreElements()) {
				rdcon = (RDConnection) allConnections.nextElement();
				con = rdcon.getConnection();
				try {
					// Close all connection
					if(!con.isClosed()) con.close();
					
					logger.log(Message.get("DBConnectionPool_release_01") 													
							+" "+this.name+" " +con);

				} catch (SQLException e) {
					logger.log(e, Message.get("DBConnectionPool_release_02") 
							+" "+this.name+" " +con);
				}
			}
			logger.log(this.get1()+" created connection >> "+ getCreatedConnectionCount());					
			freeConnections.removeAllElements();
			//Close all connection(상태적 제거)
			this.checkedOut=0;
			this.lastErrMsg = Message.get("DBConnectionPool_release_01") 
			+" (released) -  "+this.name;
		}

		/**
		 * Opens one physical connection and sets it up; on any failure it records lastErrMsg, logs
		 * it and returns null rather than throwing.
		 */
		private Connection newConnection() {
			Connection con = null;
			Properties info = new Properties();
			try {	
				// With no user configured, the URL alone carries the credentials, and a connection
				// that comes back already closed is requested once more.
				if (user == null) {
					con = DriverManager.getConnection(URL);
					if (con.isClosed()) {
						con = DriverManager.getConnection(URL);
					} 
				} else {
					info.put("user", user);
					// A null password becomes "" in the field itself, so later connections reuse
					// the empty string.
					if (password == null) {
						password = "";
					}
					info.put("password", password);

					// Set charset for altibase.
					if (URL.toLowerCase().indexOf("altibase") != -1) {
						if (debug) System.out.println("altibase ok: charset="	+ getCharSet());
						info.put("encoding", getCharSet());
					}
					
					con = DriverManager.getConnection(URL, info);
				}
				// 선택적으로 수동모드 설정
				if (!autocommit)  {
					if (debug) System.out.println("DBConnectionPool: newConnection: Setting the auto-commit property to false for service "+ name);					
					// Applied only when autocommit is off, leaving the driver default (usually on)
					// in the other case.
					con.setAutoCommit(autocommit);
					logger.log("DBConnectionPool: newConnection: Setting the auto-commit property to false for service "+ name);					
					
				}
				logger.log(Message.get("DBConnectionPool_newConnection_01") 													
						+" "+this.name+" " +con);
			} catch (SQLException e) {
				lastErrMsg = this.name + " " +e.getMessage();
				logger.log(e, Message.get("DBConnectionPool_newConnection_02") 													
						+URL);
				
				RdLog.Log(this.getClass().getName(), "newConnection-SQLException", e, 0);
			} catch (Throwable ex) {
				lastErrMsg = this.name + " " +ex.getMessage();
				logger.log(ex, Message.get("DBConnectionPool_newConnection_02") 													
						+URL);
				RdLog.Log(this.getClass().getName(), "newConnection", ex, 0);
			}
			// Counted only when a connection exists, so failed attempts don't raise
			// createdConnectionCount.
			if (con != null) {
				createdConnectionCount ++;
				//mssql common
				String driverName;
				try {
					DatabaseMetaData dbmd = con.getMetaData();
					driverName = dbmd.getDriverName().toLowerCase();
					// For drivers whose name contains "sqlserver" or "jconnect", any isolation
					// other than NONE is lowered to READ_UNCOMMITTED; a metadata failure is logged
					// but the connection is still returned.
					if(driverName.indexOf("sqlserver") != -1 
						|| driverName.indexOf("jconnect")  != -1 
						) {
						if(con.getTransactionIsolation() != Connection.TRANSACTION_NONE){
							if(debug) System.out.println(">>>>>>>>Mssql setTransaction is before, "+con.getTransactionIsolation());
							con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
							if(debug) System.out.println(">>>>>>>>Mssql setTransaction is settion ok, "+con.getTransactionIsolation());							
						}
					}
					
				}catch(Exception ex){
					if(debug) ex.printStackTrace();
					RdLog.Log(this.getClass().getName(), "newConnection()", ex, 0);
					
				}			
			}
			return con;
		}

		/**
		 * Creates only the empty free list and the settings; no connection opens until the first
		 * lease.
		 */
		public DBConnectionPool(String name, String URL, String user,
				String password, int maxConn, String charset, long timeout,
				boolean metainfo, boolean autocommit) {
			freeConnections = new RDVector();
			this.name = name;
			this.URL = URL;
			this.user = user;
			this.password = password;
			this.maxConn = maxConn;
			checkedOut = 0;
			this.charset = charset;
			this.timeout = timeout;
			this.searchAllSpMetaInfo = metainfo;


			this.autocommit = autocommit;
		}
	}
}
