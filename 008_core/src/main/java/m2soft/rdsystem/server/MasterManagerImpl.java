/*
 * Answers the manager program's calls against the running server's own state. Manager logins are
 * checked against the user lines of manager.properties, which are re-read on every call. Settings
 * are moved between the properties files and the manager's beans by reflection over the key tables
 * below. Every settings write goes through store, which writes a .tmp file and moves it over the
 * target. Sub-managers are handed out in three ways: some are built once and kept, some are built
 * on first request, and the rest are built anew on each call. Report-user, cache and monitoring
 * calls are passed on to ReportSecurity, CacheTableManager, RDDBConManager and the schedule
 * server.
 */
package m2soft.rdsystem.server;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.core.cache3.CacheTableManager;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.innorules.InnoRulesConnect;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBConManager;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.LogPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rdscheduler.MailerStatusManagerImpl;
import m2soft.rdsystem.server.core.rdscheduler.ScheduleFileManagerImpl;
import m2soft.rdsystem.server.core.rdscheduler.ScheduleManagerImpl;
import m2soft.rdsystem.server.core.rdscheduler.ScheduleTables;
import m2soft.rdsystem.server.log.report.ReportLogManager;
import m2soft.rdsystem.server.repository.doc.DocumentManagerImpl;
import m2soft.rdsystem.server.master.event.ConnectionPoolListener;
import m2soft.rdsystem.server.master.event.MemoryEvent;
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
import m2soft.rdsystem.server.master.properties.AuthException;
import m2soft.rdsystem.server.master.properties.CacheProperties;
import m2soft.rdsystem.server.master.properties.ClusterProperties;
import m2soft.rdsystem.server.master.properties.ClusterUnitProperties;
import m2soft.rdsystem.server.master.properties.CommandResult;
import m2soft.rdsystem.server.master.properties.DBProperties;
import m2soft.rdsystem.server.master.properties.DBPropertiesException;
import m2soft.rdsystem.server.master.properties.DBUnitProperties;
import m2soft.rdsystem.server.master.properties.DocumentProperties;
import m2soft.rdsystem.server.master.properties.InnorulesProperties;
import m2soft.rdsystem.server.master.properties.LicenceProperties;
import m2soft.rdsystem.server.master.properties.LogProperties;
import m2soft.rdsystem.server.master.properties.MobileProperties;
import m2soft.rdsystem.server.master.properties.RDProperties;
import m2soft.rdsystem.server.master.properties.SapProperties;
import m2soft.rdsystem.server.master.properties.SapUnitProperties;
import m2soft.rdsystem.server.master.properties.ScheduleTableInfo;
import m2soft.rdsystem.server.master.properties.UserTableRecord;

/**
 * The master of the running server: the manager program's calls reach the server's own objects
 * here (the settings files of the settings folder, the connection pools, the scheduler, the user
 * status UC reports, the report log, the licence state of jdbc.L). The manager users are kept in
 * manager.properties of the settings folder, one line a user: id=name|mail|password|group; the
 * group "Administrator" gets the administrator's menus. The password is kept as a salted hash
 * (pbkdf2$salt$hash); one written there by hand in plain is compared as it stands.
 */
public class MasterManagerImpl implements MasterManager {

	/**
	 * login returns true only when the user's group equals this string exactly, case included; any
	 * other group still logs in, but as a non-administrator.
	 */
	public static final String ADMINISTRATOR = "Administrator";

