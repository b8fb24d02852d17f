package tmax.webt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sessions, buffers, sync and async calls and pools against the stand-in gateway. */
class WebtClientTest {
	static int port;

	@BeforeAll
	static void start() throws Exception {
		port = Gateway.port();
	}

	@Test
	void mainPrintsVersion() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			WebtSystem.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("WebT-3.5.9.12", out.toString().trim());
	}

	@Test
	void sessionStartCallsAndEnd() {
		WebtConnection conn = new WebtConnection(Gateway.HOST, port);
		try {
			assertTrue(conn.isAlive());
			WebtRemoteService svc = new WebtRemoteService("TOUPPER", conn);

			WebtBuffer str = svc.createStringBuffer();
			str.setString("hello");
			assertEquals("HELLO", svc.tpcall(str).getString());

			WebtBuffer bytes = svc.createCarrayBuffer();
			bytes.setBytes(new byte[] { 'a', 1, 'z' });
			assertArrayEquals(new byte[] { 'A', 1, 'Z' }, svc.tpcall(bytes).getBytes());

			WebtFieldSet in = new WebtFieldSet(svc.createFieldBuffer());
			in.add("INPUT", "abc");
			in.add("INPUT", "de");
			in.add("COUNT", 73699L);
			in.add("AMOUNT", 2.5);
			WebtFieldSet out = new WebtFieldSet(svc.tpcall(in.getFieldBuffer()));
			assertEquals(2, out.count("INPUT"));
			assertEquals("DE", out.getString("INPUT", 1));
			assertEquals(73699, out.getFieldBuffer().getField("COUNT").get(0).intValue());
			assertEquals(2.5, out.getFieldBuffer().getField("AMOUNT").get(0).doubleValue());
		} finally {
			conn.close();
		}
		assertThrows(WebtIOException.class, () -> new WebtConnection(Gateway.HOST, 1));
	}

	@Test
	void asyncRepliesFollowTheirDescriptors() {
		WebtConnection conn = new WebtConnection(Gateway.HOST, port);
		try {
			WebtRemoteService svc = new WebtRemoteService("TOUPPER", conn);
			WebtBuffer a = svc.createStringBuffer();
			a.setString("first");
			WebtBuffer b = svc.createStringBuffer();
			b.setString("second");
			int cda = svc.tpacall(a);
			int cdb = svc.tpacall(b);
			assertNotEquals(cda, cdb);
			assertEquals("SECOND", svc.tpgetrply(cdb).getString());
			assertEquals("FIRST", svc.tpgetrply(cda).getString());
		} finally {
			conn.close();
		}
	}

	@Test
	void failedAndUnknownServices() {
		WebtConnection conn = new WebtConnection(Gateway.HOST, port);
		try {
			WebtBuffer buf = new WebtRemoteService("FAIL", conn).createStringBuffer();
			buf.setString("x");
			WebtServiceFailException fail = assertThrows(WebtServiceFailException.class,
					() -> new WebtRemoteService("FAIL", conn).tpcall(buf));
			assertEquals(1, fail.getReceiveBuffer().getUserReturnCode());
			WebtServiceException none = assertThrows(WebtServiceException.class,
					() -> new WebtRemoteService("NOSUCH", conn).tpcall(buf));
			assertEquals(6, none.getTPError());
			assertTrue(conn.isAlive());
		} finally {
			conn.close();
		}
	}

	@Test
	void poolsFromSettingsAndFromCode() throws IOException {
		WebtConnection boot = WebtConnectionPool.getConnection("boot", 1000);
		assertNotNull(boot);
		assertTrue(boot.isAlive());
		WebtConnectionPool.putConnection(boot);

		WebtConnectionPool.createGroup("pool", Gateway.HOST, port, 1, 2, 1);
		WebtConnection first = WebtConnectionPool.getConnection("pool", 1000);
		String id = first.getConnectionId();
		WebtConnectionPool.putConnection(first);
		WebtConnection again = WebtConnectionPool.getConnection("pool", 1000);
		assertEquals(id, again.getConnectionId());
		assertTrue(again.isAlive());
		WebtConnectionPool.putConnection(again);

		// a group listed only after the settings were loaded is made on first use, events off
		try (FileWriter w = new FileWriter(System.getProperty("webt.properties"), true)) {
			w.write("connectionPool.groups=boot,late\nconnectionPool.late.hostAddr=" + Gateway.HOST
					+ "\nconnectionPool.late.hostPort=" + port + "\nconnectionPool.late.enableEvent=false\n");
		}
		WebtConnection late = WebtConnectionPool.getConnection("late", 1000);
		assertTrue(late.isAlive());
		WebtConnectionPool.putConnection(late);

		// a group neither created nor listed in the settings
		assertThrows(WebtException.class, () -> WebtConnectionPool.getConnection("unlisted", 100));
	}

	@Test
	void poolGrowsNoFurtherThanItsMaximum() {
		WebtConnectionPool.createGroup("capped", Gateway.HOST, port, 1, 2, 5);
		WebtConnection first = WebtConnectionPool.getConnection("capped", 1000);
		WebtConnection second = WebtConnectionPool.getConnection("capped", 1000);
		assertEquals(2, WebtConnectionPool.getGroup("capped").size());
		WebtConnectionPool.putConnection(first);
		WebtConnectionPool.putConnection(second);
	}
}
