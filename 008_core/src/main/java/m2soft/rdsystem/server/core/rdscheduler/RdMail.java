package m2soft.rdsystem.server.core.rdscheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 *
 *  Mail 전송을 위한 object
 *  	 JavaMail API 이용
 */
public class RdMail {

	public static final String DOCHTML = "HTML"; // HTML 형태
	public static final String DOCTEXT = "TEXT"; // TEXT 형태
	private InternetAddress fromAddress;
    private InternetAddress[] toAddress;
    private InternetAddress[] ccAddress;

	private Properties props = null;
	private Session mailSes = null;
	private MimeMessage msg = null;
	private Transport transp = null;

	private String smtphost;
	private String id = "";
	private String pass = "";
	/**
	 * Built from the server charset name. locale.getLanguage() is then passed as the MIME charset
	 * everywhere, so "UTF-8" yields "utf-8".
	 */
	static Locale locale = null;
	static {
		String server_charset = Message.getUserCharset();
		if (server_charset == null || server_charset.equals(""))
			server_charset = Message.get("RDUtil_CharSet"); 

		locale = new Locale(server_charset);
	}

	/**
	 * 보내는 사람 설정
	 * @param from
	 * @throws Exception
	 */
	public void setFrom(String from) throws Exception {
    	// Every setter does nothing until setSMTP has created msg through setSession.
    	if (msg != null) {
            fromAddress = new InternetAddress(from);
	    	msg.setFrom(fromAddress);
    	}
	}	
	
	/**
	 * 보내는 사람 설정
	 * @param from
	 * @throws Exception
	 */
	public void setFrom(String from, String from_name) throws Exception {
    	if (msg != null) {
            // The display name is sent as a Base64 encoded word in that charset.
            fromAddress = new InternetAddress(from, MimeUtility.encodeText(from_name,locale.getLanguage(),"B"));
	    	msg.setFrom(fromAddress);
    	}
	}	

	/**
	 * 받는 사람 설정
	 * @param to
	 * @throws Exception
	 */
	public void setTo(Vector to) throws Exception {
    	// Each entry must be a String address. A malformed one throws before any recipient is set.
    	if (msg != null) {
    		int addresscnt = to.size();
    		toAddress = new InternetAddress[addresscnt];
    		for (int i = 0; i < addresscnt; i++) {
    			toAddress[i] = new InternetAddress((String) to.get(i));
    		}
    		msg.setRecipients(javax.mail.Message.RecipientType.TO, toAddress);
		}
	}

	/**
	 *  참조 설정
	 * @param cc
	 * @throws Exception
	 */
	void setCC(Vector cc) throws Exception {
    	if (msg != null) {
    		int addresscnt = cc.size();
    		ccAddress = new InternetAddress[addresscnt];
    		for (int i = 0; i < addresscnt; i++) {
    			ccAddress[i] = new InternetAddress((String) cc.get(i));
    		}
    		msg.setRecipients(javax.mail.Message.RecipientType.CC, ccAddress);
    	}
	}

	/**
	 * 메일 제목 설정
	 * @param subject
	 * @throws Exception
	 */
	public void setSubject(String subject) throws Exception {
    	if (msg != null) {
    		msg.setSubject(subject , locale.getLanguage());
		}
	}
	
	/**
	 * 메일 내용 설정
	 * @param path
	 * @param fileType
	 * @throws Exception
	 */
	void setsendingFile(String path, String fileType) throws Exception {
    	if (msg != null) {     		
    		// For TEXT the final body is HTML, with path as both link text and link target.
    		if (fileType.equals(DOCTEXT)) {
    			msg.setText(path, locale.getLanguage());
    			msg.setContent("<html><body bgcolor=#fdfdfd><a href=\"" + path + "\">" + path + "</a>", "text/html; charset=" + locale.getLanguage());
    		} else {
    			// Otherwise path names an HTML file. It is read in the platform default charset
    			// and sent as the body, with lines rejoined by "\n".
    			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
    			try {
    			StringBuffer sb = new StringBuffer();
    			String line;
    			while((line = in.readLine()) != null) {
	    			sb.append(line);
	    			sb.append("\n");
    			}    	
    			// setContentSubType(subtype) 은 변경할 필요 없다.    		
    			msg.setContent(sb.toString(), "text/html; charset=" + locale.getLanguage());
    			} finally {
    			in.close();
    			}
       		}
		}
	}
	
