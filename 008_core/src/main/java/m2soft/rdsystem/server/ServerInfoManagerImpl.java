package m2soft.rdsystem.server;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.UC;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.manager.ServerInfoManager;
import m2soft.rdsystem.server.master.properties.ServerInformation;

/**
 * What the running server tells about itself: its version and kind, its licence as jdbc.L reads
 * it, and its service port.
 */
public class ServerInfoManagerImpl implements ServerInfoManager {

	public ServerInformation getServerInformation() {
		ServerInformation info = new ServerInformation();
		L.li();
		info.setServerVersion(L.getServerVersion());
		info.setServerType(AgentProcess.isDemon() ? 0 : 1);
		info.setServerServicePort(Server.getPort());
		info.setLicenseUser(UC.getLimitCount());
		info.setLiteVersion(L.isLiteVersion());
		info.setUnicodeVersion(L.isUnicodeVersion());
		info.setCustomerName(L.getCompanyName());
		info.setCabPath(RdPropertyManager.getInstance().getProperty("server.cabpath", ""));
		return info;
	}
}
