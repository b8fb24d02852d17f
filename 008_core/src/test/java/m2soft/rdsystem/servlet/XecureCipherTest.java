/*
 * Starts the agent servlet with data encryption type 1 and checks that a query sent with
 * cipher_type=1 and a session key comes back with each value encrypted under that key. It also
 * checks that a query without that key is refused.
 */
package m2soft.rdsystem.servlet;

import static m2soft.rdsystem.servlet.RDAgentServletTest.OK;
import static m2soft.rdsystem.servlet.RDAgentServletTest.agent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.crypto.XecureAdapter;

/** Data encryption type 1 (XecureWeb): the client sends its session key with cipher_type=1. */
public class XecureCipherTest {

	@BeforeAll
	static void start() throws Exception {
		// Runs once for the whole class, so both tests share one server with encryption on and
		// type 1.
		RDAgentServletTest.start(DaemonFrontTest.settings("server.dataencryption", "true", "dataencryption.type", "1",
				"softforum.xgate_addr", "127.0.0.1:1"), null);
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
	}

	@Test
	void encryptedQueryGetsEncryptedRows() throws Exception {
		XecureAdapter client = new XecureAdapter("client-session-key", "", "");
		String reply = agent("106", "cipher_type", "1", "sessionKey", "client-session-key", "selectquery",
				client.blockEncrypt("SELECT DNAME FROM DEPT WHERE DEPTNO <= 20 ORDER BY DEPTNO", "UTF-8"));
		// The reply starts with OK's text, and its values are split on '|'. For departments 10 and
		// 20, values[0] decrypts to ACCOUNTING and values[1] to RESEARCH.
		String[] values = reply.substring(OK.length()).split("\\|");
		// The raw reply is passed as the assertion message, so a failure shows what came back.
		assertEquals("ACCOUNTING,RESEARCH", client.blockDecrypt(values[0]) + "," + client.blockDecrypt(values[1]), reply);
		// the same value encrypts differently each time
		assertNotEquals(client.blockEncrypt("ACCOUNTING", "UTF-8"), client.blockEncrypt("ACCOUNTING", "UTF-8"));
	}

	@Test
	void noCipherSessionIsRefused() throws IOException {
		String error = "0|Invalid request parameters - Client Cipher Session Key Not Found\n";
		// Leaving out cipher_type and sending cipher_type=1 without a sessionKey both get this
		// same refusal.
		assertEquals(error, agent("106", "selectquery", "SELECT DNAME FROM DEPT"));
		assertEquals(error, agent("106", "cipher_type", "1", "selectquery", "SELECT DNAME FROM DEPT"));
	}
}
