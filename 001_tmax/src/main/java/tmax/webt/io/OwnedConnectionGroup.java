/*
 * Gives each request-processing thread its own connection per group, with no shared pool.
 * getConnection looks up the connection stored on the current thread under the group name and
 * creates one on first use, wrapping it as an event connection when events are enabled.
 * putConnection, destroy and checkConnections do nothing, so a connection stays with its thread,
 * and size and available both report how many connections have been created.
 */
package tmax.webt.io;

import jeus.servlet.engine.RequestProcessor;

import tmax.webt.WebtConnection;
import tmax.webt.WebtConnectionGroup;
import tmax.webt.WebtEventConnection;
import tmax.webt.WebtEventHandler;
import tmax.webt.WebtIOException;
import tmax.webt.util.MessageUtil;

public class OwnedConnectionGroup extends WebtConnectionGroup {

	private int currentSize = 0;

	public OwnedConnectionGroup(String group_name, String hosthiname, int hosthiport, String hostloname,
			int hostloport, String user_name, String user_password, String domain_name, String domain_password,
			int connection_timeout, int TX_block_timeout, int number_of_connections, int txtimeout) {

		// Fills the pool, check and event parameters with fixed defaults, including event_running
		// false and no handler.
		this(group_name, hosthiname, hosthiport, hostloname, hostloport, user_name, user_password, domain_name,
				domain_password, connection_timeout, TX_block_timeout, number_of_connections, txtimeout,
				12, -1, -1, -1, 0, false, 0, null);

	}

	public OwnedConnectionGroup(String group_name, String hosthiname, int hosthiport, String hostloname,
			int hostloport, String user_name, String user_password, String domain_name, String domain_password,
			int connection_timeout, int TX_block_timeout, int number_of_connections, int txtimeout, int maxpool,
			int poolTimeout, int checkInterval, int checkTimeout, int event_mode, boolean event_running,
			int event_bits, WebtEventHandler handler) {

		super(group_name, hosthiname, hosthiport, hostloname, hostloport, user_name, user_password, domain_name,
				domain_password, connection_timeout, TX_block_timeout, number_of_connections, txtimeout, maxpool,
				poolTimeout, checkInterval, checkTimeout, event_mode, event_running, event_bits, handler);
		currentSize = 0;
		active = true;
	}

	public int size() {
		return currentSize;
	}

	public int available() {
		return currentSize;
	}

	/**
	 * Synchronized because several threads can create connections at once; each call gives a
	 * distinct id and raises currentSize by one.
	 */
	private synchronized int getConnectionId() {
		currentSize++;
		return currentId++;
	}

	private WebtConnection createConnection(RequestProcessor worker) throws WebtIOException {

		WebtInnerConnection createdConnection = null;
		WebtConnection pc = null;

		try {
			createdConnection = new WebtInnerConnection(hostAddress, hostPort, backupHostAddress, backupHostPort,
					userName, userPasswd, domainName, domainPasswd, connTimeout, txBlockTimeout, true, groupName,
					getConnectionId());

			// Event connections get the group's event mask and handler before they are handed out.
			if (enableEvent == true) {
				pc = new PooledWebtEventConnection(createdConnection);
				((WebtEventConnection) pc).setEventMask(eventFlag);
				((WebtEventConnection) pc).setEventHandler(handlerObj);
			} else {
				pc = new PooledWebtConnection(createdConnection);
			}

			// Storing the connection on the worker lets later getConnection calls on this thread
			// reuse it.
			worker.setOwnedWebtConnection(groupName, pc);

			WebtLogger.log(groupName2, MessageUtil.getText("3001", new String[] { groupName,
					createdConnection.getConnectionId(), worker.getName() }));
		} catch (WebtIOException e) {
			WebtLogger.log(groupName2,
					MessageUtil.getText("3002", new String[] { groupName, worker.getThreadId() }));
			throw e;
		}

		return pc;
	}

	public WebtConnection getConnection(long timeout) throws WebtIOException {
		WebtConnection pc = null;

		// The caller must run on a RequestProcessor thread; any other thread makes this cast throw
		// ClassCastException.
		RequestProcessor worker = (RequestProcessor)Thread.currentThread();
		pc = worker.getOwnedWebtConnection(groupName);
		if (pc == null) {
			pc = createConnection(worker);
		}

		// Reused and new connections are both checked before they are returned.
		pc.getConnection().checkConnection();
		return pc;
	}

	/**
	 * Nothing to return: the connection remains owned by its thread.
	 */
	public void putConnection(WebtConnection pc) {
	}

	public boolean isSharedType() {
		return false;
	}

	protected void destroy(long timeout) {
	}

	protected void checkConnections(boolean checkAlive, boolean checkIdle) {
	}

	public WebtConnectionPoolInfo getConnectionPoolInfo() {
		webtConnectionsInfo.setGroupName(groupName);
		webtConnectionsInfo.setCurrentPoolSize(size());
		webtConnectionsInfo.setFreeConnectionNum(available());

		return webtConnectionsInfo;
	}
}
