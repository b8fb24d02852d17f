package m2soft.rdsystem.server.master.event;

import java.util.EventObject;

/**
 * A batch mail was sent, or failed: the files it carried and, on failure, the exception's message.
 */
public class MailerStatusEvent extends EventObject {

	static final long serialVersionUID = 1L;

	String[] filenames;
	String exceptionMessage;

	public MailerStatusEvent(Object source, String[] filenames, String exceptionMessage) {
		super(source);
		this.filenames = filenames;
		this.exceptionMessage = exceptionMessage;
	}

	public String[] getFilenames() {
		return filenames;
	}

	public String getExceptionMesssage() {
		return exceptionMessage;
	}
}
