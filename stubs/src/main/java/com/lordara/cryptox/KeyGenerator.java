/*
 * Stand-in for the outside crypto toolkit's KeyGenerator (com.lordara.cryptox): hands on to
 * javax.crypto.KeyGenerator from the named provider and returns the key as a toolkit SecretKey.
 */
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import com.lordara.provider.crypto.LordaraProvider;

public class KeyGenerator {
    private final javax.crypto.KeyGenerator gen;

    private KeyGenerator(javax.crypto.KeyGenerator gen) {
        this.gen = gen;
    }

    public static KeyGenerator getInstance(String alg, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        LordaraProvider.addAsProvider();
        return new KeyGenerator(javax.crypto.KeyGenerator.getInstance(alg, provider));
    }

    public SecretKey generateKey() {
        javax.crypto.SecretKey k = gen.generateKey();
        return new com.lordara.cryptox.spec.SecretKeySpec(k.getEncoded(), gen.getAlgorithm());
    }
}
