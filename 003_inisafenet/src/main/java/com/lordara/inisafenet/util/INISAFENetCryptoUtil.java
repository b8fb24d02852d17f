/*
 * Reads a local certificate as text, decrypts a password-protected PKCS#8 private key, computes
 * digests, makes random bytes and verifies signatures. verifyCert and verifyServerCert both check
 * a certificate's signature over its TBS bytes with an issuer public key, using verifySignature.
 * verifyServerCert first finds the issuer certificate file from an MD5 hash of the encoded issuer
 * name and checks the validity period. It then loads that file through
 * INISAFENetCertUtil.loadCertFromFile. The digest and random helpers print failures and return
 * null instead of throwing.
 */
package com.lordara.inisafenet.util;

import com.lordara.asn1.useful.Name;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.util.Hex;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

public class INISAFENetCryptoUtil {
	public static String loadLocalCert(String localCertFile) throws Exception
	{
		FileInputStream fis = new FileInputStream(localCertFile);
		try {
		// The whole file is returned as a String decoded with the platform default charset. The
		// buffer is sized from available() and filled with a single read.
		byte ccByte[] = new byte[fis.available()];
		fis.read(ccByte);
		return new String(ccByte);
		} finally {
			fis.close();
		}
	}

	public static PrivateKey loadPrivateKey(String filename, char password[], String alg) throws Exception
	{
		try {
			File privateKeyFile = new File(filename);
			if( !privateKeyFile.exists() )
			{
				throw new FileNotFoundException(filename);
			}

			FileInputStream fis = new FileInputStream(filename);
			try {
			DataInputStream dis = new DataInputStream(fis);
			byte encryptedkey[] = new byte[dis.available()];
			dis.readFully(encryptedkey);

			// The file bytes are parsed as an EncryptedPrivateKeyInfo and decrypted with a key
			// spec built from the password. A wrong password surfaces as an exception, which the
			// outer catch rewraps as a plain Exception keeping only its message.
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(encryptedkey);
			PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
			PrivateKey privateKey = epki.decrypt(pbeKeySpec);
			fis.close();

			return privateKey;
			} finally {
				fis.close();
			}

		}
		catch(Exception e)
		{
			throw new Exception(e.toString());
		}
	}

	/**
	 * in으로 들어온 것에 대해서 digest한다.
	 * @param in 
	 * @return byte[]
	 */
	public static byte[] getDigest(String in, String hashAlgorithmStr)
	{
		// The string is converted with the platform default charset before hashing, so the same
		// text can hash differently on hosts with different defaults.
		return getDigest(in.getBytes(), hashAlgorithmStr);
	}
	
	/**
	 * message를 해성한다.
	 * @param message 해쉬할 메세지
	 * @return byte[]
	 */
	public static byte[]  getDigest( byte[] message , String hashAlgorithmStr)
	{
		byte[] digest;
		try
		{
			// An unknown algorithm or provider is printed to standard output and gives null, so
			// callers must check the result.
			MessageDigest md = MessageDigest.getInstance(hashAlgorithmStr, "Lordara");
			md.update(message);
			digest = md.digest();
			return digest;
		}
		catch(Exception e)
		{
			System.out.println("Exception : " + e);
			return null;
		}
	}
	
	public static byte[] makeSecureRandom() throws Exception
	{
		SecureRandom r= null;
		byte[] rawData = null;
		try
		{
			// Fills 20 bytes from the provider's X9.17 generator. A failure returns null instead
			// of throwing.
			r = SecureRandom.getInstance("X9.17", "Lordara");
			rawData = new byte[20];
			r.nextBytes(rawData);
			return rawData;
		}
		catch(Exception e)
		{
			System.out.println("Exceptin : " + e);
			return null;
		}

	}

	public static boolean verifySignature(byte sigdata[], PublicKey pubkey, byte[] data, String sigAlg)
	throws Exception
	{
		Signature sig = Signature.getInstance(sigAlg, "Lordara");
		// initVerify must come before update. A new Signature is created on every call, so no
		// verification state is shared between calls.
		sig.initVerify(pubkey);

		sig.update(data);
		return sig.verify(sigdata);
	}

	public static void verifyCert(X509Certificate cacert, X509Certificate cert)
	throws Exception
	{		
		PublicKey pub = cacert.getPublicKey();

		byte[] sigdata = cert.getSignature();
		byte[] data = null;

		try
		{
			data = cert.getTBSCertificate();
		}
		catch(Exception e)
		{
			throw new Exception(e.toString());
		}

		// The algorithm comes from the certificate itself. A false result is raised as an
		// Exception, so verifyCert returns normally only when the signature matches.
		if (!verifySignature(sigdata, pub, data, cert.getSigAlgName())) {
			throw new Exception("Certificate signature verification failed");
		}

	}
	
	/**
	 * CA인증서를 이용하여 ServerCert를 검증한다.
	 * @param cert
	 * @param dir
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean verifyServerCert(X509Certificate cert, String dir)
	throws Exception
	{
		File caCert = null;
		String certfilename = "";

		Date notBefore = null;
		Date notAfter = null;
		Date current = null;

		String CACert = null;
		X509Certificate x509CACert = null;
		try
		{
			// The cast needs getIssuerDN to return a Name. Any other type makes it throw
			// ClassCastException, which the catch rethrows.
			byte[] issuerDn = ((Name)(cert.getIssuerDN())).getEncoded();
			byte[] cacertname = getDigest(issuerDn, "MD5");

			// Digest bytes are appended in the order 3, 2, 1, 0, each rendered by Hex.dumpHex. So
			// a digest starting b0 b1 b2 b3 names the file b3b2b1b0.0, in lowercase, under
			// dir/CACert.
			for(int i =3;i>=0;i--)
			{
				certfilename += Hex.dumpHex(cacertname[i]);
			}
			certfilename = certfilename.toLowerCase();

			caCert = new File(dir + File.separatorChar + "CACert" + File.separatorChar + certfilename + ".0");
			// A missing or unreadable CA file fails as FileNotFoundException, before the date
			// check runs.
			if(!caCert.canRead())
			{
				throw new FileNotFoundException("File can't read");
			}
		}
		catch(Exception e)
		{
			throw e;
		}

		//1. 서버 인증서의 유효기간을 검증한다.
		current = new Date(System.currentTimeMillis());
		notBefore = cert.getNotBefore();
		notAfter  = cert.getNotAfter();
		// Both bounds are strict, so a certificate is rejected at exactly its notBefore or
		// notAfter instant. Rejection returns false without any signature check.
		if(notBefore.before(current) && notAfter.after(current)) {
			System.out.println("Validate check : okay");
		} else {
			System.out.println("not validate");
			return false;
		}

		//2. CA 인증서를 이용하여 서버 인증서 서명을 검증한다.
		x509CACert  = INISAFENetCertUtil.loadCertFromFile(caCert.getPath());

		// A mismatch here returns false, where verifyCert would throw.
		return verifySignature(cert.getSignature(),
						x509CACert.getPublicKey(),
						cert.getTBSCertificate(),
						cert.getSigAlgName());
	}

}
