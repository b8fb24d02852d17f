package bea.jolt;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import tmax.webt.Gateway;

/** The Jolt facade over a WebT session to the stand-in gateway. */
class JoltFacadeTest {

	@Test
	void sessionAndRemoteServiceCall() throws Exception {
		JoltSessionAttributes attrs = new JoltSessionAttributes();
		attrs.setString(JoltSessionAttributes.APPADDRESS, "//" + Gateway.HOST + ":" + Gateway.port());
		JoltSession session = new JoltSession(attrs, null, null, null, null);
		try {
			assertTrue(session.isAlive());
			JoltTransaction tx = new JoltTransaction(10, session);
			JoltRemoteService svc = new JoltRemoteService("TOUPPER", session);
			svc.addString("INPUT", "jolt");
			svc.addInt("COUNT", 3);
			svc.call(tx);
			tx.commit();
			assertEquals("JOLT", svc.getStringDef("INPUT", null));
			assertEquals(3, svc.getIntDef("COUNT", 0));
			svc.clear(); // the same request, emptied, filled again and called again
			svc.addString("INPUT", "again");
			svc.call(null);
			assertEquals("AGAIN", svc.getStringDef("INPUT", null));
			assertEquals(0, svc.getIntDef("COUNT", 0));

			JoltRemoteService fail = new JoltRemoteService("FAIL", session);
			fail.addString("INPUT", "x");
			assertThrows(ApplicationException.class, () -> fail.call(null));
			JoltRemoteService none = new JoltRemoteService("NOSUCH", session);
			none.addString("INPUT", "x");
			assertEquals(6, assertThrows(ServiceException.class, () -> none.call(null)).getErrno());
		} finally {
			session.endSession();
		}
		JoltSessionAttributes bad = new JoltSessionAttributes();
		bad.setString(JoltSessionAttributes.APPADDRESS, "localhost");
		assertThrows(SessionException.class, () -> new JoltSession(bad, null, null, null, null));
	}
}
