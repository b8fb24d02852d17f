/*
 * Receives the single notice that the server is shutting down.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface ServerShutdownListener extends EventListener {
	public void serverShutdown(ServerShutdownEvent e);
}