	/** The settings keys of each bean's properties (the names the manager's panels show). */
	static final String[][] RD_KEYS = { { "ServerWebPath", "server.webpath" }, { "CabPath", "server.cabpath" },
			{ "ViewerExePath", "file.viewerexepath" }, { "OcxHtmPath", "server.ocxhtmpath" }, { "MrdPath", "server.mrdpath" },
			{ "DataPath", "server.datapath" }, { "MailTemplate", "server.mailtemplete" }, { "ServerCabVersion", "server.cabversion" },
			{ "SmtpHost", "mailer.dns" }, { "AdminEmail", "server.adminemail" }, { "SmsId", "sms.id" },
			{ "SmsPassword", "sms.password" }, { "SmsSender", "sms.sender" }, { "ServerIP", "server.serverip" },
			{ "ServiceName", "server.servicename" }, { "SchedulingFieldSeparator", "file.separator" },
			{ "Language", "server.language" }, { "UserDefinedCharset", "server.userdefinecharset" },
			{ "SessionTimeoutMinutes", "server.sessiontimeout" }, { "ExportMaxUser", "server.exportmaxuser" },
			{ "ScheduleFileFormatSimple", "schedule.fileformatyyyyMMdd" } };
	/**
	 * Each pair is {bean property, settings key}: fill reads getMaxFileNum or isMaxFileNum to
	 * learn the type, then calls setMaxFileNum with the value of log.keepdays.
	 */
	static final String[][] LOG_KEYS = { { "MaxFileNum", "log.keepdays" }, { "IntervalOfSweeper", "log.intervalofsweeper" },
			{ "Errorlevel", "log.errorlevel" }, { "Errordirection", "log.errordirection" }, { "Moniteringlog", "log.moniteringlog" },
			{ "MoniteringlogLevel", "log.moniteringlogLevel" }, { "MoniteringlogServiceName", "log.moniteringlogServiceName" },
			{ "RefreshMileTime", "log.refreshMileTime" }, { "Writereportlog", "log.writereportlog" },
			{ "Reportlogmethod", "log.reportlogmethod" }, { "Reportlogdir", "log.reportlogdir" },
			{ "EjbJndiName", "log.ejb_jndiname" }, { "EjbMethodName", "log.ejb_methodname" }, { "Searchrange", "log.searchrange" } };
	/**
	 * These keys live in rd.properties beside RD_KEYS and DOCUMENT_KEYS, so saving any of these
	 * beans rewrites that one shared file through saveRd.
	 */
	static final String[][] CACHE_KEYS = { { "Cachefiledir", "server.cachefiledir" }, { "NumOfFiles", "server.file" },
			{ "Usejvmmemory", "server.usejvmmemory" }, { "Allocjvmmemory", "server.allocjvmmemory" },
			{ "Useschedule", "server.useschedule" }, { "Defaultupdateoption", "server.defaultupdateoption" },
			{ "Defaultupdateday", "server.defaultupdateday" }, { "Defaultupdatetime", "server.defaultupdatetime" },
			{ "Defaultupdateweek", "server.defaultupdateweek" }, { "Cacheexecuteterm", "server.cacheexcuteterm" } };
	/**
	 * Read from and written to rd.properties, like CACHE_KEYS.
	 */
	static final String[][] DOCUMENT_KEYS = { { "Documentpath", "repository.path" }, { "Documentlimit", "repository.limit" },
			{ "CipheredSaveMode", "repository.cipheredsave" } };
	/**
	 * The second entries are suffixes appended to a SAP service name: for service "erp", User maps
	 * to "erp.user" and Client to "erp.client".
	 */
	static final String[][] SAP_KEYS = { { "User", ".user" }, { "Password", ".password" }, { "Client", ".client" },
			{ "Language", ".language" }, { "Sysnr", ".sysnr" }, { "Ashost", ".ashost" }, { "Mshost", ".mshost" },
			{ "Group", ".group" } };
	/**
	 * onScheduleTables appends each name to its command in this order, e.g. "DROP TABLE
	 * SCDIRECTORY" first and "DROP TABLE SCUSER" last.
	 */
	static final String[] SCHEDULE_TABLES = { "SCDIRECTORY", "SCFILEDESC", "SCHEDULE", "SCHEDULELIST", "SCUSER" };

	/**
	 * Built once; every call to getServerInfoManager returns this same instance.
	 */
	private ServerInfoManager serverInfoManager = new ServerInfoManagerImpl();
	/**
	 * Set only by the constructor and handed out as it was given.
	 */
	private UserStatusManager userStatusManager;
	/** The batch mail job tells its mails here (ScheduleManagerImpl.executeBatchSendMail). */
	private MailerStatusManager mailerStatusManager = new MailerStatusManagerImpl();
	/**
	 * Stays null until getScheduleManager first runs; after that the one instance is reused.
	 */
	private ScheduleManager scheduleManager = null;
	/**
	 * Built lazily in getScheduleFileManager, with this master passed in.
	 */
	private ScheduleFileManager scheduleFileManager = null;
	private LogManager logManager = new LogManagerImpl();
	/**
	 * A listener's presence in this list is what keeps its monitoring thread running; removing it
	 * is how that thread is stopped.
	 */
	private Vector memoryListeners = new Vector();
	/**
	 * All report-user and group calls are passed to this object, and getUserGroup falls back to
	 * it.
	 */
	private ReportSecurity reportSecurity = new ReportSecurity();

	private LicenceManager licenceManager = new LicenceManager() {
		public LicenceProperties getLicenceProperties() {
			// A new LicenceProperties is filled on every call; nothing is cached in this manager.
			LicenceProperties p = new LicenceProperties();
			L.li();
			p.setDemo(L.IsDemo());
			p.setDemoPeriod(L.getDemoTerm());
			p.setIsLite(L.isLiteVersion());
			return p;
		}
	};

	private UsescheduleManager usescheduleManager = new UsescheduleManager() {
		public boolean getIsUseschedule() {
			// Read from the in-memory settings on every call, so a saved change to
			// server.useschedule shows at once.
			return RdPropertyManager.getInstance().getBoolean("server.useschedule");
		}
	};

	/** @param userStatusManager the one UC reports the report users' logins to */
	public MasterManagerImpl(UserStatusManager userStatusManager) {
		this.userStatusManager = userStatusManager;
	}

	// login and the manager users

