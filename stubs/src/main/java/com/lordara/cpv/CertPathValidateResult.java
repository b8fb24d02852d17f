/*
 * Stand-in for the outside certificate-path validator's result (com.lordara.cpv): the JDK's PKIX
 * result.
 */
package com.lordara.cpv;

import java.security.cert.PKIXCertPathValidatorResult;

public class CertPathValidateResult {
    private final PKIXCertPathValidatorResult result;

    public CertPathValidateResult(PKIXCertPathValidatorResult result) {
        this.result = result;
    }
}
