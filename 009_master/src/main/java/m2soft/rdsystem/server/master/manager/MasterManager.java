/*
 * Declares the master's whole surface. It has a getter for each manager and get/update pairs for
 * each settings block. It also covers the manager user table, schedule tables, groups, services
 * and users, the result cache, and start/stop pairs for monitoring. Most calls declare Exception,
 * so any of them can fail with whatever the server throws, including the PropertiesException
 * subclasses login uses.
 */
package m2soft.rdsystem.server.master.manager;

import java.util.Hashtable;
import java.util.Vector;

import m2soft.rdsystem.server.master.event.ConnectionPoolListener;
import m2soft.rdsystem.server.master.event.MemoryListener;
import m2soft.rdsystem.server.master.event.ScheduleStatusListener;
import m2soft.rdsystem.server.master.event.SyncResult;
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
 * The server's master: it holds the server's managers and answers the manager program's calls,
 * which reach it over the master link (see MasterProxy): a call naming a manager goes to the
 * object get&lt;manager&gt;() returns here, any other call to the method of the same name here.
 */
public interface MasterManager {
	/**
	 * Checks id and password against the manager user table; true for an administrator. A
	 * settings, login or licence problem is thrown as a PropertiesException subclass.
	 */
	public boolean login(String id, String password) throws Exception;

	/**
	 * The manager getters declare no exceptions, unlike the settings and table calls below.
	 */
	public ServerInfoManager getServerInfoManager();
	public MailerStatusManager getMailerStatusManager();
	/**
	 * MailerStatusManager is the only manager given a setter in this interface.
	 */
	public void setMailerStatusManager(MailerStatusManager manager);
	public UserStatusManager getUserStatusManager();
	public LicenceManager getLicenceManager();
	public UsescheduleManager getUsescheduleManager();
	public ScheduleManager getScheduleManager();
	public ScheduleFileManager getScheduleFileManager();
	public LogManager getLogManager();
	public ReportLogWriter getReportLogWriter();
	public SessionManager getSessionManager();
	public JobManager getJobManager();
	public DocumentManager getDocumentManager();
	public EjbManager getEjbManager();

	/**
	 * Settings come as get/update pairs. The getter returns the whole block, and the update takes
	 * the whole block back and answers with a SyncResult.
	 */
	public DBProperties getDBProperties() throws Exception;
	public SyncResult updateDBProperties(DBProperties dbp) throws Exception;
	public RDProperties getRDProperties() throws Exception;
	public SyncResult updateRDProperties(RDProperties rdp) throws Exception;
	public LogProperties getLogProperties() throws Exception;
	public SyncResult updateLogProperties(LogProperties lp) throws Exception;
	public SapProperties getSapProperties() throws Exception;
	public SyncResult updateSapProperties(SapProperties sp) throws Exception;
	public CacheProperties getCacheProperties() throws Exception;
	public SyncResult updateCacheProperties(CacheProperties cp) throws Exception;
	public DocumentProperties getDocumentProperties() throws Exception;
	public SyncResult updateDocumentProperties(DocumentProperties dp) throws Exception;
	public InnorulesProperties getInnorulesProperties() throws Exception;
	public SyncResult updateInnorulesProperties(InnorulesProperties ip) throws Exception;
	public ClusterProperties getClusterProperties() throws Exception;
	public SyncResult updateClusterProperties(ClusterProperties cp) throws Exception;
	/**
	 * MobileProperties has a getter but no update method here, so this interface cannot change
	 * those settings.
	 */
	public MobileProperties getMobileProperties() throws Exception;

	/**
	 * These are the manager user table rows that login checks. Unlike the settings updates,
	 * changes here answer with a CommandResult, whose message can hold several '|'-separated
	 * lines.
	 */
	public UserTableRecord[] getUserTableRecords() throws Exception;
	public CommandResult addUserTableRecord(UserTableRecord record) throws Exception;
	public CommandResult updateUserTableRecord(UserTableRecord record) throws Exception;
	/**
	 * A row is deleted by id alone, while add and update take a whole record.
	 */
	public CommandResult deleteUserTableRecord(String id) throws Exception;

	/**
	 * Schedule tables are picked by an int kind, and deleting a table and clearing it are separate
	 * calls.
	 */
	public ScheduleTableInfo[] getScheduleTableInfos() throws Exception;
	public CommandResult deleteScheduleTable(int kind) throws Exception;
	public CommandResult clearScheduleTable(int kind) throws Exception;

	/**
	 * Groups carry service lists. addGroup and addSapGroup take a group name with its services,
	 * while deleteGroup takes only the name. getServiceList and getSapServiceList take a group
	 * name.
	 */
	public String[] getGroupNames() throws Exception;
	public void addGroup(String group, String[] services) throws Exception;
	public void addSapGroup(String group, String[] services) throws Exception;
	public void deleteGroup(String group) throws Exception;
	public String[] getServiceNames() throws Exception;
	public String[] getServiceList(String group) throws Exception;
	public String[] getSapServiceNames() throws Exception;
	public String[] getSapServiceList(String group) throws Exception;
	/**
	 * getUserIds has two forms: one with no argument, and one taking an array of group names.
	 */
	public String[] getUserIds() throws Exception;
	public String[] getUserIds(String[] groups) throws Exception;
	public String getUserGroup(String id) throws Exception;
	/**
	 * addUser takes id, password, group and an extra etc string, while addUserForUrl takes a url
	 * and a group instead.
	 */
	public void addUser(String id, String password, String group, String etc) throws Exception;
	public void addUserForUrl(String url, String group) throws Exception;
	public void deleteUsers(String[] ids) throws Exception;
	public String renewUser() throws Exception;

	/**
	 * The cache calls use raw Vector and Hashtable types, so callers must cast the elements they
	 * read.
	 */
	public Vector getAllQuery() throws Exception;
	public Hashtable getCacheTable() throws Exception;
	public void updateCacheOption(Hashtable options) throws Exception;

	/**
	 * Each monitor is a start/stop pair taking the same listener type. Memory, connection pool and
	 * schedule status each get their own pair.
	 */
	public void startMemoryMonitoring(MemoryListener listener) throws Exception;
	public void stopMemoryMonitoring(MemoryListener listener) throws Exception;
	public void startConnectionPoolMonitoring(ConnectionPoolListener listener) throws Exception;
	public void stopConnectionPoolMonitoring(ConnectionPoolListener listener) throws Exception;
	public void startScheduleStatusMonitoring(ScheduleStatusListener listener) throws Exception;
	public void stopScheduleStatusMonitoring(ScheduleStatusListener listener) throws Exception;
}
