/*
 * Stand-in for the outside crypto toolkit's SecretKeyFactory (com.lordara.cryptox). A raw key spec
 * (SecretKeySpec, SeedKeySpec) already is the key: it is returned under the factory's algorithm;
 * a "SEED" key is the first 16 bytes, as SeedKeySpec takes them.
 * Other specs (PBE...) go to javax.crypto.SecretKeyFactory of the provider.
 */
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.SeedKeySpec;

public class SecretKeyFactory {
    private final String alg;
    private final String provider;

    private SecretKeyFactory(String alg, String provider) {
        this.alg = alg;
        this.provider = provider;
    }

    public static SecretKeyFactory getInstance(String alg) throws NoSuchAlgorithmException {
        LordaraProvider.addAsProvider();
        return new SecretKeyFactory(alg, LordaraProvider.NAME);
    }

    public static SecretKeyFactory getInstance(String alg, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        LordaraProvider.addAsProvider();
        if (Security.getProvider(provider) == null) throw new NoSuchProviderException(provider);
        return new SecretKeyFactory(alg, provider);
    }

    public SecretKey generateSecret(KeySpec spec) throws InvalidKeySpecException {
        if (spec instanceof javax.crypto.spec.SecretKeySpec) {
            byte[] key = ((javax.crypto.spec.SecretKeySpec) spec).getEncoded();
            if ("SEED".equalsIgnoreCase(alg)) key = new SeedKeySpec(key).getEncoded();
            return new com.lordara.cryptox.spec.SecretKeySpec(key, alg);
        }
        try {
            javax.crypto.SecretKey k = javax.crypto.SecretKeyFactory.getInstance(alg, provider).generateSecret(spec);
            return new com.lordara.cryptox.spec.SecretKeySpec(k.getEncoded(), k.getAlgorithm());
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new InvalidKeySpecException(e);
        }
    }
}
