/*
 * Loads X.509 certificates and CRLs from byte arrays, URLs and files, turns certificates into
 * Base64 text, reads and writes raw files, and can run configured path validation. Most loaders
 * end in an X.509 CertificateFactory taken from the named provider. loadCertFromURL and
 * loadCertFromFile read raw bytes and hand them to loadCertificate, which wraps any failure in a
 * plain Exception; those two callers print it and return null. loadX509 builds its factory through
 * getCertificateFactory and returns null on any error. Every member is static, and no state is
 * shared between calls.
 */
package com.lordara.inisafenet.util;

import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class INISAFENetCertUtil {
	/**
	 * loadCertificate compares this PEM header with the start of its input.
	 */
	public static final String certBeginString = "-----BEGIN CERTIFICATE-----";
	public static final String certEndString   = "-----END CERTIFICATE-----";
	
	/**
	 * It creates java.security.cert.X509Certificate from byte data.
	 * <BR>
	 * @param  byte cert : X.509 Certificate data
	 * <BR>
	 * @return X509Certificate
	 * <BR>
	 * @exception Exception
	 */
	public static X509Certificate loadCertificate(byte cert[]) throws Exception
	{

		X509Certificate cf = null; 
		byte trueCert[] = null;


		try {
				String pcert = new String( cert);
				// This compares the first characters, as many as the header has, with the PEM
				// header. Input shorter than the header makes substring throw, and the catch below
				// rewraps that, so very short input fails instead of taking the non-PEM branch.
				if(certBeginString.equals(pcert.substring(0, certBeginString.length())))
				{
					pcert.substring(certBeginString.length()+1, pcert.indexOf(certEndString)-1);
	 				trueCert = pcert.getBytes();
				}
				else
				{
					// Input that is not PEM, such as DER bytes, goes to the factory unchanged.
					trueCert=cert;
				}

				ByteArrayInputStream bais = new ByteArrayInputStream(trueCert);
				// A new factory is requested on every call. If the named provider is not
				// registered, getInstance throws, and the catch turns that into a plain Exception.
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "Lordara");
				
				// Under the platform contract an X.509 factory accepts either DER or Base64 framed
				// by the PEM header and footer, so both branches above end here.
				cf =  (X509Certificate)certFactory.generateCertificate(bais) ;
				bais.close();

		} catch(Exception e) { throw new Exception(e.toString()); }

		return cf;
	}
	
	/**
	 * Create java.security.cert.X509Certificate from URL for SSL connection.
	 * @param url - URL
	 * @return X509Certificate
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static X509Certificate loadCertFromURL(String url)
    throws MalformedURLException, IOException
    {

		// The URL constructor throws MalformedURLException for a bad string before any connection
		// is opened.
		URL readURL = new URL(url);

		URLConnection uc = readURL.openConnection();
		
		//from urlconnection
		InputStream in = uc.getInputStream();
		// The whole response is buffered in 4096-byte chunks, so loadCertificate can inspect its
		// first characters. The stream is closed in finally even when a read fails.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte buf[] = new byte[4096];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				bout.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		byte certB[] = bout.toByteArray();

		try
		{
			// A parse failure is printed and becomes null, so callers must check for null. Only
			// I/O errors from opening or reading reach the caller.
			return loadCertificate(certB);
		}
		catch(Exception e)
		{
			System.err.println(e);
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Load ca certification from file.
	 */
	public static X509Certificate loadCertFromFile(String cacerts)
	throws IOException, FileNotFoundException
	{
		File tmp = new File(cacerts);
		
		// A missing file makes FileInputStream throw FileNotFoundException before anything is
		// parsed.
		FileInputStream in = new FileInputStream(tmp);
		// The buffer is sized from available() and filled with a single read call.
		int size = in.available();
		byte certB[] = new byte[size];
		in.read(certB);
		in.close();

		try
		{
			// As in loadCertFromURL, parse errors give null instead of an exception.
			return loadCertificate(certB);
		}
		catch(Exception e)
		{
			System.err.println(e);
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * cert X509Certificate를 String으로 변환한다.
	 * @param cert 인증서
	 * @return String
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws Exception
	 */
	public static String X509CertificateToStr(X509Certificate cert)
	throws IOException, MalformedURLException, Exception
	{
		byte asn1encoded[] = null;
		byte base64encoded[] = null;
		String certStr = null;
		
		try
		{
			// getEncoded returns the DER form, and that is what gets Base64-encoded.
			asn1encoded = cert.getEncoded();
			base64encoded = Base64Util.encode(asn1encoded);
			certStr = new String(base64encoded);
		
		}
		catch(Exception e)
		{
			// Every failure, including a null cert, becomes a generic Exception that carries only
			// the original message text.
			throw new Exception(e.toString());
		}
		return certStr;
	}

	/**
	 * crlName 로부터 X509CRL로 바꾼다.
	 * @param crlName crl 파일이름
	 * @return X509CRL
	 * @throws Exception
	 */
	public static X509CRL loadCRLfromFile(String crlName)
	throws Exception
	{
		try
		{
			File crlFile = new File(crlName);
			// The explicit exists check gives a missing CRL file an error that names the path.
			if( !crlFile.exists() )
			{
				throw new FileNotFoundException("CRLFileNotFound " + crlName);
			}
			
			try {
				FileInputStream fis = new FileInputStream(crlFile);
				X509CRL crl;
				try {
					CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
					// generateCRL parses one CRL from the stream, and finally closes the stream
					// whether parsing succeeds or not.
					crl = (X509CRL)cf.generateCRL(fis);
				} finally {
					fis.close();
				}
				return crl;
			}
			catch(Exception e)
			{
				// The inner catch keeps IOException as its type, but the outer catch rewraps
				// everything, so callers only ever see a plain Exception.
				if( e instanceof IOException )
				{
					throw new IOException(e.toString());
				}
				else
				{
					throw new Exception(e.toString());
				}
			}
		}
		catch(Exception e)
		{
			throw new Exception(e.toString());
		}
	}
	
	/**
	 * Create java.security.cert.X509Certificate from file.
	 * 파일이름이 certName 인 X509 인증서를 이용하여 X509Certificate 객체를 생성한다.
	 * @param certName 파일이름
	 * @return X509Certificate
	 */
	public static X509Certificate loadX509(String certName) {

		byte[] bytes = null;
		File certFile = null;
		X509Certificate x509Cert = null;

		FileInputStream fis = null;
		DataInputStream dis = null;
		ByteArrayInputStream baIn = null;
		CertificateFactory certFactory = null;

		try {
			certFile = new File(certName);
			// Unlike loadCertFromFile, this method prints every Exception and returns null, so it
			// never throws one.
			fis = new FileInputStream(certFile);
			dis = new DataInputStream(fis);
			// readFully fills a buffer sized from available(). If fewer bytes arrive, it throws
			// EOFException, which the catch below prints.
			bytes = new byte[dis.available()];

			dis.readFully(bytes);
			baIn = new ByteArrayInputStream(bytes);
			certFactory = getCertificateFactory();

			x509Cert = (X509Certificate) certFactory.generateCertificate(baIn);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close is guarded on its own because any stream can still be null when an
			// earlier step failed. The empty catch absorbs the NullPointerException that close on
			// null throws.
			try { baIn.close();  } catch (Exception e) {}
			try { dis.close();  } catch (Exception e) {}
			try { fis.close();  } catch (Exception e) {}
		}
		return x509Cert;
	}
	
	/**
	 * prop 의 설정에 따라 CertificatePathValidator 를 이용하여 x509 를 검증한다.
	 * @param x509 인증서
	 * @param prop 검증 설정
	 * @throws INISAFENetException
	 */	
	public static void validate(X509Certificate x509, Properties prop) throws INISAFENetException 
	{
        // The 0 default is overwritten from prop below. A missing or non-numeric Rfc3280Mode entry
        // makes Integer.parseInt throw NumberFormatException, which is not turned into
        // INISAFENetException.
        int Rfc3280Mode = 0;
		String CertValidatorPropertiesPath = null;
		String CertValidatorCategory = null;
		CertPathValidateResult result = null;

		if(CertValidatorCategory ==null)
		{
        	Rfc3280Mode = Integer.parseInt((String)prop.get("Rfc3280Mode"));
			// The path and category strings go to CPVWrapper.getInstance unchecked, so they arrive
			// as null when their keys are absent.
			CertValidatorPropertiesPath = (String)prop.get("CertValidatorPropertiesPath");
			CertValidatorCategory = (String)prop.get("Category");
	
		}

		// Path validation runs only when the mode is 1. Any other value returns without checking
		// the certificate.
		if(Rfc3280Mode ==1)
		{
			try
		   	{
				// A failure while getting the wrapper or while validating is printed. It is then
				// reported as one INISAFENetException with a fixed message, and the cause is
				// dropped.
				CPVWrapper wrapper = CPVWrapper.getInstance(CertValidatorPropertiesPath, CertValidatorCategory);
				result = wrapper.validate(x509);

			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new INISAFENetException(" CertPathValidator Exception : server cert path validation is fail. ");
			}
		}
	}
	
	/**
	 * CertificateFactory 객체 생성하여 반환한다.
	 * @return CertificateFactory
	 * @throws Exception
	 */
	private static CertificateFactory getCertificateFactory() throws Exception {
		CertificateFactory certFactory = null;
		// Used by loadX509. getInstance throws NoSuchProviderException if the named provider is
		// not registered.
		certFactory = CertificateFactory.getInstance("X.509", "Lordara");
		return certFactory;
	}
	/**
	 * data 를 fileName 이름의 파일에 쓴다.
	 * @param data
	 * @param fileName 저장할 파일이름
	 * @throws Exception
	 */
	public static void writeFile(byte[] data, String fileName) throws Exception {
		// FileOutputStream truncates an existing file or creates a new one. The stream is closed
		// even if write fails.
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
	
	/**
	 * 파일이름이 fileName 인 파일을 읽어서 byte[] 로 반환한다.
	 * @param fileName 읽을 파일이름
	 * @return byte[]
	 * @throws Exception
	 */
	public static byte[] readFile(String fileName) throws Exception
	{
            byte[] data = null;
            int size = 0;
            File file = null;
            FileInputStream fis = null;
            try {
                file = new File(fileName);
                fis = new FileInputStream(file);
                // As in loadCertFromFile, the buffer comes from available() and one read call.
                // Errors are printed and rethrown unchanged, and the stream is closed if it was
                // opened.
                size = fis.available();
                data = new byte[size];
                fis.read(data);
            } catch (Exception e)
            { e.printStackTrace(); throw e; }
            finally {
                if (fis != null) fis.close();
            }
            return data;
         }
       /**
        * Returns bare Base64 of the DER encoding, the same text X509CertificateToStr gives, with
        * no PEM header or footer lines. Unlike that method, it lets CertificateEncodingException
        * escape unwrapped.
        */
       public static String x509CertificateToPem(X509Certificate cert)
	throws IOException, CertificateEncodingException
	{
		  byte asn1encoded[] = null;
		  byte base64encoded[] = null;

		  asn1encoded = cert.getEncoded();
		  base64encoded = Base64Util.encode(asn1encoded);
		String certStr = new String(base64encoded);
		return certStr;			

	}
}
