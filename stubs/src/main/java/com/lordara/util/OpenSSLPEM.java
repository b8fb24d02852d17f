/*
 * Stand-in for the outside crypto toolkit's OpenSSL PEM key reader (com.lordara.util). Reads an RSA
 * private key from PEM text: "ENCRYPTED PRIVATE KEY" (PKCS#8), "PRIVATE KEY", or "RSA PRIVATE KEY"
 * (PKCS#1), the last plain or encrypted the OpenSSL way (Proc-Type/DEK-Info headers, key from the
 * password by MD5 as EVP_BytesToKey does; DES-EDE3-CBC, DES-CBC, AES-128/192/256-CBC).
 */
package com.lordara.util;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

public class OpenSSLPEM {
    public static PrivateKey getDecryptedPrivateKey(String pem, PBEKeySpec password) throws Exception {
        int begin = pem.indexOf("-----BEGIN ");
        String type = pem.substring(begin + 11, pem.indexOf("-----", begin + 11));
        String body = pem.substring(pem.indexOf('\n', begin) + 1, pem.indexOf("-----END "));
        String dekInfo = null;
        StringBuffer b64 = new StringBuffer();
        for (String line : body.split("\r?\n")) {
            if (line.startsWith("DEK-Info:")) dekInfo = line.substring(9).trim();
            else if (line.indexOf(':') < 0) b64.append(line.trim());
        }
        byte[] der = Base64Util.decode(b64.toString().getBytes());
        if (type.equals("ENCRYPTED PRIVATE KEY")) return new EncryptedPrivateKeyInfo(der).decrypt(password);
        if (type.equals("PRIVATE KEY")) return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        if (dekInfo != null) der = decrypt(der, dekInfo, password.getPassword());
        RSAPrivateKey k = RSAPrivateKey.getInstance(der);
        return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(),
                k.getPrivateExponent(), k.getPrime1(), k.getPrime2(), k.getExponent1(), k.getExponent2(), k.getCoefficient()));
    }

    private static byte[] decrypt(byte[] data, String dekInfo, char[] password) throws GeneralSecurityException {
        String alg = dekInfo.substring(0, dekInfo.indexOf(',')).toUpperCase();
        byte[] iv = new byte[(dekInfo.length() - alg.length() - 1) / 2];
        for (int i = 0; i < iv.length; i++) iv[i] = (byte) Integer.parseInt(dekInfo.substring(alg.length() + 1 + 2 * i, alg.length() + 3 + 2 * i), 16);
        String jceAlg = alg.startsWith("AES") ? "AES" : alg.startsWith("DES-EDE3") ? "DESede" : "DES";
        int keyLen = alg.startsWith("AES") ? Integer.parseInt(alg.substring(4, 7)) / 8 : jceAlg.equals("DESede") ? 24 : 8;
        byte[] pw = new String(password).getBytes();
        byte[] key = new byte[keyLen];
        byte[] d = new byte[0];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (int n = 0; n < keyLen; n += d.length) {
            md5.update(d);
            md5.update(pw);
            md5.update(iv, 0, 8);
            d = md5.digest();
            System.arraycopy(d, 0, key, n, Math.min(d.length, keyLen - n));
        }
        Cipher c = Cipher.getInstance(jceAlg + "/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, jceAlg), new IvParameterSpec(iv));
        return c.doFinal(data);
    }
}
