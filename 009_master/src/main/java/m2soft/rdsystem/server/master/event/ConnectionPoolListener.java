/*
 * Receives a ConnectionPoolEvent each time a pool connection is leased or released.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface ConnectionPoolListener extends EventListener {
	public void leased(ConnectionPoolEvent e);
	public void released(ConnectionPoolEvent e);
}
