/* Stand-in for the SGA EPKI toolkit (not available here): the members the report server calls, handing the
 * work on to the JCE. */
package com.epki.conf;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Properties;

import com.epki.cert.X509Certificate;
import com.epki.crypto.PrivateKey;

/**
 * The server's certificates and keys, from the file server.conf (path in the system property
 * "epki.serverconf", default ./server.conf): for each index n, "cert.n.keystore" names a PKCS#12
 * file, "cert.n.password" its password and "cert.n.alias" the entry (default: the first one).
 */
public class ServerConf {

    private final Properties conf = new Properties();

    public ServerConf() throws Exception {
        InputStream in = new FileInputStream(System.getProperty("epki.serverconf", "server.conf"));
        try {
            conf.load(in);
        } finally {
            in.close();
        }
    }

    private KeyStore keyStore(int index, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(conf.getProperty("cert." + index + ".keystore"));
        try {
            ks.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        return ks;
    }

    private String password(String given, int index) {
        return given != null && given.length() > 0 ? given : conf.getProperty("cert." + index + ".password", "");
    }

    private String alias(KeyStore ks, int index) throws Exception {
        String alias = conf.getProperty("cert." + index + ".alias");
        return alias != null ? alias : ks.aliases().nextElement();
    }

    public X509Certificate getServerCert(int index) throws Exception {
        KeyStore ks = keyStore(index, password(null, index));
        return new X509Certificate((java.security.cert.X509Certificate) ks.getCertificate(alias(ks, index)));
    }

    public PrivateKey getServerPriKey(int index, String password) throws Exception {
        String pw = password(password, index);
        KeyStore ks = keyStore(index, pw);
        return new PrivateKey((java.security.PrivateKey) ks.getKey(alias(ks, index), pw.toCharArray()));
    }
}
