/* Stand-in for the SGA EPKI toolkit (not available here): the members the report server calls, handing the
 * work on to the JCE. */
package com.epki.crypto;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Block cipher in CBC mode with PKCS#5 padding; mode 1 encrypts, 2 decrypts. */
public class Cipher {

    private final String alg;
    private final javax.crypto.Cipher cipher;

    private Cipher(String alg) throws Exception {
        this.alg = alg;
        this.cipher = javax.crypto.Cipher.getInstance(alg + "/CBC/PKCS5Padding");
    }

    public static Cipher getInstance(String alg) throws Exception {
        return new Cipher(alg);
    }

    public void init(int mode, SecretKey key) throws Exception {
        cipher.init(mode == 1 ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.getKey(), alg), new IvParameterSpec(key.getIV()));
    }

    public byte[] doFinal(byte[] data) throws Exception {
        return cipher.doFinal(data);
    }
}