	public boolean login(String id, String password) throws Exception {
		// findUser returns null both for a null id and for an id with no line in
		// manager.properties.
		UserTableRecord user = findUser(id);
		// An unknown id and a wrong password throw the same exception, and a null password fails
		// here before matches could be called with it.
		if (user == null || password == null || !matches(password, user.getPassword()))
			throw new AuthException("Login failed: unknown id or wrong password (" + id + ")", new String[] { id });
		// The settings are checked only after the password passes, so a correct login still fails
		// with DBPropertiesException while a driver or pool URL is broken.
		checkSettings();
		return ADMINISTRATOR.equals(user.getGroup());
	}

	/** The faults of the settings files that keep the server from serving, as Login tells them. */
	void checkSettings() throws DBPropertiesException {
		// Without rd.properties, nothing after this point can run.
		if (!RDUtil.isExistConfigFile())
			throw new DBPropertiesException("Settings file not found: " + RDUtil.getRDServerSetupConfig() + " (rd.properties)",
					new String[] { "rd.properties" });
		DbPropertyManager dp = DbPropertyManager.getInstance();
		// The drivers value is a list of class names split on whitespace; an empty value means no
		// driver is checked.
		StringTokenizer st = new StringTokenizer(dp.getProperty("drivers", ""));
		while (st.hasMoreTokens()) {
			String driver = st.nextToken();
			try {
				// Loading the class lets a JDBC driver register itself with DriverManager, which
				// the getDriver check below needs in order to find it.
				Class.forName(driver);
			} catch (Throwable t) {
				throw new DBPropertiesException("JDBC driver not found: " + driver, new String[] { "NotFoundJDBC", driver });
			}
		}
		RdProperties.Pair[] pairs = dp.getPairs();
		for (int i = 0; i < pairs.length; i++) {
			// Each key ending in ".url" names a pool, e.g. "erp.url"; every other key is skipped.
			if (!pairs[i].getKey().endsWith(".url")) continue;
			try {
				// getDriver throws SQLException when no registered driver accepts the URL.
				DriverManager.getDriver(pairs[i].getValue());
			} catch (SQLException e) {
				throw new DBPropertiesException("Incorrect DB URL: " + pairs[i].getKey() + "=" + pairs[i].getValue(),
						new String[] { "IncorrectDBURL", pairs[i].getKey() });
			}
		}
	}

	/** The salted PBKDF2 hash of a password, as manager.properties keeps it. */
	static String hash(String password, byte[] salt) throws Exception {
		// PBKDF2 with HMAC-SHA256, 65536 iterations and a 256-bit key; the same password and salt
		// always give the same string, and matches depends on that.
		byte[] h = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new javax.crypto.spec.PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
		// The result is "pbkdf2$" followed by the Base64 salt, "$", and the Base64 hash; Base64
		// uses neither '$' nor '|', so the string splits back apart and fits in a user line.
		return "pbkdf2$" + java.util.Base64.getEncoder().encodeToString(salt) + "$" + java.util.Base64.getEncoder().encodeToString(h);
	}

	static boolean matches(String password, String kept) throws Exception {
		// Only values with the prefix are treated as hashes; any other kept value is compared as
		// plain text, and an empty kept value matches only an empty password.
		if (!kept.startsWith("pbkdf2$"))
			return password.equals(kept);
		// Field 1 after splitting on '$' is the salt; the password is hashed again with that salt,
		// and the whole resulting string is compared with the kept one.
		return java.security.MessageDigest.isEqual(hash(password, java.util.Base64.getDecoder().decode(kept.split("\\$")[1])).getBytes(), kept.getBytes());
	}

	static String userFile() {
		return RDUtil.getPropDir() + "/manager.properties";
	}

	/**
	 * Each call reads the file afresh, so edits made by hand on disk are seen on the next login or
	 * listing.
	 */
	static synchronized RdProperties loadUsers() {
		return new RdProperties(userFile());
	}

