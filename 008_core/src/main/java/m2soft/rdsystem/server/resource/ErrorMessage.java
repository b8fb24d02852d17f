package m2soft.rdsystem.server.resource;

import java.io.InputStream;
import java.util.Properties;

/**
 * The server's error texts by code (errormessage.properties beside this class).
 */
public class ErrorMessage {

	private static Properties messages = new Properties();

	static {
		try {
			InputStream in = ErrorMessage.class.getResourceAsStream("errormessage.properties");
			messages.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The text of the code, prefixed by it: "[00001] ..."; the bare code when unknown. */
	public static String get(String code) {
		String msg = messages.getProperty(code);
		return msg == null ? "[" + code + "]" : "[" + code + "] " + msg;
	}
}
