/*
 * Starts the web application from src/main/webapp in an embedded Jetty on a free loopback port and
 * posts forms to rdagent.jsp the way a report client does; the other test classes reuse its start,
 * stop, post, bytes, text and agent helpers and its url field. start sets the settings and work
 * folders as system properties, and the parent-first class loader lets the tests read the same
 * static state (AgentProcess, RDUtil) that the servlet uses. The tests cover connection, metadata,
 * fetches, prepared and stored SQL, procedures, sessions and RDIDs, refusals, the user licence,
 * the query cache, and the document repository, some of them through a master started on demand.
 */
package m2soft.rdsystem.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.MasterBase;
import m2soft.rdsystem.server.MasterManagerImpl;
import m2soft.rdsystem.server.MasterServer;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.UserStatusManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.master.manager.DocumentManager;
import m2soft.rdsystem.server.master.properties.CacheTable;
import m2soft.rdsystem.server.master.properties.DocumentCommandInfo;
import m2soft.rdsystem.server.master.properties.DocumentFileInfo;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * The agent as a report client reaches it: the web application (web.xml, rdagent.jsp) in an
 * embedded Jetty on a loopback port, the sample settings (conf/) and their H2 database.
 */
public class RDAgentServletTest {

	/**
	 * Every successful reply begins with this line; error replies begin with 0| and a message
	 * instead.
	 */
	static final String OK = "1|1008|0\n";
	/**
	 * One server shared by every test in the class, and by the other classes that call start.
	 */
	static Server jetty;
	/**
	 * Set by start to the running server's rdagent.jsp; other classes derive their own page URLs
	 * from it.
	 */
	static String url;

	@BeforeAll
	static void start() throws Exception {
		start(new File("conf"), null);
	}

