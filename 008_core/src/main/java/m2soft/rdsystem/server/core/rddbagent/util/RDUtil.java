package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.install.Message;

/**
 * Helpers of the agent: text escaping and charset conversion, the server's folders, BLOB copying.
 *
 * The server folder is the system property rdserver.dir (else the working folder); the settings
 * folder (rd.properties, db.properties, log.properties, xml.properties, remote.properties and the
 * licence) is the one given to setRDServerSetupConfigDir, else the system property rdserver.conf,
 * else the server folder.
 */
public class RDUtil {

	private static String configDir = null;

	public static String replace(String src, String from, String to) {
		if (src == null || from == null || from.length() == 0)
			return src;
		StringBuffer buf = new StringBuffer();
		int start = 0;
		int i;
		while ((i = src.indexOf(from, start)) != -1) {
			buf.append(src.substring(start, i)).append(to);
			start = i + from.length();
		}
		return buf.append(src.substring(start)).toString();
	}

	/**
	 * A request value the container decoded as ISO-8859-1, decoded again in the server charset
	 * (RDUtil_CharSet).
	 */
	public static String toHangleDecode(String s) {
		if (s == null)
			return null;
		try {
			return new String(s.getBytes("ISO-8859-1"), Message.get("RDUtil_CharSet"));
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * A value the database driver handed over byte for byte (each char one byte of the database
	 * charset), decoded in that charset.
	 */
	public static String toEncodeString(String data, String dbCharset, String reqCharset) {
		try {
			return new String(data.getBytes("ISO-8859-1"), dbCharset);
		} catch (UnsupportedEncodingException e) {
			return data;
		}
	}

	public static byte[] toEncodeBytes(String data, String charset) {
		try {
			return data.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return data.getBytes();
		}
	}

	/** As toEncodeString, then encoded in the request charset. */
	public static byte[] toEncodeBytes(String data, String dbCharset, String reqCharset) {
		return toEncodeBytes(toEncodeString(data, dbCharset, reqCharset), reqCharset);
	}

	/** Copies a BLOB stream to the client as it is. */
	public static void oracleBlobFetch(BufferedInputStream in, RDOutputStream o) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			o.write(buf, 0, n);
		o.flush();
	}

	public static void oracleCBlobFetch(BufferedInputStream in, RDOutputStream o) throws IOException {
		oracleBlobFetch(in, o);
	}

	public static String getRDSERVER_DIR() {
		return System.getProperty("rdserver.dir", System.getProperty("user.dir"));
	}

	public static String getRDSERVER_LOG_DIR() {
		String dir = getRDSERVER_DIR() + "/log";
		checkingMakeDirectory(dir);
		return dir;
	}

	public static void setRDServerSetupConfigDir(String dir) {
		configDir = dir;
	}

	public static String getPropDir() {
		if (configDir != null)
			return configDir;
		return System.getProperty("rdserver.conf", getRDSERVER_DIR());
	}

	public static String getRDServerSetupConfig() {
		return getPropDir() + "/rd.properties";
	}

	public static boolean isExistConfigFile() {
		return new File(getRDServerSetupConfig()).exists();
	}

	public static String getDbPropPath() {
		return getPropDir() + "/db.properties";
	}

	public static String getLogPropPath() {
		return getPropDir() + "/log.properties";
	}

	public static String getXmlPropPath() {
		return getPropDir() + "/xml.properties";
	}

	/** The folder that holds the licence file. */
	public static String getLicensePropPath() {
		return getPropDir();
	}

	public static void checkingMakeDirectory(String dir) {
		File f = new File(dir);
		if (!f.exists())
			f.mkdirs();
	}

	public static String getHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	public static String getStackTraceAsCauseByString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String getTimeString(String pattern) {
		return getTimeString(System.currentTimeMillis(), pattern);
	}

	public static String getTimeString(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
