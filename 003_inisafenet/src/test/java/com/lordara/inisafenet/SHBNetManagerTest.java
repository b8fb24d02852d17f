/*
 * Tests SHBNetManager and KICPNetManager against the files that Keys writes. The tests cover
 * storing server certificates by name with backups, listing them, and refusing bad or expired
 * names. They also encrypt and decrypt with the certificate named MP and read an OpenSSL-encrypted
 * PEM key. Finally, KICPNetManager decodes a request built by SHBNetManager. Each test makes its
 * own managers, but all of them share one certs directory.
 */
package com.lordara.inisafenet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.inisafenet.util.INISAFENetCertUtil;
import com.lordara.inisafenet.util.RSACipher;

class SHBNetManagerTest {

    @Test
    void serverCertificateStoreWritesLoadsAndListsByName() throws Exception {
        SHBNetManager shb = new SHBNetManager(Keys.PROPS);
        // The body from x509CertificateToPem gets BEGIN and END lines to form the full PEM text
        // that writeServerCertByName takes.
        String pem = "-----BEGIN CERTIFICATE-----\n" + INISAFENetCertUtil.x509CertificateToPem(Keys.CA_CERT) + "\n-----END CERTIFICATE-----\n";
        shb.writeServerCertByName("0000000001", pem);
        shb.writeServerCertByName("0000000001", pem); // the second write backs up the first
        // Exactly one backup named 0000000001.der_ plus a suffix must exist after the second
        // write.
        assertEquals(1, new File(Keys.path("certs/backup")).list((d, n) -> n.startsWith("0000000001.der_")).length);

        // Loading gives back only the Base64 body, without the BEGIN and END lines added above.
        assertEquals(INISAFENetCertUtil.x509CertificateToPem(Keys.CA_CERT), shb.loadServerCertByName("0000000001"));
        Hashtable list = shb.getCertValidityList();
        // The list holds both the certificate Keys filed under MP and the one just written.
        assertTrue(list.containsKey(Keys.MP) && list.containsKey("0000000001"));
        assertTrue(Arrays.asList(shb.getMPList()).contains("0000000001"));

        // A name that steps out of certs is refused with 2707.
        assertEquals("2707", assertThrows(INISAFENetException.class, () -> shb.loadServerCertByName("../server")).getErrorCode());
        // days = -1 gives a certificate that expired the day before, so loading it fails with
        // 2706.
        Keys.write("certs/0000000002.der", Keys.cert("CN=old", Keys.SERVER, "CN=Test CA", Keys.CA.getPrivate(), -1).getEncoded());
        assertEquals("2706", assertThrows(INISAFENetException.class, () -> shb.loadServerCertByName("0000000002")).getErrorCode());
        // The file is removed so that later listings of certs do not meet the expired certificate.
        new File(Keys.path("certs/0000000002.der")).delete();
    }

    @Test
    void encryptAndDecryptThroughThePlugin() throws Exception {
        SHBNetManager shb = new SHBNetManager(Keys.PROPS);
        shb.init(2);
        // The certificate filed under MP is chosen for the encryptions below.
        shb.setPubCert(Keys.MP);
        assertEquals("hello", shb.decrypt(shb.encrypt("hello")));
        assertEquals("bytes", new String(shb.decrypt(shb.encrypt("bytes".getBytes()))));
        assertEquals("signed", shb.decryptVerify(shb.encryptVerify("signed")));
        // A request whose key and data fields do not decrypt fails with 2721.
        assertEquals("2721", assertThrows(INISAFENetException.class, () -> shb.decrypt("vf=0&sk=AAAA&alg=SEED-CBC&dt=AAAA")).getErrorCode());
    }

    @Test
    void privateKeyFromAnOpenSslEncryptedPem() throws Exception {
        String pem = new File(getClass().getResource("/openssl-rsa-aes128.pem").toURI()).getPath(); // password "secret"
        SHBNetManager shb = new SHBNetManager(Keys.PROPS);
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) shb.loadPrivateKeyOfPEM(pem, "secret");
        // The public key is rebuilt from the CRT key's modulus and public exponent, so the round
        // trip shows the loaded private key works.
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
        assertEquals("pem", new String(RSACipher.decrypt(RSACipher.encrypt("pem".getBytes(), pub), key)));
        // A wrong password fails with 2623.
        assertEquals("2623", assertThrows(INISAFENetException.class, () -> shb.loadPrivateKeyOfPEM(pem, "wrong")).getErrorCode());
    }

    @Test
    void kicpDecodesARequestMadeByThePlugin() throws Exception {
        SHBNetManager shb = new SHBNetManager(Keys.PROPS);
        shb.setPubCert(Keys.MP);
        // The output of encrypt is URL-encoded, so it is decoded before KICPNetManager reads it.
        // The one-argument decode uses the platform's default charset.
        String request = URLDecoder.decode(shb.encrypt("A=1000&D=20240101"));

        KICPNetManager kicp = new KICPNetManager();
        kicp.decrypt(request, Keys.PROPS, Keys.MP);
        assertEquals("1000", kicp.getParameter("A"));
        assertEquals("20240101", kicp.getParameter("D"));
        // A name that is absent from the request gives an empty string, not null.
        assertEquals("", kicp.getParameter("B"));
    }

    @Test
    void kicpKeepsEqualsSignsAndEncodedAmpersandsInValues() throws Exception {
        SHBNetManager shb = new SHBNetManager(Keys.PROPS);
        shb.setPubCert(Keys.MP);
        KICPNetManager kicp = new KICPNetManager();
        // "YWI=" keeps its trailing '=', and "a%26b" comes back as "a&b" without the pair being
        // split at that '&'.
        kicp.decrypt(URLDecoder.decode(shb.encrypt("K=YWI=&N=a%26b")), Keys.PROPS, Keys.MP);
        assertEquals("YWI=", kicp.getParameter("K"));
        assertEquals("a&b", kicp.getParameter("N"));
    }
}
