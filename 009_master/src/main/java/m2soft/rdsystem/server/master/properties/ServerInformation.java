/*
 * Collects server facts in one Serializable object. The product fields start at empty, zero or
 * false and are filled through setters. The Java and OS fields are read from System properties by
 * field initializers when the object is constructed. Deserialization does not run those
 * initializers, so a copy sent elsewhere keeps the values of the JVM that built it.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * What the server tells about itself: product version, kind and licence facts that the server sets,
 * and the Java and OS facts of the server's JVM, read where the object is made (on the server).
 */
public class ServerInformation implements Serializable {

	static final long serialVersionUID = 1L;

	String serverVersion = "";
	/**
	 * These stay zero until setServerType, setServerServicePort or setLicenseUser is called, and a
	 * reader cannot tell an unset value from a real zero.
	 */
	int serverType = 0;
	int serverServicePort = 0;
	int licenseUser = 0;
	boolean liteVersion = false;
	boolean unicodeVersion = false;
	/**
	 * supportSMS and useInzent have getters but no setters in this class, so they read false
	 * unless code in this package assigns the field.
	 */
	boolean supportSMS = false;
	boolean useInzent = false;
	String customerName = "";
	String cabPath = "";
	/**
	 * Each property falls back to an empty string when the JVM does not define it, so these
	 * getters give empty text rather than null.
	 */
	String classpath = System.getProperty("java.class.path", "");
	String fileEncoding = System.getProperty("file.encoding", "");
	String javaHome = System.getProperty("java.home", "");
	String javaRuntimeVersion = System.getProperty("java.runtime.version", "");
	String javaVersion = System.getProperty("java.version", "");
	String javaVmName = System.getProperty("java.vm.name", "");
	String javaVmVendor = System.getProperty("java.vm.vendor", "");
	String javaVmVersion = System.getProperty("java.vm.version", "");
	String osName = System.getProperty("os.name", "");
	String osVersion = System.getProperty("os.version", "");
	String userCountry = System.getProperty("user.country", "");
	String userDir = System.getProperty("user.dir", "");
	String userLanguage = System.getProperty("user.language", "");

	public String getServerVersion() {
		return serverVersion;
	}

	/**
	 * No check is made: a null or empty version is stored as given and replaces the empty default.
	 */
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public int getServerType() {
		return serverType;
	}

	public void setServerType(int serverType) {
		this.serverType = serverType;
	}

	public int getServerServicePort() {
		return serverServicePort;
	}

	public void setServerServicePort(int serverServicePort) {
		this.serverServicePort = serverServicePort;
	}

	public int getLicenseUser() {
		return licenseUser;
	}

	public void setLicenseUser(int licenseUser) {
		this.licenseUser = licenseUser;
	}

	public boolean isLiteVersion() {
		return liteVersion;
	}

	public void setLiteVersion(boolean liteVersion) {
		this.liteVersion = liteVersion;
	}

	public boolean isUnicodeVersion() {
		return unicodeVersion;
	}

	public void setUnicodeVersion(boolean unicodeVersion) {
		this.unicodeVersion = unicodeVersion;
	}

	public boolean isSupportSMS() {
		return supportSMS;
	}

	public boolean isUseInzent() {
		return useInzent;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCabPath() {
		return cabPath;
	}

	public void setCabPath(String cabPath) {
		this.cabPath = cabPath;
	}

	public String getClasspath() {
		return classpath;
	}

	public String getFileEncoding() {
		return fileEncoding;
	}

	public String getJavaHome() {
		return javaHome;
	}

	public String getJavaRuntimeVersion() {
		return javaRuntimeVersion;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public String getJavaVmName() {
		return javaVmName;
	}

	public String getJavaVmVendor() {
		return javaVmVendor;
	}

	public String getJavaVmVersion() {
		return javaVmVersion;
	}

	public String getOsName() {
		return osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getUserCountry() {
		return userCountry;
	}

	public String getUserDir() {
		return userDir;
	}

	public String getUserLanguage() {
		return userLanguage;
	}
}
