/* Stand-in for the SGA EPKI toolkit (not available here): the members the report server calls, handing the
 * work on to the JCE. */
package com.epki.cert;

import java.security.cert.CertificateException;

/** Checks a certificate's validity period; revocation lists are not consulted. */
public class CertValidator {

    private int pathOption;
    private int revokeOption;

    public void setValidateCertPathOption(int option) {
        this.pathOption = option;
    }

    public void setValidateRevokeOption(int option) {
        this.revokeOption = option;
    }

    public void validate(int kind, X509Certificate cert) throws CertificateException {
        if (cert == null) throw new CertificateException("no certificate");
        cert.getJceCertificate().checkValidity();
    }
}
