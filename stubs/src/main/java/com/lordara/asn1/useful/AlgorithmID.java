/*
 * Stand-in for the outside crypto toolkit's AlgorithmID (com.lordara.asn1.useful): a JCA algorithm
 * name with its encoded parameters.
 */
package com.lordara.asn1.useful;

public class AlgorithmID {
    public static final AlgorithmID rsaEncryption = new AlgorithmID("RSA");

    private final String name;
    private byte[] parameter;

    public AlgorithmID(String name) {
        this.name = name;
    }

    public void setParameter(byte[] parameter) {
        this.parameter = parameter;
    }

    public byte[] getParameter() {
        return parameter;
    }

    public String getName() {
        return name;
    }
}
