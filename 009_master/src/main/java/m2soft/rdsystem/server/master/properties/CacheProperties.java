/*
 * Holds the cache settings as a Serializable bean. It has ten String fields that default to the
 * empty string and one boolean that defaults to false. Each field has a plain getter and setter,
 * so an object can be filled on one side of the link and read on the other.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * The server's result cache settings.
 */
public class CacheProperties implements Serializable {

	/**
	 * Fixed at 1 so serialization does not compute its own version id, which would reject objects
	 * from a build whose class differs in form.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Every String field starts as an empty string rather than null, so a new object's getters
	 * return empty strings until a setter runs.
	 */
	String cachefiledir = "";
	String numOfFiles = "";
	String usejvmmemory = "";
	String allocjvmmemory = "";
	String useschedule = "";
	String defaultupdateoption = "";
	String defaultupdateday = "";
	String defaultupdatetime = "";
	String defaultupdateweek = "";
	String cacheexecuteterm = "";
	/**
	 * This is the only setting that is not a String, and it stays false unless set.
	 */
	boolean cipheredSaveMode = false;

	public String getCachefiledir() {
		return cachefiledir;
	}

	/**
	 * The setters store what they are given without checks, so a null passed in makes the getter
	 * return null.
	 */
	public void setCachefiledir(String cachefiledir) {
		this.cachefiledir = cachefiledir;
	}

	public String getNumOfFiles() {
		return numOfFiles;
	}

	public void setNumOfFiles(String numOfFiles) {
		this.numOfFiles = numOfFiles;
	}

	public String getUsejvmmemory() {
		return usejvmmemory;
	}

	public void setUsejvmmemory(String usejvmmemory) {
		this.usejvmmemory = usejvmmemory;
	}

	public String getAllocjvmmemory() {
		return allocjvmmemory;
	}

	public void setAllocjvmmemory(String allocjvmmemory) {
		this.allocjvmmemory = allocjvmmemory;
	}

	public String getUseschedule() {
		return useschedule;
	}

	public void setUseschedule(String useschedule) {
		this.useschedule = useschedule;
	}

	public String getDefaultupdateoption() {
		return defaultupdateoption;
	}

	public void setDefaultupdateoption(String defaultupdateoption) {
		this.defaultupdateoption = defaultupdateoption;
	}

	public String getDefaultupdateday() {
		return defaultupdateday;
	}

	public void setDefaultupdateday(String defaultupdateday) {
		this.defaultupdateday = defaultupdateday;
	}

	public String getDefaultupdatetime() {
		return defaultupdatetime;
	}

	public void setDefaultupdatetime(String defaultupdatetime) {
		this.defaultupdatetime = defaultupdatetime;
	}

	public String getDefaultupdateweek() {
		return defaultupdateweek;
	}

	public void setDefaultupdateweek(String defaultupdateweek) {
		this.defaultupdateweek = defaultupdateweek;
	}

	public String getCacheexecuteterm() {
		return cacheexecuteterm;
	}

	public void setCacheexecuteterm(String cacheexecuteterm) {
		this.cacheexecuteterm = cacheexecuteterm;
	}

	public boolean isCipheredSaveMode() {
		return cipheredSaveMode;
	}

	public void setCipheredSaveMode(boolean cipheredSaveMode) {
		this.cipheredSaveMode = cipheredSaveMode;
	}
}
