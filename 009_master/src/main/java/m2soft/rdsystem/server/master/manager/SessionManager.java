package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.SessionItemInfo;

/**
 * The session server's live sessions: list them, end one.
 */
public interface SessionManager {
	public SessionItemInfo[] getCurrentSessionItems() throws Exception;
	public SyncResult destroySessionInfo(SessionItemInfo item) throws Exception;
}
