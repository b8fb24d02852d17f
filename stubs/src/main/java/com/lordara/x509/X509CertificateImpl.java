/*
 * Stand-in for the outside crypto toolkit's X.509 certificate (com.lordara.x509), as its provider's
 * "X.509" CertificateFactory gives it out: the JDK's certificate, whose issuer and subject names
 * are the toolkit's Name (callers cast getIssuerDN() to it).
 */
package com.lordara.x509;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import com.lordara.asn1.useful.Name;

public class X509CertificateImpl extends X509Certificate {
    private final X509Certificate cert;

    public X509CertificateImpl(X509Certificate cert) {
        this.cert = cert;
    }

    public Principal getIssuerDN() { return new Name(cert.getIssuerX500Principal()); }
    public Principal getSubjectDN() { return new Name(cert.getSubjectX500Principal()); }
    public X500Principal getIssuerX500Principal() { return cert.getIssuerX500Principal(); }
    public X500Principal getSubjectX500Principal() { return cert.getSubjectX500Principal(); }
    public byte[] getEncoded() throws CertificateEncodingException { return cert.getEncoded(); }
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException { cert.verify(key); }
    public void verify(PublicKey key, String provider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException { cert.verify(key, provider); }
    public String toString() { return cert.toString(); }
    public PublicKey getPublicKey() { return cert.getPublicKey(); }
    public boolean hasUnsupportedCriticalExtension() { return cert.hasUnsupportedCriticalExtension(); }
    public Set<String> getCriticalExtensionOIDs() { return cert.getCriticalExtensionOIDs(); }
    public Set<String> getNonCriticalExtensionOIDs() { return cert.getNonCriticalExtensionOIDs(); }
    public byte[] getExtensionValue(String oid) { return cert.getExtensionValue(oid); }
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException { cert.checkValidity(); }
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException { cert.checkValidity(date); }
    public int getVersion() { return cert.getVersion(); }
    public BigInteger getSerialNumber() { return cert.getSerialNumber(); }
    public Date getNotBefore() { return cert.getNotBefore(); }
    public Date getNotAfter() { return cert.getNotAfter(); }
    public byte[] getTBSCertificate() throws CertificateEncodingException { return cert.getTBSCertificate(); }
    public byte[] getSignature() { return cert.getSignature(); }
    public String getSigAlgName() { return cert.getSigAlgName(); }
    public String getSigAlgOID() { return cert.getSigAlgOID(); }
    public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
    public boolean[] getIssuerUniqueID() { return cert.getIssuerUniqueID(); }
    public boolean[] getSubjectUniqueID() { return cert.getSubjectUniqueID(); }
    public boolean[] getKeyUsage() { return cert.getKeyUsage(); }
    public int getBasicConstraints() { return cert.getBasicConstraints(); }
}
