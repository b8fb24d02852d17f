/*
 * Copies four settings files from conf into a new temporary folder before each test and points
 * RDUtil at it. restart() shuts down any running master, starts a new one on a free port and
 * returns a proxy logged in with the given id. Changes made through one proxy are read back after
 * a restart, and sometimes from the files themselves, to show they were written to disk. After
 * each test, stop() shuts the last master down and clears the settings folder.
 */
package m2soft.rdsystem.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.UserStatusManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.master.properties.AuthException;
import m2soft.rdsystem.server.master.properties.DocumentProperties;
import m2soft.rdsystem.server.master.properties.UserTableRecord;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * System > Report Security, the manager user table and Config > Document over the master link, on a copy of the
 * shipped settings folder: what is changed is kept after the master starts again.
 */
class ReportSecurityTest {

	MasterServer master;

	/**
	 * A new master reads the settings again from the folder; earlier proxies are left open.
	 */
	MasterProxy restart(String id, String password) throws Exception {
		if (master != null) master.shutdown();
		master = new MasterServer(new MasterBase(new MasterManagerImpl(new UserStatusManagerImpl()), null), 0);
		master.start();
		return new MasterProxy("test", "127.0.0.1", master.getPort(), id, password);
	}

	File dir;

	@BeforeEach
	void settings() throws Exception {
		dir = Files.createTempDirectory("security").toFile();
		// Only these four files are copied; the test works on the copies, never on conf itself.
		for (String f : new String[] { "rd.properties", "db.properties", "manager.properties", "reportgroup.properties" })
			Files.copy(new File("conf", f).toPath(), new File(dir, f).toPath());
		RDUtil.setRDServerSetupConfigDir(dir.getPath());
	}

	@AfterEach
	void stop() {
		master.shutdown();
		RDUtil.setRDServerSetupConfigDir(null);
	}

	@Test
	void documentSettingsAreKept() throws Exception {
		MasterProxy p = restart("admin", "admin");
		DocumentProperties dp = p.getDocumentProperties();
		dp.setDocumentlimit("10");
		dp.setCipheredSaveMode(true);
		p.updateDocumentProperties(dp);
		// Reads the document settings through a fresh master, so the values must have come back
		// from disk.
		dp = restart("admin", "admin").getDocumentProperties();
		assertEquals("10", dp.getDocumentlimit());
		assertTrue(dp.isCipheredSaveMode());
		// The document limit is kept in rd.properties under the key repository.limit.
		assertTrue(new String(Files.readAllBytes(new File(dir, "rd.properties").toPath())).contains("repository.limit=10"));
	}

	@Test
	void groupsUsersAndManagerUsersAreKept() throws Exception {
		MasterProxy p = restart("admin", "admin");
		// The shipped settings start with one group, Users, serving rdsample.
		assertArrayEquals(new String[] { "Users" }, p.getGroupNames());
		assertArrayEquals(new String[] { "rdsample" }, p.getServiceList("Users"));
		p.addGroup("Sales", new String[] { "rdsample" });
		p.addSapGroup("Sales", new String[] { "SAP1" });
		p.addGroup("Dev", new String[0]);
		p.addUser("kim", "pw", "Sales", "");
		p.addUser("lee", "pw", "Dev", "");
		// Adding an id that already exists with another group moves it to that group, as the next
		// assertion shows.
		p.addUser("kim", "pw", "Dev", "");
		assertEquals("Dev", p.getUserGroup("kim"));
		assertEquals("Administrator", p.getUserGroup("admin"));
		File ids = new File(dir, "ids.txt");
		// The file lists one id per line; addUserForUrl reads it through its URL and adds each id
		// to Sales, while an unknown URL scheme gives MalformedURLException.
		Files.write(ids.toPath(), "park\nchoi\n".getBytes());
		p.addUserForUrl(ids.toURI().toString(), "Sales");
		assertThrows(MalformedURLException.class, () -> p.addUserForUrl("nosuch:ids", "Sales"));
		p.deleteUsers(new String[] { "lee" });
		// The group is deleted after one of its members; the id moved into it earlier still
		// appears in the user ids after the restart.
		p.deleteGroup("Dev");
		assertTrue(p.addUserTableRecord(new UserTableRecord("park", "Park", "park@localhost", "secret", "Users")).isOK());
		assertTrue(p.addUserTableRecord(new UserTableRecord("ahn", "Ahn | Dev", "ahn@localhost", "pw", "Users")).isOK());
		// The password given to the user table is not written into manager.properties between pipe
		// characters.
		assertFalse(new String(Files.readAllBytes(new File(dir, "manager.properties").toPath())).contains("|secret|"));
		// the table gives the kept password back; a record changed without it keeps its password
		UserTableRecord park = p.getUserTableRecords()[2];
		assertTrue(p.updateUserTableRecord(new UserTableRecord("park", "Park J.", park.getEmail(), park.getPassword(), "Users")).isOK());

		// Logging in with the table password after a restart proves the record and its password
		// were kept.
		MasterProxy q = restart("park", "secret");
		assertFalse(q.hasLoginException());
		// Group names come back sorted, with the new group before Users.
		assertArrayEquals(new String[] { "Sales", "Users" }, q.getGroupNames());
		assertArrayEquals(new String[] { "rdsample" }, q.getServiceList("Sales"));
		assertArrayEquals(new String[] { "SAP1" }, q.getSapServiceList("Sales"));
		// The ids come back sorted: the id added with addUser that remains and the two read from
		// the file. Ids that only have table records are not in this list.
		assertArrayEquals(new String[] { "choi", "kim", "park" }, q.getUserIds());
		// Filtering by group returns only the ids placed in Sales by the file.
		assertArrayEquals(new String[] { "choi", "park" }, q.getUserIds(new String[] { "Sales" }));
		assertThrows(Exception.class, q::renewUser);
		assertTrue(q.deleteUserTableRecord("park").isOK());
		// Once the record is deleted, its password no longer opens a login and the failure is an
		// AuthException.
		assertTrue(restart("park", "secret").getLoginException().getPropertiesException() instanceof AuthException);
		// A record whose name contains a pipe character still logs in after a restart.
		assertFalse(restart("ahn", "pw").hasLoginException());
	}
}
