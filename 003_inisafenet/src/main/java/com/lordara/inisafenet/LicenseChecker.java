/*
 * Decides whether the local host is licensed by comparing its IP addresses with the URI entries of
 * a certificate's subjectAltName extension. getSubjectAltNames walks the raw extension bytes and
 * collects each value tagged 0x86. Both checkSystemLicense overloads resolve the local host name
 * to addresses and return true at the first address that equals a collected entry. The path
 * overload parses the certificate file first, while init only validates a path and stores it in a
 * static field that the checks do not read.
 */
package com.lordara.inisafenet;

import com.lordara.common.logger.Logger;
import com.lordara.inisafenet.exception.LicenseException;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CertificateFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class LicenseChecker{
	/**
	 * Set only by init, and shared across all instances because it is static.
	 */
	private static String licenseFilePath = null;
	private static Logger logger = Logger.getLogger(LicenseChecker.class);
	
	static {
		logger.debug("LORDARA Product license check system start...");
		// Registers the crypto provider at class load.
		LordaraProvider.addAsProvider();
	}
	
	/**
	 * Declared with a void return, so it is an ordinary method and not a constructor; new
	 * LicenseChecker() uses the default constructor.
	 */
	public void LicenseChecker(){
	}
	
	/**
	 * Rejects a null, empty or nonexistent path with LicenseException before storing it.
	 */
	public void init(String licenseFilePath) throws LicenseException{
		if(licenseFilePath == null || licenseFilePath.equals("")){
			logger.error("라이센스 파일 경로를 지정하지 않았습니다.");
			throw new LicenseException("라이센스 파일 경로를 지정하지 않았습니다.");
		}
		
		File fileInfo = new File(licenseFilePath);
		if(!fileInfo.exists()){
			logger.error(licenseFilePath + " 에 파일이 존재하지 않습니다.");
			throw new LicenseException(licenseFilePath + " 에 파일이 존재하지 않습니다.");
		}
		LicenseChecker.licenseFilePath = licenseFilePath;
	}
	
	//  check하고자 하는 licenseCert의 SubjectAltName 의 URI 목록을 구한다.
	public Vector getSubjectAltNames(X509Certificate cert) throws IOException, LicenseException{
		// getExtensionValue returns the DER OCTET STRING wrapping the extension, so the loop also
		// sees wrapper, sequence and length bytes; these are dropped only because bytes before the
		// first 0x86 are not collected.
		byte[] sanVal = cert.getExtensionValue("2.5.29.17");
		Vector rVec = null; //URI값 리턴
		if(sanVal == null){
			logger.error("License 파일에 IP가 정의되어 있지 않습니다. License 파일을 확인해주세요");
			throw new LicenseException("License 파일에 IP가 정의되어 있지 않습니다. License 파일을 확인해주세요");
		}
			
		ByteArrayInputStream bin = new ByteArrayInputStream(sanVal);
		rVec = new Vector(); //URI값
		ByteArrayOutputStream bos = null;
		int flag = 0;
		// For example, the bytes 0x86, 3, '1', '.', '2', 0x86, 1, 'x' give "1.2" and then "x":
		// each 0x86 closes the previous entry, the length byte is skipped, and a 0x86 byte inside
		// a value also starts a new entry.
		while(true){
			flag = bin.read();
			// End of input adds the last entry if it is non-empty.
			if(flag == -1){
				if(bos!=null && bos.size() > 0)
					rVec.add(new String(bos.toByteArray()));
				break;
			}
			if(flag == 134){ //URI value지정값(0x86)
				bin.read(); // uri string Length
				if(bos!=null)
					rVec.add(new String(bos.toByteArray()));
				bos = new ByteArrayOutputStream();
				continue;
			}
			if(bos != null)
				bos.write(flag);
		}
		return rVec;
	}
		
	//localhost의 IP가 license에 지정된 subjectAltName에 license되어 있는지 확인한다.
	public boolean checkSystemLicense(X509Certificate cert) throws SocketException,IOException, LicenseException{
		Vector sanList = getSubjectAltNames(cert);
		// Addresses come from resolving the host's own name, so only the addresses that name maps
		// to are compared.
		InetAddress [] list = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName()); //알고있는 내 ip들
		for(int i=0; i<list.length;i++){
			String ip_b = list[i].getHostAddress();
			if(ip_b.equals("127.0.0.1"))
				break; // 루프백 주소면 중단
			
			logger.debug("Localhost IP : " + ip_b);
			for(int j=0; j<sanList.size(); j++ ){
				String uri = (String)sanList.get(j);
				logger.debug("LicenseChecker subjectAltName url : " + uri);
				// Exact string match, returning true at the first hit.
				if(uri.equals(ip_b)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Same comparison as the certificate overload, after parsing the file at certpath.
	 */
	public boolean checkSystemLicense(String certpath) throws SocketException,IOException, LicenseException{
		X509CertificateFactory certFactory = new X509CertificateFactory();
		X509Certificate cert = null;
		try {
			// A parse or file-open failure is only printed, which leaves cert null when it is
			// passed to getSubjectAltNames.
			cert = (X509Certificate)certFactory.engineGenerateCertificate(new FileInputStream(certpath));
		} catch (CertificateException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		
		//License.cer 인증서 파일에서 SubjectAltName의 IP를 가지고 옴.
		Vector sanList = getSubjectAltNames(cert);
		
		//Localhost IP들을 가지고 옴.
		InetAddress [] list = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName()); //알고있는 내 ip들
		for(int i=0; i<list.length;i++){
			String ip_b = list[i].getHostAddress();
			if(ip_b.equals("127.0.0.1"))
				break; // 루프백 주소면 중단
			
			logger.debug("Localhost IP : " + ip_b);
			for(int j=0; j<sanList.size(); j++ ){
				String uri = (String)sanList.get(j);
				logger.debug("LicenseChecker subjectAltName url : " + uri);
				if(uri.equals(ip_b)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Manual run of the certificate check against a fixed file path, printing the result.
	 */
	public static void main(String args[]){
		try{
			X509CertificateFactory certFactory = new X509CertificateFactory();
			X509Certificate cert = (X509Certificate)certFactory.engineGenerateCertificate(new FileInputStream("D:/license/www.vendor.example.cer"));
			LicenseChecker lc = new LicenseChecker();
			System.out.println("Check result : " + lc.checkSystemLicense(cert));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

}
