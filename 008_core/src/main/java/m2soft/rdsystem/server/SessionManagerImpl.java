package m2soft.rdsystem.server;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.SessionManager;
import m2soft.rdsystem.server.master.properties.SessionItemInfo;
import m2soft.rdsystem.server.session.SessionServerManager;
import m2soft.rdsystem.server.session.client.SessionItem;

/**
 * The master's view of this server's session server (SessionServerManager): its live sessions as
 * the manager's session panel shows them, and the end of one, after which a viewer with its
 * SESSIONID is refused.
 */
public class SessionManagerImpl implements SessionManager {

	public SessionItemInfo[] getCurrentSessionItems() throws Exception {
		SessionItem[] items = SessionServerManager.getSessionItems();
		SessionItemInfo[] infos = new SessionItemInfo[items.length];
		for (int i = 0; i < items.length; i++)
			infos[i] = new SessionItemInfo(items[i].getSessionString(), items[i].getClientIp(), items[i].getTimeStamp(),
					items[i].getElapsedTime());
		return infos;
	}

	public SyncResult destroySessionInfo(SessionItemInfo item) throws Exception {
		SessionServerManager.destroySessionItems(new SessionItem(item.getSessionString(), "@"));
		return new SyncResult(true);
	}
}
