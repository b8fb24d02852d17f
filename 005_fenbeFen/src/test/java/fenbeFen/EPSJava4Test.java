/*
 * JUnit 5 tests that drive EPSJava4 against an EpsDaemon stub, which is started once for the whole
 * class and closed after the last test. Each test builds its own client pointed at the daemon's
 * port and writes its input files into a fresh temporary directory. Most calls report failure with
 * a "FAIL" text in their result, and CQCInit reports it with a non-zero return. CQCGetErrorNum
 * then gives the code: 101 when no profile is loaded, and 102 for the bad key and the wrong
 * response tested here.
 */
package fenbeFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import stubs.eps.EpsDaemon;

/**
 * Each test method fails if it runs longer than 20 seconds, so a call left waiting on a reply ends
 * the test instead of hanging the build.
 */
@Timeout(20)
class EPSJava4Test {

  /**
   * Shared by every test; it is built with 0 and asked for its port afterwards through getPort.
   */
  static EpsDaemon daemon;
  @TempDir Path dir;

  @BeforeAll
  static void startDaemon() throws Exception {
    daemon = new EpsDaemon(0);
    daemon.start();
  }

  @AfterAll
  static void stopDaemon() throws Exception {
    daemon.close();
  }

  EPSJava4 client() {
    EPSJava4 eps = new EPSJava4();
    eps.ServerPort = daemon.getPort();
    return eps;
  }

  Path file(String name, String text) throws Exception {
    return Files.write(dir.resolve(name), text.getBytes("UTF-8"));
  }

