/*
 * Holds the main server settings as one serializable bean: a getter and a setter per field, each
 * setter storing its value as given with no check, and defaults of "", 0 or false so a fresh
 * object returns no nulls.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * The server's main settings (rd.properties): web and file paths, viewer, mail and SMS, scheduling
 * and session settings. Ciphered save mode asks the server to store the values enciphered.
 */
public class RDProperties implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * The path fields here are plain strings; no method joins, normalises or checks them.
	 */
	String serverWebPath = "";
	String cabPath = "";
	String viewerExePath = "";
	String ocxHtmPath = "";
	/**
	 * Held apart from dataPath; the two are not checked against each other.
	 */
	String mrdPath = "";
	String dataPath = "";
	String mailTemplate = "";
	/**
	 * Kept as text; this class does not parse or compare it.
	 */
	String serverCabVersion = "";
	String smtpHost = "";
	/**
	 * Kept as text; no address format is checked.
	 */
	String adminEmail = "";
	String smsId = "";
	/**
	 * Stored as given like every other field and serialized with the object, since no field here
	 * is transient.
	 */
	String smsPassword = "";
	String smsSender = "";
	/**
	 * Kept as text; no address parsing or lookup is done here.
	 */
	String serverIP = "";
	String serviceName = "";
	/**
	 * A String rather than a char, so a separator of more than one character can be stored.
	 */
	String schedulingFieldSeparator = "";
	/**
	 * Kept as text; no locale is built from it here.
	 */
	String language = "";
	/**
	 * Kept as text; this class does not check that the charset name exists.
	 */
	String userDefinedCharset = "";
	/**
	 * Defaults to 0; no lower or upper bound is applied here, so zero or negative values are kept
	 * as set.
	 */
	int sessionTimeoutMinutes = 0;
	/**
	 * An int count defaulting to 0, stored as given.
	 */
	int exportMaxUser = 0;
	/**
	 * Only a flag; this class holds no format rules behind it.
	 */
	boolean scheduleFileFormatSimple = false;
	boolean cipheredSaveMode = false;

	public String getServerWebPath() {
		return serverWebPath;
	}

	public void setServerWebPath(String serverWebPath) {
		this.serverWebPath = serverWebPath;
	}

	public String getCabPath() {
		return cabPath;
	}

	public void setCabPath(String cabPath) {
		this.cabPath = cabPath;
	}

	public String getViewerExePath() {
		return viewerExePath;
	}

	public void setViewerExePath(String viewerExePath) {
		this.viewerExePath = viewerExePath;
	}

	public String getOcxHtmPath() {
		return ocxHtmPath;
	}

	public void setOcxHtmPath(String ocxHtmPath) {
		this.ocxHtmPath = ocxHtmPath;
	}

	public String getMrdPath() {
		return mrdPath;
	}

	public void setMrdPath(String mrdPath) {
		this.mrdPath = mrdPath;
	}

	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public String getMailTemplate() {
		return mailTemplate;
	}

	public void setMailTemplate(String mailTemplate) {
		this.mailTemplate = mailTemplate;
	}

	public String getServerCabVersion() {
		return serverCabVersion;
	}

	public void setServerCabVersion(String serverCabVersion) {
		this.serverCabVersion = serverCabVersion;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getAdminEmail() {
		return adminEmail;
	}

	public void setAdminEmail(String adminEmail) {
		this.adminEmail = adminEmail;
	}

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	public String getSmsPassword() {
		return smsPassword;
	}

	public void setSmsPassword(String smsPassword) {
		this.smsPassword = smsPassword;
	}

	public String getSmsSender() {
		return smsSender;
	}

	public void setSmsSender(String smsSender) {
		this.smsSender = smsSender;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getSchedulingFieldSeparator() {
		return schedulingFieldSeparator;
	}

	public void setSchedulingFieldSeparator(String schedulingFieldSeparator) {
		this.schedulingFieldSeparator = schedulingFieldSeparator;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getUserDefinedCharset() {
		return userDefinedCharset;
	}

	public void setUserDefinedCharset(String userDefinedCharset) {
		this.userDefinedCharset = userDefinedCharset;
	}

	public int getSessionTimeoutMinutes() {
		return sessionTimeoutMinutes;
	}

	public void setSessionTimeoutMinutes(int sessionTimeoutMinutes) {
		this.sessionTimeoutMinutes = sessionTimeoutMinutes;
	}

	public int getExportMaxUser() {
		return exportMaxUser;
	}

	public void setExportMaxUser(int exportMaxUser) {
		this.exportMaxUser = exportMaxUser;
	}

	public boolean isScheduleFileFormatSimple() {
		return scheduleFileFormatSimple;
	}

	public void setScheduleFileFormatSimple(boolean scheduleFileFormatSimple) {
		this.scheduleFileFormatSimple = scheduleFileFormatSimple;
	}

	public boolean isCipheredSaveMode() {
		return cipheredSaveMode;
	}

	public void setCipheredSaveMode(boolean cipheredSaveMode) {
		this.cipheredSaveMode = cipheredSaveMode;
	}
}
