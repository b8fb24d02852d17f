package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * The codec of export parameters and of SQL sent with the header encsql between this project's
 * clients and the server. Type 0 is plain text; any other type is Base64 of the text in the
 * charset set with setCharset (UTF-8 by default).
 */
public class ParamCodec {

	private static String charset = "UTF-8";

	public static void setCharset(String cs) {
		if (cs != null && !cs.equals(""))
			charset = cs;
	}

	public static byte[] process(String text, int encType) {
		byte[] b = bytes(text);
		return encType == 0 ? b : Base64.getEncoder().encode(b);
	}

	public static byte[] unprocess(String text, int encType) {
		return encType == 0 ? bytes(text) : Base64.getMimeDecoder().decode(bytes(text));
	}

	private static byte[] bytes(String text) {
		try {
			return text.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}
}
