package m2soft.rdsystem.server.core.rdscheduler;

import m2soft.rdsystem.server.mailer.MailerException;

/** Passes a failed batch mail on to the mailer status manager it was added to. */
public class RDBatchMailerExceptionHandler {

	MailerStatusManagerImpl manager;

	public void doException(MailerException e) {
		if (manager != null) manager.fail(e);
	}
}
