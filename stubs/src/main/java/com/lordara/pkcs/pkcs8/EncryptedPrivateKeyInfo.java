/*
 * Stand-in for the outside crypto toolkit's PKCS#8 EncryptedPrivateKeyInfo (com.lordara.pkcs.pkcs8):
 * hands on to javax.crypto.EncryptedPrivateKeyInfo and the JDK's password-based ciphers; the key
 * inside is an RSA key.
 */
package com.lordara.pkcs.pkcs8;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.KeyFactory;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import com.lordara.asn1.useful.AlgorithmID;

public class EncryptedPrivateKeyInfo {
    private final javax.crypto.EncryptedPrivateKeyInfo info;

    public EncryptedPrivateKeyInfo(byte[] der) throws IOException {
        info = new javax.crypto.EncryptedPrivateKeyInfo(der);
    }

    public EncryptedPrivateKeyInfo(PrivateKeyInfo keyInfo, PBEKeySpec password, AlgorithmID pbeAlg)
            throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException,
            com.lordara.cryptox.NoSuchPaddingException, com.lordara.cryptox.IllegalBlockSizeException,
            com.lordara.cryptox.BadPaddingException, IOException {
        AlgorithmParameters params = AlgorithmParameters.getInstance(pbeAlg.getName());
        params.init(pbeAlg.getParameter());
        try {
            Cipher cipher = Cipher.getInstance(pbeAlg.getName());
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(pbeAlg.getName()).generateSecret(password), params);
            info = new javax.crypto.EncryptedPrivateKeyInfo(params, cipher.doFinal(keyInfo.getEncoded()));
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new com.lordara.cryptox.NoSuchPaddingException(e.getMessage());
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw new com.lordara.cryptox.IllegalBlockSizeException(e.getMessage());
        } catch (javax.crypto.BadPaddingException e) {
            throw new com.lordara.cryptox.BadPaddingException(e.getMessage());
        }
    }

    public PrivateKey decrypt(PBEKeySpec password) throws GeneralSecurityException {
        String alg = info.getAlgName();
        Cipher cipher = Cipher.getInstance(alg);
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(password), info.getAlgParameters());
        return KeyFactory.getInstance("RSA").generatePrivate(info.getKeySpec(cipher));
    }
}
