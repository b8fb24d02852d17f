/*
 * Stand-in for the outside crypto toolkit's JCA provider (com.lordara.provider.crypto): registers a
 * java.security.Provider named "Lordara" whose services are Bouncy Castle's (SEED, Rijndael, RSA,
 * digests, X.509...). Its "RSA" cipher is PKCS#1 v1.5 like the JDK's; "X9.17" random and the "PBE"
 * parameter generator, which neither the JDK nor Bouncy Castle name, are served below.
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
import java.util.Map;

import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class LordaraProvider extends Provider {
    public static final String NAME = "Lordara";

    public LordaraProvider() {
        super(NAME, 1.0, "Lordara stand-in provider (Bouncy Castle services)");
        for (Map.Entry<Object, Object> e : new BouncyCastleProvider().entrySet()) {
            if (!e.getKey().toString().startsWith("Provider.")) put(e.getKey(), e.getValue());
        }
        put("Cipher.RSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi$PKCS1v1_5Padding");
        put("SecureRandom.X9.17", X917Random.class.getName());
        put("AlgorithmParameterGenerator.PBE", PBEParameterGenerator.class.getName());
    }

    public static synchronized void addAsProvider() {
        if (Security.getProvider(NAME) == null) Security.addProvider(new LordaraProvider());
    }

    /** "X9.17": the platform's strong random. */
    public static class X917Random extends SecureRandomSpi {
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
