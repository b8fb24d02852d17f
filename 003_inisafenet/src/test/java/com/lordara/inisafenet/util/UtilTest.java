/*
 * Round-trips each util helper on its own data or on the Keys files, and checks the error codes
 * for bad input. The helpers cover ciphers and key generation, password and text encodings,
 * ConvUtil step chains and cipher names, certificate loading and checks, and PropertyReader. The
 * static block registers the Lordara provider before any test runs, and out captures what a main
 * method prints so the text can be checked.
 */
package com.lordara.inisafenet.util;

import static org.junit.jupiter.api.Assertions.*;

import com.lordara.inisafenet.Keys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

class UtilTest {
    static final byte[] TEXT = "Report 2024-01-01, total 1234567890 KRW; ok?".getBytes();

    static {
        LordaraProvider.addAsProvider(); // as the managers' static blocks do before the helpers are used
    }

    static String out(Runnable main) {
        // System.out is swapped for a buffer and restored in finally, so a main that throws still
        // leaves it restored. The buffer is read with the platform charset.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    void aesAndRsaCiphersRoundTrip() throws Exception {
        byte[] aesKey = AESKeyGenerator.generate().getEncoded();
        byte[] enc = AESCipher.encrypt(TEXT, aesKey);
        assertEquals(TEXT.length, enc.length); // OFB: no padding
        assertArrayEquals(TEXT, AESCipher.decrypt(enc, aesKey));

        Object[] pair = RSAKeyGenerator.generate();
        assertArrayEquals(TEXT, RSACipher.decrypt(RSACipher.encrypt(TEXT, (Key) pair[0]), (Key) pair[1]));
        Object[] wrapped = RSAKeyGenerator.generateWithPKCS8("pw");
        // The second element is the private key wrapped as encrypted PKCS#8 under "pw", and it
        // must be unwrapped with that password before use.
        PrivateKey unwrapped = ((EncryptedPrivateKeyInfo) wrapped[1]).decrypt(new PBEKeySpec("pw".toCharArray()));
        assertArrayEquals(TEXT, RSACipher.decrypt(RSACipher.encrypt(TEXT, (Key) wrapped[0]), unwrapped));
    }

    @Test
    void passwordEncryptRoundTripAndMain() throws Exception {
        PasswordEncrypt pe = new PasswordEncrypt();
        assertEquals("key password", pe.Decrypt(pe.Encrypt("key password")));
        // main prints the decrypted form of the password it is given, and the check finds it by
        // its printed label.
        assertTrue(out(() -> PasswordEncrypt.main(new String[] {"pw1234"})).contains("Password Decrypted ::::  pw1234"));
    }

    @Test
    void base128AndZipRoundTrip() {
        byte[] all = new byte[256];
        // Every byte value from 0 to 255 passes through encode and decode.
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        assertArrayEquals(all, Base128Util.decode(Base128Util.encode(all)));
        byte[] large = new byte[20000]; // more than the 14 bits of the length header hold
        for (int i = 0; i < large.length; i++) large[i] = (byte) i;
        assertArrayEquals(large, Base128Util.decode(Base128Util.encode(large)));
        byte[] zipped = new ZipUtil().zipData(TEXT);
        assertTrue(zipped.length < TEXT.length);
        assertArrayEquals(TEXT, new ZipUtil().unZipData(zipped));
    }

    @Test
    void base128EncodesEmptyData() {
        // Empty input must come back from encode and decode as an empty array.
        assertEquals(0, Base128Util.decode(Base128Util.encode(new byte[0])).length);
    }

