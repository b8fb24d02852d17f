package m2soft.rdsystem.server.core.rdscheduler;

import m2soft.rdsystem.server.mailer.MailerException;

/**
 * RdMail for the batch mail job: it sends through the SMTP server named by rd.properties
 * "mailer.dns" and reports each mail to its handlers instead of throwing. A sender given without a
 * domain gets the notify domain ("mailer.notifydomain").
 */
public class RdMail2 extends RdMail {

	private RDBatchMailerExceptionHandler exceptionHandler;
	private RDBatchMailerSuccessHandler successHandler;
	private String extraData = "";
	private String domain = null;

	public RdMail2(String dnsName, RDBatchMailerExceptionHandler exceptionHandler, RDBatchMailerSuccessHandler successHandler)
			throws Exception {
		if (dnsName == null || dnsName.equals("")) throw new Exception("rd.properties mailer.dns (SMTP server) is not set");
		this.exceptionHandler = exceptionHandler;
		this.successHandler = successHandler;
		setSMTP(dnsName, null, null);
	}

	/** What this mail is, as the handlers report it. */
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setFrom(String from) throws Exception {
		if (from != null && from.indexOf('@') == -1 && domain != null && !domain.equals("")) from = from + "@" + domain;
		super.setFrom(from);
	}

	public boolean send() {
		try {
			super.send();
			if (successHandler != null) successHandler.doSuccess(extraData);
			return true;
		} catch (Throwable t) {
			MailerException ex = new MailerException(extraData, extraData + " - " + t.toString());
			ex.setExtraMessage(extraData);
			if (exceptionHandler != null) exceptionHandler.doException(ex);
			return false;
		}
	}
}
