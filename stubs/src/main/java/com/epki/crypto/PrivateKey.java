/* Stand-in for the SGA EPKI toolkit (not available here): the members the report server calls, handing the
 * work on to the JCE. */
package com.epki.crypto;

public class PrivateKey {

    private final java.security.PrivateKey key;

    public PrivateKey(java.security.PrivateKey key) {
        this.key = key;
    }

    public java.security.PrivateKey getJceKey() {
        return key;
    }
}
