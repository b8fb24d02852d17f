/*
 * Exercises the key managers end to end with the settings file that Keys builds. Two test
 * subclasses replace init, so that a manager takes its settings straight from the properties file.
 * One takes algorithm names, key paths and a password, and the other takes an IV, hash settings
 * and a session key. Each test builds managers from the same settings and passes data from one to
 * the other. It then corrupts a ciphertext and checks the error code the receiver throws.
 */
package com.lordara.inisafenet;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.inisafenet.exception.INISAFENetException;

class KeyManagersTest {

    /** Test-only: sets what KeyExchangeManager.init sets once the licence check has passed. */
    static class KeyExchangeBehindLicence extends KeyExchangeManager {
        KeyExchangeBehindLicence() throws INISAFENetException {
            super(Keys.PROPS);
        }

        @Override
        protected void init(String propPath) throws INISAFENetException {
            // loadProperties must run first, because every getProperty call below reads the prop
            // it fills. With the Keys settings this gives SEED, RSA, SEED/CBC/PKCS5Padding, the
            // server DER certificate and the PBE-encrypted key file with password PW.
            loadProperties(propPath);
            keyGenAlg = prop.getProperty("KeyGenAlg");
            dataEncryptAlg = prop.getProperty("DataEncryptAlg");
            sessionKeyEncryptAlg = prop.getProperty("SessionKeyEncryptAlg");
            serverCertPath = prop.getProperty("ServerCertFile");
            privateKeyPath = prop.getProperty("PrivateKeyFile");
            privateKeyType = prop.getProperty("PrivateKeyType");
            privateKeyPassword = prop.getProperty("PrivateKeyPassword");
        }
    }

    /** Test-only: sets what KeyFixManager.init sets once the licence check has passed. */
    static class KeyFixBehindLicence extends KeyFixManager {
        KeyFixBehindLicence(String keyData) throws INISAFENetException {
            super(keyData, Keys.PROPS);
        }

        @Override
        protected void init(String configPath, byte[] iv) throws INISAFENetException {
            loadProperties(configPath);
            // The IV is whatever the caller passes to init, and the key and cipher settings come
            // from the same file, so two instances built alike can decrypt each other's data.
            ips = new IvParameterSpec(iv);
            hashAlg = prop.getProperty("HashAlg");
            keyGenAlg = prop.getProperty("KeyGenAlg");
            dataEncryptAlg = prop.getProperty("DataEncryptAlg");
            // HashOption must be a decimal integer. Keys writes 1, and a missing entry would make
            // parseInt throw NumberFormatException rather than an INISAFENetException.
            iHashOption = Integer.parseInt(prop.getProperty("HashOption"));
            secKey = getSessionKey(sKeyData);
            try {
                // The key bytes from getSessionKey become a SecretKey under keyGenAlg (SEED here)
                // from the provider named Lordara. Any failure in that lookup or build is rethrown
                // with error code 102, and the original is kept as the cause.
                sessionKey = SecretKeyFactory.getInstance(keyGenAlg, "Lordara").generateSecret(new SecretKeySpec(secKey, keyGenAlg));
            } catch (Exception e) {
                throw new INISAFENetException(e.getMessage(), "102", e);
            }
        }
    }

    @Test
    void keyExchangeEncryptsToTheCertificateAndDecryptsWithItsKey() throws Exception {
        // Both instances read the same certificate and private key, so the one that encrypts to
        // the certificate and the one that decrypts with the key could swap roles.
        KeyExchangeManager sender = new KeyExchangeBehindLicence(), receiver = new KeyExchangeBehindLicence();
        assertEquals("hello", new String(receiver.decrypt(sender.encrypt("hello".getBytes()))));
        // The four-digit strings select the encoding steps for encrypt and for decrypt. MP names
        // the certificate that Keys filed under certs.
        assertEquals("by name", new String(receiver.decrypt("1001", sender.encrypt("0001", Keys.MP, "by name".getBytes()))));

        byte[] frame = sender.encrypt("x".getBytes());
        frame[8] = 0x7f; // session key length past the end of the frame
        // A frame whose byte 8 claims too long a key must fail with error code 2612.
        assertEquals("2612", assertThrows(INISAFENetException.class, () -> receiver.decrypt(frame)).getErrorCode());
    }

    @Test
    void fixedKeyManagersWithTheSameKeyDataShareTheCipher() throws Exception {
        KeyFixManager a = new KeyFixBehindLicence("shared key"), b = new KeyFixBehindLicence("shared key");
        // encrypt2 and decrypt2 take no format argument. The two checks below pass a named step
        // chain and then the numeric form.
        assertEquals("fixed", new String(b.decrypt2(a.encrypt2("fixed".getBytes()))));
        byte[] text = "zipped then encrypted".getBytes();
        assertArrayEquals(text, b.decrypt("DECBASE128_UNZIP", a.encrypt("ZIP_ENCBASE128", text)));
        assertArrayEquals(text, b.decrypt("1011", a.encrypt("0011", text)));
    }

    @Test
    void chbSessionBetweenTwoManagers() throws Exception {
        CHBNetManager client = new CHBNetManager(Keys.PROPS), server = new CHBNetManager(Keys.PROPS);
        // The handshake must run in this order. The client's opening message goes to the server,
        // and the server's reply completes the client side, after which both hold the session key
        // used below.
        client.finish_client_session(server.make_server_session(client.start_client_session()));

        assertEquals("a", new String(server.decrypt(client.encrypt("a".getBytes()))));
        byte[] text = "a longer text, longer than one cipher block, to check the framing".getBytes();
        // This text spans more than one cipher block. enc is kept for the resumed and tampered
        // checks below.
        byte[] enc = server.encrypt(text);
        assertArrayEquals(text, client.decrypt(enc));
        assertArrayEquals(text, client.decrypt("DECBASE128_UNZIP", server.encrypt("ZIP_ENCBASE128", text)));

        CHBNetManager resumed = new CHBNetManager(Keys.PROPS);
        // A fresh manager given the server's random session key decrypts enc without any
        // handshake.
        resumed.setSessionKey_random(server.getSessionKey_random());
        assertArrayEquals(text, resumed.decrypt(enc));

        enc[enc.length - 3] ^= 1; // last byte of the hash check
        // A changed hash byte must fail with error code 402 rather than return altered text.
        assertEquals("402", assertThrows(INISAFENetException.class, () -> client.decrypt(enc)).getErrorCode());
    }
}
