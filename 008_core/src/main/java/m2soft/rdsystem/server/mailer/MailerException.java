package m2soft.rdsystem.server.mailer;

/**
 * A mail that could not be sent: to whom, why, and what the batch job adds about it.
 */
public class MailerException extends Exception {

	static final long serialVersionUID = 1L;

	private String recipient;
	private String extraMessage = "";

	public MailerException(String recipient, String message) {
		super(message);
		this.recipient = recipient;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
	}

	public String getExtraMessage() {
		return extraMessage;
	}
}
