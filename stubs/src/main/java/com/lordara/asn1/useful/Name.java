/*
 * Stand-in for the outside crypto toolkit's distinguished name (com.lordara.asn1.useful): an X.500
 * name with its DER encoding.
 */
package com.lordara.asn1.useful;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

public class Name implements Principal {
    private final X500Principal name;

    public Name(X500Principal name) {
        this.name = name;
    }

    public String getName() {
        return name.getName();
    }

    public byte[] getEncoded() {
        return name.getEncoded();
    }
}
