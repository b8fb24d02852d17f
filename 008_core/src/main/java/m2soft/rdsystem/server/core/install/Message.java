package m2soft.rdsystem.server.core.install;

import java.io.InputStream;
import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * The server's messages and stored SQL (message.properties beside this class), and the language,
 * charset and session settings of rd.properties.
 */
public class Message {

	private static Properties messages = new Properties();

	static {
		try {
			InputStream in = Message.class.getResourceAsStream("message.properties");
			messages.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The message of the key; the key itself when the bundle lacks it. */
	public static String get(String key) {
		return messages.getProperty(key, key);
	}

	/** Minutes a report session may stay idle (rd.properties server.sessiontimeout). */
	public static String getSessionTimeout() {
		return RdPropertyManager.getInstance().getProperty("server.sessiontimeout", "3");
	}

	/** The charset the administrator chose for pages and mails (server.userdefinecharset), or null. */
	public static String getUserCharset() {
		return RdPropertyManager.getInstance().getProperty("server.userdefinecharset");
	}

	/** The content type of generated pages, or null when no charset is chosen. */
	public static String getcontentType() {
		String charset = getUserCharset();
		return charset == null || charset.equals("") ? null : "text/html; charset=" + charset;
	}

	public static String getLanguage() {
		return RdPropertyManager.getInstance().getProperty("server.language", "korean");
	}
}
