package m2soft.rdsystem.server.rdon;

import java.io.InputStream;
import java.util.Properties;

/**
 * The texts of the remote-report (RDON) error codes (rdonerror.properties beside this class).
 */
public class RdonErrorMessage {

	private static Properties messages = new Properties();

	static {
		try {
			InputStream in = RdonErrorMessage.class.getResourceAsStream("rdonerror.properties");
			messages.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String get(String code) {
		return messages.getProperty(code, code);
	}
}
