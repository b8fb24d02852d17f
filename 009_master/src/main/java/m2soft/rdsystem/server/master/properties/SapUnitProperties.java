/*
 * Holds one SAP connection's settings as a serializable bean; serviceName is fixed at construction
 * and every other field is a string with a getter and a setter that stores it as given.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * One SAP R/3 connection of the server's SAP settings.
 */
public class SapUnitProperties implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor, with no setter, so a unit keeps its name; SapProperties keeps
	 * units by object, not by this name.
	 */
	String serviceName;
	/**
	 * All the other fields start as "", so a unit built with just a name returns empty strings,
	 * not null.
	 */
	String user = "";
	String password = "";
	String client = "";
	String language = "";
	String sysnr = "";
	String ashost = "";
	String mshost = "";
	String r3name = "";
	String group = "";

	public SapUnitProperties(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSysnr() {
		return sysnr;
	}

	public void setSysnr(String sysnr) {
		this.sysnr = sysnr;
	}

	public String getAshost() {
		return ashost;
	}

	public void setAshost(String ashost) {
		this.ashost = ashost;
	}

	public String getMshost() {
		return mshost;
	}

	public void setMshost(String mshost) {
		this.mshost = mshost;
	}

	public String getR3name() {
		return r3name;
	}

	public void setR3name(String r3name) {
		this.r3name = r3name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