	/** The web application over the settings folder conf; an override descriptor may replace its servlet. */
	static void start(File conf, String overrideDescriptor) throws Exception {
		// Both folders are set as system properties before the application starts; rdserver.dir is
		// a fixed folder under target, so its contents outlast a run.
		System.setProperty("rdserver.conf", conf.getAbsolutePath());
		System.setProperty("rdserver.dir", new File("target/rdserver-test").getAbsolutePath());
		// Port 0 takes any free port, bound to loopback only.
		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext app = new WebAppContext("src/main/webapp", "/RDServer");
		// The override descriptor is applied on top of web.xml, as InisafeCipherTest does to add
		// its servlet.
		if (overrideDescriptor != null)
			app.setOverrideDescriptor(overrideDescriptor);
		// Parent-first loading gives the application the test class path's classes, so static
		// state such as AgentProcess's connection manager is the same one the tests inspect, and
		// test classes like LicensedAgentServlet can be named in a descriptor.
		app.setParentLoaderPriority(true);
		// A failing deployment makes jetty.start throw instead of leaving an unavailable context
		// for the tests to hit.
		app.setThrowUnavailableOnStartupException(true);
		jetty.setHandler(app);
		jetty.start();
		// The URL uses the port the connector actually bound.
		url = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/RDServer/rdagent.jsp";
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	/** Posts the form (name, value pairs) with the headers (name, value pairs) as a report client does. */
	static HttpURLConnection post(String[] headers, String... form) throws IOException {
		return post(url, headers, form);
	}

	/**
	 * Posts to any URL; the body is only written here, and the reply is read later by bytes, text
	 * or getResponseCode.
	 */
	static HttpURLConnection post(String url, String[] headers, String... form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Every request identifies as a report client by default; a User-Agent pair in headers
		// replaces it, as refusals does.
		c.setRequestProperty("User-Agent", "ReportDesigner");
		for (int i = 0; i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		StringBuilder b = new StringBuilder();
		// Names and values are URL-encoded as UTF-8 and joined by &: ("selectquery", "SELECT 1",
		// "opcode", "106") becomes selectquery=SELECT+1&opcode=106.
		for (int i = 0; i < form.length; i += 2)
			b.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		return c;
	}

	/**
	 * Reads the whole body in 4096-byte chunks; getInputStream throws for an error status, so
	 * error codes are checked with getResponseCode instead.
	 */
	static byte[] bytes(HttpURLConnection c) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = c.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	static String text(HttpURLConnection c) throws IOException {
		// Decodes the reply as UTF-8.
		return new String(bytes(c), "UTF-8");
	}

	/** An opcode of the agent key on the sample database, with more form fields. */
	static String agent(String opcode, String... form) throws IOException {
		return agent(new String[0], opcode, form);
	}

	static String agent(String[] headers, String opcode, String... form) throws IOException {
		// Puts the agent key, service rdsample and the opcode ahead of the extra fields:
		// agent("103", "tablename", "EMP", "columnname", "SAL") posts ten entries, pwkey, its key,
		// service, rdsample, opcode, 103 and then the four given.
		String[] all = new String[form.length + 6];
		System.arraycopy(new String[] { "pwkey", RDDBAgent.PWKEY_AGENT, "service", "rdsample", "opcode", opcode }, 0, all, 0, 6);
		System.arraycopy(form, 0, all, 6, form.length);
		return text(post(headers, all));
	}

	@Test
	void getShowsTheServerInformation() throws IOException {
		// A GET with no form answers the product information page, which here shows no licence
		// file.
		String page = text((HttpURLConnection) new URL(url).openConnection());
		assertTrue(page.contains("RDServer Product Information"), page);
		assertTrue(page.contains("Server version : 5.0 (Servlet)"), page);
		assertTrue(page.contains("RDServer license file not found"), page);
	}

	@Test
	void connectAndMetadata() throws IOException {
		assertEquals(OK, agent("100"));
		// An unknown service is refused with its name in the message.
		assertEquals("0|Unable to connect to the database service [nosuch]\n",
				text(post(new String[0], "pwkey", RDDBAgent.PWKEY_AGENT, "service", "nosuch", "opcode", "100")));
		String tables = agent("101");
		assertTrue(tables.startsWith(OK) && tables.contains("\nEMP\n") && tables.contains("\nDOCS\n"), tables);
		assertTrue(agent("102", "tablename", "DEPT").startsWith(OK + "DEPTNO\nDNAME\nLOC\n"));
		assertEquals(OK + "SAL|3|8\n", agent("103", "tablename", "EMP", "columnname", "SAL"));
		String cols = agent("104", "tablename", "DOCS");
		// Column entries read name|number|number; the test checks them as text.
		assertTrue(cols.contains("\nTITLE|12|40\nIMAGE|-4|") && cols.contains("\nBODY|-1|"), cols);
		assertEquals(OK + "2\nENAME|12|20\nHIREDATE|9|30\n", agent("105", "selectquery", "SELECT ENAME, HIREDATE FROM EMP"));
	}

	@Test
	void fetchAndRowRange() throws IOException {
		String q = "SELECT DEPTNO, DNAME FROM DEPT ORDER BY DEPTNO";
		String rows = "10|ACCOUNTING|20|RESEARCH|30|SALES|40|R`|D ``LAB``|";
		// The last row shows the escaping: a | or backquote inside a value is preceded by a
		// backquote.
		assertEquals(OK + rows, agent("106", "selectquery", q));
		// queryinfo=1 puts the column block first; with fetchsize 2 the reply still holds all four
		// rows after a second OK.
		assertEquals(OK + "2\nDEPTNO|4|11\nDNAME|12|20\n" + OK + rows, agent("106", "selectquery", q, "queryinfo", "1", "fetchsize", "2"));
		// The row range is 1-based and inclusive: ordered by EMPNO the names run SMITH, ALLEN,
		// JONES, CLARK, KING, so rows 2 to 3 are ALLEN and JONES.
		assertEquals(OK + "ALLEN|JONES|", agent("108", "selectquery", "SELECT ENAME FROM EMP ORDER BY EMPNO", "srownum", "2", "erownum", "3"));
		// A bad column gives 0| and the fetch error.
		assertTrue(agent("106", "selectquery", "SELECT NOSUCH FROM EMP").startsWith("0|Fetch error: "));
	}

	@Test
	void preparedFetchKeepsItsStatementUntilLogout() throws IOException {
		String[] rdid = { "RDID", "4242" };
		String q = "SELECT ENAME FROM EMP WHERE DEPTNO = ? ORDER BY EMPNO";
		// Both fetches use statement number 1 under RDID 4242 with different parameter values; the
		// same RDID made negative with opcode 99 ends the session.
		assertEquals(OK + "SMITH|JONES|", agent(rdid, "106", "selectquery", q, "ppstno", "1", "ppstparam", "2|20"));
		assertEquals(OK + "CLARK|KING|", agent(rdid, "106", "selectquery", q, "ppstno", "1", "ppstparam", "2|10"));
		assertEquals(OK, agent(new String[] { "RDID", "-4242" }, "99"));
	}

	@Test
	void storedSqlServesOneLaterFetch() throws IOException {
		// Storing SQL under an sqlid gives an empty reply; the next fetch names only the sqlid.
		assertEquals("", agent("113", "sqlid", "q1", "selectquery", "SELECT LOC FROM DEPT WHERE DEPTNO = 30"));
		assertEquals(OK + "CHICAGO|", agent("106", "sqlid", "q1"));
	}

	@Test
	void missingParametersGetTheServiceError() throws IOException {
		String error = "0|Invalid request parameters\n";
		// Each request lacks a field its opcode needs: a table name, a column name or a sqlid.
		assertEquals(error, agent("102"));
		assertEquals(error, agent("104"));
		assertEquals(error, agent("103", "tablename", "EMP"));
		assertEquals(error, agent("113", "selectquery", "SELECT 1"));
		assertEquals(error, agent("106"));
	}

	@Test
	void plsqlWithoutASessionFreesItsConnection() throws IOException {
		// Eleven calls, one more than the pool allows, so a call that kept its connection would
		// exhaust the pool before the loop ends.
		for (int i = 0; i <= 10; i++) // the pool's maxconn is 10
			assertEquals(OK + "KING|\n", agent("121", "plsqlblock", "{? = call EMP_NAME(7839)}", "nHostVar", "1"));
		int inUse = AgentProcess.getConnectionManager().getPoolInfo("rdsample").get7;
		// With an RDID the call keeps one more connection counted until that RDID logs out.
		assertEquals(OK + "KING|\n", agent(new String[] { "RDID", "5151" }, "121", "plsqlblock", "{? = call EMP_NAME(7839)}", "nHostVar", "1"));
		assertEquals(inUse + 1, AgentProcess.getConnectionManager().getPoolInfo("rdsample").get7);
		assertEquals(OK, agent(new String[] { "RDID", "-5151" }, "99"));
		assertEquals(inUse, AgentProcess.getConnectionManager().getPoolInfo("rdsample").get7);
	}

	@Test
	void theSessionKeepsTheRdidOfItsFirstRequest() throws IOException {
		// The first request of a session, marked as a viewer, returns both the session cookie and
		// an RDID header.
		HttpURLConnection first = post(new String[] { "RDClient", "RD.Viewer" }, "pwkey", RDDBAgent.PWKEY_AGENT, "service", "rdsample", "opcode", "100");
		assertEquals(OK, text(first));
		int inUse = AgentProcess.getConnectionManager().getPoolInfo("rdsample").get7;
		// only the session's cookie: the PL/SQL statement is kept for the session's RDID until its logout
		String[] cookie = { "Cookie", first.getHeaderField("Set-Cookie").split(";")[0] };
		assertEquals(OK + "KING|\n", agent(cookie, "121", "plsqlblock", "{? = call EMP_NAME(7839)}", "nHostVar", "1"));
		assertEquals(inUse + 1, AgentProcess.getConnectionManager().getPoolInfo("rdsample").get7);
		// The RDID from the first reply, made negative, logs that session out and gives its
		// connection back.
		assertEquals(OK, agent(new String[] { "RDClient", "RD.Viewer", "RDID", "-" + first.getHeaderField("RDID") }, "99"));
		assertEquals(inUse, AgentProcess.getConnectionManager().getPoolInfo("rdsample").get7);
	}

	@Test
	void aThrowingRequestAnswersItsMessage() throws IOException {
		// With the encsql header the query must be Base64; a query that is not fails the request,
		// which still answers 0| with a message.
		String reply = agent(new String[] { "encsql", "1" }, "106", "selectquery", "not base64 ***");
		assertTrue(reply.startsWith("0|") && reply.length() > 3, reply);
	}

	@Test
	void blobAndClobComeRaw() throws IOException {
		// Opcode 107 returns the column value raw after OK, so the reply is compared as bytes, not
		// text.
		byte[] blob = bytes(post(new String[0], "pwkey", RDDBAgent.PWKEY_AGENT, "service", "rdsample", "opcode", "107",
				"selectquery", "SELECT IMAGE FROM DOCS WHERE DOCNO = 1"));
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, (byte) 0xFF };
		// Expected reply: OK's bytes followed by the stored bytes unchanged.
		byte[] expected = new byte[OK.length() + image.length];
		System.arraycopy(OK.getBytes(), 0, expected, 0, OK.length());
		System.arraycopy(image, 0, expected, OK.length(), image.length);
		assertArrayEquals(expected, blob);
		assertEquals(OK + "The sample document body.", agent("107", "selectquery", "SELECT BODY FROM DOCS WHERE DOCNO = 1"));
	}

	@Test
	void updateChangesTheRow() throws IOException {
		// Opcode 140 answers the count of changed rows.
		assertEquals(OK + "1\n", agent("140", "selectquery", "UPDATE EMP SET JOB = 'ANALYST' WHERE EMPNO = 7782"));
		assertEquals(OK + "ANALYST|", agent("106", "selectquery", "SELECT JOB FROM EMP WHERE EMPNO = 7782"));
	}

	@Test
	void storedProcedures() throws IOException {
		// Procedures are listed with a count first; 111 returns the result columns only, 112 the
		// columns then OK and the rows.
		assertEquals(OK + "2\nDEPT_EMP|2\nEMP_NAME|2\n", agent("109"));
		assertEquals(OK + "1\nP1|4|32|1|0\n", agent("110", "spname", "DEPT_EMP"));
		String columns = OK + "3\nEMPNO|4|11\nENAME|12|20\nSAL|2|10\n";
		assertEquals(columns, agent("111", "spname", "DEPT_EMP", "vcount", "1", "colval", "20"));
		assertEquals(columns + OK + "7369|SMITH|800.00|7566|JONES|2975.00|", agent("112", "spname", "DEPT_EMP", "vcount", "1", "colval", "20"));
		assertEquals(OK + "KING|\n", agent("121", "plsqlblock", "{? = call EMP_NAME(7839)}", "nHostVar", "1"));
	}

	@Test
	void aliveExportLicenceAndLogout() throws IOException {
		// Opcode 88 needs no service.
		assertEquals(OK, text(post(new String[0], "pwkey", RDDBAgent.PWKEY_AGENT, "opcode", "88")));
		assertEquals(OK + "0,0,0,0,0,0,0,0,0,0\n", agent("210"));
		assertEquals(OK, agent(new String[] { "RDID", "-777" }, "99"));
	}

	@Test
	void refusals() throws IOException {
		// An unknown pwkey, a browser User-Agent and a missing opcode are each refused with their
		// own message.
		assertEquals("0|Access denied (invalid pwkey)\n", text(post(new String[0], "pwkey", "M2-S00000000-NONE", "service", "rdsample", "opcode", "100")));
		assertEquals("0|Access denied (invalid client)\n", text(post(new String[] { "User-Agent", "Mozilla" }, "pwkey", RDDBAgent.PWKEY_AGENT, "service", "rdsample", "opcode", "100")));
		assertEquals("0|Invalid request parameters\n", text(post(new String[0], "pwkey", RDDBAgent.PWKEY_AGENT, "service", "rdsample")));
		File empty = Files.createTempDirectory("rdconf").toFile();
		// Pointing the settings folder at an empty directory makes the service fail to start.
		RDUtil.setRDServerSetupConfigDir(empty.getPath());
		try {
			assertTrue(agent("100").startsWith("0|Unable to start RDServer service - config file not found"));
		} finally {
			// Resetting to null lets later tests use rdserver.conf again.
			RDUtil.setRDServerSetupConfigDir(null);
		}
	}

	@Test
	void unlicensedServerServesOneReportUser() throws IOException {
		String[] viewer = { "RDClient", "RD.Viewer" };
		HttpURLConnection first = post(viewer, "pwkey", RDDBAgent.PWKEY_AGENT, "service", "rdsample", "opcode", "100");
		assertEquals(OK, text(first));
		// The first viewer's RDID, returned as a header, names the one user slot this unlicensed
		// server allows.
		String rdid = first.getHeaderField("RDID");
		String[] user = { "RDClient", "RD.Viewer", "RDID", rdid, "RDFile", "emp.mrd", "ComName", "pc1", "RDDesc", "",
				"RDParam", "", "RDLogParam", "" };
		assertEquals(OK + "5|", agent(user, "106", "selectquery", "SELECT COUNT(*) FROM EMP"));
		// A second viewer is refused and gets RDID -1; once the first logs out, a new viewer
		// connects.
		HttpURLConnection second = post(viewer, "pwkey", RDDBAgent.PWKEY_AGENT, "service", "rdsample", "opcode", "100");
		assertEquals("0|Server user license limit exceeded\n", text(second));
		assertEquals("-1", second.getHeaderField("RDID"));
		assertEquals(OK, agent(new String[] { "RDClient", "RD.Viewer", "RDID", "-" + rdid }, "99"));
		assertEquals(OK, agent(viewer, "100"));
	}

	/** The master of the running server on a free port, logged in as the administrator. */
	static MasterProxy master(MasterServer[] server) throws Exception {
		// The one-element array hands the server back to the caller, which must close the proxy
		// and shut the server down in finally.
		server[0] = new MasterServer(new MasterBase(new MasterManagerImpl(new UserStatusManagerImpl()), null), 0);
		server[0].start();
		return new MasterProxy("test", "127.0.0.1", server[0].getPort(), "admin", "admin");
	}

	@Test
	void cachedQueriesAreListedAndReadAgainWhenTheirUpdateIsDue() throws Exception {
		// The cache folder is emptied so that only the two queries below are listed.
		File[] old = new File(System.getProperty("rdserver.dir"), "cache").listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		String a = "SELECT SAL FROM EMP WHERE EMPNO = 7499", b = "SELECT SAL FROM EMP WHERE EMPNO = 7566";
		// checkcache=1 stores each query's result, and getAllQuery lists them in the order they
		// were stored.
		assertEquals(OK + "1600.00|", agent("106", "selectquery", a, "checkcache", "1"));
		assertEquals(OK + "2975.00|", agent("106", "selectquery", b, "checkcache", "1"));
		MasterServer[] server = new MasterServer[1];
		MasterProxy proxy = master(server);
		try {
			assertEquals(new Vector<String>(Arrays.asList(a, b)), proxy.getAllQuery());
			Hashtable table = proxy.getCacheTable();
			CacheTable t = (CacheTable) table.get(a);
			assertEquals("0", t.getUpdateOption());
			t.setUpdateOption("1");
			// The cycle ends in the current hour as two digits, so at 14:00 it is "0114".
			t.setUpdateCycle(String.format("01%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
			proxy.updateCacheOption(table);
			assertEquals("1", ((CacheTable) proxy.getCacheTable().get(a)).getUpdateOption());
			// Both salaries rise, but only query a, set to update, is read again (1601.00); b
			// still answers its cached 2975.00.
			agent("140", "selectquery", "UPDATE EMP SET SAL = SAL + 1 WHERE EMPNO IN (7499, 7566)");
			assertEquals(OK + "1601.00|", agent("106", "selectquery", a, "checkcache", "1"));
			assertEquals(OK + "2975.00|", agent("106", "selectquery", b, "checkcache", "1"));
			// done for today: served from the cache again
			agent("140", "selectquery", "UPDATE EMP SET SAL = SAL - 1 WHERE EMPNO IN (7499, 7566)");
			assertEquals(OK + "1601.00|", agent("106", "selectquery", a, "checkcache", "1"));
		} finally {
			proxy.close();
			server[0].shutdown();
		}
	}

	static String b64(String s) {
		// Encodes with the platform charset, as documents are uploaded.
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	@Test
	void documentsFoldersGroupsAndCheckOuts() throws Exception {
		File repo = new File(System.getProperty("rdserver.dir"), "repository");
		// Reverse order deletes files before their folders; the repository's properties file is
		// removed as well.
		if (repo.exists()) Files.walk(repo.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		new File(repo.getPath() + ".properties").delete();
		// Opcode 192 stores a Base64 document under the path, creating its folders.
		assertEquals(OK, agent("192", "path", "/sales/a.mrd", "data", b64("aaa")));
		assertEquals(OK, agent("192", "path", "/hr/b.mrd", "data", b64("bb")));
		MasterServer[] server = new MasterServer[1];
		MasterProxy proxy = master(server);
		try {
			DocumentManager dm = proxy.getDocumentManager();
			DefaultMutableTreeNode root = dm.getAccessTreeModel(new DocumentCommandInfo("admin"));
			// The folders come back sorted by name, hr before sales.
			assertEquals("hr", root.getChildAt(0).toString());
			assertEquals("sales", root.getChildAt(1).toString());
			DocumentCommandInfo info = new DocumentCommandInfo("admin");
			info.setParentDir("/sales");
			info.setCurrentDir("old");
			assertTrue(dm.createDirectory(info).isOK());
			info.setCurrentDir("/sales/old");
			info.setRenameDir("/sales/new");
			assertTrue(dm.renameDirectory(info).isOK());
			assertTrue(new File(repo, "sales/new").isDirectory());
			info.setCurrentDir("/sales/new");
			assertTrue(dm.deleteDirectory(info).isOK());
			info.setCurrentDir("/sales");
			// /sales still holds a.mrd, so deleting it fails.
			assertFalse(dm.deleteDirectory(info).isOK());

			info.setGroup("Administrator,Users");
			assertTrue(dm.setAccessGroup(info).isOK());
			assertArrayEquals(new String[] { "Administrator", "Users" }, dm.getAccessGroups(info));
			info.setFileName("a.mrd");
			info.setGroup("Users");
			// Sets the group that may run a.mrd, which the file listing later shows.
			dm.setEnabledGroups(new DocumentCommandInfo[] { info });

			// Opcode 195 checks out for the named user and returns the content; another user is
			// then refused.
			assertEquals(OK + "aaa", agent("195", "path", "/sales/a.mrd", "user", "kim"));
			assertEquals("0|Checked out by kim: /sales/a.mrd\n", agent("195", "path", "/sales/a.mrd", "user", "lee"));
			DocumentFileInfo doc = dm.getDocumentFileInfo(info)[0];
			assertEquals("a.mrd|1 KB|true|kim|Users", doc.getName() + "|" + doc.getKBSizeString() + "|" + doc.isCheckout() + "|"
					+ doc.getCheckoutUser() + "|" + doc.getExecuteGroup());
			info.setCurrentDir("/");
			// From / the listing holds both uploaded documents.
			assertEquals(2, dm.getDocumentFileInfo(info).length);
			info.setCurrentDir(doc.getDir());
			// The null entry in the array leaves the undo of the one real entry unaffected.
			assertTrue(dm.setUndoCheckOut(new DocumentCommandInfo[] { info, null }).isOK());
			assertFalse(dm.getDocumentFileInfo(info)[0].isCheckout());

			assertEquals(OK + "aaa", agent("195", "path", "/sales/a.mrd", "user", "lee"));
			// Check-in (opcode 196) is refused for a user who doesn't hold the check-out, and
			// accepted for the holder, which also ends the check-out.
			assertEquals("0|Not checked out by kim: /sales/a.mrd\n", agent("196", "path", "/sales/a.mrd", "user", "kim", "data", b64("x")));
			assertEquals(OK, agent("196", "path", "/sales/a.mrd", "user", "lee", "data", b64("new")));
			assertEquals(OK + "new", agent("191", "path", "/sales/a.mrd"));
			// This reply is not checked; the content read next is still the checked-in one.
			agent("192", "path", "/sales/a.mrd", "data", "a");
			assertEquals(OK + "new", agent("191", "path", "/sales/a.mrd"));
			assertFalse(dm.getDocumentFileInfo(info)[0].isCheckout());
			// A path leading out of the repository is refused.
			assertEquals("0|Invalid path: ../repository.properties\n", agent("191", "path", "../repository.properties"));
		} finally {
			proxy.close();
			server[0].shutdown();
		}
	}

	@Test
	void aFailedCheckInKeepsTheCheckOut() throws IOException {
		// The repository's properties file is removed first, so the run starts without its earlier
		// entries.
		new File(System.getProperty("rdserver.dir"), "repository.properties").delete();
		assertEquals(OK, agent("192", "path", "/kept.mrd", "data", b64("old")));
		assertEquals(OK + "old", agent("195", "path", "/kept.mrd", "user", "kim"));
		// Data that is not Base64 fails the check-in; the check-out and the stored content both
		// stay as they were.
		assertTrue(agent("196", "path", "/kept.mrd", "user", "kim", "data", "not base64!").startsWith("0|"));
		assertEquals("0|Checked out by kim: /kept.mrd\n", agent("195", "path", "/kept.mrd", "user", "lee"));
		assertEquals(OK + "old", agent("191", "path", "/kept.mrd"));
	}
}
