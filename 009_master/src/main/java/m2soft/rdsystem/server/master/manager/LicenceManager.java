/*
 * Hands out the server's licence settings; the getter declares no exception.
 */
package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.properties.LicenceProperties;

public interface LicenceManager {
	public LicenceProperties getLicenceProperties();
}
