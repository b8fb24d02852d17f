/*
 * Holds the details of one outgoing mail: the SMTP host, the sender's name and address, the
 * receiver, the subject and the body. All of these are fixed by the constructor and read through
 * getters.
 */
package m2soft.rdsystem.server.core.rddbagent.util.serverexport;

public final class EMailInfo {
	private String smtphost;
	private String sender_name;
	private String sender;
	private String receiver;
	private String subject;
	private String content;
	
	/**
	 * Stays null until setEtc is called, and it is the only field that can change after
	 * construction.
	 */
	private String etc = null;

	public EMailInfo(String smtp,String sendernm,String sender,String recv,String subject
			,String bodycontent){
		this.smtphost = smtp;
		this.sender_name = sendernm;
		this.sender = sender;
		this.receiver = recv;
		this.subject = subject;
		this.content = bodycontent;

	}

	public String getSMTP(){
		return smtphost;
	}
	
	public void setEtc(String str){
		etc = str;
	}
	
	public String getEtc(){
		return etc;
	}

	public String getSenderName(){
		return sender_name;
	}

	public String getSender(){
		return sender;
	}
	
	public String getReceiver(){
		return receiver;
	}

	public String getSubject(){
		return subject;
	}

	public String getBodyContent(){
		return content;
	}

	public static void main(String args[]){
	}
}
