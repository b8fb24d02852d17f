/*
 * Stand-in for the EPS daemon (localhost:2500) that fenbeFen.EPSJava4 talks to; the real daemon can't be had here.
 * Written from EPSJava4's framing: a request is a 4-byte length (code + body), a 2-byte code and NUL-separated
 * fields; a reply is a 4-byte length, the same 2-byte code and a body ended by 0x00. Each connection holds its
 * own loaded profile and last failure. Answers are computed with JCE: SHA-256 hash (hex), AES-128 session key
 * (hex), AES/CBC/PKCS5Padding encryption (key and IV in hex; data answered in Base64, files written), Base64 of
 * a file, and a matrix file made from the report and data files named in the source ("M2F%path$" or
 * "M2U%url$", then "M2D%path$"): an int side n, then the deflated input laid out as n x n bits.
 * Signature and user-id checks: a session response (0x21) checks when its hash is the SHA-256 (hex) of its
 * plain text and its signature the Base64 HMAC-SHA256, keyed with the loaded profile, of random + hash; its nick
 * name is then the connection's signed user, whose id the user-id checks (0x31, 0x32) compare and answer.
 * Failures answer "FAIL: ..." (CQCInit: an empty body) and are kept for the error number and message calls.
 * Run: java -cp stubs/target/classes stubs.eps.EpsDaemon [port]   (default 2500)
 */
