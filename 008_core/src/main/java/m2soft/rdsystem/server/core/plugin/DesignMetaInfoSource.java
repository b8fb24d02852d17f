package m2soft.rdsystem.server.core.plugin;

import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * What a data-source plug-in tells the designer: its services, the units of a service, the
 * parameters and result columns of a unit, and the rows of a unit run with arguments.
 */
public interface DesignMetaInfoSource {

	String[] getServiceList() throws Exception;

	String[] getServiceUnit(String serviceName) throws Exception;

	DesignParamInfo getDesignParamInfo(String serviceName, String unitName) throws Exception;

	DesignMetaInfo getDesignMetaInfo(String serviceName, String unitName) throws Exception;

	void service(RDOutputStreamWriter out, String serviceName, String unitName, ArgumentInfo[] argumentInfos) throws Exception;
}
