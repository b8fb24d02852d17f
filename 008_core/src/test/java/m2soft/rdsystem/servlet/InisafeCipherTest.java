/*
 * Runs the agent's encrypted-data path (type 2) end to end: start builds a self-signed RSA
 * certificate, a password-encrypted private key and a handshake properties file in a temporary
 * folder, then starts the shared web application with those settings and an extra descriptor that
 * serves LicensedAgentServlet at licensed.jsp. A client HandShakeManager runs its three handshake
 * steps against that front, and the agent then decrypts the client's encrypted query and answers
 * with encrypted rows. Every request shares one servlet session through the JVM-wide cookie
 * handler, which noCipherSessionIsRefused switches off to show the refusal.
 */
package m2soft.rdsystem.servlet;

import static m2soft.rdsystem.servlet.RDAgentServletTest.OK;
import static m2soft.rdsystem.servlet.RDAgentServletTest.agent;
import static m2soft.rdsystem.servlet.RDAgentServletTest.bytes;
import static m2soft.rdsystem.servlet.RDAgentServletTest.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lordara.inisafenet.HandShakeManager;
import com.lordara.inisafenet.LicensedHandShakeManager;
import com.lordara.inisafenet.exception.INISAFENetException;

/**
 * Data encryption type 2 (INISAFE): the client's handshake reaches 003's handshake manager through
 * the agent's front, which keeps it in the servlet session. rdagent.jsp runs 003's licence check
 * (no licence here: refused); licensed.jsp is the same front with a manager past the check.
 */
public class InisafeCipherTest {

	/** Test-only: the agent's front with a handshake manager that starts behind the licence check. */
	public static class LicensedAgentServlet extends RDAgentServlet {
		static final long serialVersionUID = 1L;

		/**
		 * Each manager this front creates is the licensed kind; the descriptor written in start
		 * maps this class to licensed.jsp.
		 */
		protected HandShakeManager handShakeManager(String propPath) throws INISAFENetException {
			return new LicensedHandShakeManager(propPath);
		}
	}

	/**
	 * URL of licensed.jsp on the running server, taken from the shared agent URL once Jetty is up.
	 */
	static String licensed;

	@BeforeAll
	static void start() throws Exception {
		// One temporary folder holds the certificate, the key, the properties and the descriptor
		// that the settings point at.
		File dir = Files.createTempDirectory("inisafe").toFile();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair keys = g.generateKeyPair();
		long now = System.currentTimeMillis();
		X500Principal name = new X500Principal("CN=server");
		// Self-signed: issuer and subject are both CN=server, and it is valid one day either side
		// of now (86,400,000 ms each way).
		byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86400000L), new Date(now + 86400000L), name,
				keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
		Files.write(new File(dir, "server.der").toPath(), cert);
		// The private key is encrypted with an 8-byte salt and 1000 iterations and written as
		// EncryptedPrivateKeyInfo, so the file carries its algorithm parameters with the
		// ciphertext; PrivateKeyPassword below must be the same password.
		Cipher pbe = Cipher.getInstance("PBEWithMD5AndDES");
		pbe.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("secret".toCharArray())),
				new PBEParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 1000));
		Files.write(new File(dir, "server.key").toPath(), new EncryptedPrivateKeyInfo(pbe.getParameters(), pbe.doFinal(keys.getPrivate().getEncoded())).getEncoded());
		Properties p = new Properties();
		String[] settings = { "log4j.rootLogger", "OFF", "LicenseKeyPath", new File(dir, "server.der").getPath(),
				"ServerCertFile", new File(dir, "server.der").getPath(),
				"PrivateKeyType", "DER", "PrivateKeyFile", new File(dir, "server.key").getPath(), "PrivateKeyPassword", "secret", "privateKeyPasswordEnc", "false",
				"EncodingFlag", "0011", "Rfc3280Mode", "0" };
		// The array holds name, value pairs, so the loop steps by two; an odd length would
		// overrun.
		for (int i = 0; i < settings.length; i += 2)
			p.setProperty(settings[i], settings[i + 1]);
		File props = new File(dir, "INISAFENet.properties");
		try (FileOutputStream out = new FileOutputStream(props)) {
			p.store(out, null);
		}
		File web = new File(dir, "override-web.xml");
		Files.write(web.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><servlet><servlet-name>licensed</servlet-name>"
				+ "<servlet-class>" + LicensedAgentServlet.class.getName() + "</servlet-class></servlet><servlet-mapping>"
				+ "<servlet-name>licensed</servlet-name><url-pattern>/licensed.jsp</url-pattern></servlet-mapping></web-app>").getBytes());
		// The cookie manager keeps the session cookie across handshake steps and the query;
		// without it each post opens a new session and the key made by the handshake is not found.
		CookieHandler.setDefault(new CookieManager());
		RDAgentServletTest.start(DaemonFrontTest.settings("server.dataencryption", "true", "dataencryption.type", "2",
				"lordara.iniplugin_config", props.getPath()), web.getPath());
		licensed = RDAgentServletTest.url.replace("rdagent.jsp", "licensed.jsp");
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
		CookieHandler.setDefault(null);
	}

	/**
	 * Sends one handshake step with its data as the hsdata field and returns the raw reply, which
	 * the client's next call consumes.
	 */
	static byte[] step(String url, int step, byte[] data) throws Exception {
		return bytes(post(url, new String[0], "handshake", "" + step, "hsdata", new String(data)));
	}

	@Test
	void handshakeThenEncryptedQueryGetsEncryptedRows() throws Exception {
		HandShakeManager client = new HandShakeManager();
		// The plain front runs the licence check and answers 503; the status is read with
		// getResponseCode because reading the body of an error reply would throw.
		HttpURLConnection refused = post(new String[0], "handshake", "1", "hsdata", new String(client.initHandShakeClient(null)));
		assertEquals(503, refused.getResponseCode());

		// Each reply feeds the client's next call: step 1's reply goes to updateHandShakeClient,
		// step 2's to finalHandShakeClient, and step 3 must answer OK.
		byte[] s2 = step(licensed, 1, client.initHandShakeClient(null));
		byte[] s3 = step(licensed, 2, client.updateHandShakeClient(s2));
		assertEquals(OK, new String(step(licensed, 3, client.finalHandShakeClient(s3))));

		byte[] query = "SELECT DNAME FROM DEPT WHERE DEPTNO <= 20 ORDER BY DEPTNO".getBytes();
		// The query goes to rdagent.jsp, not licensed.jsp, yet finds the handshake key because the
		// cookie ties both fronts to one session.
		String reply = agent("106", "cipher_type", "2", "selectquery", Base64.getEncoder().encodeToString(client.encrypt(query)));
		// After OK the reply holds Base64 ciphertexts separated by |, one for each fetched row
		// value.
		String[] values = reply.substring(OK.length()).split("\\|");
		// The third argument is only the failure message.
		assertEquals("ACCOUNTING,RESEARCH", new String(client.decrypt(Base64.getDecoder().decode(values[0]))) + ","
				+ new String(client.decrypt(Base64.getDecoder().decode(values[1]))), reply);
	}

	@Test
	void noCipherSessionIsRefused() throws Exception {
		// With no cookie handler no session cookie is sent; finally installs a fresh manager for
		// the other tests.
		CookieHandler.setDefault(null);
		try {
			assertEquals("0|Invalid request parameters - Client Cipher Session Key Not Found\n",
					agent("106", "cipher_type", "2", "selectquery", "SELECT DNAME FROM DEPT"));
		} finally {
			CookieHandler.setDefault(new CookieManager());
		}
	}
}
