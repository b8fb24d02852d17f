/*
 * Stand-in for the outside crypto toolkit's IvParameterSpec (com.lordara.cryptox.spec): the JCE one.
 */
package com.lordara.cryptox.spec;

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {
    public IvParameterSpec(byte[] iv) {
        super(iv);
    }
}