    @Test
    void convUtilChainsFormatSteps() throws Exception {
        byte[] b64 = ConvUtil.cnv("ZIP_ENCBASE64", TEXT);
        assertArrayEquals(TEXT, ConvUtil.cnv("DECBASE64_UNZIP", b64));
        // The numeric rule 0011 must give the same bytes as the chain ENCBASE64_ENCURL.
        assertArrayEquals(ConvUtil.cnv("0011", TEXT), ConvUtil.cnv("ENCBASE64_ENCURL", TEXT));
        // toDecodeRule turns 0011 into the rule that undoes it.
        assertArrayEquals(TEXT, ConvUtil.cnv(ConvUtil.toDecodeRule("0011"), ConvUtil.cnv("0011", TEXT)));
        // An unknown step name fails with NE_9999.
        assertEquals("NE_9999", assertThrows(INISAFENetException.class, () -> ConvUtil.cnv("ZIP_GZIP", TEXT)).getErrorCode());
        // Cipher names convert both ways: the dash form to a JCE transformation, and the slash
        // form to the dash form.
        assertEquals("SEED/CBC/PKCS5Padding", ConvUtil.toJCipherName("SEED-CBC"));
        assertEquals("AES-OFB", ConvUtil.toCompatibleCipherName("AES/OFB128"));
    }

    @Test
    void certificateUtilities() throws Exception {
        X509Certificate der = INISAFENetCertUtil.loadX509(Keys.path("server.der"));
        // The PEM text is built from the library's begin and end markers around the encoded body,
        // so loadCertificate is checked on text input.
        String pem = INISAFENetCertUtil.certBeginString + "\n" + INISAFENetCertUtil.X509CertificateToStr(der) + "\n" + INISAFENetCertUtil.certEndString;
        assertEquals(der, INISAFENetCertUtil.loadCertificate(pem.getBytes()));

        Properties prop = new Properties();
        prop.load(new FileInputStream(Keys.PROPS));
        // Only this in-memory copy changes Rfc3280Mode, and the settings file keeps 0.
        prop.setProperty("Rfc3280Mode", "1");
        INISAFENetCertUtil.validate(der, prop);
        // This certificate is self-signed with the server key, so it has no path to Test CA and
        // validate must refuse it.
        X509Certificate foreign = Keys.cert("CN=foreign", Keys.SERVER, "CN=foreign", Keys.SERVER.getPrivate(), 10);
        assertThrows(INISAFENetException.class, () -> INISAFENetCertUtil.validate(foreign, prop));

        INISAFENetCryptoUtil.verifyCert(Keys.CA_CERT, der);
        // verifyCert must throw when given the wrong issuer certificate.
        assertThrows(Exception.class, () -> INISAFENetCryptoUtil.verifyCert(foreign, der));

        byte[] md5 = MessageDigest.getInstance("MD5").digest(der.getIssuerX500Principal().getEncoded());
        // The CA file name is built from the first four bytes of the MD5 of the issuer's encoded
        // name. Those bytes are taken in reverse order as lower-case hex, and .0 is appended.
        // verifyServerCert must find the CA under DIR/CACert by that name.
        String hash = String.format("%02x%02x%02x%02x", md5[3], md5[2], md5[1], md5[0]);
        new File(Keys.path("CACert")).mkdir();
        Keys.write("CACert/" + hash + ".0", Keys.CA_CERT.getEncoded());
        assertTrue(INISAFENetCryptoUtil.verifyServerCert(der, Keys.DIR.getPath()));

        // Opens the encrypted PKCS#8 key file that Keys wrote, using PW.
        PrivateKey key = INISAFENetCryptoUtil.loadPrivateKey(Keys.path("server.key"), Keys.PW.toCharArray(), null);
        assertArrayEquals(TEXT, RSACipher.decrypt(RSACipher.encrypt(TEXT, der.getPublicKey()), key));
        // makeSecureRandom returns 20 bytes.
        assertEquals(20, INISAFENetCryptoUtil.makeSecureRandom().length);
    }

    @Test
    void propertyReaderFormsAndMain() throws Exception {
        // A colon-separated file with a comment line, spaces around one separator and a space
        // inside a value.
        Keys.write("colon.conf", "# comment\nname : value one\nport:8080\n".getBytes());
        Properties p = new PropertyReader().loadProperty(Keys.path("colon.conf"), ":");
        assertEquals("value one", p.getProperty("name"));
        assertEquals("8080", p.getProperty("port"));
        // The comment line yields no entry, so only two properties are loaded.
        assertEquals(2, p.size());
        // main prints the entries of the file it is given in key=value form.
        assertTrue(out(() -> PropertyReader.main(new String[] {Keys.PROPS})).contains("KeyGenAlg=SEED"));
    }
}
