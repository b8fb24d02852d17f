/*
 * Binds a cipher to the INISAFENet manager found in the request's existing session; the string
 * methods Base64-decode before decrypting and Base64-encode after encrypting, while the byte
 * methods call the manager directly. Construction fails when no manager is stored, so every
 * instance has one.
 */
package m2soft.rdsystem.server.crypto;

import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.lordara.inisafenet.NetManagerIF;

/**
 * The INISAFE session cipher (dataencryption.type 2): values go through the INISAFENet manager
 * (003_inisafenet) that the client's handshake left in its servlet session under
 * SESSION_ATTRIBUTE, Base64-encoded on the wire.
 */
public class InisafeAdapter implements M2Cipher {

	public static final String SESSION_ATTRIBUTE = "lordara.inisafenet";

	private NetManagerIF manager;
	private String sessionKey;

	public InisafeAdapter(HttpServletRequest request) throws CipherException {
		// getSession(false) never creates a session, so a request without one fails just like one
		// whose session lacks the manager.
		HttpSession session = request.getSession(false);
		Object m = session == null ? null : session.getAttribute(SESSION_ATTRIBUTE);
		if (!(m instanceof NetManagerIF))
			throw new CipherException("InisafeAdapter: no INISAFENet session");
		manager = (NetManagerIF) m;
		// The servlet session id serves as this cipher's session key.
		sessionKey = session.getId();
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String blockDecrypt(String cipher) throws CipherException {
		// Null input gives an empty string rather than an exception, as in blockEncrypt.
		if (cipher == null)
			return "";
		return blockDecrypt(Base64.getDecoder().decode(cipher));
	}

	public String blockDecrypt(byte[] cipher) throws CipherException {
		try {
			// Decrypted bytes become text in the platform default charset, whereas blockEncrypt
			// can take an explicit charset.
			return new String(manager.decrypt(cipher));
		} catch (Exception e) {
			throw new CipherException("InisafeAdapter.blockDecrypt", e);
		}
	}

	public String blockEncrypt(String plain, String charset) throws CipherException {
		if (plain == null)
			return "";
		try {
			return blockEncrypt(charset == null ? plain.getBytes() : plain.getBytes(charset));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new CipherException("InisafeAdapter.blockEncrypt", e);
		}
	}

	public String blockEncrypt(byte[] plain) throws CipherException {
		try {
			return Base64.getEncoder().encodeToString(manager.encrypt(plain));
		} catch (Exception e) {
			throw new CipherException("InisafeAdapter.blockEncrypt", e);
		}
	}

	public String getModuleName() {
		return "INISAFE";
	}
}
