/*
 * Each handler added for a job is given a back-reference to this manager; its doSuccess or
 * doException calls sent or fail. Those build a MailerStatusEvent and pass it to every monitoring
 * listener. resetHandlers clears the back-references, so handlers of a finished job stop
 * reporting.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.util.Vector;

import m2soft.rdsystem.server.mailer.MailerException;
import m2soft.rdsystem.server.master.event.MailerStatusEvent;
import m2soft.rdsystem.server.master.event.MailerStatusListener;
import m2soft.rdsystem.server.master.manager.MailerStatusManager;

/**
 * Tells the monitoring listeners (the manager's batch mail screen) each mail the batch job sends
 * or fails to send, as reported by the handlers added for the current job.
 */
public class MailerStatusManagerImpl implements MailerStatusManager {

	private Vector listeners = new Vector();
	private Vector handlers = new Vector();

	public void startMonitoring(MailerStatusListener listener) {
		// The contains check keeps a listener from being added twice.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void stopMonitoring(MailerStatusListener listener) {
		listeners.remove(listener);
	}

	/** Detaches the handlers of the previous job. */
	public synchronized void resetHandlers() {
		for (int i = 0; i < handlers.size(); i++) {
			Object h = handlers.get(i);
			// Only the two add methods fill the list, so each entry is one of the two handler
			// types; with manager null, the handler's calls do nothing.
			if (h instanceof RDBatchMailerExceptionHandler) ((RDBatchMailerExceptionHandler) h).manager = null;
			else ((RDBatchMailerSuccessHandler) h).manager = null;
		}
		handlers.clear();
	}

	public synchronized void addMailerExceptionHandler(RDBatchMailerExceptionHandler handler) {
		handler.manager = this;
		handlers.add(handler);
	}

	public synchronized void addMailerSuccessHandler(RDBatchMailerSuccessHandler handler) {
		handler.manager = this;
		handlers.add(handler);
	}

	void sent(String sent) {
		MailerStatusEvent event = new MailerStatusEvent(this, new String[] { sent }, null);
		// Loops over a snapshot so listeners can be removed inside the loop; a listener that
		// throws is dropped for good.
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			try {
				((MailerStatusListener) ls[i]).sent(event);
			} catch (Exception e) {
				listeners.remove(ls[i]);
			}
		}
	}

	void fail(MailerException ex) {
		// A failure carries an empty address list and the exception's message.
		MailerStatusEvent event = new MailerStatusEvent(this, new String[0], ex.getMessage());
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			try {
				((MailerStatusListener) ls[i]).fail(event);
			} catch (Exception e) {
				listeners.remove(ls[i]);
			}
		}
	}
}
