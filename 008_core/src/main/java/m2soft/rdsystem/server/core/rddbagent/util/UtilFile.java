package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the log pages.
 */
public class UtilFile {

	/**
	 * Copies the file beside itself as <path>.<yyyyMMddHHmmss>; with backup the original is then
	 * emptied, so the log starts again. False when the file is missing.
	 */
	public static boolean copy(String path, boolean backup) throws IOException {
		File src = new File(path);
		if (!src.exists())
			return false;
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(path + "." + RDUtil.getTimeString("yyyyMMddHHmmss"));
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} finally {
			in.close();
			out.close();
		}
		if (backup)
			new FileOutputStream(src).close();
		return true;
	}
}
