package m2soft.rdsystem.server;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.event.ConnectionPoolListener;
import m2soft.rdsystem.server.master.event.InvokeSyncCommand;
import m2soft.rdsystem.server.master.event.LogSyncCommand;
import m2soft.rdsystem.server.master.event.MemoryListener;
import m2soft.rdsystem.server.master.event.ServerShutdownEvent;
import m2soft.rdsystem.server.master.event.ServerShutdownListener;
import m2soft.rdsystem.server.master.event.SyncCommand;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.LicenceManager;
import m2soft.rdsystem.server.master.manager.LogManager;
import m2soft.rdsystem.server.master.manager.MasterManager;
import m2soft.rdsystem.server.master.manager.ServerInfoManager;
import m2soft.rdsystem.server.master.manager.UsescheduleManager;
import m2soft.rdsystem.server.master.properties.AuthException;
import m2soft.rdsystem.server.master.properties.LicenseException;

/**
 * The master's listener on the manager port (rd.properties server.managerport): each manager
 * program's MasterProxy link gets its own thread, which logs the user in and answers each command
 * from the MasterBase's MasterManager, as MasterProxy's class comment tells. Listener arguments
 * are replaced by listeners that push their calls back over the link. When the server stops,
 * every link is told (ServerShutdownListener.serverShutdown) and closed.
 */
public class MasterServer extends Thread {

	public static boolean debug = false;

	public static final int DEFAULT_PORT = 9000;

	private static MasterServer instance = null;

	private MasterBase masterBase;
	private ServerSocket serverSocket;
	Vector links = new Vector();

	/**
	 * Starts the master of the server once, on the manager port of rd.properties; the server's
	 * stop (the JVM's shutdown) tells the connected managers.
	 */
	public static synchronized MasterServer start(MasterBase masterBase) {
		if (instance != null) return instance;
		int port = RdPropertyManager.getInstance().getInt("server.managerport");
		try {
			instance = new MasterServer(masterBase, port == 0 ? DEFAULT_PORT : port);
			instance.start();
			Runtime.getRuntime().addShutdownHook(new Thread("RDServer Master shutdown") {
				public void run() {
					stopMaster();
				}
			});
		} catch (IOException e) {
			RdLog.Log("MasterServer", "start", "manager port " + port + ": " + e, 2);
		}
		return instance;
	}

	/** Tells the connected managers that the server shuts down and stops the master. */
	public static synchronized void stopMaster() {
		if (instance != null) instance.shutdown();
		instance = null;
	}

