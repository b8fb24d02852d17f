package m2soft.rdsystem.server.core.plugin;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * Serves the EJB opcodes (116-120) from a data-source plug-in when rd.properties names one under
 * "plugin.classname" (for instance the WebT or ProFrame plug-in); RDDBAgent falls back to
 * EJBMiddleWare otherwise. The service of the plug-in stands for the EJB, its unit for the method.
 * Replies use the layout of the ProFrame services: "1|1008|0", a count, one line per item.
 */
public class PluginMiddleWare {

	protected RDOutputStreamWriter out;
	protected DesignMetaInfoSource plugin = null;
	/** the plug-ins built so far, by class name: a plug-in is built once per server */
	private static java.util.Hashtable plugins = new java.util.Hashtable();

	public PluginMiddleWare(RDOutputStreamWriter out) {
		this.out = out;
	}

	/** Takes the plug-in named under this middleware's key, built on its first use; leaves none when the key is empty. */
	public void loadPlugin() {
		loadPlugin("plugin.classname");
	}

	protected void loadPlugin(String key) {
		String className = RdPropertyManager.getInstance().getProperty(key, "").trim();
		if (className.equals("")) return;
		try {
			synchronized (plugins) {
				plugin = (DesignMetaInfoSource) plugins.get(className);
				if (plugin == null) plugins.put(className, plugin = (DesignMetaInfoSource) Class.forName(className).newInstance());
			}
		} catch (Throwable t) {
			plugin = null;
			RdLog.Log(getClass().getName(), "loadPlugin", t, 2);
		}
	}

	public boolean isExistPlugin() {
		return plugin != null;
	}

	/** (116) the services of the plug-in. */
	public void getEJBList() throws Exception {
		printNames(plugin.getServiceList());
	}

	/** (117) the units of one service. */
	public void getEJBMethod(String ejbname) throws Exception {
		printNames(plugin.getServiceUnit(ejbname));
	}

	/** (118) the parameters of a unit: name|type|max length|1|1 (input, nullable), as the ProFrame services write them. */
	public void getEJBMethodParamInfo(String ejbname, String method, String rdmethod) throws Exception {
		DesignParamInfo info = plugin.getDesignParamInfo(ejbname, method);
		if (info == null) {
			out.println("0|Not found " + ejbname + "(" + method + ") parameter information");
			return;
		}
		out.println(RDDBAgent.SUCCESS);
		out.println(info.getParamCount());
		for (int i = 0; i < info.getParamCount(); i++) {
			ParamInfo p = info.getParamInfo(i);
			out.println(p.getParamName() + "|" + p.getType() + "|" + p.getMaxLength() + "|1|1");
		}
	}

	/** (119) the result columns of a unit: name|type|max length. */
	public void getSelectEJBMethodInfo(String ejbname, String method, String rdmethod, String[] values) throws Exception {
		DesignMetaInfo info = plugin.getDesignMetaInfo(ejbname, method);
		if (info == null) {
			out.println("0|Not found " + ejbname + "(" + method + ") result information");
			return;
		}
		out.println(RDDBAgent.SUCCESS);
		out.println(info.getColumnCount());
		for (int i = 0; i < info.getColumnCount(); i++) {
			ColumnInfo c = info.getColumnInfo(i);
			out.println(c.getColumnName() + "|" + c.getTypeOfJavaSqlTypes() + "|" + c.getMaxLength());
		}
	}

	/** (120) runs a unit; the values go to its parameters by position. */
	public void getEJBMethodFetch(String ejbname, String method, String rdmethod, String[] values) throws Exception {
		DesignParamInfo info = plugin.getDesignParamInfo(ejbname, method);
		int count = info == null ? 0 : info.getParamCount();
		ArgumentInfo[] args = new ArgumentInfo[count];
		for (int i = 0; i < count; i++) {
			String value = values != null && i < values.length ? values[i] : "";
			args[i] = new ArgumentInfo(info.getParamInfo(i).getType(), info.getParamInfo(i).getParamName(), value);
		}
		plugin.service(out, ejbname, method, args);
	}

	void printNames(String[] names) throws Exception {
		if (names == null) names = new String[0];
		out.println(RDDBAgent.SUCCESS);
		out.println(names.length);
		for (int i = 0; i < names.length; i++) {
			out.println(names[i]);
		}
	}
}
