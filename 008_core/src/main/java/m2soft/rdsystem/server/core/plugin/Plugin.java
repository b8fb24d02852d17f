package m2soft.rdsystem.server.core.plugin;

/**
 * Base of the data-source plug-ins (ProFrame DBIO, ProFrame service, Tmax WebT). A plug-in that
 * must load settings or reach its back end first does so in init(); PluginMiddleWare builds a
 * plug-in by its class name.
 */
public abstract class Plugin {

	public void init() throws Exception {
	}
}
