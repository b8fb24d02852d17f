/*
 * Opens a socket to a configured host and port and records an error code and message when the
 * connection fails. When pipes are enabled and the target equals the local host address, it uses
 * TmaxSocket; otherwise it uses a plain Socket. getSocket either connects on the calling thread
 * or, given a positive timeout, starts a daemon thread running connectToServer. It then waits on
 * this object's monitor until setSocket hands over the result or the time runs out. The connector
 * field identifies the thread whose result is still wanted.
 */
package tmax.webt.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import tmax.webt.net.TmaxSocket;
import tmax.webt.util.MessageUtil;

class WebtConnector implements Runnable {
	private Thread connector;
	private Socket socket = null;
	private int errorCode = 0;
	private String errorMessage = null;
	private String hostAddress;
	private int hostPort;
	private boolean enablePipe;

	WebtConnector(String hostAddress, int hostPort, boolean enablePipe) {
		this.hostAddress = hostAddress;
		this.hostPort = hostPort;
		this.enablePipe = enablePipe;

	}

	synchronized int getErrorCode() {
		return errorCode;
	}

	synchronized String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Synchronized so that wait() can release the monitor and let setSocket from the connector
	 * thread deliver a result.
	 */
	synchronized Socket getSocket(long timeout) {
		socket = null;

		// A zero or negative timeout means no limit, so the connect runs directly on the caller's
		// thread.
		if (timeout <= 0L) {
			socket = connectToServer();
			return socket;
		} else {
			connector = new Thread(this);
			connector.setName("webtConnector(" + connector.getName() + ")");
			connector.setDaemon(true);
			connector.start();

			long elapsedTime = 0L;
			long remainTime = timeout;
			long startTime = System.currentTimeMillis();

			while (true) {
				if (socket != null || connector == null)
					return socket;
				try {
					wait(remainTime);
				} catch (InterruptedException e) {
					connector = null;
					errorCode = 15;
					errorMessage = MessageUtil.getText("4204");
					return null;
				}

				elapsedTime = System.currentTimeMillis() - startTime;
				// Recomputed after each wake so that early wakeups only wait out the rest: with a
				// timeout of 3000 ms and a wake at 1200 ms, the next wait is 1800 ms.
				remainTime = timeout - elapsedTime;

				if (socket != null || connector == null || remainTime > 0L)
					continue;

				// Clearing connector makes a later setSocket from the abandoned thread close its
				// socket instead of publishing it.
				connector = null;
				errorCode = 13;
				errorMessage = MessageUtil.getText("4205");

				return null;
			}
		}
	}

	private synchronized void setSocket(Socket socket) {
		if (Thread.currentThread() != connector) {
			// The caller has stopped waiting, so a late socket is closed.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
			return;
		}
		// Publishing the socket and clearing connector under the monitor, then notifying, wakes
		// the waiting getSocket at its top-of-loop check.
		this.socket = socket;
		connector = null;
		notifyAll();
	}

	private Socket connectToServer() {
		try {
			Socket socket;
			String localAddress = InetAddress.getLocalHost().getHostAddress();

			// Pipe mode requires an exact string match between the local host address and
			// hostAddress.
			if (enablePipe && localAddress.equals(hostAddress)) {
				socket = TmaxSocket.getWebtSocket(hostAddress, hostPort);
			} else {
				socket = new Socket(hostAddress, hostPort);
			}
			
			WebtLogger.log("", MessageUtil.getText("4206",
					"enablePipe : " + enablePipe + ", client address : "
							+ localAddress + ", " + hostAddress + ":"
							+ hostPort));

			return socket;
		} catch (UnknownHostException e) {
			errorCode = 4;
			errorMessage = e.getMessage();
		} catch (IOException e) {
			errorCode = 28;
			errorMessage = MessageUtil.getText("4207", new String[] {
					hostAddress, String.valueOf(hostPort), e.getMessage() });
		}
		return null;
	}

	public void run() {
		setSocket(connectToServer());
	}
}
