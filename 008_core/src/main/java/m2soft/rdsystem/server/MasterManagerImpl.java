package m2soft.rdsystem.server;

import java.util.Hashtable;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager;
import m2soft.rdsystem.server.log.report.ReportLogManager;
import m2soft.rdsystem.server.master.event.ConnectionPoolListener;
import m2soft.rdsystem.server.master.event.MemoryListener;
import m2soft.rdsystem.server.master.event.ScheduleStatusListener;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.DocumentManager;
import m2soft.rdsystem.server.master.manager.EjbManager;
import m2soft.rdsystem.server.master.manager.JobManager;
import m2soft.rdsystem.server.master.manager.LicenceManager;
import m2soft.rdsystem.server.master.manager.LogManager;
import m2soft.rdsystem.server.master.manager.MailerStatusManager;
import m2soft.rdsystem.server.master.manager.MasterManager;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;
import m2soft.rdsystem.server.master.manager.ScheduleFileManager;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.manager.ServerInfoManager;
import m2soft.rdsystem.server.master.manager.SessionManager;
import m2soft.rdsystem.server.master.manager.UserStatusManager;
import m2soft.rdsystem.server.master.manager.UsescheduleManager;
import m2soft.rdsystem.server.master.properties.CacheProperties;
import m2soft.rdsystem.server.master.properties.ClusterProperties;
import m2soft.rdsystem.server.master.properties.CommandResult;
import m2soft.rdsystem.server.master.properties.DBProperties;
import m2soft.rdsystem.server.master.properties.DocumentProperties;
import m2soft.rdsystem.server.master.properties.InnorulesProperties;
import m2soft.rdsystem.server.master.properties.LogProperties;
import m2soft.rdsystem.server.master.properties.MobileProperties;
import m2soft.rdsystem.server.master.properties.RDProperties;
import m2soft.rdsystem.server.master.properties.SapProperties;
import m2soft.rdsystem.server.master.properties.ScheduleTableInfo;
import m2soft.rdsystem.server.master.properties.UserTableRecord;

/**
 * The master of the running server, as far as the server serves it: its information, its user
 * status, mailer status and report log, and the connection pool monitor. The other calls of the
 * admin program (login, settings, user and schedule tables, groups, cache, memory and schedule
 * monitors) are answered once the master link serves them; until then they throw
 * UnsupportedOperationException.
 */
public class MasterManagerImpl implements MasterManager {

	private ServerInfoManager serverInfoManager = new ServerInfoManagerImpl();
	private UserStatusManager userStatusManager;
	private MailerStatusManager mailerStatusManager = null;

	public MasterManagerImpl(UserStatusManager userStatusManager) {
		this.userStatusManager = userStatusManager;
	}

	public ServerInfoManager getServerInfoManager() {
		return serverInfoManager;
	}

	public MailerStatusManager getMailerStatusManager() {
		return mailerStatusManager;
	}

	public void setMailerStatusManager(MailerStatusManager manager) {
		mailerStatusManager = manager;
	}

	public UserStatusManager getUserStatusManager() {
		return userStatusManager;
	}

	public ReportLogWriter getReportLogWriter() {
		ReportLogManager rlog = AgentProcess.getMasterBase().getReportLogManager();
		return rlog == null ? null : rlog.getReportLogWriter();
	}

	public void startConnectionPoolMonitoring(ConnectionPoolListener listener) throws Exception {
		RDDBConManager.setConnectionPoolListener(listener);
	}

	public void stopConnectionPoolMonitoring(ConnectionPoolListener listener) throws Exception {
		RDDBConManager.setConnectionPoolListener(null);
	}

