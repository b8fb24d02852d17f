/*
 * Stand-in for the outside certificate-path validator (com.lordara.cpv.wrapper): validates a
 * certificate by the JDK's PKIX CertPathValidator (RFC 3280/5280 rules, no revocation source)
 * against the CA certificates that its properties file names under "<category>.TrustAnchor"
 * (file paths, DER or PEM, parted by ';').
 */
package com.lordara.cpv.wrapper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import com.lordara.cpv.CertPathValidateResult;

public class CPVWrapper {
    private final Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();

    private CPVWrapper() {
    }

    public static CPVWrapper getInstance(String propsPath, String category) throws Exception {
        Properties prop = new Properties();
        InputStream in = new FileInputStream(propsPath);
        try {
            prop.load(in);
        } finally {
            in.close();
        }
        String key = (category == null ? "" : category + ".") + "TrustAnchor";
        String files = prop.getProperty(key);
        if (files == null) throw new IllegalArgumentException(key + " is not set in " + propsPath);
        CPVWrapper w = new CPVWrapper();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (String f : files.split(";")) {
            InputStream cin = new FileInputStream(f.trim());
            try {
                w.anchors.add(new TrustAnchor((X509Certificate) cf.generateCertificate(cin), null));
            } finally {
                cin.close();
            }
        }
        return w;
    }

    public CertPathValidateResult validate(X509Certificate cert) throws Exception {
        CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(cert));
        PKIXParameters params = new PKIXParameters(anchors);
        params.setRevocationEnabled(false);
        return new CertPathValidateResult((PKIXCertPathValidatorResult) CertPathValidator.getInstance("PKIX").validate(path, params));
    }
}
