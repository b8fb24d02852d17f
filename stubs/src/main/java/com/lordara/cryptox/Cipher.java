/*
 * Stand-in for the outside crypto toolkit's Cipher (com.lordara.cryptox): hands on to
 * javax.crypto.Cipher from the named provider ("Lordara", see LordaraProvider). The toolkit's mode
 * name "OFBISO" is plain OFB; an asymmetric cipher takes no IV, so a given one is left out.
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import com.lordara.provider.crypto.LordaraProvider;

public class Cipher {
    public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;
    public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

    private final javax.crypto.Cipher cipher;

    private Cipher(javax.crypto.Cipher cipher) {
        this.cipher = cipher;
    }

    public static Cipher getInstance(String alg) throws NoSuchAlgorithmException, NoSuchPaddingException {
        try {
            return getInstance(alg, LordaraProvider.NAME);
        } catch (NoSuchProviderException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    public static Cipher getInstance(String alg, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        LordaraProvider.addAsProvider();
        try {
            return new Cipher(javax.crypto.Cipher.getInstance(alg.replace("/OFBISO", "/OFB"), provider));
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new NoSuchPaddingException(e.getMessage());
        }
    }

    public void init(int mode, Key key) throws InvalidKeyException {
        cipher.init(mode, key);
    }

    public void init(int mode, Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (key instanceof PublicKey || key instanceof PrivateKey) cipher.init(mode, key);
        else cipher.init(mode, key, params);
    }

    public byte[] doFinal(byte[] data) throws IllegalBlockSizeException, BadPaddingException {
        try {
            return cipher.doFinal(data);
        } catch (javax.crypto.BadPaddingException e) {
            throw new BadPaddingException(e.getMessage());
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        }
    }

    public int getOutputSize(int inputLen) {
        return cipher.getOutputSize(inputLen);
    }
}
