/*
 * Stand-in for the outside crypto toolkit's PKCS#8 PrivateKeyInfo (com.lordara.pkcs.pkcs8): a
 * JCE private key, whose encoding already is PKCS#8.
 */
package com.lordara.pkcs.pkcs8;

import java.security.PrivateKey;

import com.lordara.asn1.useful.AlgorithmID;

public class PrivateKeyInfo {
    private final PrivateKey key;
    private AlgorithmID algorithm;

    public PrivateKeyInfo(PrivateKey key) {
        this.key = key;
    }

    public void setPrivateKeyAlgorithm(AlgorithmID algorithm) {
        this.algorithm = algorithm;
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
