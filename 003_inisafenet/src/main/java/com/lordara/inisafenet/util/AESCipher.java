/*
 * Encrypts and decrypts byte arrays through the Cipher and SecretKeyFactory APIs of the provider
 * registered once in the static block. Each direction has a chain of overloads. The two-argument
 * form fills in a default transformation, and the three-argument form fills in a fixed IV. The
 * byte-key four-argument form turns raw key bytes into a SecretKey through the provider's key
 * factory before running the cipher, while the Key four-argument form uses the given key directly.
 * Each call builds a fresh Cipher, so no cipher state is shared between calls.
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

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

/**
 * 암호화와 복호화 기능을 제공하는 클래스
 **/
public class AESCipher {
    
    /**
     * Default IV for the two- and three-argument overloads: 16 characters, so 16 bytes from
     * getBytes() under an ASCII-compatible default charset. It is static but not final, so
     * changing it changes every later call that relies on the default.
     */
    private static String INITIAL_VECTOR  = "INISAFE NETWORK.";
    
    static {
        // Runs before any method, because every Cipher and SecretKeyFactory lookup below names
        // this provider.
        LordaraProvider.addAsProvider();
    }

    public final static byte[] encrypt(byte[] message, byte[] key)
    throws NoSuchPaddingException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeyException, BadPaddingException,
    IllegalBlockSizeException, IllegalStateException,
    InvalidAlgorithmParameterException, InvalidKeySpecException {
        // Uses the default transformation and, through the next overload, the default IV.
        return encrypt(message, key, "Rijndael/OFBISO/NoPadding");
    }

    public final static byte[] encrypt(byte[] message, byte[] key, String algorithm)
    throws NoSuchPaddingException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeyException, BadPaddingException,
    IllegalBlockSizeException, IllegalStateException,
    InvalidAlgorithmParameterException, InvalidKeySpecException {
        // Supplies INITIAL_VECTOR's bytes, so calls through this path with the same key and
        // message give the same ciphertext.
        return encrypt(message, key, algorithm, INITIAL_VECTOR.getBytes());
    }
    
    /**
     * Encrypts with a ready Key and skips the key factory. The whole message goes through one
     * doFinal call, and the transformation string reaches the provider unchanged.
     */
    public final static byte[] encrypt(byte[] message, Key key, String algorithm, byte[] iv)
    throws NoSuchPaddingException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeyException, BadPaddingException,
    IllegalBlockSizeException, IllegalStateException,
    InvalidAlgorithmParameterException {

        Cipher cipher 				= null;
        byte[] output 				= null;
        
        cipher = Cipher.getInstance(algorithm, "Lordara");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        output = cipher.doFinal(message);
        
        return output;
    }
    
    public final static byte[] encrypt(byte[] message, byte[] key, String algorithm, byte[] iv)
    throws NoSuchPaddingException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeyException, BadPaddingException,
    IllegalBlockSizeException, IllegalStateException,
    InvalidAlgorithmParameterException, InvalidKeySpecException {

        SecretKey sKey 				= null;
        String keyGenAlg 			= null;
        byte[] output 				= null;
        
        // Takes the key algorithm from the text before the first slash:
        // "Rijndael/OFBISO/NoPadding" gives "Rijndael", while a bare "SEED" with no slash is used
        // whole.
        int pos = algorithm.indexOf("/");
        if(pos > -1) {
            keyGenAlg = algorithm.substring(0, pos);
        } else {
            keyGenAlg = algorithm;
        }
        
        // The raw key bytes are wrapped in a spec and converted by the provider's factory for that
        // algorithm, so an unknown name fails here, before any cipher is created.
        SecretKeyFactory skf = SecretKeyFactory.getInstance(keyGenAlg, "Lordara");
        SecretKeySpec skeySpec = new SecretKeySpec(key, keyGenAlg);
        sKey = skf.generateSecret(skeySpec);
        
        Cipher cipher = null;
        cipher = Cipher.getInstance(algorithm, "Lordara");
        // Decrypting this output needs the same IV that is passed here.
        cipher.init(Cipher.ENCRYPT_MODE, sKey, new IvParameterSpec(iv));
        output = cipher.doFinal(message);
        
        return output;
    }
    
    /**
     * Mirror of the two-argument encrypt: default transformation and default IV, so it reverses
     * output from encrypt(message, key).
     */
    public final static byte[] decrypt(byte[] message, byte[] key)
    throws NoSuchPaddingException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeyException, BadPaddingException,
    IllegalBlockSizeException, IllegalStateException,
    InvalidAlgorithmParameterException, InvalidKeySpecException {
        return decrypt(message, key, "Rijndael/OFBISO/NoPadding");
    }
    
    public final static byte[] decrypt(byte[] message, byte[] key, String algorithm)
    throws NoSuchPaddingException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeyException, BadPaddingException,
    IllegalBlockSizeException, IllegalStateException,
    InvalidAlgorithmParameterException, InvalidKeySpecException {
        // Same fixed IV as the three-argument encrypt, which is what lets the pair round-trip
        // without passing an IV.
        return decrypt(message, key, algorithm, INITIAL_VECTOR.getBytes());
    }
    
    /**
     * Decrypts with a ready Key. The algorithm and IV must match those used to encrypt.
     */
    public final static byte[] decrypt(byte[] message, Key key, String algorithm, byte[] iv)
    throws NoSuchPaddingException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeyException, BadPaddingException,
    IllegalBlockSizeException, IllegalStateException,
    InvalidAlgorithmParameterException {

        Cipher cipher 				= null;
        byte[] output 				= null;
        
        cipher = Cipher.getInstance(algorithm, "Lordara");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        output = cipher.doFinal(message);
        
        return output;
    }
    /**
     * data를 decryption 한다.
     * @param message byte[] - decryption할 데이터
     * @param key - decryption에 사용할 키
     * @param algorithm  SEED, AES
     * @param iv - initial vector
     * @return byte [] - decryption 된 데이터
    **/
    public final static byte[] decrypt(byte[] message, byte[] key, String algorithm, byte[] iv)
    throws NoSuchPaddingException, NoSuchAlgorithmException,
    NoSuchProviderException, InvalidKeyException, BadPaddingException,
    IllegalBlockSizeException, IllegalStateException,
    InvalidAlgorithmParameterException, InvalidKeySpecException {
    	
        SecretKey sKey 				= null;
        String keyGenAlg 			= null;
        byte[] output 				= null;
        
        // Same key-algorithm split as the byte-key encrypt, so both directions build the key the
        // same way from the same bytes.
        int pos = algorithm.indexOf("/");
        if(pos > -1) {
            keyGenAlg = algorithm.substring(0, pos);
        } else {
            keyGenAlg = algorithm;
        }
        	
        SecretKeyFactory skf = SecretKeyFactory.getInstance(keyGenAlg, "Lordara");
        SecretKeySpec skeySpec = new SecretKeySpec(key, keyGenAlg);
        sKey = skf.generateSecret(skeySpec);
        
        Cipher cipher = null;
        cipher = Cipher.getInstance(algorithm, "Lordara");
        cipher.init(Cipher.DECRYPT_MODE, sKey, new IvParameterSpec(iv));
        output = cipher.doFinal(message);
        
        return output;
    }
};