	/** Writes the file whole or not at all: to a file beside it, then moved over it. */
	public static void store(Properties p, String path, String comment) throws java.io.IOException {
		// The temporary file sits in the same folder as the target, so the move below stays on one
		// file system.
		FileOutputStream out = new FileOutputStream(path + ".tmp");
		try {
			p.store(out, comment);
		} finally {
			// The stream is closed before the move so that all bytes are on disk when the file is
			// renamed.
			out.close();
		}
		// ATOMIC_MOVE means readers see either the old or the new file; if the file system cannot
		// do it, the move throws, the target is left untouched and the .tmp file stays behind.
		java.nio.file.Files.move(java.nio.file.Paths.get(path + ".tmp"), java.nio.file.Paths.get(path), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
	}

	UserTableRecord findUser(String id) {
		String line = id == null ? null : loadUsers().getProperty(id);
		if (line == null) return null;
		// The padding guarantees at least five fields even for a short line, and the -1 limit
		// keeps empty fields: "admin" becomes "admin||||", which splits to {"admin","","","",""}.
		String[] f = (line + "||||").split("\\|", -1);
		return new UserTableRecord(id, f[0], f[1], f[2], f[3]);
	}

	public UserTableRecord[] getUserTableRecords() throws Exception {
		// The TreeSet sorts the ids so the manager lists users in a fixed alphabetical order.
		Object[] ids = new java.util.TreeSet(loadUsers().keySet()).toArray();
		UserTableRecord[] records = new UserTableRecord[ids.length];
		for (int i = 0; i < ids.length; i++)
			records[i] = findUser((String) ids[i]);
		return records;
	}

	synchronized CommandResult putUser(UserTableRecord r, boolean exists) throws Exception {
		RdProperties p = loadUsers();
		// An update requires the id to exist and an add requires it to be absent; a mismatch
		// returns a failed result without writing anything.
		if ((p.getProperty(r.getId()) != null) != exists)
			return new CommandResult(false, "User " + r.getId() + (exists ? " not found" : " already exists"));
		// the manager sends back the kept hash when the password was not changed
		String password = r.getPassword();
		// An added user's password is always hashed; on update, it is hashed again only if it
		// differs from the kept value, so a kept value sent back unchanged is stored as it stands.
		if (!exists || !password.equals(findUser(r.getId()).getPassword())) {
			byte[] salt = new byte[16];
			// A fresh 16-byte random salt is drawn on each save, so the same password saved twice
			// gives two different strings.
			new java.security.SecureRandom().nextBytes(salt);
			password = hash(password, salt);
		}
		// Bars in the name and mail are turned into spaces so that the line still splits back into
		// its four fields in findUser.
		p.setProperty(r.getId(), r.getName().replace('|', ' ') + "|" + r.getEmail().replace('|', ' ') + "|" + password + "|" + r.getGroup());
		// The file is rewritten whole, including every other user's line, from the copy loaded at
		// the top of this method.
		store(p, userFile(), "RDServer manager users: id=name|mail|password|group");
		return new CommandResult(true, "User " + r.getId() + " saved");
	}

	public CommandResult addUserTableRecord(UserTableRecord record) throws Exception {
		return putUser(record, false);
	}

	public CommandResult updateUserTableRecord(UserTableRecord record) throws Exception {
		return putUser(record, true);
	}

	public synchronized CommandResult deleteUserTableRecord(String id) throws Exception {
		RdProperties p = loadUsers();
		// remove returns null when the id has no line, so nothing is written in that case.
		if (p.remove(id) == null) return new CommandResult(false, "User " + id + " not found");
		store(p, userFile(), "RDServer manager users: id=name|mail|password|group");
		return new CommandResult(true, "User " + id + " deleted");
	}

	/**
	 * The manager user's group (the manager's administrator checks), else the report user's (the
	 * Report Security screens).
	 */
	public String getUserGroup(String id) throws Exception {
		// Manager users take precedence; an id found in manager.properties never reaches
		// ReportSecurity.
		UserTableRecord r = findUser(id);
		if (r != null) return r.getGroup();
		String group = reportSecurity.getUserGroup(id);
		// An id unknown to both stores throws instead of returning null.
		if (group == null) throw new Exception("Unknown user " + id);
		return group;
	}

	// the managers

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

	public LicenceManager getLicenceManager() {
		return licenceManager;
	}

	public UsescheduleManager getUsescheduleManager() {
		return usescheduleManager;
	}

	public synchronized ScheduleManager getScheduleManager() {
		// Built under the instance lock, so concurrent first calls still produce a single
		// ScheduleManagerImpl.
		if (scheduleManager == null) scheduleManager = new ScheduleManagerImpl();
		return scheduleManager;
	}

	/** The report log, when the server writes one (log.properties log.writereportlog). */
	public ReportLogWriter getReportLogWriter() {
		// The master base can be null, for example before AgentProcess has one, and in that case
		// there is no log writer.
		MasterBase base = AgentProcess.getMasterBase();
		ReportLogManager log = base == null ? null : base.getReportLogManager();
		// A null return means report logging is off or not yet set up.
		return log == null ? null : log.getReportLogWriter();
	}

	// The session manager only with the session server on: else the manager is told so when it asks it.

	public synchronized ScheduleFileManager getScheduleFileManager() {
		if (scheduleFileManager == null) scheduleFileManager = new ScheduleFileManagerImpl(this);
		return scheduleFileManager;
	}

	public LogManager getLogManager() {
		return logManager;
	}

	public SessionManager getSessionManager() {
		// A new object on each call; null when this server is not the session server.
		return AgentProcess.isSessionServer() ? new SessionManagerImpl() : null;
	}

	public JobManager getJobManager() {
		// A new job manager on each call; nothing is shared between calls here.
		return new JobManagerImpl();
	}

	/** The document repository's folders, documents, groups and check-outs. */
	public DocumentManager getDocumentManager() {
		return new DocumentManagerImpl();
	}

	public EjbManager getEjbManager() {
		return new EjbManagerImpl();
	}

	// settings

	/** Copies the settings values into the bean's properties (get, set or is + name). */
	static Object fill(Object bean, Properties p, String prefix, String[][] keys) throws Exception {
		// A key with no entry in the settings is skipped, so the bean keeps its own default for
		// that property.
		for (int i = 0; i < keys.length; i++) {
			String v = p.getProperty(prefix + keys[i][1]);
			if (v == null) continue;
			// The getter's return type decides how the text is converted and which setter is
			// called.
			Class type = getter(bean, keys[i][0]).getReturnType();
			Object value = v.trim();
			// An empty value becomes 0 (" 30 " becomes 30); text that is not a number throws
			// NumberFormatException, which fails the whole get call.
			if (type == int.class) value = new Integer(((String) value).length() == 0 ? "0" : (String) value);
			else if (type == long.class) value = new Long(((String) value).length() == 0 ? "0" : (String) value);
			else if (type == boolean.class) value = Boolean.valueOf("true".equalsIgnoreCase(v.trim()) || "1".equals(v.trim()));
			// The setter must take exactly the getter's type; a non-primitive type receives the
			// trimmed string.
			bean.getClass().getMethod("set" + keys[i][0], new Class[] { type }).invoke(bean, new Object[] { value });
		}
		return bean;
	}

	/** Copies the bean's properties into the settings. */
	static void take(Object bean, Properties p, String prefix, String[][] keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			// A null property is written as "", and booleans are written as "true" or "false",
			// which fill reads back correctly.
			Object v = getter(bean, keys[i][0]).invoke(bean);
			p.setProperty(prefix + keys[i][1], v == null ? "" : String.valueOf(v));
		}
	}

