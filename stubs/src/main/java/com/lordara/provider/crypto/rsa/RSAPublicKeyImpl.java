/*
 * Stand-in for the outside crypto toolkit's RSA public key (com.lordara.provider.crypto.rsa): a
 * modulus and public exponent, encoded as X.509 SubjectPublicKeyInfo by the JDK's key factory.
 */
package com.lordara.provider.crypto.rsa;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RSAPublicKeyImpl implements RSAPublicKey {
    private final BigInteger modulus;
    private final BigInteger exponent;

    public RSAPublicKeyImpl(BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public BigInteger getModulus() { return modulus; }
    public BigInteger getPublicExponent() { return exponent; }
    public String getAlgorithm() { return "RSA"; }
    public String getFormat() { return "X.509"; }

    public byte[] getEncoded() {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent)).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }
}
