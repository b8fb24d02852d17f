/*
 * Checks that the error log obeys the error level written as a word in log.properties. With the
 * level Error, a message logged at level 0 reaches log/error.log under rdserver.dir, and one
 * logged at level 1 does not.
 */
package m2soft.rdsystem.server.logger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/** The error level the manager's log panel writes (a word) decides what the error log keeps. */
class RdLogManagerTest {

	@Test
	void errorLevelWordOfTheManagerFiltersTheErrorLog() throws Exception {
		File conf = Files.createTempDirectory("rdconf").toFile();
		File server = Files.createTempDirectory("rdserver").toFile();
		Files.write(new File(conf, "log.properties").toPath(), "log.errorlevel=Error\n".getBytes());
		// Both locations are set before RdLogManager is asked for its error log, so that the
		// logger reads this temporary configuration and writes into the temporary server
		// directory.
		RDUtil.setRDServerSetupConfigDir(conf.getPath());
		System.setProperty("rdserver.dir", server.getPath());
		try {
			ErrorLogger log = RdLogManager.getInstance().getErrorLog();
			log.log("T", "m", "an error", 0);
			log.log("T", "m", "a warning", 1);
			String text = new String(Files.readAllBytes(new File(server, "log/error.log").toPath()));
			assertTrue(text.contains("an error") && !text.contains("a warning"), text);
		} finally {
			// The config dir and rdserver.dir are static, JVM-wide settings, so they are reset
			// here to keep later tests in the same JVM off these temporary directories.
			RDUtil.setRDServerSetupConfigDir(null);
			System.clearProperty("rdserver.dir");
		}
	}
}