	static Method getter(Object bean, String name) throws NoSuchMethodException {
		try {
			// The "get" form is tried first; "is" is the fallback for boolean properties.
			return bean.getClass().getMethod("get" + name);
		} catch (NoSuchMethodException e) {
			return bean.getClass().getMethod("is" + name);
		}
	}

	static SyncResult saveRd() throws Exception {
		// The whole in-memory rd.properties is written, not just the keys of the bean that
		// changed.
		store(RdPropertyManager.getInstance(), RDUtil.getRDServerSetupConfig(), "RDServer settings");
		return new SyncResult(true);
	}

	public DBProperties getDBProperties() throws Exception {
		DbPropertyManager p = DbPropertyManager.getInstance();
		DBProperties dbp = new DBProperties();
		dbp.setDriverName(p.getProperty("drivers", ""));
		// Split on whitespace, as checkSettings does, so both methods see the same driver list.
		StringTokenizer st = new StringTokenizer(p.getProperty("drivers", ""));
		String[] drivers = new String[st.countTokens()];
		for (int i = 0; i < drivers.length; i++)
			drivers[i] = st.nextToken();
		dbp.setSupportedDrivers(drivers);
		ConnectionManager cm = AgentProcess.getConnectionManager();
		RdProperties.Pair[] pairs = p.getPairs();
		for (int i = 0; i < pairs.length; i++) {
			if (!pairs[i].getKey().endsWith(".url")) continue;
			// ".url" is 4 characters long, so "erp.url" gives the pool name "erp", and the other
			// keys are read as "erp.user", "erp.maxconn" and so on.
			String name = pairs[i].getKey().substring(0, pairs[i].getKey().length() - 4);
			DBUnitProperties unit = new DBUnitProperties(name);
			unit.setConnectionUrl(pairs[i].getValue());
			unit.setUser(p.getProperty(name + ".user", ""));
			unit.setPassword(p.getProperty(name + ".password", ""));
			unit.setMaxConnection(p.getInt(name + ".maxconn"));
			unit.setCharacterEncoding(p.getProperty(name + ".charset", ""));
			unit.setTimeout(p.getProperty(name + ".timeout", ""));
			try {
				// If no registered driver accepts the URL, the driver class name is simply left
				// unset.
				unit.setDriverClassName(DriverManager.getDriver(pairs[i].getValue()).getClass().getName());
			} catch (SQLException e) {
			}
			// With no connection manager, the connected flag and error message of each unit are
			// left at their defaults.
			if (cm != null) {
				unit.setConnected(cm.getPoolInfo(name) != null);
				String err = cm.getLastErrMsg(name);
				unit.setErrorMsg(err == null ? "" : err);
			}
			dbp.addDBUnitProperties(unit);
		}
		return dbp;
	}

