/*
 * Holds one JDBC service's connection settings and the pool state reported for it, as a
 * serializable bean whose setters store each value as given without checks.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * One JDBC service of the server's db.properties, and the state its pool reports.
 */
public class DBUnitProperties implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor, with no setter, and read by
	 * DBProperties.getDBUnitProperties(String) as the lookup key.
	 */
	String dbServiceName;
	String driverClassName = "";
	String connectionUrl = "";
	String user = "";
	String password = "";
	/**
	 * Defaults to 0 and is stored as given; this class neither checks nor clamps it.
	 */
	int maxConnection = 0;
	String characterEncoding = "";
	/**
	 * Kept as text; nothing here parses it into a number.
	 */
	String timeout = "";
	String errorMsg = "";
	/**
	 * No method of this class changes it from 0; it has only a getter.
	 */
	int cachedConns = 0;
	boolean connected = false;

	public DBUnitProperties(String dbServiceName) {
		this.dbServiceName = dbServiceName;
	}

	public String getDBServiceName() {
		return dbServiceName;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getConnectionUrl() {
		return connectionUrl;
	}

	public void setConnectionUrl(String connectionUrl) {
		this.connectionUrl = connectionUrl;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getMaxConnection() {
		return maxConnection;
	}

	public void setMaxConnection(int maxConnection) {
		this.maxConnection = maxConnection;
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public void setCharacterEncoding(String characterEncoding) {
		this.characterEncoding = characterEncoding;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getCachedConns() {
		return cachedConns;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
