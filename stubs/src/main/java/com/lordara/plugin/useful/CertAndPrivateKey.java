/*
 * Stand-in for the outside INIPlugin library's certificate-and-key pair (com.lordara.plugin.useful).
 */
package com.lordara.plugin.useful;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class CertAndPrivateKey {
    private X509Certificate userCert;
    private PrivateKey userPrivateKey;

    public CertAndPrivateKey() {
    }

    public void setUserCert(X509Certificate userCert) { this.userCert = userCert; }
    public void setUserPrivateKey(PrivateKey userPrivateKey) { this.userPrivateKey = userPrivateKey; }
    public X509Certificate getUserCert() { return userCert; }
    public PrivateKey getUserPrivateKey() { return userPrivateKey; }
}
