/*
 * Extends JobInfo with the report path, its parameter string, mail and SMS receivers, a send flag
 * and a mail method code.
 */
package m2soft.rdsystem.server.master.properties;


/**
 * A batch job that runs a report file with parameters and may mail (method 100 = HTML, 101 = URL
 * link) or text the result.
 */
public class MrdJobInfo extends JobInfo {

	static final long serialVersionUID = 1L;

	String mrdPath = "";
	String rdParam = "";
	String mailList = "";
	String smsReceiver = "";
	/**
	 * Separate from mailMethod: setting the flag does not pick a method, and mailMethod keeps its
	 * value when the flag is false.
	 */
	boolean sendMail = false;
	/**
	 * A byte holds -128 to 127, so both codes 100 and 101 fit; the default 0 is neither of them.
	 */
	byte mailMethod = 0;

	public String getMrdPath() {
		return mrdPath;
	}

	public void setMrdPath(String mrdPath) {
		this.mrdPath = mrdPath;
	}

	public String getRdParam() {
		return rdParam;
	}

	public void setRdParam(String rdParam) {
		this.rdParam = rdParam;
	}

	public String getMailList() {
		return mailList;
	}

	public void setMailList(String mailList) {
		this.mailList = mailList;
	}

	public String getSmsReceiver() {
		return smsReceiver;
	}

	public void setSmsReceiver(String smsReceiver) {
		this.smsReceiver = smsReceiver;
	}

	public boolean isSendMail() {
		return sendMail;
	}

	public void setSendMail(boolean sendMail) {
		this.sendMail = sendMail;
	}

	public byte getMailMethod() {
		return mailMethod;
	}

	public void setMailMethod(byte mailMethod) {
		this.mailMethod = mailMethod;
	}
}
