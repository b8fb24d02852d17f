/*
 * Stand-in for the outside crypto toolkit's certificate factory (com.lordara.x509): hands on to the
 * JDK's X.509 CertificateFactory.
 */
package com.lordara.x509;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509CertificateFactory {
    public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
        return CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
}
