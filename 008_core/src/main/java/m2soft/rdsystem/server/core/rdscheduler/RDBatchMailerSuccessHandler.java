package m2soft.rdsystem.server.core.rdscheduler;

/** Passes a sent batch mail on to the mailer status manager it was added to. */
public class RDBatchMailerSuccessHandler {

	MailerStatusManagerImpl manager;

	public void doSuccess(String sent) {
		if (manager != null) manager.sent(sent);
	}
}
