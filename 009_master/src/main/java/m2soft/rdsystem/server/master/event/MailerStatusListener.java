/*
 * Hears batch mail outcomes through sent or fail, and either handler may throw.
 */
package m2soft.rdsystem.server.master.event;

import java.util.EventListener;

public interface MailerStatusListener extends EventListener {
	public void sent(MailerStatusEvent e) throws Exception;
	public void fail(MailerStatusEvent e) throws Exception;
}
