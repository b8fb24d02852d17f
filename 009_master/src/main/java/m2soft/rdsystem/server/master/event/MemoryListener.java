/*
 * Receives each MemoryEvent through its single memory callback.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface MemoryListener extends EventListener {
	public void memory(MemoryEvent e);
}