	/**
	 * 파일 첨부 방식  (BodyContent 부분에는 기본적인 메일 내용, Attache는 첨부파일)
	 * 
	 * @param attacheFilepath	: 첨부파일 path
	 * @param bodyContentMsg	: mail msg body 내용
	 * @throws Exception
	 */
	public void setAttacheFile(String attacheFilepath, String bodyContentMsg) throws Exception  {
		// create and fill the first message part
	     MimeBodyPart mbp1 = new MimeBodyPart();
	     // Builds a two-part body, text first and then the file, replacing any body set before.
	     // msg is used without a null check, so setSMTP must come first.
	     mbp1.setText(bodyContentMsg, locale.getLanguage());


	     // create the second message part
	     MimeBodyPart mbp2 = new MimeBodyPart();

	     // attach the file to the message
		FileDataSource fds = new FileDataSource(new File(attacheFilepath));
	     mbp2.setDataHandler(new DataHandler(fds));
	     mbp2.setFileName(MimeUtility.encodeText(fds.getName(),locale.getLanguage(),"B"));
	     mbp2.setFileName(fds.getName());

	     // create the Multipart and its parts to it   
	     Multipart mp = new MimeMultipart();
	     mp.addBodyPart(mbp1);
	     mp.addBodyPart(mbp2);

	     // add the Multipart to the message
	     msg.setContent(mp);
	}	
	
	/**
	 * 메일 내용 설정  = Template 을 기반으로 메일 본문을 꾸민다.
	 * @param mailtempletename	: 사용되는 template 명칭
	 * @param path				: 파일 리턴중 1개의 파일 
	 * @param fileType			: template 을 읽지 못할 때 사용되는 본문 형태
	 * @throws Exception
	 */
	void setsendingFile(String mailtempletename, String path, String fileType) throws Exception {
		// Every "$RDPARAM" in the template is replaced with path.
		String linkParam = "$RDPARAM";
		
		// With no template name the message body is left as it was.
		if(mailtempletename==null || mailtempletename.equals(""))
		{
			// mail template 지정이 되지 않은 경우 
		} else
		{	 
			BufferedReader in = null;
			try
			{
    			in = new BufferedReader(new InputStreamReader(new FileInputStream(mailtempletename)));
    			StringBuffer sb = new StringBuffer();
    			String line;
    			while((line = in.readLine()) != null) 
    			{
	    			if(line.indexOf(linkParam)!=-1)
	    			{
	    				line = RDUtil.replace(line,linkParam,path);
	    			}
	    			sb.append(line);
	    			sb.append("\n");
    			}    	    // setContentSubType(subtype) 은 변경할 필요 없다.  
    			msg.setContent(sb.toString(), "text/html; charset=" + locale.getLanguage());
    			
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				RdLog.Log(getClass().getName(),"setsendingFile",ex.getMessage(),0);
				// On any read or message failure the plain body built from path and fileType is
				// used instead.
				setsendingFile(path, fileType);
			}
			finally
			{
				try{in.close();}catch(Exception ex){}
			}
			
		}	
	}

	void setSendingMsg(String msgStr) throws Exception {
		
    	msg.setText(msgStr , locale.getLanguage());
		
	}
	/**
	 * Mail 을 보낸다
	 * @return 성공/실패
	 * @throws Throwable
	 */
	public boolean send() throws Throwable {
		boolean s = false;
		try { 
			// id and pass start as "" and setSMTP never sets them to null, so the credential
			// connect is always taken, with empty strings when none were given.
			if (id != null && pass != null) {
				transp.connect(smtphost, id, pass);
			} else {
				transp.connect();
			}
			// Headers are updated before sending. The transport is closed even on failure, and
			// errors are logged and rethrown, so a call returns true or throws.
			msg.saveChanges();
			transp.sendMessage(msg, msg.getAllRecipients());		
			s = true;		
		} catch (Throwable mex) {			
			s = false;
			RdLog.Log(this.getClass().getName(), "send",mex, 0);
			throw mex;
		} finally {
			transp.close();
		}	
		return s;
	}
	
	/**
	 * SMTP 설정
	 * @param smtphost	: SMTP 주소
	 * @param id		: authenticator id
	 * @param pass		: authenticator password
	 */
	public void setSMTP(String smtphost, String id, String pass) {
		this.smtphost = smtphost;
		props = new Properties();
	    props.setProperty("mail.smtp.host", smtphost);
	    // Authentication is turned on only when both id and pass are given.
	    if (id != null && pass != null) {
	   		this.id = id;
	   		this.pass = pass;
	   		props.setProperty("mail.smtp.auth", "true");
	    } else {
	    	props.setProperty("mail.smtp.auth", "false");
	    }
	    setSession();
	}
	
	void setSession() {
		if (props != null) {
			// getDefaultInstance returns the JVM-wide shared session. Once it exists, props from
			// later calls are not applied.
			mailSes = Session.getDefaultInstance(props, null);
			try {
				transp = mailSes.getTransport("smtp");
				RdPropertyManager rp = RdPropertyManager.getInstance();
				String debugmode = rp.getProperty("mail.debug", "0");
				if (debugmode.equals("1")) {
					mailSes.setDebug(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				RdLog.Log(this.getClass().getName(), "setSession", e, 0);
			}
			// A new message is made on each call, so recipients and body set earlier are dropped.
			msg = new MimeMessage(mailSes);
		}
	}
}
