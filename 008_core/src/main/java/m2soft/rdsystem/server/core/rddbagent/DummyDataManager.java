/*
 * One shared instance serves the whole server. add registers a stream under its RDID and starts
 * the single daemon thread on first use. run wakes each second and, under the same lock as add and
 * remove, writes a newline to each stream that has waited INTERVAL, dropping any stream whose
 * write fails. stop ends the thread and forgets every stream, and a later add starts a fresh
 * thread.
 */
package m2soft.rdsystem.server.core.rddbagent;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * Keeps the connection of a client alive while its query runs long: the stream registered for an
 * RDID gets an empty line every 30 seconds until it is removed, so neither the client nor a proxy
 * between them drops the idle connection.
 */
public class DummyDataManager implements Runnable {

	private static final long INTERVAL = 30000L;

	private static DummyDataManager instance = null;

	private Hashtable streams = new Hashtable();
	private Hashtable since = new Hashtable();
	private Thread thread = null;

	public static synchronized DummyDataManager getInstance() {
		if (instance == null)
			instance = new DummyDataManager();
		return instance;
	}

	/**
	 * The long RDID is keyed by its decimal text, so it matches the String form of the same id;
	 * removeOutputStram(long) converts it the same way.
	 */
	public void addOutputStram(long rdid, RDOutputStream o) {
		add(String.valueOf(rdid), o);
	}

	public void addOutputStram(String rdid, RDOutputStreamWriter w) {
		add(rdid, w);
	}

	public void removeOutputStram(long rdid) {
		removeOutputStram(String.valueOf(rdid));
	}

	public synchronized void removeOutputStram(String rdid) {
		if (rdid == null)
			return;
		streams.remove(rdid);
		since.remove(rdid);
	}

	private synchronized void add(String rdid, Object stream) {
		if (rdid == null || stream == null)
			return;
		streams.put(rdid, stream);
		// The first newline is due INTERVAL after registering, not at once. Re-adding an RDID
		// replaces its stream and restarts its wait.
		since.put(rdid, new Long(System.currentTimeMillis()));
		if (thread == null) {
			thread = new Thread(this, "RDServer DummyData");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public synchronized void stop() {
		if (thread != null)
			thread.interrupt();
		thread = null;
		streams.clear();
		since.clear();
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				// After stop, or a stop followed by a new add, thread no longer names this thread,
				// so an old sleeping thread exits instead of running beside the new one.
				if (thread != Thread.currentThread())
					return;
				long now = System.currentTimeMillis();
				for (Enumeration e = streams.keys(); e.hasMoreElements();) {
					Object rdid = e.nextElement();
					// Example: a stream registered at 0 ms is skipped on each one-second check
					// until now reaches 30000. The time is then reset, so the next newline comes
					// near 60000; the one-second sleep can make each newline up to about a second
					// late.
					if (now - ((Long) since.get(rdid)).longValue() < INTERVAL)
						continue;
					since.put(rdid, new Long(now));
					Object s = streams.get(rdid);
					try {
						if (s instanceof OutputStream) {
							((OutputStream) s).write('\n');
							((OutputStream) s).flush();
						} else {
							((Writer) s).write("\n");
							((Writer) s).flush();
						}
					} catch (Exception ex) {
						// A stream whose write or flush throws is taken as gone and dropped, so it
						// is not tried again every second.
						streams.remove(rdid);
						since.remove(rdid);
					}
				}
			}
		}
	}
}
