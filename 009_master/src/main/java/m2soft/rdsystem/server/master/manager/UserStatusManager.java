package m2soft.rdsystem.server.master.manager;

import java.util.Properties;

import m2soft.rdsystem.server.master.event.UserStatusListener;

/**
 * The server reports each report user's login and logout here; a monitoring listener hears them.
 */
public interface UserStatusManager {
	public void loggedIn(Properties info);
	public void loggedOut(Properties info);
	public void startMonitoring(UserStatusListener listener);
	public void stopMonitoring(UserStatusListener listener);
}