package stubs.eps;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EpsDaemon implements Runnable {

  static final int NO_PROFILE = 101, BAD_INPUT = 102, FILE_ERROR = 103;

  private final ServerSocket server;

  public EpsDaemon(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public void start() {
    Thread t = new Thread(this, "eps-daemon");
    t.setDaemon(true);
    t.start();
  }

  public void close() throws IOException {
    server.close();
  }

  public void run() {
    while (!server.isClosed()) {
      try {
        final Socket s = server.accept();
        new Thread(new Runnable() { public void run() { serve(s); } }).start();
      } catch (IOException e) {
        // closed
      }
    }
  }

  /** A failure with the number the error calls report. */
  static class Failure extends Exception {
    final int num;
    Failure(int num, String msg) { super(msg); this.num = num; }
  }

  /** One connection: its profile and last failure. */
  static class Session {
    byte[] profile;
    String user;
    int errNum;
    String errMsg = "";
  }

  void serve(Socket s) {
    Session st = new Session();
    try {
      DataInputStream in = new DataInputStream(s.getInputStream());
      OutputStream out = s.getOutputStream();
      for (;;) {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        int code = ((frame[0] & 0xff) << 8) | (frame[1] & 0xff);
        String[] f = new String(frame, 2, frame.length - 2).split("\0", -1);
        String body;
        try {
          body = answer(code, f, st);
        } catch (Exception e) {
          st.errNum = e instanceof Failure ? ((Failure) e).num : e instanceof IOException ? FILE_ERROR : BAD_INPUT;
          st.errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
          body = code == 0x11 ? "" : "FAIL: " + e.getMessage();
        }
        byte[] b = body.getBytes("EUC-KR");
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(reply);
        d.writeInt(b.length + 3);
        d.writeShort(code);
        d.write(b);
        d.write(0);
        out.write(reply.toByteArray());
        out.flush();
      }
    } catch (IOException e) {
      // the client closed the connection
    } finally {
      try { s.close(); } catch (IOException e) {}
    }
  }

  String answer(int code, String[] f, Session st) throws Exception {
    switch (code) {
      case 0x11: // CQCInit
      case 0x71: // CQILoadProfile
        if (!new File(f[0]).isFile()) throw new Failure(NO_PROFILE, "profile not found: " + f[0]);
        st.profile = read(new FileInputStream(f[0]));
        return "OK";
      case 0x12: return String.valueOf(st.errNum); // CQCGetErrorNum
      case 0x13: return st.errMsg;                 // CQCGetErrorMsg
      case 0x74: st.profile = null; return "OK";   // CQIFreeProfile
    }
    if (st.profile == null) throw new Failure(NO_PROFILE, "no profile loaded");
    switch (code) {
      case 0x41: // CQCHash(data, nickName)
        return hex(MessageDigest.getInstance("SHA-256").digest(f[0].getBytes()));
      case 0x27: { // CQCGenSessionKey(key): the caller's key is mixed into the random seed
        SecureRandom random = new SecureRandom();
        random.setSeed(f[0].getBytes());
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        kg.init(128, random);
        return hex(kg.generateKey().getEncoded());
      }
      case 0x51: // CQCEncryptData(key, iv, plain)
        return Base64.getEncoder().encodeToString(cipher(f[0], f[1]).doFinal(f[2].getBytes()));
      case 0x52: { // CQCEncryptFile(key, iv, fName, tarName)
        byte[] enc = cipher(f[0], f[1]).doFinal(read(new FileInputStream(f[2])));
        FileOutputStream out = new FileOutputStream(f[3]);
        out.write(enc);
        out.close();
        return "OK";
      }
      case 0x61: // CQCBase64EncodeFile(fName)
      case 0x73: // CQIFileToB64Str(fPath)
        return Base64.getEncoder().encodeToString(read(new FileInputStream(f[0])));
      case 0x72: // CQICreateMatrix(fPath, nPath, userID, source, result)
        return matrix(f[3], f[4]);
      case 0x21: { // CQCSessionResponseWithSignature(plainText, nickName, random, hashPlain, signature)
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(st.profile, "HmacSHA256"));
        String sign = Base64.getEncoder().encodeToString(mac.doFinal((f[2] + f[3]).getBytes()));
        if (!f[3].equals(hex(MessageDigest.getInstance("SHA-256").digest(f[0].getBytes()))) || !sign.equals(f[4]))
          throw new Failure(BAD_INPUT, "signature check failed for " + f[1]);
        st.user = f[1];
        return "OK " + f[1];
      }
      case 0x31: // CQCResponseCheckUserID(userID, appId, nickName, isNormal)
      case 0x32: // CQCResponseCheckUserIDGetID(userID, appId, nickName, isNormal)
        if (!f[2].equals(st.user) || !(f[3].equals("0") || f[3].equals("1")))
          throw new Failure(BAD_INPUT, "no signed session for " + f[2]);
        if (code == 0x32) return st.user;
        if (!f[0].equals(st.user)) throw new Failure(BAD_INPUT, "user id " + f[0] + " is not " + st.user);
        return "OK " + f[1] + ":" + f[0];
    }
    throw new Failure(BAD_INPUT, "request 0x" + Integer.toHexString(code) + " not served");
  }

  static String matrix(String source, String result) throws Exception {
    ByteArrayOutputStream input = new ByteArrayOutputStream();
    boolean data = false;
    for (String part : source.split("\\$")) {
      int p = part.indexOf('%');
      String tag = p < 0 ? part : part.substring(0, p), value = part.substring(p + 1);
      if (tag.equals("M2F")) input.write(read(new FileInputStream(value)));
      else if (tag.equals("M2U")) input.write(read(new URL(value).openStream()));
      else if (tag.equals("M2D")) { input.write(read(new FileInputStream(value))); data = true; }
      else throw new Failure(BAD_INPUT, "bad source: " + part);
    }
    if (!data) throw new Failure(BAD_INPUT, "no data file in source");
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    DeflaterOutputStream dz = new DeflaterOutputStream(z);
    dz.write(input.toByteArray());
    dz.close();
    int n = (int) Math.ceil(Math.sqrt(z.size() * 8.0));
    String path = result.endsWith("$") ? result.substring(0, result.length() - 1) : result;
    DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
    out.writeInt(n);
    out.write(Arrays.copyOf(z.toByteArray(), (n * n + 7) / 8));
    out.close();
    return "OK " + n + "x" + n;
  }

  static Cipher cipher(String key, String iv) throws Exception {
    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(unhex(key), "AES"), new IvParameterSpec(unhex(iv)));
    return c;
  }

  static byte[] read(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  static byte[] unhex(String s) throws Failure {
    if (s.length() % 2 != 0) throw new Failure(BAD_INPUT, "not hex: " + s);
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  public static void main(String[] args) throws IOException {
    EpsDaemon d = new EpsDaemon(args.length > 0 ? Integer.parseInt(args[0]) : 2500);
    System.out.println("EPS stand-in listening on localhost:" + d.getPort());
    d.run();
  }
}
