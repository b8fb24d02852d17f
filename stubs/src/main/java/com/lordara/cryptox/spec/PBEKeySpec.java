/*
 * Stand-in for the outside crypto toolkit's PBEKeySpec (com.lordara.cryptox.spec): the JCE one.
 */
package com.lordara.cryptox.spec;

public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec {
    public PBEKeySpec(char[] password) {
        super(password);
    }
}
