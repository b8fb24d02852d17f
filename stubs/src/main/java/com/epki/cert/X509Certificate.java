/* Stand-in for the SGA EPKI toolkit (not available here): the members the report server calls, handing the
 * work on to the JCE. */
package com.epki.cert;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;

public class X509Certificate {

    private final java.security.cert.X509Certificate cert;

    public X509Certificate(java.security.cert.X509Certificate cert) {
        this.cert = cert;
    }

    public java.security.cert.X509Certificate getJceCertificate() {
        return cert;
    }

    /** DER encoding. */
    public byte[] getCert() throws CertificateEncodingException {
        return cert.getEncoded();
    }

    public String getSubjectName() {
        return cert.getSubjectX500Principal().getName();
    }

    public String getIssuerName() {
        return cert.getIssuerX500Principal().getName();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }
}
