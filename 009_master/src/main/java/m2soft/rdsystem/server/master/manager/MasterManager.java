package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.DBProperties;

/**
 * The server's master: it holds the server's managers and answers the manager program's calls.
 */
public interface MasterManager {
	public ServerInfoManager getServerInfoManager();
	public MailerStatusManager getMailerStatusManager();
	public void setMailerStatusManager(MailerStatusManager manager);

	public SyncResult updateDBProperties(DBProperties dbp) throws Exception;
}
