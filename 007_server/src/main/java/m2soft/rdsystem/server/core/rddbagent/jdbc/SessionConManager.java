/*
 * Keeps one database session per rdid in a static Hashtable, holding its Connection, a callable
 * statement and named prepared statements in a SessionClient. Callers obtain the manager through
 * getInstance and then look up, add or remove sessions by rdid. Lookups that touch a session
 * refresh its last access time. The long overloads turn the id into its decimal string and
 * delegate, so numeric and string ids share the same entries.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The table is static, so every SessionConManager instance and the static helpers below all read
 * and write the same map.
 */
public class SessionConManager {
	/**
	 * rdid별 SessionClient를 Hashtable에 저장해서 제어한다.
	 */
	private static Hashtable sessionClients 			= new Hashtable();
	private  static SessionConManager instance 			= null;
	
	/**
	 * Creates the instance on the first call and returns it afterwards. Because the session table
	 * is static, even a second instance would see the same sessions.
	 */
	public static SessionConManager getInstance() {
		if(instance != null)
			return instance;
		else
			instance = new SessionConManager();
		return instance;
	}

    /**
     * Checking rdid for null first returns false instead of letting Hashtable.get throw
     * NullPointerException on a null key.
     */
    public boolean isExist(String rdid) {
        if (rdid != null && sessionClients.get(rdid) != null)
            return true;
        else
            return false;
    }

	/**
	 * Session에 접속된 connection을 반환...
	 */
	public Connection getConnection(String rdid) {
		SessionClient client	= null;
		Connection con			= null;
		
		// There is no null guard here, so a null rdid makes Hashtable.get throw
		// NullPointerException. An unknown rdid returns null without touching any session.
		client	= (SessionClient)sessionClients.get(rdid);
		if(client!=null){
			con 			= client.getConnection();
			client.setLastAccessTime(System.currentTimeMillis());
		}
		return con;
	}
	//SessionClient를 제거.
	public void removeSessionClient(String rdid) {
		SessionClient client	= null;
		client	= (SessionClient)sessionClients.get(rdid);
		if(client!=null) {
			// The client is disconnected before its entry is removed. A missing rdid does nothing.
			client.disconnect();
			sessionClients.remove(rdid);		
		}
	}
	/**
 	 * 새로운 세션 클라이언트를 추가...
     * @param rdid String
	 * @param conManager ConnectionManager
	 * @param con Connection
	 * @param dbServiceName String
	 */	
	public void addSessionClient(
			String rdid, ConnectionManager conManager, Connection con, String dbServiceName) {
		// A null connection is silently ignored. Otherwise put replaces any client already stored
		// under the same rdid, and the replaced client is not disconnected by this method.
		if(con!=null) {
			sessionClients.put(rdid, new SessionClient(conManager, con, dbServiceName));
		}
	}
	//CallableStatement 설정...
	public boolean setCallableStatement(String rdid, CallableStatement stmt){
		SessionClient client	= null;
		client = (SessionClient)sessionClients.get(rdid);
		// Returns false when no session exists for the rdid, so the caller can tell that the
		// statement was not stored.
		if(client==null) return false;
		client.setCallableStatement(stmt);
		client.setLastAccessTime(System.currentTimeMillis());
		return true;
	}
	//PreparedStatement 설정...
	public boolean setPreparedStatement(String rdid, String pstno, PreparedStatement stmt){
		SessionClient client	= null;
		client = (SessionClient)sessionClients.get(rdid);
		if(client==null) return false;
		client.addPreparedStatement(pstno, stmt);
		client.setLastAccessTime(System.currentTimeMillis());
		return true;
	}
	//PreparedStatement 반환...
	public PreparedStatement getPreparedStatement(String rdid, String pstno){
		SessionClient client	= null;
		client = (SessionClient)sessionClients.get(rdid);
		// The access time is refreshed even when pstno has no stored statement, in which case the
		// result depends on SessionClient.getPreparedStatement.
		if(client==null) return null; 
		client.setLastAccessTime(System.currentTimeMillis());
		return client.getPreparedStatement(pstno);
	}
	//CallableStatement 설정 여부 확인...
	public boolean wasSetCallableStatement(String rdid){
		SessionClient client	= null;
		client = (SessionClient)sessionClients.get(rdid);
		if(client==null) return false;
		return client.wasSetCallableStatement();
	}
	//PreparedStatement 설정 여부 확인...
	public boolean wasSetPreparedStatement(String rdid, String pstno){
		SessionClient client	= null;
		client = (SessionClient)sessionClients.get(rdid);
		if(client==null) return false;
		return client.wasSetPreparedStatement(pstno);
	}
	// 008's RDDBAgent and UC keep the RDID as a long.
	public boolean isExist(long rdid) { return isExist(String.valueOf(rdid)); }
	/**
	 * String.valueOf turns a long such as 42 into "42", the same key a string caller would use, so
	 * both overload families reach one entry.
	 */
	public Connection getConnection(long rdid) { return getConnection(String.valueOf(rdid)); }
	public void removeSessionClient(long rdid) { removeSessionClient(String.valueOf(rdid)); }
	public void addSessionClient(long rdid, ConnectionManager cm, Connection con, String db) { addSessionClient(String.valueOf(rdid), cm, con, db); }
	public boolean setCallableStatement(long rdid, CallableStatement stmt) { return setCallableStatement(String.valueOf(rdid), stmt); }
	public boolean setPreparedStatement(long rdid, String pstno, PreparedStatement stmt) { return setPreparedStatement(String.valueOf(rdid), pstno, stmt); }
	public PreparedStatement getPreparedStatement(long rdid, String pstno) { return getPreparedStatement(String.valueOf(rdid), pstno); }
	public boolean wasSetCallableStatement(long rdid) { return wasSetCallableStatement(String.valueOf(rdid)); }
	public boolean wasSetPreparedStatement(long rdid, String pstno) { return wasSetPreparedStatement(String.valueOf(rdid), pstno); }
	//등록된 모든 SessionClient의 연결을 끊고 제거...
	public static void removeAllClient() {
		// Disconnects each registered client while walking the keys. The final clear then drops
		// every entry from the table.
		Enumeration keys = sessionClients.keys();
		while (keys.hasMoreElements()) {
			String rdid = (String) keys.nextElement();
			SessionClient client = (SessionClient)sessionClients.get(rdid);
			if(client!=null){
				client.disconnect();
				sessionClients.remove(client);
			}
		}
		sessionClients.clear();
	}

	/**
	 * 등록된 SessionClient 목록을 반환한다.
	 * */
	public static Hashtable getSessionClients() {
		// Returns the live static table, not a copy, so changes a caller makes to it change the
		// manager's sessions directly.
		return sessionClients;
	}

}
