/*
 * Supplies one ServerInformation object; the call declares no exception.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.properties.ServerInformation;

public interface ServerInfoManager {
	public ServerInformation getServerInformation();
}
