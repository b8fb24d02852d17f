package m2soft.rdsystem.server.crypto;

/**
 * The block cipher of one client session: values and SQL travel Base64-encoded, encrypted with the
 * session key the client and the server agreed on.
 */
public interface M2Cipher {

	String getSessionKey();

	String blockDecrypt(String cipher) throws CipherException;

	String blockDecrypt(byte[] cipher) throws CipherException;

	String blockEncrypt(String plain, String charset) throws CipherException;

	String blockEncrypt(byte[] plain) throws CipherException;

	/** The plain text in the platform charset. */
	default String blockEncrypt(String plain) throws CipherException {
		return blockEncrypt(plain, null);
	}

	String getModuleName();
}
