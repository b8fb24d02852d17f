/*
 * Encrypts and decrypts a password string with SEED/CBC/PKCS5Padding under a constant key and a
 * constant IV, passing the ciphertext around as Base64 text. Each call builds its cipher and key
 * from scratch and adds nothing to the plaintext, so a given password always gives the same
 * output. main runs one fixed round trip and prints it.
 */
package com.lordara.inisafenet.util;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.Base64Util;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

public class PasswordEncrypt_bak 
{
	private static final byte[] SEED_KEY = "REPLACE_WITH_KEY".getBytes();
	private static final String CIPHER_SET = "SEED/CBC/PKCS5Padding";
	/**
	 * 16 characters long, the IV length that SEED's 16-byte block needs.
	 */
	private static final String IV = "LORDARA PLUGIN..";
	
	static
	{
		LordaraProvider.addAsProvider();		
	}
	
	public static String encrypt(String password)
	throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
	InvalidKeySpecException, IllegalStateException, BadPaddingException, IllegalBlockSizeException,
	IOException, NoSuchProviderException, InvalidAlgorithmParameterException
	{
		// Takes the text before the first slash, "SEED", as the algorithm name for the key factory
		// and the key spec.
		String alg = CIPHER_SET.substring( 0, CIPHER_SET.indexOf( "/" ) );
		// The cipher comes from any registered provider, while the key factory asks for the named
		// one. The static block registers that provider before either call.
		Cipher cipher = Cipher.getInstance( CIPHER_SET );
		SecretKeyFactory skf = SecretKeyFactory.getInstance(alg, "Lordara");
		SecretKey skey = skf.generateSecret(new SecretKeySpec(SEED_KEY, alg));
		cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(IV.getBytes()));
		// The password is encoded with the default charset. An 8-byte password, for example, is
		// padded to one 16-byte block.
		byte encrypted[] = cipher.doFinal(password.getBytes());		
				
		return new String(Base64Util.encode(encrypted));
	}
	
	public static String decrypt(String password)
	throws	NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
	InvalidKeySpecException, IllegalStateException, BadPaddingException, IllegalBlockSizeException,
	IOException, NoSuchProviderException, InvalidAlgorithmParameterException
	{
		// Base64 is decoded first. A wrong key or altered data usually fails the padding check in
		// doFinal with BadPaddingException.
		byte encpassword[] = Base64Util.decode(password.getBytes());		
		
		String alg = CIPHER_SET.substring( 0, CIPHER_SET.indexOf( "/" ) );
		Cipher cipher = Cipher.getInstance( CIPHER_SET );
		SecretKeyFactory skf = SecretKeyFactory.getInstance(alg, "Lordara");
		SecretKey skey = skf.generateSecret(new SecretKeySpec(SEED_KEY, alg));
		cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(IV.getBytes()));
		byte decrypted[] = cipher.doFinal(encpassword);		
				
		return new String(decrypted);
	}
		
	private static void usage()
	{
		System.out.println("java PasswordEncrypt -e 암호화하려는 평문1 암호화하려는 평문2");
		System.out.println("                     -d 복호화하려는 암호문1 암호화하려는 암호문2");
		System.out.println("ex) java -classpath /lordara/iniplugin/lib/INICrypto4Java.jar PasswordEncrypt -e 이것은비밀번호입니다");		
	}
	public static void main(String argv[]) throws Exception
	{
		// main ignores its arguments and round-trips this constant. A decryption failure is
		// swallowed, so only the encrypted line may appear.
		String data = "bank1234";
		
		System.out.println("data ==> " + data);
		
		String enc = encrypt(data);
		System.out.println("Encrypt ==> " + enc);
		
		try {
			String dec = decrypt(enc);
			System.out.println("Decrypt ==> " + dec);
		}
		catch(Exception e)
		{
			
		}
	}
}
