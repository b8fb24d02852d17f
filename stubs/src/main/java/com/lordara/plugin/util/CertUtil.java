/*
 * Stand-in for the outside INIPlugin library's certificate helper (com.lordara.plugin.util).
 */
package com.lordara.plugin.util;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import com.lordara.util.Base64Util;

public class CertUtil {
    /** The certificate's DER bytes in Base64 (a PEM body without its BEGIN/END lines). */
    public static String X509CertificateToStr(X509Certificate cert) throws CertificateEncodingException, IOException {
        return new String(Base64Util.encode(cert.getEncoded()));
    }
}
