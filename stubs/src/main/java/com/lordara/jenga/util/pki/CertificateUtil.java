/*
 * Stand-in for the outside PKI helpers (com.lordara.jenga.util.pki): certificates between PEM text,
 * DER bytes and files, and password-encrypted PKCS#8 private keys, by the JDK's classes.
 */
package com.lordara.jenga.util.pki;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.util.Base64Util;

public class CertificateUtil {
    private static final String BEGIN = "-----BEGIN CERTIFICATE-----";
    private static final String END = "-----END CERTIFICATE-----";

    /** The certificate of PEM text, with or without its BEGIN/END lines. */
    public static X509Certificate loadCertificate(String pem) throws CertificateException, IOException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(convertPemToDer(pem)));
    }

    /** The file's certificate as PEM text; a DER file is turned into PEM. */
    public static String loadCertificateFromFileToPem(String file) throws IOException {
        byte[] data = readFromFileToBytes(file);
        String text = new String(data, "ISO-8859-1");
        if (text.indexOf(BEGIN) > -1) return text;
        return BEGIN + "\n" + new String(Base64Util.encode(data)) + "\n" + END + "\n";
    }

    public static byte[] convertPemToDer(String pem) throws IOException {
        int b = pem.indexOf(BEGIN);
        int e = pem.indexOf(END);
        String body = b > -1 && e > -1 ? pem.substring(b + BEGIN.length(), e) : pem;
        return Base64Util.decode(body.trim().getBytes());
    }

    public static byte[] readFromFileToBytes(String file) throws IOException {
        return Files.readAllBytes(new File(file).toPath());
    }

    /** A password-encrypted PKCS#8 DER private key file. */
    public static PrivateKey loadPrivateKey(String file, String password) throws Exception {
        return new EncryptedPrivateKeyInfo(readFromFileToBytes(file)).decrypt(new PBEKeySpec(password.toCharArray()));
    }
}
