/* Stand-in for the SGA EPKI toolkit (not available here): the members the report server calls, handing the
 * work on to the JCE. */
package com.epki.session;

import com.epki.cert.X509Certificate;
import com.epki.crypto.PrivateKey;
import com.epki.crypto.SecretKey;

/**
 * Server side of a key exchange: the client's request is Base64 of the session key material
 * encrypted with RSA (PKCS#1) under the server certificate's public key. The material is the JCE
 * cipher name's length (one byte), the name, then the key and a 16-byte IV. No client certificate
 * is carried, so the login type is "ServerCertificateBased".
 */
public class SecureSession {

    private String sessionID;
    private SecretKey sk;

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void response(X509Certificate cert, PrivateKey key, String requestData) throws Exception {
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, key.getJceKey());
        byte[] m = rsa.doFinal(java.util.Base64.getMimeDecoder().decode(requestData));
        int n = m[0] & 0xff;
        String alg = new String(m, 1, n, "US-ASCII");
        byte[] k = new byte[m.length - 1 - n - 16];
        byte[] iv = new byte[16];
        System.arraycopy(m, 1 + n, k, 0, k.length);
        System.arraycopy(m, m.length - 16, iv, 0, 16);
        sk = new SecretKey(alg, k, iv);
    }

    public String getLoginType() {
        return "ServerCertificateBased";
    }

    public X509Certificate getClientCert() {
        return null;
    }

    public SecretKey getSK() {
        return sk;
    }
}
