package jeus.servlet.engine;

import java.util.HashMap;

/**
 * Stand-in for the JEUS servlet worker thread: it keeps the WebT connections a worker owns per
 * group, and the shared connection it holds during a request. The stubs module sits below the
 * WebT library, so connections are held as Object and handed back as the caller's type.
 */
public class RequestProcessor extends Thread {
	private final HashMap owned = new HashMap();
	private Object shared;

	public RequestProcessor(Runnable task, String name) {
		super(task, name);
	}

	public void setSharedWebtConnection(Object conn) {
		shared = conn;
	}

	public void closeSharedWebtConnection(Object conn) {
		if (shared == conn)
			shared = null;
	}

	public void setOwnedWebtConnection(String group, Object conn) {
		owned.put(group, conn);
	}

	public <T> T getOwnedWebtConnection(String group) {
		return (T) owned.get(group);
	}

	public String getThreadId() {
		return String.valueOf(getId());
	}
}
