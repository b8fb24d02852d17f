/*
 * Hears each report user's connection and disconnection as a UserStatusEvent.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface UserStatusListener extends EventListener {
	public void connected(UserStatusEvent e);
	public void disconnected(UserStatusEvent e);
}
