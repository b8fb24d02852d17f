/* Stand-in for the SGA EPKI toolkit (not available here): the members the report server calls, handing the
 * work on to the JCE. */
package com.epki.crypto;

/** A session key: algorithm name (a JCE cipher name), key bytes and IV. */
public class SecretKey {

    private final String alg;
    private final byte[] key;
    private final byte[] iv;

    public SecretKey(String alg, byte[] key, byte[] iv) {
        this.alg = alg;
        this.key = key;
        this.iv = iv;
    }

    public String getKeyAlg() {
        return alg;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIV() {
        return iv;
    }
}
