package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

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
		Files.copy(src.toPath(), Paths.get(path + "." + RDUtil.getTimeString("yyyyMMddHHmmss")), StandardCopyOption.REPLACE_EXISTING);
		if (backup)
			new FileOutputStream(src).close();
		return true;
	}
}
