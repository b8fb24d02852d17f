package m2soft.rdsystem.server.crypto;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The XecureWeb session cipher (dataencryption.type 1), loaded by name by CipherManager: values
 * are AES/CBC encrypted with the session key the client and the gateway (softforum.xgate_addr)
 * agreed on (the key taken from its SHA-256), each under a random IV sent before it, Base64-encoded
 * on the wire.
 */
public class XecureAdapter implements M2Cipher {

	private String sessionKey;
	private SecretKeySpec key;

	public XecureAdapter(String sessionKey, String requestURI, String userAgent) throws CipherException {
		this.sessionKey = sessionKey;
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(sessionKey.getBytes("UTF-8"));
			byte[] k = new byte[16];
			System.arraycopy(h, 0, k, 0, 16);
			key = new SecretKeySpec(k, "AES");
		} catch (Exception e) {
			throw new CipherException("XecureAdapter", e);
		}
	}

	/** Encrypts to the IV followed by the cipher text, and decrypts that back. */
	private byte[] run(int mode, byte[] data) throws CipherException {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			if (mode == Cipher.DECRYPT_MODE) {
				c.init(mode, key, new IvParameterSpec(data, 0, 16));
				return c.doFinal(data, 16, data.length - 16);
			}
			byte[] v = new byte[16];
			new java.security.SecureRandom().nextBytes(v);
			c.init(mode, key, new IvParameterSpec(v));
			byte[] out = c.doFinal(data);
			byte[] all = new byte[16 + out.length];
			System.arraycopy(v, 0, all, 0, 16);
			System.arraycopy(out, 0, all, 16, out.length);
			return all;
		} catch (Exception e) {
			throw new CipherException("XecureAdapter", e);
		}
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String blockDecrypt(String cipher) throws CipherException {
		return cipher == null ? "" : blockDecrypt(Base64.getDecoder().decode(cipher));
	}

	public String blockDecrypt(byte[] cipher) throws CipherException {
		return new String(run(Cipher.DECRYPT_MODE, cipher));
	}

	public String blockEncrypt(String plain, String charset) throws CipherException {
		if (plain == null)
			return "";
		try {
			return blockEncrypt(charset == null ? plain.getBytes() : plain.getBytes(charset));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new CipherException("XecureAdapter", e);
		}
	}

	public String blockEncrypt(byte[] plain) throws CipherException {
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, plain));
	}

	public String getModuleName() {
		return "XecureWeb";
	}
}
