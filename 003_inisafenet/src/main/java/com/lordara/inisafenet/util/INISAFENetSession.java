/*
 * Wraps a pair of SEED/CBC/PKCS5Padding ciphers around one secret key and one IV, to encrypt and
 * decrypt session data. The static block registers the provider and builds a fixed SeedKey from
 * the static key bytes, plus an IV from their MD5 digest. The no-argument constructor uses that
 * fixed key and IV. The other constructor takes a caller-supplied key and keeps the default IV.
 * Each encrypt or decrypt call re-initialises its cipher with the current key and IV, so every
 * message starts a new CBC chain.
 */
package com.lordara.inisafenet.util;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.SeedKey;

import java.security.MessageDigest;

public class INISAFENetSession {
	public final static String alg = "SEED/CBC/PKCS5Padding";
	protected SecretKey sessionKey;
	/**
	 * The default IV, used by the constructor that takes a key. It is 16 characters long, matching
	 * SEED's 16-byte block.
	 */
	protected IvParameterSpec iv = new IvParameterSpec("LORDARA NETWORK.".getBytes());
        private static IvParameterSpec iv2 = null;
        private static SeedKey seedkey = null;
	private static byte[] key = "REPLACE_WITH_KEY".getBytes();
	private static INISAFENetException error = null;
	protected Cipher encryptcipher;
	protected Cipher decryptcipher;
	private int state;

	public static final int SESSION_KEY_FIXED = 0;
	public static final int SESSION_KEY_NEGOTIATE = 1;
        
        static
        {
            LordaraProvider.addAsProvider();
            // 고정 세션키와 IV는 클래스 로딩 시 한 번만 초기화한다.
            try
            {
                // 암호화 결과가 항상 같도록 키에서 유도한 고정 IV를 사용한다.
                MessageDigest md = MessageDigest.getInstance("MD5", "Lordara");
                md.update(key);
                // MD5 produces 16 bytes, exactly the IV length SEED needs in CBC mode.
                iv2 = new IvParameterSpec(md.digest());
                seedkey = new SeedKey(key);
            }
            catch(Exception e) {
            }
        }

	public INISAFENetSession() throws INISAFENetException
	{
            // The delegated constructor initialises the encrypt cipher with the default iv and
            // sets state to SESSION_KEY_NEGOTIATE. Both are replaced below, and since encrypt and
            // decrypt re-initialise on every call, only the replacement IV is used for data.
            this(seedkey);

            // 고정 IV로 교체한다.
            iv = iv2;
            state = SESSION_KEY_FIXED;

            // static 초기화 중에 예외가 발생한 경우 예외를 던져준다.
            if(error != null) throw new INISAFENetException("INISFAENetSession Initial", "502");
	}

	public INISAFENetSession( SecretKey sessionKey ) throws INISAFENetException
	{
		this.sessionKey = sessionKey;
		state = SESSION_KEY_NEGOTIATE;

			try
			{
				// Both ciphers come from the named provider. decryptcipher gets its first init
				// only when decrypt is first called.
				encryptcipher = Cipher.getInstance(alg,"Lordara");
				decryptcipher = Cipher.getInstance(alg,"Lordara");

				encryptcipher.init(Cipher.ENCRYPT_MODE, sessionKey, iv);
			}
			catch(Exception e) { 
				throw new INISAFENetException("[Session] provider를 설치하지 않은것 같습니다", "503" ); 
			}
		}

		public int getOutputSize(int inputLen)
		{
			// The answer follows encryptcipher's current init. With PKCS5 padding, input grows to
			// the next whole 16-byte block: 20 bytes give 32, and exactly 16 give 32.
			return encryptcipher.getOutputSize(inputLen);
		}

		public byte[] encrypt( byte[] data )
		throws INISAFENetException
		{
			try
			{
				// Re-initialising on every call makes messages independent, so a lost message does
				// not affect decrypting the others.
				encryptcipher.init(Cipher.ENCRYPT_MODE, sessionKey,iv);
				return encryptcipher.doFinal(data);
			}
			catch( Exception e) { 
				throw new INISAFENetException("[Session] encrypt Error","601");   }
		}

		public byte[] decrypt( byte[] receiveData )
		throws INISAFENetException
		{
			try
			{
				decryptcipher.init(Cipher.DECRYPT_MODE, sessionKey,iv);
				// A wrong key or corrupted data usually fails the padding check in doFinal, and is
				// reported as code 701.
				return decryptcipher.doFinal(receiveData);
			}
			catch( Exception e) {
				e.printStackTrace(); throw new INISAFENetException("[Session] decrypt Error","701"); }
	}
}
