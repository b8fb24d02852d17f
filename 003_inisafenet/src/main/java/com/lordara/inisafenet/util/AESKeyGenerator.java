/*
 * Produces a SecretKey from 24 freshly drawn SecureRandom bytes, converted by the registered
 * provider's key factory for the requested algorithm. The no-argument form asks for Rijndael, and
 * "AES" is mapped to that same name.
 */
package com.lordara.inisafenet.util;

import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

public class AESKeyGenerator
{
    static {
        // Registers the provider that the factory lookup below asks for by name.
        LordaraProvider.addAsProvider();
    }

    public final static SecretKey generate()throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException 
    {
        return generate("Rijndael");
    }

    public final static SecretKey generate(String algorithm)throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException 
    {
        //~# 랜덤으로 처리한다.
        byte key[]                  = new byte[24];

        SecureRandom random         = new SecureRandom();

        // Fills all 24 bytes of key material, giving a 192-bit key.
        random.nextBytes(key);

        int inputSize = random.nextInt();

        if (inputSize < 0){ inputSize = -inputSize; }
        inputSize = inputSize % 30;
        inputSize = inputSize + 1;

        byte input[]                = new byte[inputSize];

        random.nextBytes(input);

        SecretKey secretKey = null;

        // "AES" is renamed to "Rijndael" so both names reach the same factory. Any other name,
        // including lowercase "aes", is passed through as is.
        if(algorithm.equals("AES")) algorithm = "Rijndael";

        // Throws NoSuchAlgorithmException when the provider has no factory under that name.
        SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm, "Lordara");
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, algorithm);

        secretKey = skf.generateSecret(secretKeySpec);

        return secretKey;
    }
}
