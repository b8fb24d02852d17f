/*
 * Stores the values passed to the constructor and returns them as they are. The service-name array
 * and the designs table are kept by reference, so changes the caller makes to them later show
 * through.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.meta;

import java.util.Hashtable;

import m2soft.rdsystem.server.core.rddbagent.tpmonitor.meta.DesignInfo;

/** One WebT connection pool of the meta file: its Tmax address, FDL file and service units. */
public class WebTMetaInfo {

	private String name;
	private String fdlPath;
	private String tmaxIP;
	private String tmaxPort;
	private String[] serviceNames;
	private Hashtable designs;

	public WebTMetaInfo(String name, String tmaxIP, String tmaxPort, String fdlPath, String[] serviceNames, Hashtable designs) {
		this.name = name;
		this.tmaxIP = tmaxIP;
		this.tmaxPort = tmaxPort;
		this.fdlPath = fdlPath;
		this.serviceNames = serviceNames;
		this.designs = designs;
	}

	public String getName() {
		return name;
	}

	public String getFDLpath() {
		return fdlPath;
	}

	public String getTmaxIP() {
		return tmaxIP;
	}

	public String getTmaxPort() {
		return tmaxPort;
	}

	public String[] getServiceNames() {
		return serviceNames;
	}

	/**
	 * Looks the unit up in the designs table and casts the result. An unknown name gives null, a
	 * null name throws NullPointerException, and a stored value that is not a DesignInfo throws
	 * ClassCastException.
	 */
	public DesignInfo getDesignInfo(String unitName) {
		return (DesignInfo) designs.get(unitName);
	}
}
