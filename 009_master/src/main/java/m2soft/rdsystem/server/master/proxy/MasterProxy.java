package m2soft.rdsystem.server.master.proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

import m2soft.rdsystem.server.master.event.ConnectionPoolListener;
import m2soft.rdsystem.server.master.event.InvokeSyncCommand;
import m2soft.rdsystem.server.master.event.LogSyncCommand;
import m2soft.rdsystem.server.master.event.MailerStatusListener;
import m2soft.rdsystem.server.master.event.MemoryListener;
import m2soft.rdsystem.server.master.event.ScheduleStatusListener;
import m2soft.rdsystem.server.master.event.ServerShutdownEvent;
import m2soft.rdsystem.server.master.event.ServerShutdownListener;
import m2soft.rdsystem.server.master.event.SyncCommand;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.event.UserStatusListener;
import m2soft.rdsystem.server.master.manager.DocumentManager;
import m2soft.rdsystem.server.master.manager.EjbManager;
import m2soft.rdsystem.server.master.manager.JobManager;
import m2soft.rdsystem.server.master.manager.LicenceManager;
import m2soft.rdsystem.server.master.manager.LogManager;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;
import m2soft.rdsystem.server.master.manager.ReportSet;
import m2soft.rdsystem.server.master.manager.ScheduleFileManager;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.manager.ServerInfoManager;
import m2soft.rdsystem.server.master.manager.SessionManager;
import m2soft.rdsystem.server.master.manager.UsescheduleManager;
import m2soft.rdsystem.server.master.properties.CacheProperties;
import m2soft.rdsystem.server.master.properties.ClusterProperties;
import m2soft.rdsystem.server.master.properties.CommandResult;
import m2soft.rdsystem.server.master.properties.DBProperties;
import m2soft.rdsystem.server.master.properties.DocumentProperties;
import m2soft.rdsystem.server.master.properties.InnorulesProperties;
import m2soft.rdsystem.server.master.properties.LicenceProperties;
import m2soft.rdsystem.server.master.properties.LogProperties;
import m2soft.rdsystem.server.master.properties.MobileProperties;
import m2soft.rdsystem.server.master.properties.PropertiesException;
import m2soft.rdsystem.server.master.properties.RDProperties;
import m2soft.rdsystem.server.master.properties.ReportLogParam;
import m2soft.rdsystem.server.master.properties.SapProperties;
import m2soft.rdsystem.server.master.properties.ScheduleTableInfo;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.master.properties.UserTableRecord;

/**
 * The manager program's link to a report server's master (MasterManager), logged in as one user.
 * Every call is answered by the server; the licence state and the scheduler's use are asked once,
 * right after the login, and kept.
 * <p>
 * The protocol, over one TCP connection to the server's manager port:
 * <ul>
 * <li>Each side opens an ObjectOutputStream on the socket first (and flushes its header), then an
 * ObjectInputStream. After each object it writes, a side resets and flushes its stream, so each
 * object arrives whole, as it is at that moment.</li>
 * <li>The proxy sends SyncCommand objects one at a time; the server answers each with one
 * SyncResult: SyncResult(true, the value returned) or SyncResult(false, the Throwable thrown),
 * which the proxy throws again.</li>
 * <li>InvokeSyncCommand(target, method, parameter types, args): with target null the server calls
 * the method on its MasterManager, otherwise on the object MasterManager.get&lt;target&gt;()
 * returns (e.g. "ScheduleManager": getScheduleManager()).</li>
 * <li>LogSyncCommand: a LogManager call on getLogManager(). The command is the method's name, with
 * "(int)" after it when the method takes the index, which is then getOneday().</li>
 * <li>The first command is InvokeSyncCommand(null, "login", {String, String}, {id, password}); its
 * value is true for an administrator. A PropertiesException thrown by login is kept as this
 * proxy's LoginException and the link stays open; any other throw ends the construction.</li>
 * <li>An argument whose type is a listener interface (an EventListener) is sent as null. In its
 * place the server passes a listener of that interface (the same object for that interface on
 * one link) that sends each call made on it back over the link as InvokeSyncCommand(the
 * interface's simple name, method, parameter types, {event}), with no answer. These come at any
 * time between answers; the proxy hands them to the listeners added here for that interface.
 * The server's shutdown comes as ("ServerShutdownListener", "serverShutdown").</li>
 * </ul>
 */
public class MasterProxy implements ReportLogWriter {

	public static boolean debug = false;

	String name;
	Socket socket;
	ObjectOutputStream out;
	ObjectInputStream in;