	public boolean login(String id, String password) throws Exception { throw none("login"); }
	public LicenceManager getLicenceManager() { throw none("getLicenceManager"); }
	public UsescheduleManager getUsescheduleManager() { throw none("getUsescheduleManager"); }
	public ScheduleManager getScheduleManager() { throw none("getScheduleManager"); }
	public ScheduleFileManager getScheduleFileManager() { throw none("getScheduleFileManager"); }
	public LogManager getLogManager() { throw none("getLogManager"); }
	public SessionManager getSessionManager() { throw none("getSessionManager"); }
	public JobManager getJobManager() { throw none("getJobManager"); }
	public DocumentManager getDocumentManager() { throw none("getDocumentManager"); }
	public EjbManager getEjbManager() { throw none("getEjbManager"); }
	public DBProperties getDBProperties() throws Exception { throw none("getDBProperties"); }
	public SyncResult updateDBProperties(DBProperties dbp) throws Exception { throw none("updateDBProperties"); }
	public RDProperties getRDProperties() throws Exception { throw none("getRDProperties"); }
	public SyncResult updateRDProperties(RDProperties rdp) throws Exception { throw none("updateRDProperties"); }
	public LogProperties getLogProperties() throws Exception { throw none("getLogProperties"); }
	public SyncResult updateLogProperties(LogProperties lp) throws Exception { throw none("updateLogProperties"); }
	public SapProperties getSapProperties() throws Exception { throw none("getSapProperties"); }
	public SyncResult updateSapProperties(SapProperties sp) throws Exception { throw none("updateSapProperties"); }
	public CacheProperties getCacheProperties() throws Exception { throw none("getCacheProperties"); }
	public SyncResult updateCacheProperties(CacheProperties cp) throws Exception { throw none("updateCacheProperties"); }
	public DocumentProperties getDocumentProperties() throws Exception { throw none("getDocumentProperties"); }
	public SyncResult updateDocumentProperties(DocumentProperties dp) throws Exception { throw none("updateDocumentProperties"); }
	public InnorulesProperties getInnorulesProperties() throws Exception { throw none("getInnorulesProperties"); }
	public SyncResult updateInnorulesProperties(InnorulesProperties ip) throws Exception { throw none("updateInnorulesProperties"); }
	public ClusterProperties getClusterProperties() throws Exception { throw none("getClusterProperties"); }
	public SyncResult updateClusterProperties(ClusterProperties cp) throws Exception { throw none("updateClusterProperties"); }
	public MobileProperties getMobileProperties() throws Exception { throw none("getMobileProperties"); }
	public UserTableRecord[] getUserTableRecords() throws Exception { throw none("getUserTableRecords"); }
	public CommandResult addUserTableRecord(UserTableRecord record) throws Exception { throw none("addUserTableRecord"); }
	public CommandResult updateUserTableRecord(UserTableRecord record) throws Exception { throw none("updateUserTableRecord"); }
	public CommandResult deleteUserTableRecord(String id) throws Exception { throw none("deleteUserTableRecord"); }
	public ScheduleTableInfo[] getScheduleTableInfos() throws Exception { throw none("getScheduleTableInfos"); }
	public CommandResult deleteScheduleTable(int kind) throws Exception { throw none("deleteScheduleTable"); }
	public CommandResult clearScheduleTable(int kind) throws Exception { throw none("clearScheduleTable"); }
	public String[] getGroupNames() throws Exception { throw none("getGroupNames"); }
	public void addGroup(String group, String[] services) throws Exception { throw none("addGroup"); }
	public void addSapGroup(String group, String[] services) throws Exception { throw none("addSapGroup"); }
	public void deleteGroup(String group) throws Exception { throw none("deleteGroup"); }
	public String[] getServiceNames() throws Exception { throw none("getServiceNames"); }
	public String[] getServiceList(String group) throws Exception { throw none("getServiceList"); }
	public String[] getSapServiceNames() throws Exception { throw none("getSapServiceNames"); }
	public String[] getSapServiceList(String group) throws Exception { throw none("getSapServiceList"); }
	public String[] getUserIds() throws Exception { throw none("getUserIds"); }
	public String[] getUserIds(String[] groups) throws Exception { throw none("getUserIds"); }
	public String getUserGroup(String id) throws Exception { throw none("getUserGroup"); }
	public void addUser(String id, String password, String group, String etc) throws Exception { throw none("addUser"); }
	public void addUserForUrl(String url, String group) throws Exception { throw none("addUserForUrl"); }
	public void deleteUsers(String[] ids) throws Exception { throw none("deleteUsers"); }
	public String renewUser() throws Exception { throw none("renewUser"); }
	public Vector getAllQuery() throws Exception { throw none("getAllQuery"); }
	public Hashtable getCacheTable() throws Exception { throw none("getCacheTable"); }
	public void updateCacheOption(Hashtable options) throws Exception { throw none("updateCacheOption"); }
	public void startMemoryMonitoring(MemoryListener listener) throws Exception { throw none("startMemoryMonitoring"); }
	public void stopMemoryMonitoring(MemoryListener listener) throws Exception { throw none("stopMemoryMonitoring"); }
	public void startScheduleStatusMonitoring(ScheduleStatusListener listener) throws Exception { throw none("startScheduleStatusMonitoring"); }
	public void stopScheduleStatusMonitoring(ScheduleStatusListener listener) throws Exception { throw none("stopScheduleStatusMonitoring"); }

	private static UnsupportedOperationException none(String call) {
		return new UnsupportedOperationException("RDServer master: " + call + " is not served");
	}
}
