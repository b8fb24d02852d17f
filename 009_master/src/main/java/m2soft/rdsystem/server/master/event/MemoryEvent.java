/*
 * Carries one snapshot of the JVM's free, total and max memory in bytes. The constructor takes
 * them in that order and the getters return them unchanged.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventObject;

/**
 * The server JVM's memory: free, total and max bytes.
 */
public class MemoryEvent extends EventObject {

	static final long serialVersionUID = 1L;

	long freeMemory;
	long totalMemory;
	long maxMemory;

	public MemoryEvent(Object source, long freeMemory, long totalMemory, long maxMemory) {
		super(source);
		this.freeMemory = freeMemory;
		this.totalMemory = totalMemory;
		this.maxMemory = maxMemory;
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public long getMaxMemory() {
		return maxMemory;
	}
}