	public MasterServer(MasterBase masterBase, int port) throws IOException {
		super("RDServer Master");
		this.masterBase = masterBase;
		serverSocket = new ServerSocket(port);
		setDaemon(true);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The manager user whose command the calling thread answers (null outside a link). */
	static String currentUser() {
		return Thread.currentThread() instanceof Link ? ((Link) Thread.currentThread()).user : null;
	}

	/** Whether a class named in a manager's command may be read: primitives, java.* and m2soft.* types and their arrays. */
	private static boolean allowedClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') i++;
		if (i > 0) return name.charAt(i) != 'L' || allowedClass(name.substring(i + 1, name.length() - 1));
		return name.indexOf('.') < 0 || name.startsWith("java.") || name.startsWith("m2soft.");
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Link link = new Link(socket);
				links.add(link);
				link.start();
			} catch (IOException e) {
				if (debug && !serverSocket.isClosed()) e.printStackTrace();
			}
		}
	}

	public void shutdown() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		Object[] all = links.toArray();
		for (int i = 0; i < all.length; i++) {
			Link link = (Link) all[i];
			try {
				link.push(ServerShutdownListener.class, "serverShutdown", new Class[] { ServerShutdownEvent.class },
						new Object[] { new ServerShutdownEvent(this) });
			} catch (IOException e) {
				if (debug) e.printStackTrace();
			}
			link.close();
		}
	}

	/**
	 * One manager's link.
	 */
	class Link extends Thread {

		Socket socket;
		ObjectOutputStream out;
		boolean loggedIn = false;
		String user;
		/** The listener passed for each listener interface of the link. */
		Map pushers = new HashMap();

		Link(Socket socket) {
			super("RDServer Master " + socket.getRemoteSocketAddress());
			this.socket = socket;
			setDaemon(true);
		}

		public void run() {
			try {
				out = new ObjectOutputStream(socket.getOutputStream());
				out.flush();
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream()) {
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!allowedClass(desc.getName())) throw new InvalidClassException(desc.getName(), "not accepted");
						return super.resolveClass(desc);
					}
				};
				while (true) {
					SyncResult result = answer((SyncCommand) in.readObject());
					synchronized (out) {
						out.writeObject(result);
						out.reset();
						out.flush();
					}
				}
			} catch (Exception e) {
				if (debug && !socket.isClosed()) e.printStackTrace();
			} finally {
				close();
			}
		}

		void close() {
			links.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
			// the monitorings this link started end with it
			MasterManager master = masterBase.getMasterManager();
			try {
				if (pushers.get(MemoryListener.class) != null)
					master.stopMemoryMonitoring((MemoryListener) pushers.get(MemoryListener.class));
				if (pushers.get(ConnectionPoolListener.class) != null)
					master.stopConnectionPoolMonitoring((ConnectionPoolListener) pushers.get(ConnectionPoolListener.class));
			} catch (Exception e) {
				if (debug) e.printStackTrace();
			}
		}

		SyncResult answer(SyncCommand cmd) {
			MasterManager master = masterBase.getMasterManager();
			try {
				Object target = master;
				Class type = MasterManager.class;
				String name = cmd.getCommand();
				Class[] types = new Class[0];
				Object[] args = new Object[0];
				if (cmd instanceof InvokeSyncCommand) {
					InvokeSyncCommand ic = (InvokeSyncCommand) cmd;
					types = ic.getParameterTypes();
					args = ic.getArgs();
					if (ic.getTarget() != null) {
						Method getter = MasterManager.class.getMethod("get" + ic.getTarget());
						target = getter.invoke(master);
						type = getter.getReturnType();
					}
				} else if (cmd instanceof LogSyncCommand) {
					target = master.getLogManager();
					type = LogManager.class;
					if (name.endsWith("(int)")) {
						name = name.substring(0, name.length() - 5);
						types = new Class[] { int.class };
						args = new Object[] { new Integer(((LogSyncCommand) cmd).getOneday()) };
					}
				}
				boolean login = target == master && name.equals("login");
				// what the agent's information page shows anyone, the manager may read before its login
				boolean open = type == ServerInfoManager.class || type == LicenceManager.class || type == UsescheduleManager.class;
				if (!loggedIn && !login && !open) throw new AuthException("Log in first", null);
				if (target == null) throw new Exception(type.getName() + " is not available on this server");
				Method m = type.getMethod(name, types);
				for (int i = 0; i < types.length; i++) {
					if (types[i].isInterface() && EventListener.class.isAssignableFrom(types[i])) args[i] = pusher(types[i]);
				}
				Object value;
				try {
					value = m.invoke(target, args);
					if (login) {
						loggedIn = true;
						user = (String) args[0];
					}
				} catch (InvocationTargetException e) {
					// a settings fault found after the id and password passed still lets the user in
					if (login && !(e.getCause() instanceof AuthException) && !(e.getCause() instanceof LicenseException)) {
						loggedIn = true;
						user = (String) args[0];
					}
					throw e.getCause();
				}
				if (value != null && !(value instanceof Serializable)) throw new Exception(name + ": the result can't be sent");
				return new SyncResult(true, value);
			} catch (Throwable t) {
				if (debug) t.printStackTrace();
				return new SyncResult(false, t);
			}
		}

		/** The listener of that interface that sends its calls over this link. */
		synchronized Object pusher(final Class type) {
			Object p = pushers.get(type);
			if (p == null) {
				p = Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getDeclaringClass() == Object.class) {
							if (m.getName().equals("equals")) return Boolean.valueOf(proxy == args[0]);
							if (m.getName().equals("hashCode")) return new Integer(System.identityHashCode(proxy));
							return "pushed " + type.getSimpleName() + " of " + getName();
						}
						push(type, m.getName(), m.getParameterTypes(), args);
						return null;
					}
				});
				pushers.put(type, p);
			}
			return p;
		}

		void push(Class type, String method, Class[] types, Object[] args) throws IOException {
			if (out == null || socket.isClosed()) throw new IOException("the manager has left");
			synchronized (out) {
				out.writeObject(new InvokeSyncCommand(type.getSimpleName(), method, types, args));
				out.reset();
				out.flush();
			}
		}
	}
}
