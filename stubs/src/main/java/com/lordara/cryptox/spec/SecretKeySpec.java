/*
 * Stand-in for the outside crypto toolkit's SecretKeySpec (com.lordara.cryptox.spec): the JCE one,
 * usable as the toolkit's SecretKey.
 */
package com.lordara.cryptox.spec;

import com.lordara.cryptox.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey {
    public SecretKeySpec(byte[] key, String alg) {
        super(key, alg);
    }
}
