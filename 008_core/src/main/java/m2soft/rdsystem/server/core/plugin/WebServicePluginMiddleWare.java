package m2soft.rdsystem.server.core.plugin;

import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * Serves the web-service opcodes (216-220) from the data-source plug-in that rd.properties names
 * under "webservice.plugin.classname": the service of the plug-in is the web service, its unit the
 * method. Replies as PluginMiddleWare does; without a plug-in each call answers "0|...".
 */
public class WebServicePluginMiddleWare extends PluginMiddleWare {

	public WebServicePluginMiddleWare(RDOutputStreamWriter out) {
		super(out);
		loadPlugin("webservice.plugin.classname");
	}

	private boolean check() throws Exception {
		if (!isExistPlugin()) out.println("0|No web service plug-in (rd.properties webservice.plugin.classname)");
		return isExistPlugin();
	}

	public void getServcieList() throws Exception {
		if (check()) getEJBList();
	}

	public void getServiceMethod(String webservicename) throws Exception {
		if (check()) getEJBMethod(webservicename);
	}

	public void getServiceMethodParamInfo(String webservicename, String method, String rdmethod) throws Exception {
		if (check()) getEJBMethodParamInfo(webservicename, method, rdmethod);
	}

	public void getSelectServiceMethodInfo(String webservicename, String method, String rdmethod, String[] values) throws Exception {
		if (check()) getSelectEJBMethodInfo(webservicename, method, rdmethod, values);
	}

	public void getServiceMethodFetch(String webservicename, String method, String rdmethod, String[] values) throws Exception {
		if (check()) getEJBMethodFetch(webservicename, method, rdmethod, values);
	}
}
