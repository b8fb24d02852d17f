/*
 * Static helpers that run a single-shot encrypt or decrypt with the provider named "Lordara",
 * using RSA as the transformation when the caller gives none. The static initializer registers
 * that provider once, before any getInstance call can ask for it. Every call builds its own
 * Cipher, so the only state shared between calls is the IV spec.
 */
package com.lordara.inisafenet.util;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class RSACipher
{

	/* static initial vector */
	private static String INITIAL_VECTOR = "INISAFE NETWORK.";
	/**
	 * Built once from the 16 characters of INITIAL_VECTOR and passed to every init, so encrypt and
	 * decrypt always supply the same IV value.
	 */
	private static IvParameterSpec ivParameterSpec = new IvParameterSpec(INITIAL_VECTOR.getBytes());

	static
	{
		// Runs once at class load, before any method can request a Cipher from the provider named
		// "Lordara".
		LordaraProvider.addAsProvider();
	}

	/**
	 * encrypt with default (RSA).
	 *
	 */
	public static final byte[] encrypt(byte[] message, Key key)
		throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
		       InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
		       IllegalStateException, InvalidAlgorithmParameterException
	{
		return RSACipher.encrypt(message, key, "RSA");
	}

	/**
	 * encrypt
	 *
	 */
	public static final byte[] encrypt(byte[] message, Key key, String algorithm)
		throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
		       InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
		       IllegalStateException, InvalidAlgorithmParameterException
	{
		Cipher cipher = null;
		byte[] output = null;

		cipher = Cipher.getInstance(algorithm, "Lordara");
		cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
		// doFinal handles the whole message in one call, so the input must fit what the algorithm
		// and key accept in a single operation; otherwise one of the declared exceptions
		// propagates.
		output = cipher.doFinal(message);
		return output;
	}

	/**
	 * decrypt with default (RSA).
	 *
	 */
	public static final byte[] decrypt(byte[] message, Key key)
		throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
		       InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
		       IllegalStateException, InvalidAlgorithmParameterException
	{
		return RSACipher.decrypt(message, key, "RSA");
	}

	/**
	 * decrypt
	 *
	 */
	public static final byte[] decrypt(byte[] message, Key key, String algorithm)
		throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
		       InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
		       IllegalStateException, InvalidAlgorithmParameterException
	{
		Cipher cipher = null;
		byte[] output = null;

		cipher = Cipher.getInstance(algorithm, "Lordara");
		// Mirrors encrypt with the same provider, the same static IV and one doFinal over the
		// whole input; failures surface as the declared exceptions, never as a null result.
		cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
		output = cipher.doFinal(message);
		return output;
	}

}
