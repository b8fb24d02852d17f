/*
 * Stand-in for the outside INIPlugin server library (com.lordara.plugin.protocol). Its messages are
 * query strings "vf=&vd=&sk=&cc=&sg=&alg=&dt=&er=": sk is a fresh SEED key and IV, RSA-encrypted
 * to the server certificate set by setServerCert; dt is the data in SEED/CBC under that key; the
 * verified form (vf=1) adds the signer's certificate (cc), a SHA256withRSA signature of the data
 * (sg) and the server time (vd). Values are Base64, URL-encoded; "totalURLEncoded" URL-encodes the
 * whole string once more. init(prop, 2), the server mode, loads the private key that decrypts
 * (PrivateKeyFile, PrivateKeyPassword, PrivateKeyType DER or PEM).
 */
package com.lordara.plugin.protocol;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.jenga.util.pki.CertificateUtil;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.Base64Util;
import com.lordara.util.OpenSSLPEM;

public class IniPluginProtocol {
    public static final int SERVER_MODE = 2;
    private static final String ALG = "SEED-CBC";
    private static final String SIG_ALG = "SHA256withRSA";

    private PrivateKey privateKey;
    private X509Certificate serverCert;
    private PrivateKey userPrivateKey;
    private String userCert;
    private String serverTime;

    public static IniPluginProtocol getInstance() {
        LordaraProvider.addAsProvider();
        return new IniPluginProtocol();
    }

    public void init(Properties prop, int mode) throws Exception {
        if (mode != SERVER_MODE) return;
        String file = prop.getProperty("PrivateKeyFile").trim();
        String pw = prop.getProperty("PrivateKeyPassword").trim();
        if ("PEM".equalsIgnoreCase(prop.getProperty("PrivateKeyType", "DER").trim())) {
            privateKey = OpenSSLPEM.getDecryptedPrivateKey(new String(CertificateUtil.readFromFileToBytes(file)), new PBEKeySpec(pw.toCharArray()));
        } else {
            privateKey = CertificateUtil.loadPrivateKey(file, pw);
        }
    }

    public void setServerCert(String cert) throws Exception {
        serverCert = CertificateUtil.loadCertificate(cert);
    }

    public void setUserPrivateKey(PrivateKey key) { userPrivateKey = key; }
    public void setUserCert(String cert) { userCert = cert; }
    public void setServerTime(String time) { serverTime = time; }

    public String getEnc(String data, boolean totalURLEncoded) throws Exception {
        return getEnc(data.getBytes(), totalURLEncoded);
    }

    public String getEnc(byte[] data, boolean totalURLEncoded) throws Exception {
        return message(data, "0", "", "", "", totalURLEncoded);
    }

    public byte[] getEncVerify(byte[] data, boolean totalURLEncoded) throws Exception {
        Signature sig = Signature.getInstance(SIG_ALG);
        sig.initSign(userPrivateKey);
        sig.update(data);
        return message(data, "1", serverTime == null ? "" : serverTime, userCert, b64(sig.sign()), totalURLEncoded).getBytes();
    }

    public String getDec(String msg) throws Exception {
        return new String(decrypt(parse(msg)));
    }

    public String getDecVerify(String msg) throws Exception {
        Map<String, String> f = parse(msg);
        byte[] data = decrypt(f);
        if ("1".equals(f.get("vf"))) {
            Signature sig = Signature.getInstance(SIG_ALG);
            sig.initVerify(CertificateUtil.loadCertificate(f.get("cc")));
            sig.update(data);
            if (!sig.verify(Base64Util.decode(f.get("sg").getBytes()))) throw new SecurityException("signature does not verify");
        }
        return new String(data);
    }

    private String message(byte[] data, String vf, String vd, String cc, String sg, boolean total) throws Exception {
        if (serverCert == null) throw new IllegalStateException("no server certificate set");
        byte[] keyIv = new byte[32];
        System.arraycopy(KeyGenerator.getInstance("SEED", LordaraProvider.NAME).generateKey().getEncoded(), 0, keyIv, 0, 16);
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        System.arraycopy(iv, 0, keyIv, 16, 16);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, serverCert.getPublicKey());
        String msg = "vf=" + vf + "&vd=" + enc(vd) + "&sk=" + enc(b64(rsa.doFinal(keyIv))) + "&cc=" + enc(cc) + "&sg=" + enc(sg)
                + "&alg=" + ALG + "&dt=" + enc(b64(seed(Cipher.ENCRYPT_MODE, keyIv).doFinal(data))) + "&er=";
        return total ? URLEncoder.encode(msg, "UTF-8") : msg;
    }

    private byte[] decrypt(Map<String, String> f) throws Exception {
        if (privateKey == null) throw new IllegalStateException("no private key: init(prop, 2) first");
        if (!ALG.equals(f.get("alg"))) throw new IllegalArgumentException("unsupported alg " + f.get("alg"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] keyIv = rsa.doFinal(Base64Util.decode(f.get("sk").getBytes()));
        return seed(Cipher.DECRYPT_MODE, keyIv).doFinal(Base64Util.decode(f.get("dt").getBytes()));
    }

    private static Cipher seed(int mode, byte[] keyIv) throws Exception {
        Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", LordaraProvider.NAME);
        c.init(mode, new SecretKeySpec(keyIv, 0, 16, "SEED"), new IvParameterSpec(keyIv, 16, 16));
        return c;
    }

    /** A whole-string URL-encoded message (no '&' left) is decoded once before it is split. */
    private static Map<String, String> parse(String msg) throws Exception {
        if (msg.indexOf('&') < 0) msg = URLDecoder.decode(msg, "UTF-8");
        Map<String, String> f = new HashMap<String, String>();
        for (String pair : msg.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return f;
    }

    private static String b64(byte[] data) throws Exception {
        return new String(Base64Util.encode(data));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
