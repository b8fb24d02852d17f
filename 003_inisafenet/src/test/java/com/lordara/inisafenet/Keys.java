/*
 * Builds, once in the static block, a temporary directory holding a self-signed test CA, a server
 * certificate it signed, the server's encrypted private key and an INISAFENet properties file that
 * points at them. Tests read the constants: PROPS is the settings file path, MP is the name under
 * which the server certificate is also filed in certs, and PW is the key password. path and write
 * resolve names under DIR, and cert can make further certificates, such as expired ones. Any
 * failure during setup surfaces as an ExceptionInInitializerError on first use of the class.
 */
package com.lordara.inisafenet;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates and a settings file made once for all tests (no licence certificate). */
public final class Keys {
    public static final String PW = "secret";
    public static final String MP = "1234567890";
    public static final File DIR;
    public static final KeyPair CA, SERVER;
    public static final X509Certificate CA_CERT, SERVER_CERT;
    public static final String PROPS;

    static {
        try {
            DIR = Files.createTempDirectory("inisafenet").toFile();
            CA = keyPair();
            SERVER = keyPair();
            // The CA signs itself: subject and issuer are both CN=Test CA, and the signer is its
            // own private key.
            CA_CERT = cert("CN=Test CA", CA, "CN=Test CA", CA.getPrivate(), 365);
            SERVER_CERT = cert("CN=server", SERVER, "CN=Test CA", CA.getPrivate(), 365);
            // certs and certs/backup must exist before the writes below and before the managers
            // store certificates there.
            new File(DIR, "certs/backup").mkdirs();
            write("server.der", SERVER_CERT.getEncoded());
            write("ca.der", CA_CERT.getEncoded());
            // The server certificate is also filed as certs/1234567890.der, so managers can look
            // it up by the name MP.
            write("certs/" + MP + ".der", SERVER_CERT.getEncoded());
            // The key is stored as encrypted PKCS#8 DER, which matches PrivateKeyType DER below.
            // PW is given in plain form because privateKeyPasswordEnc is false.
            write("server.key", encryptedKey(SERVER.getPrivate()));
            // A one-line properties file maps the Test category's trust anchor to the CA
            // certificate, and Category below is set to Test to match.
            write("cpv.properties", ("Test.TrustAnchor=" + path("ca.der")).getBytes());
            Properties p = new Properties();
            p.setProperty("log4j.rootLogger", "OFF");
            // LicenseKeyPath reuses the server certificate file.
            p.setProperty("LicenseKeyPath", path("server.der"));
            p.setProperty("KeyGenAlg", "SEED");
            p.setProperty("SessionKeyEncryptAlg", "RSA");
            p.setProperty("DataEncryptAlg", "SEED/CBC/PKCS5Padding");
            p.setProperty("ServerCertFile", path("server.der"));
            p.setProperty("PrivateKeyFile", path("server.key"));
            p.setProperty("PrivateKeyType", "DER");
            p.setProperty("PrivateKeyPassword", PW);
            p.setProperty("privateKeyPasswordEnc", "false");
            p.setProperty("EncodingFlag", "0011");
            p.setProperty("CertFileDir", path("certs"));
            p.setProperty("HashAlg", "SHA-256");
            p.setProperty("HashOption", "1");
            p.setProperty("Rfc3280Mode", "0");
            p.setProperty("CertValidatorPropertiesPath", path("cpv.properties"));
            p.setProperty("Category", "Test");
            PROPS = path("INISAFENet.properties");
            FileOutputStream out = new FileOutputStream(PROPS);
            p.store(out, null);
            out.close();
        } catch (Exception e) {
            // Wrapping the exception lets a checked exception leave the static block as an
            // initializer error.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String path(String name) {
        return new File(DIR, name).getPath();
    }

    public static void write(String name, byte[] data) throws Exception {
        Files.write(new File(DIR, name).toPath(), data);
    }

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // Both key pairs come from here as 1024-bit RSA.
        g.initialize(1024);
        return g.generateKeyPair();
    }

    public static X509Certificate cert(String subject, KeyPair keys, String issuer, PrivateKey signer, int days) throws Exception {
        // Validity starts two days back (2 × 86400000 ms) and ends `days` days ahead, so 365 gives
        // about a year and -1 gives a certificate that expired the day before. The current time in
        // milliseconds doubles as the serial number.
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Principal(issuer),
                BigInteger.valueOf(now), new Date(now - 86400000L * 2), new Date(now + 86400000L * days),
                new X500Principal(subject), keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    /** PKCS#8 DER, encrypted under PW with PBEWithMD5AndDES. */
    static byte[] encryptedKey(PrivateKey key) throws Exception {
        Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(PW.toCharArray())),
                new PBEParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 1000));
        // The parameters record the salt and iteration count the cipher was set up with, and
        // EncryptedPrivateKeyInfo stores them with the data, so PW alone decrypts the file.
        AlgorithmParameters params = c.getParameters();
        return new EncryptedPrivateKeyInfo(params, c.doFinal(key.getEncoded())).getEncoded();
    }
}
