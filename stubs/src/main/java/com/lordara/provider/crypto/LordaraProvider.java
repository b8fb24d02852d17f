/*
 * Stand-in for the outside crypto toolkit's JCA provider (com.lordara.provider.crypto): registers a
 * java.security.Provider named "Lordara" whose services are Bouncy Castle's (SEED, Rijndael, RSA,
 * digests, X.509...). Its "RSA" cipher is PKCS#1 v1.5 like the JDK's; "X9.17" random and the "PBE"
 * parameter generator, which neither the JDK nor Bouncy Castle name, are served below; its "X.509"
 * certificates are the toolkit's (com.lordara.x509.X509CertificateImpl).
 */
package com.lordara.provider.crypto;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.X509Certificate;

import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.lordara.x509.X509CertificateImpl;

public class LordaraProvider extends Provider {
    public static final String NAME = "Lordara";

    public LordaraProvider() {
        super(NAME, 1.0, "Lordara stand-in provider (Bouncy Castle services)");
        for (Map.Entry<Object, Object> e : new BouncyCastleProvider().entrySet()) {
            if (!e.getKey().toString().startsWith("Provider.")) put(e.getKey(), e.getValue());
        }
        // Bouncy Castle maps a plain "RSA" cipher to raw RSA with no padding; this entry
        // overwrites the copied mapping, so a bare "RSA" request to this provider pads by PKCS#1
        // v1.5.
        put("Cipher.RSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi$PKCS1v1_5Padding");
        put("SecureRandom.X9.17", X917Random.class.getName());
        put("AlgorithmParameterGenerator.PBE", PBEParameterGenerator.class.getName());
        put("CertificateFactory.X.509", X509Factory.class.getName());
    }

    public static synchronized void addAsProvider() {
        if (Security.getProvider(NAME) == null) Security.addProvider(new LordaraProvider());
    }

    /** "X.509": the JDK's factory, each certificate given out as the toolkit's. */
    public static class X509Factory extends CertificateFactorySpi {
        private final CertificateFactory jdk;

        public X509Factory() throws CertificateException {
            jdk = CertificateFactory.getInstance("X.509");
        }

        public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
            return new X509CertificateImpl((X509Certificate) jdk.generateCertificate(in));
        }

        public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
            List<Certificate> certs = new ArrayList<Certificate>();
            for (Certificate c : jdk.generateCertificates(in)) certs.add(new X509CertificateImpl((X509Certificate) c));
            return certs;
        }

        public CRL engineGenerateCRL(InputStream in) throws CRLException {
            return jdk.generateCRL(in);
        }

        public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
            return jdk.generateCRLs(in);
        }
    }

    /** "X9.17": the platform's strong random. */
    public static class X917Random extends SecureRandomSpi {
        /**
         * The bytes come from a platform SecureRandom, not from the ANSI X9.17 triple-DES
         * generator that the service name refers to.
         */
        private final SecureRandom random = new SecureRandom();

        protected void engineSetSeed(byte[] seed) { random.setSeed(seed); }
        protected void engineNextBytes(byte[] bytes) { random.nextBytes(bytes); }
        protected byte[] engineGenerateSeed(int n) { return random.generateSeed(n); }
    }

    /** "PBE": a random 8-byte salt and an iteration count, as PBEWithMD5AndDES parameters. */
    public static class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi {
        private SecureRandom random = new SecureRandom();
        private int iterations = 1024;

        protected void engineInit(int size, SecureRandom random) {
            if (random != null) this.random = random;
            if (size > 0) this.iterations = size;
        }

        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
            throw new InvalidAlgorithmParameterException("no parameter spec is taken");
        }

        protected AlgorithmParameters engineGenerateParameters() {
            byte[] salt = new byte[8];
            random.nextBytes(salt);
            try {
                AlgorithmParameters params = AlgorithmParameters.getInstance("PBEWithMD5AndDES");
                params.init(new PBEParameterSpec(salt, iterations));
                return params;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
