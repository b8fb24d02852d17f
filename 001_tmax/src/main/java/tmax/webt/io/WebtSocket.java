/*
 * Wraps one socket and its Webt input and output streams for a single connection. connect and
 * close are synchronized and keyed on the connected flag, so repeated calls do nothing.
 */
package tmax.webt.io;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import tmax.webt.WebtIOException;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtProperties;

class WebtSocket {

	private Socket socket;
	private WebtInputStream in;
	private WebtOutputStream out;
	private String connectionId;
	private boolean connected;

	WebtSocket(String ConnectionId) {
		this.connectionId = ConnectionId;
		socket = null;
		in = null;
		out = null;
		connected = false;
	}

	synchronized boolean isConnected() {
		return connected;
	}

	synchronized void connect(String address, int port, int timeout)
			throws WebtIOException {

		if (connected)
			return;

		WebtConnector connector = new WebtConnector(address, port,
				WebtProperties.ENABLE_PIPE);
		// Converts seconds to milliseconds, so 30 becomes 30000; the long factor keeps the
		// multiplication from overflowing int.
		long millis = timeout * 1000L;
		socket = connector.getSocket(millis);
		if (socket == null)
			throw new WebtIOException(connectionId, connector.getErrorCode(),
					MessageUtil.getText("4201", connector.getErrorMessage()));

		try {
			// Turning off Nagle delay sends small writes at once; a failure here is ignored.
			socket.setTcpNoDelay(true);
		} catch (Exception ignore) {

		}

		try {
			in = new WebtInputStream(connectionId, socket.getInputStream());
			out = new WebtOutputStream(connectionId, socket.getOutputStream());
		} catch (IOException ioe) {
			try {
				// close returns early unless connected, so the flag is set first to make it
				// actually close the socket.
				connected = true;
				close();
			} catch (WebtIOException wie) {
				;
			}
			throw new WebtIOException(connectionId,
					28, MessageUtil
							.getText("4202"));
		}

		try {
			// Zero means reads block with no limit; the timeout argument applies only to
			// establishing the connection.
			socket.setSoTimeout(0);
		} catch (SocketException se) {
			;
		}

		connected = true;
	}

	synchronized void close() throws WebtIOException {

		if (!connected)
			return;

		connected = false;
		try {
			socket.close();
		} catch (IOException e) {
			throw new WebtIOException(connectionId,
					12, MessageUtil
							.getText("4203"));
		}
	}

	/**
	 * A negative value maps to 1 ms, because 0 would mean waiting forever. The socket must already
	 * be connected.
	 */
	void setSoTimeout(int timeout) throws SocketException {
		if (timeout < 0)
			socket.setSoTimeout(1);
		else
			socket.setSoTimeout(timeout);
	}

	WebtInputStream getInputStream() {
		return in;
	}

	WebtOutputStream getOutputStream() {
		return out;
	}
}