	/** Answers (SyncResult), or the IOException that ended the link. */
	final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
	IOException broken = null;
	volatile boolean closed = false;
	boolean shutdownHeard = false;

	/** Events are handed to listeners on this thread, so a listener may call the proxy. */
	final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "MasterProxy events");
		t.setDaemon(true);
		return t;
	});
	final Map<Class<?>, List<EventListener>> listeners = new HashMap<Class<?>, List<EventListener>>();

	boolean adminMaster = false;
	LoginException loginException = null;

	final ScheduleManager scheduleManager = remote(ScheduleManager.class);
	final ScheduleFileManager scheduleFileManager = remote(ScheduleFileManager.class);
	final LogManager logManager = remote(LogManager.class);
	final SessionManager sessionManager = remote(SessionManager.class);
	final JobManager jobManager = remote(JobManager.class);
	final DocumentManager documentManager = remote(DocumentManager.class);
	final EjbManager ejbManager = remote(EjbManager.class);
	/** Asked once at login: they still answer when the link is gone (the menus are closed then). */
	LicenceManager licenceManager;
	UsescheduleManager usescheduleManager;
	final ServerInfoManager serverInfoManager = remote(ServerInfoManager.class);

	public MasterProxy(String name, String ip, int port, String id, String password) throws Exception {
		this.name = name;
		socket = new Socket(ip, port);
		try {
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
			Thread reader = new Thread("MasterProxy " + name) {
				public void run() {
					read();
				}
			};
			reader.setDaemon(true);
			reader.start();
			try {
				adminMaster = ((Boolean) invoke(null, "login", new Class[] { String.class, String.class },
						new Object[] { id, password })).booleanValue();
			} catch (PropertiesException pe) {
				loginException = new LoginException(pe);
			}
			final LicenceProperties licence = (LicenceProperties) invoke("LicenceManager", "getLicenceProperties", null, null);
			final boolean useschedule = ((Boolean) invoke("UsescheduleManager", "getIsUseschedule", null, null)).booleanValue();
			licenceManager = () -> licence;
			usescheduleManager = () -> useschedule;
		} catch (Exception e) {
			close();
			throw e;
		}
	}

	/**
	 * Reads debug.conf: "debug.class=&lt;class&gt;" and "undebug.class=&lt;class&gt;" lines set or
	 * clear that class's public static boolean debug. Blank lines and lines starting with // or #
	 * are skipped; a missing file changes nothing.
	 */
	public static void config(File f) throws IOException {
		if (!f.exists()) return;
		BufferedReader reader = new BufferedReader(new FileReader(f));
		try {
			String s;
			while ((s = reader.readLine()) != null) {
				s = s.trim();
				int index = s.indexOf("=");
				if (s.startsWith("//") || s.startsWith("#") || index == -1) continue;
				String key = s.substring(0, index).trim().toLowerCase();
				String value = s.substring(index + 1).trim();
				if (key.equals("debug.class") || key.equals("undebug.class")) {
					try {
						Class.forName(value).getField("debug").setBoolean(null, key.equals("debug.class"));
					} catch (Exception e) {
						System.out.println(key + " " + value + ": " + e);
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	public void close() {
		closed = true;
		dispatcher.shutdown();
		try {
			socket.close();
		} catch (IOException e) {
			if (debug) e.printStackTrace();
		}
	}

	public String toString() {
		return "MasterProxy(" + name + " " + socket.getInetAddress() + ":" + socket.getPort() + ")";
	}

	void read() {
		try {
			while (true) {
				Object o = in.readObject();
				if (o instanceof InvokeSyncCommand) {
					dispatch((InvokeSyncCommand) o);
				} else {
					replies.put(o);
				}
			}
		} catch (Exception e) {
			if (debug && !closed) e.printStackTrace();
			synchronized (replies) {
				broken = e instanceof IOException ? (IOException) e : new IOException(e.toString());
			}
			replies.offer(broken);
			// A link the server dropped without saying it is shutting down is told the same way.
			if (!closed && !shutdownHeard) {
				dispatch(new InvokeSyncCommand(ServerShutdownListener.class.getSimpleName(), "serverShutdown",
						new Class[] { ServerShutdownEvent.class }, new Object[] { new ServerShutdownEvent(this) }));
			}
		}
	}

	void dispatch(final InvokeSyncCommand event) {
		if (event.getTarget().equals(ServerShutdownListener.class.getSimpleName())) shutdownHeard = true;
		try {
			dispatcher.execute(() -> deliver(event));
		} catch (RejectedExecutionException e) {
			// closed: nobody listens any more
		}
	}

	/**
	 * Hands a pushed call to the listeners added for its interface.
	 */
	void deliver(InvokeSyncCommand event) {
		List<Object[]> calls = new ArrayList<Object[]>();
		synchronized (listeners) {
			for (Map.Entry<Class<?>, List<EventListener>> e : listeners.entrySet()) {
				if (!e.getKey().getSimpleName().equals(event.getTarget())) continue;
				try {
					Method m = e.getKey().getMethod(event.getCommand(), event.getParameterTypes());
					for (EventListener l : e.getValue()) calls.add(new Object[] { m, l });
				} catch (NoSuchMethodException nsme) {
					if (debug) nsme.printStackTrace();
				}
			}
		}
		for (Object[] call : calls) {
			try {
				((Method) call[0]).invoke(call[1], event.getArgs());
			} catch (Exception ex) {
				if (debug) ex.printStackTrace();
			}
		}
	}

	void addListener(Class<?> type, EventListener l) {
		synchronized (listeners) {
			List<EventListener> list = listeners.get(type);
			if (list == null) listeners.put(type, list = new ArrayList<EventListener>());
			list.add(l);
		}
	}

	void removeListener(Class<?> type, EventListener l) {
		synchronized (listeners) {
			List<EventListener> list = listeners.get(type);
			if (list != null) list.remove(l);
		}
	}

	/**
	 * Sends one command and waits for its answer.
	 */
	synchronized Object call(SyncCommand cmd) throws Exception {
		synchronized (replies) {
			if (broken != null) throw broken;
		}
		out.writeObject(cmd);
		out.reset();
		out.flush();
		Object reply = replies.take();
		if (reply instanceof IOException) throw (IOException) reply;
		SyncResult result = (SyncResult) reply;
		if (result.isOK()) return result.getObject();
		Object error = result.getObject();
		if (error instanceof Exception) throw (Exception) error;
		if (error instanceof Error) throw (Error) error;
		throw new Exception(String.valueOf(error));
	}

	Object invoke(String target, String method, Class[] types, Object[] args) throws Exception {
		return call(new InvokeSyncCommand(target, method, types, args));
	}

	Object invoke(String method) throws Exception {
		return invoke(null, method, null, null);
	}

	Object invoke(String method, Class type, Object arg) throws Exception {
		return invoke(null, method, new Class[] { type }, new Object[] { arg });
	}

	/**
	 * A manager whose every call goes over the link; LogManager calls go as LogSyncCommand.
	 */
	<T> T remote(final Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
				if (type == LogManager.class) {
					return call(args == null ? new LogSyncCommand(m.getName())
							: new LogSyncCommand(m.getName() + "(int)", ((Integer) args[0]).intValue()));
				}
				return MasterProxy.this.invoke(type.getSimpleName(), m.getName(), m.getParameterTypes(), args);
			}
		}));
	}

	// login

	public boolean hasLoginException() {
		return loginException != null;
	}

	public LoginException getLoginException() {
		return loginException;
	}

	public boolean isAdminMaster() {
		return adminMaster;
	}

	// managers

	public ScheduleManager getScheduleManager() {
		return scheduleManager;
	}

	public ScheduleFileManager getScheduleFileManager() {
		return scheduleFileManager;
	}

	public LogManager getLogManager() {
		return logManager;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public JobManager getJobManager() {
		return jobManager;
	}

	public DocumentManager getDocumentManager() {
		return documentManager;
	}

	public EjbManager getEjbManager() {
		return ejbManager;
	}

	public LicenceManager getLicenceManager() {
		return licenceManager;
	}

	public UsescheduleManager getUsescheduleInformation() {
		return usescheduleManager;
	}

	public LicenceProperties getLicenceProperties() {
		return licenceManager.getLicenceProperties();
	}

	public ServerInformation getServerInformation() {
		return serverInfoManager.getServerInformation();
	}

	// settings

	public DBProperties getDBProperties() throws Exception {
		return (DBProperties) invoke("getDBProperties");
	}

	public SyncResult updateDBProperties(DBProperties p) throws Exception {
		return (SyncResult) invoke("updateDBProperties", DBProperties.class, p);
	}

	public RDProperties getRDProperties() throws Exception {
		return (RDProperties) invoke("getRDProperties");
	}

	public SyncResult updateRDProperties(RDProperties p) throws Exception {
		return (SyncResult) invoke("updateRDProperties", RDProperties.class, p);
	}

	public LogProperties getLogProperties() throws Exception {
		return (LogProperties) invoke("getLogProperties");
	}

	public SyncResult updateLogProperties(LogProperties p) throws Exception {
		return (SyncResult) invoke("updateLogProperties", LogProperties.class, p);
	}

	public SapProperties getSapProperties() throws Exception {
		return (SapProperties) invoke("getSapProperties");
	}

	public SyncResult updateSapProperties(SapProperties p) throws Exception {
		return (SyncResult) invoke("updateSapProperties", SapProperties.class, p);
	}

	public CacheProperties getCacheProperties() throws Exception {
		return (CacheProperties) invoke("getCacheProperties");
	}

	public SyncResult updateCacheProperties(CacheProperties p) throws Exception {
		return (SyncResult) invoke("updateCacheProperties", CacheProperties.class, p);
	}

	public DocumentProperties getDocumentProperties() throws Exception {
		return (DocumentProperties) invoke("getDocumentProperties");
	}

	public SyncResult updateDocumentProperties(DocumentProperties p) throws Exception {
		return (SyncResult) invoke("updateDocumentProperties", DocumentProperties.class, p);
	}

	public InnorulesProperties getInnorulesProperties() throws Exception {
		return (InnorulesProperties) invoke("getInnorulesProperties");
	}

	public SyncResult updateInnorulesProperties(InnorulesProperties p) throws Exception {
		return (SyncResult) invoke("updateInnorulesProperties", InnorulesProperties.class, p);
	}

	public ClusterProperties getClusterProperties() throws Exception {
		return (ClusterProperties) invoke("getClusterProperties");
	}

	public SyncResult updateClusterProperties(ClusterProperties p) throws Exception {
		return (SyncResult) invoke("updateClusterProperties", ClusterProperties.class, p);
	}

	public MobileProperties getMobileProperties() throws Exception {
		return (MobileProperties) invoke("getMobileProperties");
	}

	// manager users

	public UserTableRecord[] getUserTableRecords() throws Exception {
		return (UserTableRecord[]) invoke("getUserTableRecords");
	}

	public CommandResult addUserTableRecord(UserTableRecord r) throws Exception {
		return (CommandResult) invoke("addUserTableRecord", UserTableRecord.class, r);
	}

	public CommandResult updateUserTableRecord(UserTableRecord r) throws Exception {
		return (CommandResult) invoke("updateUserTableRecord", UserTableRecord.class, r);
	}

	public CommandResult deleteUserTableRecord(String id) throws Exception {
		return (CommandResult) invoke("deleteUserTableRecord", String.class, id);
	}

	// scheduler tables

	public ScheduleTableInfo[] getScheduleTableInfos() throws Exception {
		return (ScheduleTableInfo[]) invoke("getScheduleTableInfos");
	}

	public CommandResult deleteScheduleTable(int kind) throws Exception {
		return (CommandResult) invoke("deleteScheduleTable", int.class, kind);
	}

	public CommandResult clearScheduleTable(int kind) throws Exception {
		return (CommandResult) invoke("clearScheduleTable", int.class, kind);
	}

	// report users and groups

	public String[] getGroupNames() throws Exception {
		return (String[]) invoke("getGroupNames");
	}

	public void addGroup(String group, String[] services) throws Exception {
		invoke(null, "addGroup", new Class[] { String.class, String[].class }, new Object[] { group, services });
	}

	public void addSapGroup(String group, String[] services) throws Exception {
		invoke(null, "addSapGroup", new Class[] { String.class, String[].class }, new Object[] { group, services });
	}

	public void deleteGroup(String group) throws Exception {
		invoke("deleteGroup", String.class, group);
	}

	public String[] getServiceNames() throws Exception {
		return (String[]) invoke("getServiceNames");
	}

	public String[] getServiceList(String group) throws Exception {
		return (String[]) invoke("getServiceList", String.class, group);
	}

	public String[] getSapServiceNames() throws Exception {
		return (String[]) invoke("getSapServiceNames");
	}

	public String[] getSapServiceList(String group) throws Exception {
		return (String[]) invoke("getSapServiceList", String.class, group);
	}

	public String[] getUserIds() throws Exception {
		return (String[]) invoke("getUserIds");
	}

	public String[] getUserIds(String[] groups) throws Exception {
		return (String[]) invoke("getUserIds", String[].class, groups);
	}

	public String getUserGroup(String id) throws Exception {
		return (String) invoke("getUserGroup", String.class, id);
	}

	public void addUser(String id, String password, String group, String etc) throws Exception {
		invoke(null, "addUser", new Class[] { String.class, String.class, String.class, String.class },
				new Object[] { id, password, group, etc });
	}

	public void addUserForUrl(String url, String group) throws Exception {
		invoke(null, "addUserForUrl", new Class[] { String.class, String.class }, new Object[] { url, group });
	}

	public void deleteUsers(String[] ids) throws Exception {
		invoke("deleteUsers", String[].class, ids);
	}

	public String renewUser() throws Exception {
		return (String) invoke("renewUser");
	}

	// result cache

	public Vector getAllQuery() throws Exception {
		return (Vector) invoke("getAllQuery");
	}

	public Hashtable getCacheTable() throws Exception {
		return (Hashtable) invoke("getCacheTable");
	}

	public void updateCacheOption(Hashtable options) throws Exception {
		invoke("updateCacheOption", Hashtable.class, options);
	}

	// report log

	public Date[] getLoggedDates() throws Exception {
		return (Date[]) invoke(ReportLogWriter.class.getSimpleName(), "getLoggedDates", null, null);
	}

	public Properties[] select(String input) throws Exception {
		return (Properties[]) invoke(ReportLogWriter.class.getSimpleName(), "select", new Class[] { String.class },
				new Object[] { input });
	}

	public ReportSet select(ReportLogParam param) throws Exception {
		return (ReportSet) invoke(ReportLogWriter.class.getSimpleName(), "select", new Class[] { ReportLogParam.class },
				new Object[] { param });
	}

	public Properties[] getCurrentSearchResult() {
		try {
			return (Properties[]) invoke(ReportLogWriter.class.getSimpleName(), "getCurrentSearchResult", null, null);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new UndeclaredThrowableException(e);
		}
	}

	// events

	public void addServerShutdownListener(ServerShutdownListener l) {
		addListener(ServerShutdownListener.class, l);
	}

	public void addMemoryListener(MemoryListener l) {
		addListener(MemoryListener.class, l);
	}

	public void removeMemoryListener(MemoryListener l) {
		removeListener(MemoryListener.class, l);
	}

	public void startMemoryMonitoring() throws Exception {
		invoke("startMemoryMonitoring", MemoryListener.class, null);
	}

	public void stopMemoryMonitoring() throws Exception {
		invoke("stopMemoryMonitoring", MemoryListener.class, null);
	}

	public void addConnectionPoolListener(ConnectionPoolListener l) {
		addListener(ConnectionPoolListener.class, l);
	}

	public void removeConnectionPoolListener(ConnectionPoolListener l) {
		removeListener(ConnectionPoolListener.class, l);
	}

	public void startConnectionPoolMonitoring() throws Exception {
		invoke("startConnectionPoolMonitoring", ConnectionPoolListener.class, null);
	}

	public void stopConnectionPoolMonitoring() throws Exception {
		invoke("stopConnectionPoolMonitoring", ConnectionPoolListener.class, null);
	}

	public void addScheduleStatusListener(ScheduleStatusListener l) {
		addListener(ScheduleStatusListener.class, l);
	}

	public void startScheduleStatusMonitoring() throws Exception {
		invoke("startScheduleStatusMonitoring", ScheduleStatusListener.class, null);
	}

	public void stopScheduleStatusMonitoring() throws Exception {
		invoke("stopScheduleStatusMonitoring", ScheduleStatusListener.class, null);
	}

	public void addUserStatusListener(UserStatusListener l) {
		addListener(UserStatusListener.class, l);
	}

	public void removeUserStatusListener(UserStatusListener l) {
		removeListener(UserStatusListener.class, l);
	}

	public void startUserStatusMonitoring() throws Exception {
		invoke("UserStatusManager", "startMonitoring", new Class[] { UserStatusListener.class }, new Object[] { null });
	}

	public void stopUserStatusMonitoring() throws Exception {
		invoke("UserStatusManager", "stopMonitoring", new Class[] { UserStatusListener.class }, new Object[] { null });
	}

	public void addMailerStatusListener(MailerStatusListener l) {
		addListener(MailerStatusListener.class, l);
	}

	public void startMailerStatusMonitoring() throws Exception {
		invoke("MailerStatusManager", "startMonitoring", new Class[] { MailerStatusListener.class }, new Object[] { null });
	}

	public void stopMailerStatusMonitoring() throws Exception {
		invoke("MailerStatusManager", "stopMonitoring", new Class[] { MailerStatusListener.class }, new Object[] { null });
	}
}
