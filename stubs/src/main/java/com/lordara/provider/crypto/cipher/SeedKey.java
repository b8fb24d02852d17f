/*
 * Stand-in for the outside crypto toolkit's SEED key (com.lordara.provider.crypto.cipher): a
 * 16-byte secret key for the "SEED" ciphers.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidKeyException;

import com.lordara.cryptox.spec.SecretKeySpec;

public class SeedKey extends SecretKeySpec {
    public SeedKey(byte[] key) throws InvalidKeyException {
        super(check(key), "SEED");
    }

    private static byte[] check(byte[] key) throws InvalidKeyException {
        if (key == null || key.length != 16) throw new InvalidKeyException("SEED key must be 16 bytes");
        return key;
    }
}
