/*
 * Holds the demo flag, demo period and lite flag as a serializable bean with a getter and a setter
 * for each.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * The licence state the server runs under, as it reports it.
 */
public class LicenceProperties implements Serializable {

	static final long serialVersionUID = 1L;

	boolean demo = false;
	/**
	 * Kept as text; this class does not parse it.
	 */
	String demoPeriod = "";
	boolean isLite = false;

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public String getDemoPeriod() {
		return demoPeriod;
	}

	public void setDemoPeriod(String demoPeriod) {
		this.demoPeriod = demoPeriod;
	}

	public boolean getIsLite() {
		return isLite;
	}

	public void setIsLite(boolean isLite) {
		this.isLite = isLite;
	}
}