	/** Writes the drivers and pools into db.properties; the pools are rebuilt when the manager asks for it. */
	public SyncResult updateDBProperties(DBProperties dbp) throws Exception {
		DbPropertyManager p = DbPropertyManager.getInstance();
		String deleted = dbp.getDeletedServiceName();
		String[] keys = { ".url", ".user", ".password", ".maxconn", ".charset", ".timeout" };
		// The deleted service's six keys are removed before the units are written; a name that is
		// also still among the units is written back.
		for (int i = 0; deleted != null && i < keys.length; i++)
			p.remove(deleted + keys[i]);
		p.setProperty("drivers", dbp.getDriverNames());
		DBUnitProperties[] units = dbp.getDBUnits();
		for (int i = 0; i < units.length; i++) {
			// The values are in the same order as keys, so values[k] goes with keys[k].
			String[] values = { units[i].getConnectionUrl(), units[i].getUser(), units[i].getPassword(),
					String.valueOf(units[i].getMaxConnection()), units[i].getCharacterEncoding(), units[i].getTimeout() };
			for (int k = 0; k < keys.length; k++)
				p.setProperty(units[i].getDBServiceName() + keys[k], values[k] == null ? "" : values[k]);
		}
		// The file is written before any reload, so the pools are rebuilt from the saved settings;
		// without the reload flag, the running pools keep their old settings.
		store(p, RDUtil.getDbPropPath(), "RDServer JDBC settings");
		if (dbp.isImmediatelyReloading())
			AgentProcess.getConnectionManager().reloadConnectionManager();
		return new SyncResult(true);
	}

	public RDProperties getRDProperties() throws Exception {
		return (RDProperties) fill(new RDProperties(), RdPropertyManager.getInstance(), "", RD_KEYS);
	}

	public SyncResult updateRDProperties(RDProperties rdp) throws Exception {
		take(rdp, RdPropertyManager.getInstance(), "", RD_KEYS);
		return saveRd();
	}

	public LogProperties getLogProperties() throws Exception {
		// The log path is not among LOG_KEYS; it comes from the server's log folder and is not
		// written back by updateLogProperties.
		LogProperties lp = (LogProperties) fill(new LogProperties(), LogPropertyManager.getInstance(), "", LOG_KEYS);
		lp.setLogpath(RDUtil.getRDSERVER_LOG_DIR());
		return lp;
	}

	public SyncResult updateLogProperties(LogProperties lp) throws Exception {
		take(lp, LogPropertyManager.getInstance(), "", LOG_KEYS);
		// Written to log.properties, not rd.properties, so saveRd is not used here.
		store(LogPropertyManager.getInstance(), RDUtil.getLogPropPath(), "RDServer log settings");
		return new SyncResult(true);
	}

	static String sapFile() {
		return RDUtil.getPropDir() + "/sap.properties";
	}

	public SapProperties getSapProperties() throws Exception {
		// sap.properties is read afresh on each get and each update.
		RdProperties p = new RdProperties(sapFile());
		SapProperties sp = new SapProperties();
		RdProperties.Pair[] pairs = p.getPairs();
		for (int i = 0; i < pairs.length; i++) {
			if (!pairs[i].getKey().endsWith(".client")) continue;
			// ".client" is 7 characters long, so "erp.client" gives "erp"; a service without a
			// .client key is not listed.
			String name = pairs[i].getKey().substring(0, pairs[i].getKey().length() - 7);
			sp.addSapUnitProperties((SapUnitProperties) fill(new SapUnitProperties(name), p, name, SAP_KEYS));
		}
		return sp;
	}

	public SyncResult updateSapProperties(SapProperties sp) throws Exception {
		RdProperties p = new RdProperties(sapFile());
		// The deleted service's keys are removed first, and the remaining units are then written
		// over the file's contents.
		for (int i = 0; sp.getDeletedSapName() != null && i < SAP_KEYS.length; i++)
			p.remove(sp.getDeletedSapName() + SAP_KEYS[i][1]);
		SapUnitProperties[] units = sp.getSapUnits();
		for (int i = 0; i < units.length; i++)
			take(units[i], p, units[i].getServiceName(), SAP_KEYS);
		store(p, sapFile(), "RDServer SAP settings");
		return new SyncResult(true);
	}

	public CacheProperties getCacheProperties() throws Exception {
		return (CacheProperties) fill(new CacheProperties(), RdPropertyManager.getInstance(), "", CACHE_KEYS);
	}

	public SyncResult updateCacheProperties(CacheProperties cp) throws Exception {
		take(cp, RdPropertyManager.getInstance(), "", CACHE_KEYS);
		return saveRd();
	}

	public DocumentProperties getDocumentProperties() throws Exception {
		return (DocumentProperties) fill(new DocumentProperties(), RdPropertyManager.getInstance(), "", DOCUMENT_KEYS);
	}

	public SyncResult updateDocumentProperties(DocumentProperties dp) throws Exception {
		take(dp, RdPropertyManager.getInstance(), "", DOCUMENT_KEYS);
		return saveRd();
	}

	/** The InnoRules server of innorules.url (http://ip:port/...), innorules.encoding and innorules.charset, read as InnoRulesConnect reads them. */
	public InnorulesProperties getInnorulesProperties() throws Exception {
		RdPropertyManager p = RdPropertyManager.getInstance();
		InnorulesProperties ip = new InnorulesProperties();
		String url = p.getProperty("innorules.url", "");
		if (url.length() > 0) {
			// A malformed URL throws MalformedURLException, which fails the whole get.
			URL u = new URL(url);
			ip.setServerIp(u.getHost());
			// getPort is -1 when the URL has no port, so the protocol's default is shown instead,
			// 80 for http.
			ip.setServerPort(u.getPort() == -1 ? u.getDefaultPort() : u.getPort());
		}
		// The encoding flag is taken from InnoRulesConnect, not read from the property manager
		// here.
		ip.setEncodingFlag(new InnoRulesConnect().getInnoRulesEncodingFlag());
		ip.setCharset(p.getProperty("innorules.charset", ""));
		return ip;
	}

