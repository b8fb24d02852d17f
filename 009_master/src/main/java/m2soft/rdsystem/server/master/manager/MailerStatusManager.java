package m2soft.rdsystem.server.master.manager;

import m2soft.rdsystem.server.master.event.MailerStatusListener;

/**
 * Tells a monitoring listener how the batch mail job's mails go.
 */
public interface MailerStatusManager {
	public void startMonitoring(MailerStatusListener listener);
	public void stopMonitoring(MailerStatusListener listener);
}
