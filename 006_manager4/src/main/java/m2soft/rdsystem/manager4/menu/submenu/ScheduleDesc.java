/*
 * Holds the descriptive fields of one schedule and builds a readable summary from them using
 * localized labels from the given ResourceMessages. getMemo joins three labeled lines: the file
 * name without its directory, the schedule type, and the send-mail mode.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import m2soft.rdsystem.manager4.resources.ResourceMessages;

class ScheduleDesc {
	String scName;
	String scFileName;
	String scType;
	String sendMailMode;
	String scid;
	ResourceMessages resource;
	public ScheduleDesc(ResourceMessages resource, String scid, String scName,
	    String scFileName, String scType, String sendMailMode) {
		this.scid = scid;
		this.scName = scName;
		this.scFileName = scFileName;
		this.scType = scType;
		this.sendMailMode = sendMailMode;
		this.resource = resource;
	}
	
	public String getScheduleId() {
		return scid;
	}

	/**
	 * Each label comes from the resource bundle; the file name is shortened by getScheduleFileName
	 * before it is appended.
	 */
	public String getMemo() {
		return  new StringBuffer().append(resource.getString("ScheduleList.msg1")).append(getScheduleFileName()).append("\n")
    .append(resource.getString("ScheduleList.msg2")).append(getScheduleType()).append("\n")
    .append(resource.getString("batchjob.mrd.optmail")).append(": ").append(getSendMailType()).toString();
	}
	
	public String getScheduleName() {
		return scName;
	}
	
	public String getScheduleType() {
		return scType;
	}
	
	public String getSendMailType() {
		return sendMailMode;
	}
	
	public String getScheduleFileName() {
		// Keeps the text after the last slash, so "a/b/c.mrd" becomes "c.mrd". When there is no
		// slash, lastIndexOf gives -1 and the whole name is returned. scFileName must not be null.
		return scFileName.substring(scFileName.lastIndexOf("/") + 1);
	}
}