	public SyncResult updateInnorulesProperties(InnorulesProperties ip) throws Exception {
		RdPropertyManager p = RdPropertyManager.getInstance();
		String url = p.getProperty("innorules.url", "");
		// Only the path of the existing URL is kept (getFile includes any query), e.g.
		// "/rule/run"; with no URL set, the path is "/".
		String path = url.length() == 0 ? "/" : new URL(url).getFile();
		// The scheme is always written as http, whatever the old URL used.
		p.setProperty("innorules.url", "http://" + ip.getServerIp() + ":" + ip.getServerPort() + path);
		p.setProperty("innorules.encoding", String.valueOf(ip.isEncodingFlag()));
		p.setProperty("innorules.charset", ip.getCharset());
		return saveRd();
	}

	/**
	 * The other servers of the cluster (rd.properties server.clusterservers, host:port by commas), each
	 * with the socket timeout of server.clustersockettimeout.
	 */
	public ClusterProperties getClusterProperties() throws Exception {
		ClusterProperties cp = new ClusterProperties();
		// Both commas and spaces separate entries, so "a:8080, b" gives a with port 8080 and b
		// with the default port.
		StringTokenizer st = new StringTokenizer(RdPropertyManager.getInstance().getProperty("server.clusterservers", ""), ", ");
		String timeout = RdPropertyManager.getInstance().getProperty("server.clustersockettimeout", "");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			int i = s.indexOf(':');
			// An entry without a colon gets port 80; a port that is not a number throws
			// NumberFormatException.
			cp.addClusterServer(i == -1 ? new ClusterUnitProperties(s, 80, timeout)
					: new ClusterUnitProperties(s.substring(0, i), Integer.parseInt(s.substring(i + 1)), timeout));
		}
		return cp;
	}

	public SyncResult updateClusterProperties(ClusterProperties cp) throws Exception {
		ClusterUnitProperties[] servers = cp.getClusterServers();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < servers.length; i++)
			sb.append(i == 0 ? "" : ",").append(servers[i].getHost()).append(':')
					.append(servers[i].getPort() == -1 ? 80 : servers[i].getPort());
		RdPropertyManager.getInstance().setProperty("server.clusterservers", sb.toString());
		// There is a single timeout key, so only the first server's timeout is kept; an empty list
		// leaves the old timeout in place.
		if (servers.length > 0)
			RdPropertyManager.getInstance().setProperty("server.clustersockettimeout", servers[0].getSocketTimeOut().trim());
		return saveRd();
	}

	/** The server has no mobile settings. */
	public MobileProperties getMobileProperties() throws Exception {
		return new MobileProperties();
	}

	// the scheduler's tables, in the DB service rd.properties server.servicename names

	public ScheduleTableInfo[] getScheduleTableInfos() throws Exception {
		ScheduleTableInfo[] infos = getScheduleManager().getScheduleTableInfos();
		// Callers always get an array, never null.
		return infos == null ? new ScheduleTableInfo[0] : infos;
	}

	CommandResult onScheduleTables(String command) throws Exception {
		String service = RdPropertyManager.getInstance().getProperty("server.servicename", "");
		ConnectionManager cm = AgentProcess.getConnectionManager();
		// No connection manager and no free connection both lead to the same failed result.
		Connection con = cm == null ? null : cm.getConnection(service);
		if (con == null) return new CommandResult(false, "No connection to the schedule DB service " + service);
		StringBuffer msg = new StringBuffer();
		boolean ok = true;
		try {
			Statement stmt = con.createStatement();
			for (int i = 0; i < SCHEDULE_TABLES.length; i++) {
				try {
					// Each table gets its own statement; a failure is recorded and the loop moves
					// on, giving messages like "DROP TABLE SCHEDULE: OK|".
					stmt.executeUpdate(command + SCHEDULE_TABLES[i]);
					msg.append(command).append(SCHEDULE_TABLES[i]).append(": OK|");
				} catch (SQLException e) {
					ok = false;
					msg.append(command).append(SCHEDULE_TABLES[i]).append(": ").append(e.getMessage()).append('|');
				}
			}
			stmt.close();
		} finally {
			// The connection is returned to its pool even if createStatement throws.
			cm.freeConnection(service, con);
		}
		return new CommandResult(ok, msg.toString());
	}

	public CommandResult deleteScheduleTable(int kind) throws Exception {
		return onScheduleTables("DROP TABLE ");
	}

	public CommandResult clearScheduleTable(int kind) throws Exception {
		return ScheduleTables.recreate();
	}

	// report users and groups (ReportSecurity, in the settings folder)

	public String[] getGroupNames() throws Exception {
		return reportSecurity.getGroupNames();
	}

	public void addGroup(String group, String[] services) throws Exception {
		reportSecurity.addGroup(group, services);
	}

	public void addSapGroup(String group, String[] services) throws Exception {
		reportSecurity.addSapGroup(group, services);
	}

	public void deleteGroup(String group) throws Exception {
		reportSecurity.deleteGroup(group);
	}

	public String[] getServiceNames() throws Exception {
		// The names come from the ".url" keys of db.properties, in the order getPairs returns
		// them.
		DBUnitProperties[] units = getDBProperties().getDBUnits();
		String[] names = new String[units.length];
		for (int i = 0; i < units.length; i++)
			names[i] = units[i].getDBServiceName();
		return names;
	}

	public String[] getServiceList(String group) throws Exception {
		return reportSecurity.getServiceList(group);
	}

	public String[] getSapServiceNames() throws Exception {
		// Only services that have a .client key appear, as in getSapProperties.
		SapUnitProperties[] units = getSapProperties().getSapUnits();
		String[] names = new String[units.length];
		for (int i = 0; i < units.length; i++)
			names[i] = units[i].getServiceName();
		return names;
	}

	public String[] getSapServiceList(String group) throws Exception {
		return reportSecurity.getSapServiceList(group);
	}

	public String[] getUserIds() throws Exception {
		return reportSecurity.getUserIds();
	}

	public String[] getUserIds(String[] groups) throws Exception {
		return reportSecurity.getUserIds(groups);
	}

	public void addUser(String id, String password, String group, String etc) throws Exception {
		reportSecurity.addUser(id, password, group, etc);
	}

	public void addUserForUrl(String url, String group) throws Exception {
		reportSecurity.addUserForUrl(url, group);
	}

	public void deleteUsers(String[] ids) throws Exception {
		reportSecurity.deleteUsers(ids);
	}

	/** The outside user directory (Inzent) the manager shows this for is not reached by this server. */
	public String renewUser() throws Exception {
		throw new Exception("No outside user directory (Inzent) is set up on this server");
	}

	// result cache: the queries the fetch cache (checkcache) keeps, CacheTableManager

	public Vector getAllQuery() throws Exception {
		return CacheTableManager.getAllQuery();
	}

	public Hashtable getCacheTable() throws Exception {
		return CacheTableManager.getCacheTable();
	}

	public void updateCacheOption(Hashtable options) throws Exception {
		CacheTableManager.updateCacheOption(options);
	}

	// monitoring

	/** Tells each memory listener the JVM's memory every two seconds until it stops or fails. */
	public void startMemoryMonitoring(final MemoryListener listener) throws Exception {
		// A listener that is already registered does not get a second thread.
		if (memoryListeners.contains(listener)) return;
		memoryListeners.add(listener);
		new Thread("RDServer Memory monitoring") {
			public void run() {
				try {
					// A stop takes effect at the next check, so up to one sleep of two seconds can
					// pass first.
					while (memoryListeners.contains(listener)) {
						Runtime rt = Runtime.getRuntime();
						// All three figures come from Runtime and are in bytes.
						listener.memory(new MemoryEvent(MasterManagerImpl.this, rt.freeMemory(), rt.totalMemory(), rt.maxMemory()));
						Thread.sleep(2000);
					}
				} catch (Exception e) {
					memoryListeners.remove(listener);
				}
			}
		}.start();
	}

	public void stopMemoryMonitoring(MemoryListener listener) throws Exception {
		memoryListeners.remove(listener);
	}

	public void startConnectionPoolMonitoring(ConnectionPoolListener listener) throws Exception {
		// The listener is held in a single static field, so starting monitoring again replaces any
		// earlier listener.
		RDDBConManager.setConnectionPoolListener(listener);
		// The current pool status is pushed right away, but only when the connection manager is an
		// RDDBConManager.
		if (AgentProcess.getConnectionManager() instanceof RDDBConManager)
			((RDDBConManager) AgentProcess.getConnectionManager()).currentConnectionStatus();
	}

	public void stopConnectionPoolMonitoring(ConnectionPoolListener listener) throws Exception {
		// The field is cleared only if it still holds this listener, so a newer listener is not
		// removed.
		if (RDDBConManager.listener == listener) RDDBConManager.setConnectionPoolListener(null);
	}

	/** The scheduler tells each run's start and stop (when the server runs one, server.useschedule). */
	public void startScheduleStatusMonitoring(ScheduleStatusListener listener) throws Exception {
		// When no schedule server is running, the listener is quietly ignored.
		if (AgentProcess.getScheduleServer() != null) AgentProcess.getScheduleServer().addScheduleStatusListener(listener);
	}

	public void stopScheduleStatusMonitoring(ScheduleStatusListener listener) throws Exception {
		if (AgentProcess.getScheduleServer() != null) AgentProcess.getScheduleServer().removeScheduleStatusListener(listener);
	}
}
