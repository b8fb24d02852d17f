/*
 * Stand-in for the outside crypto toolkit's ASN.1 error (com.lordara.asn1).
 */
package com.lordara.asn1;

public class ASN1Exception extends Exception {
    public ASN1Exception(String msg) {
        super(msg);
    }
}