  /** The calls ExtendBcqreAgent.getMatrix() makes, in its order, then its read of the matrix file. */
  @Test
  void matrixIsMadeFromTheReportAndData() throws Exception {
    Path profile = file("bcqre.xml", "<profile/>");
    Path mrd = file("a.mrd", "report form");
    Path data = file("a.dat", "row1\nrow2\n//PARAM//x=1");
    Path matrix = dir.resolve("a.mtx");
    EPSJava4 eps = client();

    // indexOf returning -1 means the text FAIL appears nowhere in the answer.
    assertEquals(-1, eps.CQILoadProfile(profile.toString()).indexOf("FAIL"));
    // Source list of the form "M2F%<report path>$M2D%<data path>$", with each entry closed by a
    // dollar sign.
    String source = "M2F%" + mrd + "$M2D%" + data + "$";
    assertEquals(-1, eps.CQICreateMatrix("default", "default", "default$", source, matrix + "$").indexOf("FAIL"));
    eps.CQIFreeProfile();
    // Freeing the profile is expected to drop the client's connection to the daemon.
    assertNull(eps.m_socket);

    DataInputStream in = new DataInputStream(new FileInputStream(matrix.toFile()));
    // The matrix file starts with a 4-byte big-endian int n, and the rest of the file is a zlib
    // stream.
    int n = in.readInt();
    InflaterInputStream z = new InflaterInputStream(in);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b; (b = z.read()) >= 0;) out.write(b);
    in.close();
    // The inflated body is the report text followed directly by the data text, with no separator
    // between them.
    assertEquals("report formrow1\nrow2\n//PARAM//x=1", out.toString("UTF-8"));
    // The whole file must be 4 header bytes plus n*n bits rounded up to whole bytes; for n = 10
    // that is 4 + 107 / 8 = 4 + 13 = 17 bytes.
    assertEquals(4 + (n * n + 7) / 8, Files.size(matrix));
  }

  @Test
  void cryptoCalls() throws Exception {
    Path profile = file("eps.xml", "<profile/>");
    Path plain = file("plain.txt", "file body");
    Path enc = dir.resolve("plain.enc");
    EPSJava4 eps = client();
    assertEquals(0, eps.CQCInit(profile.toString()));

    byte[] digest = MessageDigest.getInstance("SHA-256").digest("abc".getBytes());
    // %064x puts back the leading zeros that BigInteger drops, giving the 64 lowercase hex digits
    // of the SHA-256 digest.
    assertEquals(String.format("%064x", new java.math.BigInteger(1, digest)), eps.CQCHash("abc", "nick"));

    String key = eps.CQCGenSessionKey("k1");
    assertTrue(key.matches("[0-9a-f]{32}"), key);
    assertNotEquals(key, eps.CQCGenSessionKey("k1"));
    String iv = "000102030405060708090a0b0c0d0e0f";
    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // The 32 hex digits unhex to 16 bytes, which is an AES-128 key; the IV is also 16 bytes.
    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unhex(key), "AES"), new IvParameterSpec(unhex(iv)));

    assertEquals("secret text", new String(c.doFinal(Base64.getDecoder().decode(eps.CQCEncryptData(key, iv, "secret text")))));
    assertFalse(eps.CQCEncryptFile(key, iv, plain.toString(), enc.toString()).contains("FAIL"));
    // The same cipher is reused here, because after doFinal it goes back to the state set by init.
    assertEquals("file body", new String(c.doFinal(Files.readAllBytes(enc))));
    assertEquals(Base64.getEncoder().encodeToString("file body".getBytes()), eps.CQCBase64EncodeFile(plain.toString()));

    // "abc" is not a 32-digit hex key, so encryption must fail and leave error 102.
    assertTrue(eps.CQCEncryptData("abc", iv, "x").startsWith("FAIL"));
    assertEquals("102", eps.CQCGetErrorNum().trim());
  }

  /** The session response is checked against its hash and signature; the user-id checks ask the signed user. */
  @Test
  void signatureAndUserIdChecks() throws Exception {
    Path profile = file("user.xml", "<profile key='k'/>");
    EPSJava4 eps = client();
    assertEquals(0, eps.CQCInit(profile.toString()));
    String hash = eps.CQCHash("login 1", "kim");
    javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(Files.readAllBytes(profile), "HmacSHA256"));
    // Expected signature: Base64 of HMAC-SHA256 over the response "r1" followed by the hash, keyed
    // with the raw bytes of the profile file.
    String sign = Base64.getEncoder().encodeToString(mac.doFinal(("r1" + hash).getBytes()));

    // Response r2 does not match the signed r1, so the check fails and sets error 102.
    assertTrue(eps.CQCSessionResponseWithSignature("login 1", "kim", "r2", hash, sign).startsWith("FAIL"));
    assertEquals("102", eps.CQCGetErrorNum().trim());
    assertTrue(eps.CQCResponseCheckUserIDGetID("", "app", "kim", "1").startsWith("FAIL")); // not signed yet
    assertEquals("OK kim", eps.CQCSessionResponseWithSignature("login 1", "kim", "r1", hash, sign));
    assertEquals("OK app:kim", eps.CQCResponseCheckUserID("kim", "app", "kim", "1"));
    assertTrue(eps.CQCResponseCheckUserID("lee", "app", "kim", "1").startsWith("FAIL"));
    // With "0" as the last argument, the bare id comes back instead of an "OK app:kim" answer.
    assertEquals("kim", eps.CQCResponseCheckUserIDGetID("", "app", "kim", "0"));
  }

  @Test
  void unknownProfileTakesTheErrorPath() throws Exception {
    String missing = dir.resolve("missing.xml").toString();
    EPSJava4 eps = client();
    assertTrue(eps.CQILoadProfile(missing).contains("FAIL"));
    assertTrue(eps.CQCHash("abc", "nick").contains("FAIL"));
    assertEquals("101", eps.CQCGetErrorNum().trim());
    assertTrue(eps.CQCGetErrorMsg().contains("no profile loaded"));
    assertNull(eps.m_socket);
    assertEquals(1, client().CQCInit(missing));

    // Binding port 0 gets a free port, and closing it leaves a port where nothing listens, so the
    // connection must fail.
    ServerSocket s = new ServerSocket(0);
    EPSJava4 down = new EPSJava4();
    down.ServerPort = s.getLocalPort();
    s.close();
    assertEquals("FAIL to Connect to Server", down.CQILoadProfile(missing));
  }

  @Test
  void errorNumberHasNoTrailingZeroChar() throws Exception {
    EPSJava4 eps = client();
    eps.CQILoadProfile(dir.resolve("missing.xml").toString());
    eps.CQCHash("abc", "nick");
    // The result is compared without trim, so the number must carry no trailing characters.
    assertEquals("101", eps.CQCGetErrorNum());
  }

  /**
   * Turns each pair of hex digits into one byte, so "0a0f" becomes {10, 15}; an odd last digit is
   * ignored.
   */
  static byte[] unhex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }
}
