/*
 * Sends TalsaraAgent an opcode 175 request with rmultipage and pageMatrix set and reads back the
 * reply it writes. The overridden getMatrix records the isMultipage and isPageMatrix fields as the
 * agent has set them by then, and supplies a one-byte matrix. File saving and deletion are
 * replaced by no-ops. The reply's first int must be 1, and both recorded flags must be true.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;

/** Opcode 175 with rmultipage and pageMatrix (and no param) reaches the matrix step in those modes. */
class TalsaraAgentModesTest {

	@Test
	void multipageAndPageMatrixModesReachTheMatrixStep() throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("opcode", "175");
		params.put("charset", "UTF-8");
		params.put("mrdurl", "http://localhost/report/a.mrd");
		params.put("ServiceType", "1");
		params.put("rdata", "x");
		params.put("rmultipage", "1");
		params.put("pageMatrix", "1");
		RDHttpRequest req = (RDHttpRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RDHttpRequest.class },
				(p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);
		RDHttpResponse res = (RDHttpResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RDHttpResponse.class },
				(p, m, a) -> null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A two-element array lets the anonymous subclass write results that the test reads after
		// process().
		final boolean[] modes = new boolean[2];

		new TalsaraAgent(new RDOutputStream(bytes), res, req, false, false) {
			void saveFile(byte[] data, String fileName) {
			}

			void deleteFiles() {
			}

			void getMatrix() {
				modes[0] = isMultipage;
				modes[1] = isPageMatrix;
				matrixBytes = new byte[] { 7 };
			}
		}.process();

		// DataInputStream reads the first four reply bytes as a big-endian int.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertTrue(in.readInt() == 1, "reply is SUCCESS");
		assertArrayEquals(new boolean[] { true, true }, modes);
	}
}
