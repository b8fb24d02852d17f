/*
 * Generates 2048-bit RSA key pairs through the Lordara provider and can return the private key
 * encrypted under a password as a PKCS#8 EncryptedPrivateKeyInfo. Both methods return a
 * two-element Object array with the public key at index 0 and the private part at index 1, so
 * callers cast by position. generateWithPKCS8 builds on generate and replaces only the second
 * element.
 */
package com.lordara.inisafenet.util;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEKeySpec;

public class RSAKeyGenerator
{

	static
	{
		LordaraProvider.addAsProvider();
	}

	/**
	 * RSA key pair with the private key wrapped as PKCS#8 EncryptedPrivateKeyInfo.
	 */
	public static final Object[] generateWithPKCS8(String password)
		throws NoSuchAlgorithmException, NoSuchProviderException, IOException, 
		       NoSuchPaddingException, InvalidKeyException, 
		       IllegalBlockSizeException, BadPaddingException,
		       InvalidKeySpecException, InvalidAlgorithmParameterException,
		       InvalidParameterSpecException, ASN1Exception
	{
		// Only the key pair comes from generate; the PBE parameters below are drawn fresh on each
		// call.
		Object[] obj = RSAKeyGenerator.generate();

		PublicKey publicKey = (PublicKey)obj[0];
		PrivateKey privateKey = (PrivateKey)obj[1];

		AlgorithmID pbeAlgoID = new AlgorithmID("PBEWithMD5AndDES");

		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("PBE", "Lordara");
		// The parameters come from a new SecureRandom, and their encoding is stored in the
		// algorithm identifier so it travels with the encrypted key.
		apg.init(32, new SecureRandom());
		AlgorithmParameters pbeParams = apg.generateParameters();
		pbeAlgoID.setParameter(pbeParams.getEncoded());

		PrivateKeyInfo pkinfo = new PrivateKeyInfo(privateKey);
		// Marks the wrapped key as rsaEncryption so that a reader of the PKCS#8 structure can tell
		// the key type.
		pkinfo.setPrivateKeyAlgorithm(AlgorithmID.rsaEncryption);

		// password.toCharArray() throws NullPointerException on a null password before any
		// encryption takes place.
		EncryptedPrivateKeyInfo epkinfo = new EncryptedPrivateKeyInfo(pkinfo, new PBEKeySpec(password.toCharArray()), pbeAlgoID);

		Object obj2[] = new Object[2];
		obj2[0] = publicKey;
		obj2[1] = epkinfo;

		return obj2;
	}

	/**
	 * RSA Key generator
	 */
	public static final Object[] generate()
		throws NoSuchAlgorithmException, NoSuchProviderException
	{
		KeyPairGenerator kg = KeyPairGenerator.getInstance("RSA", "Lordara");
		// Fixes the modulus at 2048 bits; callers cannot choose another size.
		kg.initialize(2048);

		KeyPair kp = kg.generateKeyPair();
		PublicKey publicKey = kp.getPublic();
		PrivateKey privateKey = kp.getPrivate();

		Object obj[] = new Object[2];
		obj[0] = publicKey;
		obj[1] = privateKey;

		return obj;
	}

}
