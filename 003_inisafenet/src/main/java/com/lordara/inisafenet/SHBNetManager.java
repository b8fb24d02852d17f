/*
 * Wraps a plugin protocol object to encrypt, decrypt and sign-and-encrypt messages, and manages
 * server certificate files kept under a configured directory. The constructor loads a properties
 * file, configures logging from it, gets the plugin instance and reads the certificate directory,
 * signing certificate, private key file, password and key type; init(int) then hands the same
 * properties to the plugin. Certificates are found by a name mapped to "<CertFileDir>/<name>.der",
 * checked to stay inside that directory, checked for expiry and passed to the plugin as a PEM
 * body. Writing a certificate first copies any existing file to a timestamped copy under "backup".
 * Failures are logged and rethrown as INISAFENetException carrying a code string.
 */
package com.lordara.inisafenet;

import com.lordara.common.logger.Logger;
import com.lordara.common.logger.PropertyConfigurator;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.inisafenet.util.ConvUtil;
import com.lordara.inisafenet.util.INISAFENetCertUtil;
import com.lordara.jenga.util.pki.CertificateUtil;
import com.lordara.plugin.protocol.IniPluginProtocol;
import com.lordara.plugin.useful.CertAndPrivateKey;
import com.lordara.plugin.util.CertUtil;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.OpenSSLPEM;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SHBNetManager implements NetManagerIF {
	private static Logger logger = Logger.getLogger(SHBNetManager.class);
	private Properties prop = null;
	/**
	 * Path of the properties file given to the constructor; set once there.
	 */
	private String sPath = null;
	/**
	 * Last certificate string accepted by setServerCert; it is assigned before the plugin call, so
	 * it keeps the new value even if the plugin then fails.
	 */
	private String servercert = null;
	
	private IniPluginProtocol iniPlugin;
	
	private String CertFileDir    = null;
	private String ServerCertFile = null;
	private String PrivateKeyFile = null;
	
	private String PrivateKeyPassword = null;


	/**
	 * Selects how encryptVerify(String) reads PrivateKeyFile: exactly "DER" after trimming uses
	 * CertificateUtil, anything else uses loadPrivateKeyOfPEM.
	 */
	private String PrivateKeyType = null;
	
	static {
		// Registers the provider once, at class load, before any constructor or key loading runs.
		LordaraProvider.addAsProvider();
	}
	
	public SHBNetManager(String sPath) throws INISAFENetException {
		this.sPath = sPath;		
		
		// Must run first, because every read of prop below depends on it; a missing or unreadable
		// file ends construction with code 2724.
		loadProperties(sPath);
		
		PropertyConfigurator.configure(prop);	
		
		iniPlugin = IniPluginProtocol.getInstance();
		
		// These stay null when their keys are absent; a null CertFileDir makes the name-based
		// methods throw 2704, 2708 or 2726.
		CertFileDir    = prop.getProperty("CertFileDir");
		ServerCertFile = prop.getProperty("ServerCertFile");
		PrivateKeyFile = prop.getProperty("PrivateKeyFile");
		
		PrivateKeyPassword = prop.getProperty("PrivateKeyPassword");
		
		
		// For a file loaded by Properties.load the raw entry is a String, so the cast holds.
		PrivateKeyType = (String)prop.get("PrivateKeyType");
		
		// Defaulting to "DER" keeps the trim below from failing on null.
		if (PrivateKeyType == null){
			logger.debug("PrivateKeyType:" + PrivateKeyType);
			PrivateKeyType = "DER";
		}
		
		// Trimming lets a value like "DER " still select DER; the later comparison is
		// case-sensitive, so "der" selects the PEM path.
		PrivateKeyType = PrivateKeyType.trim();

	}
	
	/**
	 * Passes the constructor's properties and the caller's mode to the plugin; any failure becomes
	 * code 2700. The encrypt and decrypt methods check only that the plugin reference is non-null,
	 * which the constructor already ensures, so they do not detect a skipped init.
	 */
	public void init(int iMode) throws INISAFENetException {
		try {	
			iniPlugin.init(prop,iMode);
			
			logger.debug("SHBNetManager constructor success");
		} catch (Exception e) {
			logger.error("SHBNetManager :: init :: SHBNetManager constructor fail");
			throw new INISAFENetException("Net Manager 초기화에 실패 하였습니다.","2700");
		}
	}
	
	/*
	 * 서버로 부터 인증서를 전달 받아 플러그인에게 세팅 
	 */
	public void setServerCert(String servercert) throws INISAFENetException {
		
		// The constructor assigns iniPlugin, so this fires only if getInstance returned null.
		if( iniPlugin == null ) {
			logger.error("SHBNetManager :: setServerCert :: IniPluginProtocol이 초기화 되지 않았습니다.");
			throw new INISAFENetException("IniPluginProtocol이 초기화되지 않았습니다.","2701");
		}
		
		if( servercert == null ) {
			logger.error("SHBNetManager :: setServerCert :: ServerCert가 null 입니다.");
			throw new INISAFENetException("ServerCert가 null 입니다.","2702");
		}
		
		try {
			
			this.servercert = servercert;
			iniPlugin.setServerCert(servercert);
		}
		catch(Exception e) {
			logger.error("SHBNetManager :: setServerCert :: setServerCert(String servercert)");
			throw new INISAFENetException("iniplugin.setSercert 실패","2073");
		}
	}
	
	
	/**
	 * MP값으로 디렉토리에 있는 인증서 로드하기 위한 메소드
	 * */
	public String loadServerCertByName(String sFileName) throws INISAFENetException {
		String sPem = null;
		
		if( CertFileDir == null ) {
			logger.error("SHBNetManager :: loadServerCertByName :: CertFileDir 경로를 찾을수 없습니다.");
			throw new INISAFENetException("CertFileDir 경로를 찾을수 없습니다.","2704");
		}
		// A name such as "0123456789" becomes "<CertFileDir>/0123456789.der"; the name is not
		// otherwise validated.
		String sPatch = CertFileDir + "/" + sFileName+".der";
		// A name containing "../" canonicalises outside the directory and is rejected with 2707
		// before any file is read.
		if( !isInCertFileDir(sPatch) ) {
			logger.error("SHBNetManager :: loadServerCertByName :: 인증서 경로가 CertFileDir 밖에 있습니다.");
			throw new INISAFENetException("SHBNetManager :: loadServerCert :: 인증서를 로딩에 실패 하였습니다.","2707");
		}
		sPem = loadServerCert(sPatch);
		
		X509Certificate x509 = null;
		try {
			x509 = CertificateUtil.loadCertificate(sPem);
		}catch (Exception e) {
			logger.error("SHBNetManager :: loadServerCertByName :: 인증서 검증에 실패 하였습니다. :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("인증서 검증에 실패 하였습니다.","2705");
		}
		
		SimpleDateFormat nowTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm ss");
		
		Date NotBefore  				 = x509.getNotBefore();
		Date NotAfter 				 = x509.getNotAfter();
        Date currentTime			 = new Date();
        
        // Compares whole UTC day numbers (milliseconds divided by 86,400,000). If NotAfter falls
        // on day 20000 and now is also day 20000, date is 0 and the certificate is accepted for
        // the rest of that day; on day 20001 date is -1 and code 2706 is thrown.
        long date = (NotAfter.getTime()/86400000)  - (currentTime.getTime()/86400000);
        
        if( date < 0 ) {
        	logger.error("SHBNetManager :: loadServerCertByName :: date < 0");
        	throw new INISAFENetException("만료된 인증서(Subject DN :" +x509.getSubjectDN()+") 입니다.유효한 서버 인증서를 설정 하시기 바랍니다","2706");
        }
                
        // Returns the base64 body without the PEM header and footer lines.
        return binraryCert(sPem);
	}
	
	
	
	/**
	 * MP값으로 디렉토리에 있는 인증서 로드하여 플러그인에게 세팅하기 위한 메소드
	 * */
	public void setPubCert(String sFileName) throws INISAFENetException {
		
		// Chains directory check, load, expiry check and header stripping before the plugin
		// receives the certificate.
		setServerCert(loadServerCertByName(sFileName));
	}
	
	/**
	 * 인증서 로드후 문자열 리턴 하기 위한 메소드 
	 * */
	public String loadServerCert(String sFile) throws INISAFENetException {
		String sPem = null;
		
		try {
			// Reads the given path directly; the directory check lives in loadServerCertByName,
			// not here. Only IOException is mapped to 2707; other exceptions pass through
			// unchanged.
			sPem = CertificateUtil.loadCertificateFromFileToPem(sFile);
			
		}catch (IOException e) {
			logger.error("SHBNetManager :: loadServerCert :: 인증서를 로딩에 실패 하였습니다. :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("SHBNetManager :: loadServerCert :: 인증서를 로딩에 실패 하였습니다.","2707");
		}
		return sPem;
	}
	
	/**
	 * 서버에서 다운받은 인증서를 writeFile()메소드로 전달 해주기위한 메소드 (MP값 필요)
	 * */
	public void writeServerCertByName(String sFileName,String sPemCert) throws INISAFENetException {

		if( CertFileDir == null ) {
			logger.error("CertFileDir 경로를 찾을수 없습니다.");
			throw new INISAFENetException("CertFileDir 경로를 찾을수 없습니다.","2708");
		}
		try{	
			String sPath_backup = CertFileDir + "/backup/"+sFileName+".der";
			String sPath = CertFileDir + "/"+sFileName+".der";
			
			// Both the target and the backup path must resolve inside CertFileDir, since the name
			// is used in each.
			if( !isInCertFileDir(sPath) || !isInCertFileDir(sPath_backup) ) {
				logger.error("SHBNetManager :: writeServerCertByName :: 인증서 경로가 CertFileDir 밖에 있습니다.");
				throw new INISAFENetException("인증서를 서버에 저장하다가 에러가 발생하였습니다.","2709");
			}
			
			File	file1 = new File(sPath);
			// A backup is made only when a regular file already exists, so the first write for a
			// name skips it.
			if( file1.isFile() ) {
				writeServerCert_backup(sPath,sPath_backup,sPemCert);
			}			
			writeServerCert(sPath,sPemCert);
		} catch(INISAFENetException ie) {
			throw ie;
		} catch (Exception e) {
			logger.error("SHBNetManager :: writeServerCertByName :: 인증서를 서버에 저장하다가 에러가 발생하였습니다. :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("인증서를 서버에 저장하다가 에러가 발생하였습니다.","2709");
		} 
	}
	
	/**
	 * 서버에서 다운받은 인증서를 writeFile()메소드로 전달 해주기위한 메소드 (사용자가 경로 지정)
	 * */
	public void writeServerCert(String sFile,String sPemCert) throws INISAFENetException {
		byte[] file = null;
		
		try{
			// The PEM text is stored as DER bytes, matching the .der files that loadServerCert
			// reads back.
			file = CertificateUtil.convertPemToDer(sPemCert);			
			writeFile(file, sFile);
			
		} catch(INISAFENetException ie) {
			throw ie;
		} catch (Exception e) {
			logger.error("SHBNetManager :: writeServerCert :: 인증서를 서버에 저장하다가 에러가 발생하였습니다. :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("인증서를 저장에 실패 하였습니다.","2710");
		} 
	}
	
	/**
	 * 기존의 인증서를 백업하기위해 기존의 인증서에 날짜를 붙여 파일명 재설정하여 저장하기 위한 메소드
	 * @param sFile1 : 기존의 저장된 파일 경로
	 * @param sFile2 : 날짜가 붙어 저장될 파일 경로 
	 * */
	public void writeServerCert_backup(String sFile1,String sFile2,String sPemCert) throws INISAFENetException {
		byte[] backup_file = null;
		try{
		    // Minute precision: two backups of one name within the same minute share one target
		    // name, such as "<dir>/backup/0123456789.der_" followed by twelve digits.
		    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm");
		    long time = System.currentTimeMillis();
		    String strTime = fmt.format(new Date(time));		  
		    // The backup copies the bytes currently on disk, before writeServerCert replaces them.
		    backup_file = CertificateUtil.readFromFileToBytes(sFile1);
		    //sFile2 + 날짜형식으로 파일명 
		    writeFile(backup_file, sFile2+"_"+strTime);			
		    
		} catch(INISAFENetException ie) {
			throw ie;
		} catch (Exception e) {
			logger.error("SHBNetManager :: writeServerCert_backup :: 인증서를 서버에 저장하다가 에러가 발생하였습니다. :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("인증서를 저장에 실패 하였습니다.","2711");
		} 
	}
	

	
	/**
	 * 데이터 암호화
	 * */
	public String encrypt(String plainText) throws IllegalStateException, INISAFENetException {
		String INIPluginData	= null;
		
		if( iniPlugin == null ) {
			logger.error("SHBNetManager :: encrypt(String plainText) :: IniPluginProtocol이 초기화 되지 않았습니다");
			throw new INISAFENetException("IniPluginProtocol이 초기화되지 않았습니다.","2712");
		}
		
		try {	
			// Always asks the plugin for full URL encoding; use the byte[] overload to choose.
			INIPluginData = iniPlugin.getEnc(plainText, true);
			return INIPluginData;
			
		} catch (Exception e) {
			logger.error("SHBNetManager :: encrypt(String plainText) :: Msg :: " + e.getMessage());
			throw new INISAFENetException("It cannot ecrypt","2713");
	}
	}
	
	public String encrypt(byte[] plainText, boolean totalURLEncoded ) throws IllegalStateException, INISAFENetException {
		String INIPluginData	= null;
		
		if( iniPlugin == null ) {
			logger.error("SHBNetManager :: encrypt(byte[] plainText, boolean totalURLEncoded) :: IniPluginProtocol이 초기화 되지 않았습니다");
			throw new INISAFENetException("IniPluginProtocol이 초기화되지 않았습니다.","2714");
		}
		
		try {	
			INIPluginData = iniPlugin.getEnc(plainText, totalURLEncoded);
			return INIPluginData;
			
		} catch (Exception e) {
			logger.error("SHBNetManager :: encrypt(byte[] plainText, boolean totalURLEncoded) :: Msg :: " + e.getMessage());
			throw new INISAFENetException("It cannot ecrypt","2715");
	}
	}
	
	public byte[] encrypt(byte[] plainText) throws IllegalStateException, INISAFENetException {
		// The plugin's String result is turned into bytes with the platform default charset.
		return encrypt(plainText, true).getBytes(); 
	}
	
	public byte[] encrypt(String format, byte[] msg) throws INISAFENetException {
		// Encrypts first and then converts with the given format; decrypt(String, byte[]) converts
		// first and then decrypts, the mirror order.
		return ConvUtil.cnv(format, encrypt(msg));
	}

	/**
	 * 서명 검증후 openssl 대칭키 이용 암호화(public)
	 * */
	public String encryptVerify(String data,X509Certificate usercert,PrivateKey priv,String serverTime) throws CertificateEncodingException,IOException,INISAFENetException {
		// getBytes uses the platform default charset, so both ends must agree on it for non-ASCII
		// text.
		return encryptVerify(data.getBytes(), usercert, priv,serverTime);
	}
	public String encryptVerify(byte[] data, X509Certificate usercert,PrivateKey priv,String serverTime) throws CertificateEncodingException,IOException,INISAFENetException {
		String INIPluginData	= null;
		String certstr			= null;
		
		if( iniPlugin == null ) {
			logger.error("SHBNetManager :: encryptVerify(byte[] data, X509Certificate usercert, PrivateKey priv, String serverTime) :: IniPluginProtocol이 초기화 되지 않았습니다");
			throw new INISAFENetException("IniPluginProtocol이 초기화되지 않았습니다.","2716");
		}
		
		try {
			
			//사용자 인증서를 PEM 문자열로 변환
			certstr = CertUtil.X509CertificateToStr(usercert);
			
			
			// Key, certificate and server time are stored on the plugin before getEncVerify, which
			// uses them to sign, so these setters must come first.
			iniPlugin.setUserPrivateKey(priv);
			iniPlugin.setUserCert(certstr);
			iniPlugin.setServerTime(serverTime);
			
			// The plugin's byte result is decoded with the platform default charset.
			INIPluginData = new String( iniPlugin.getEncVerify(data, true));
			
		} catch (Exception e) {
			logger.error("SHBNetManager :: encryptVerify(byte[] data, X509Certificate usercert, PrivateKey priv, String serverTime) :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("It cannot ecrypt and sign verify","2717");
		}
	
		return INIPluginData;
	} 
	
	
	/**
	 * 서명 검증후 openssl 대칭키 이용 암호화(public)
	 * */
	public String encryptVerify(String data,CertAndPrivateKey certandprivatekey,String serverTime) throws CertificateEncodingException,IOException,INISAFENetException {
		return encryptVerify(data.getBytes(), certandprivatekey, serverTime);
	}

	/**
	 * 서명 검증후 openssl 대칭키 이용 암호화(public)
	 * */
	public String encryptVerify(String data) throws CertificateEncodingException,IOException,INISAFENetException {
		CertAndPrivateKey certandprivatekey = new CertAndPrivateKey();
		
		try {
			// The certificate read from ServerCertFile is the signing certificate here, paired
			// with the private key from PrivateKeyFile.
			certandprivatekey.setUserCert(CertificateUtil.loadCertificate(loadServerCert(ServerCertFile)));
			
			PrivateKey privateKey = null;
			
			// Example: PrivateKeyType "DER" calls CertificateUtil.loadPrivateKey; "PEM" or any
			// other value reads an encrypted OpenSSL PEM file.
			if (PrivateKeyType.equals("DER")){
				logger.debug("private key type is DER");
				privateKey = CertificateUtil.loadPrivateKey(PrivateKeyFile, PrivateKeyPassword);
			}else{
				logger.debug("private key type is PEM");
				privateKey = loadPrivateKeyOfPEM(PrivateKeyFile, PrivateKeyPassword); 
			}
			
			
			certandprivatekey.setUserPrivateKey(privateKey);
			
		} catch (Exception e) {
			// Failures reading either the certificate or the key all become code 2718.
			logger.error("SHBNetManager :: encryptVerify(String data) :: ServerCertFile, PrivateKeyFile 을 찾을 수 없습니다. :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("ServerCertFile, PrivateKeyFile 을 찾을 수 없습니다.","2718");
		}
		
		// Passes a null server time to the plugin.
		String returnValue = encryptVerify(data.getBytes(), certandprivatekey, null);
		
		logger.debug("encryptVerify returnValue >> " + returnValue);
		
		return returnValue;
	}
	
	/**
	 * 서명 검증후 openssl 대칭키 이용 암호화(public)
	 * */
	public String encryptVerify(byte[] data, CertAndPrivateKey certandprivatekey,String serverTime) throws INISAFENetException {
		String returnValue = "";
		
		try {
			X509Certificate cert = certandprivatekey.getUserCert();
			PrivateKey privatekey = certandprivatekey.getUserPrivateKey();
			
			returnValue = encryptVerify(data,cert,privatekey, serverTime);
		} catch(INISAFENetException ie) {
			throw ie;
		}
		catch( Exception e) {
			logger.error("SHBNetManager :: encryptVerify(byte[] data, CertAndPrivateKey certandprivatekey, String serverTime) :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("데이터를 암호화하고 개인키로 서명을 실패하였습니다.","2719");
		}
		
		return returnValue;
		
	}
	
	public String decrypt(String encDatafromServer) throws INISAFENetException {
		
		if( iniPlugin == null ) {
			logger.error("SHBNetManager :: decrypt(String encDatafromServer) :: IniPluginProtocol이 초기화 되지 않았습니다");
			throw new INISAFENetException("IniPluginProtocol이 초기화되지 않았습니다.","2720");
		}
		
		try {
			return iniPlugin.getDec(encDatafromServer);
		} catch (Exception e) {
			logger.error("SHBNetManager :: decrypt(String encDatafromServer) :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("데이터를 복호화 하는데 실패하였습니다.","2721");
		}
	}
	
	public byte[] decrypt(String format, byte[] encData) throws INISAFENetException {
		// ConvUtil.cnv yields bytes, so this goes through decrypt(byte[]) and then
		// decrypt(String).
		return decrypt(ConvUtil.cnv(format, encData));
	}

	public byte[] decrypt(byte[] encData) throws INISAFENetException {
		// Both conversions use the platform default charset.
		return decrypt(new String(encData)).getBytes();
	}
	
	/**
	 * 서명 검증후 openssl 대칭키 이용 복호화(public)
	 * */
	public String decryptVerify(String encDatafromServer) throws IllegalStateException, INISAFENetException {
		
		if( iniPlugin == null ) {
			logger.error("SHBNetManager :: decryptVerify(String encDatafromServer) :: IniPluginProtocol이 초기화 되지 않았습니다");
			throw new INISAFENetException("IniPluginProtocol이 초기화되지 않았습니다.","2722");
		}
		
		try {
			return iniPlugin.getDecVerify(encDatafromServer);
		} catch (Exception e) {
			logger.error("SHBNetManager :: decryptVerify(String encDatafromServer) :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("데이터를 복호화 하는데 실패하였습니다.","2723");
		}
	}
	
	public void loadProperties(String configPath) throws INISAFENetException {
		// Replaces prop on every call; calling this again later changes what init passes to the
		// plugin, but fields such as CertFileDir keep their constructor values.
		prop = new Properties();
		
		FileInputStream	fis = null;
		
		try {
			fis = new FileInputStream(configPath);
			prop.load(fis);
			
		} catch (Exception e){
			logger.error("SHBNetManager :: loadProperties(String configPath) :: Msg :: " + e.getMessage(),e);	
			
			throw new INISAFENetException("설정 파일을 찾을수 없습니다.","2724");
		}
		finally {
			try {
				// Close errors are ignored so they cannot hide the load result.
				if (fis != null) fis.close();
			} catch (Exception e) {}
		}
	}
	
	public static int byteToInt(byte[] retBuf)
	{
		int toInt = 0;
		// Reads two bytes as an unsigned big-endian value: {0x01, 0x02} gives 258 and {0xFF, 0xFF}
		// gives 65535. Arrays shorter than two bytes throw ArrayIndexOutOfBoundsException.
		toInt = ((retBuf[0] & 0xff) << 8 ) + ( (retBuf[1] & 0xff) <<0);
		return toInt;
	}

	public static byte[] intToByte(int value)
	{
		byte[] arr = new byte[2];
		// Keeps only the low 16 bits, high byte first: 258 gives {0x01, 0x02}, while 65536 gives
		// {0x00, 0x00}. Values 0 to 65535 round-trip through byteToInt.
		arr[0] = (byte)(value>> 8);
		arr[1] = (byte)(value);
		return arr;
	}
	
	private boolean isInCertFileDir(String path) {
		try {
			// Canonical forms resolve "." and ".." segments, so "<dir>/../x.der" has the
			// directory's parent as its parent. The walk climbs from the file's parent toward the
			// root, accepting files directly in the directory or in any subdirectory; an
			// IOException or no match returns false.
			File base = new File(CertFileDir + "/").getCanonicalFile();
			File parent = new File(path).getCanonicalFile().getParentFile();
			while (parent != null) {
				if (parent.equals(base)) return true;
				parent = parent.getParentFile();
			}
		} catch (IOException e) {
			logger.error("SHBNetManager :: isInCertFileDir :: Msg :: " + e.getMessage(),e);
		}
		return false;
	}
	
	public static void writeFile(byte[] data, String fileName) throws Exception
    {
        INISAFENetCertUtil.writeFile(data, fileName);
    }
	

	
	/**
	 * 인증서 유효기간 체크하여 hashtable에 담아 리턴
	 * */
	public Hashtable getCertValidityList() throws INISAFENetException{
		Hashtable hs 						= new Hashtable();
		try {
			// With a missing or non-directory CertFileDir, listFiles returns null and the loop
			// fails, ending in code 2726.
			File   file						= new File(CertFileDir);
			File[] files 					= file.listFiles();
			String name 						= "";
			SimpleDateFormat simpledateformat= new SimpleDateFormat("yyyy/MM/dd");
			
			for(int i =0; i < files.length; i++) {
				try {
					name = files[i].getName();
					
					// Only the length is checked: fourteen characters fits a ten-character name
					// plus ".der". A file named "abcdefghij.pem" also passes, is loaded as a
					// certificate and is stored under its full name.
					if (name.length() == 14){
						String sPem = loadServerCert(CertFileDir + "/" + name);
						if (name.indexOf(".der") > -1){
							name = name.substring(0,name.indexOf(".der"));
						}
									
						X509Certificate x509 = null;
						
						x509 = CertificateUtil.loadCertificate(sPem);
						// Value format is "start~end" with each date as yyyy/MM/dd; one unreadable
						// file aborts the whole call with 2725.
						hs.put(name, simpledateformat.format(x509.getNotBefore()) + "~" + simpledateformat.format(x509.getNotAfter()));
						System.out.println("name : " + name);
						System.out.println("value : " + hs.get(name));
					}

				} catch (Exception e){
					logger.error("SHBNetManager :: getCertValidityList :: 인증서 검증(유효기간 가져오기) 실패 :: Msg :: " + e.getMessage(),e);
					throw new INISAFENetException("인증서 검증(유효기간 가져오기) 실패.", "2725");
				}
			}
			
		} catch(INISAFENetException ie) {
			throw ie;
		}
		catch (Exception e){
			logger.error("SHBNetManager :: getCertValidityList :: 인증서 검증 실패 하였습니다 :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("인증서 검증 실패 하였습니다.","2726");
		}
		return hs;
	}
	
	public String[] getMPList() throws INISAFENetException{
		
		if( CertFileDir == null ) {
			logger.error("SHBNetManager :: getMPList :: CertFileDir 경로를 찾을수 없습니다.");
			throw new INISAFENetException("CertFileDir 경로를 찾을수 없습니다.","2726");
		}
		
		String[] name = (String[])null;
		
		try {
			File   file						= new File(CertFileDir);
			// listFiles is not recursive, so files inside "backup" are never listed.
			File[] files 					= file.listFiles();
			
			Vector vc = new Vector();
			
			System.out.println(">>> " + files.length);
			
			for (int i = 0 ; i < files.length ; i++){
				// Any fourteen-character entry counts, whatever its extension: "0123456789.der"
				// yields "0123456789".
				if (files[i].getName().length() == 14){
					vc.addElement(files[i].getName().substring(0,10));
				}
			}
			
			name = new String[vc.size()];
			for (int j = 0; j < vc.size(); j++) {
				name[j] = (String)vc.elementAt(j);
			}	
			
		} catch (Exception e) {
			logger.error("SHBNetManager :: getMPList :: MP List를 가져오기 실패 :: Msg :: " + e.getMessage(),e);
			throw new INISAFENetException("MP List를 가져오기 실패.","2727");
		}
		return name;
	}
	
	public static void main(String[] args) throws Exception{
	SHBNetManager sHBNetManager = new SHBNetManager("D:/lordaraSource/WSAD/CVSProject/INISAFENet_v6.x/properties/INISAFENet.properties");
	// Builds a manager from a properties path and prints how many certificates getCertValidityList
	// found.
	Hashtable hs = sHBNetManager.getCertValidityList();
	System.out.println(hs.size());
	}
	
	/*
	 * PEM 인증서에서 헤더와 푸터를 제거한 본문을 돌려준다
	 * */
	public String binraryCert(String pemCert) throws INISAFENetException{
		String PEM_BEGIN_STR = "-----BEGIN CERTIFICATE-----";
		String PEM_END_STR   = "-----END CERTIFICATE-----";
		
		String rawCert = null;
		
		try {
			// Both markers must be present, otherwise the input is returned unchanged; a null
			// input fails here and becomes code 110.
			if(pemCert.indexOf(PEM_BEGIN_STR) > -1 && pemCert.indexOf(PEM_END_STR) > -1) {
				// Skips the header plus one character, the newline after it, and stops one
				// character before the footer. For "-----BEGIN CERTIFICATE-----\nMIIB\n-----END
				// CERTIFICATE-----" the header is 27 characters, so the body starts at index 28
				// and "MIIB" is returned.
				rawCert = pemCert.substring(PEM_BEGIN_STR.length() + 1 , pemCert.indexOf(PEM_END_STR) - 1);
			} else {
				rawCert = pemCert;
			}
		} catch (Exception e) {
			throw new INISAFENetException("Pem type인증서를 바이너리로 바꾸는중 에러가 발생하였습니다.","110");
		}
		return rawCert;
	}
	
	public PrivateKey loadPrivateKeyOfPEM(String fileName, String pwd) throws INISAFENetException
	{
		byte[] bytes = null;

		File file = null;
		FileInputStream fis = null;
		DataInputStream dis = null;

		PrivateKey privateKey = null;

		try
		{
			fis = new FileInputStream(fileName);
			dis = new DataInputStream(fis);
			// available() is taken as the file size, and readFully then fills exactly that many
			// bytes.
			bytes = new byte[dis.available()];
			dis.readFully(bytes);
		}
		catch(Exception e)
		{
			logger.error("loadPrivateKey fileName:" + fileName, e);
			throw new INISAFENetException("It cannot load a private key","2622");
			
		}
		finally
		{
			// If opening failed, dis and fis are null and the swallowed exceptions cover that.
			try { dis.close(); } catch (Exception e){}
			try { fis.close(); } catch (Exception e){}
		}
		
		try {

			// Security.addProvider returns -1 without adding when a provider of that name is
			// already installed, so repeat calls do not stack copies.
			Security.addProvider(new LordaraProvider());

			// A null password fails here and is reported as code 2623.
			char[] passwd = pwd.toCharArray();
			
			PBEKeySpec pbeSpec = new PBEKeySpec(passwd);
			
			privateKey = OpenSSLPEM.getDecryptedPrivateKey(new String(bytes), pbeSpec);

		} catch (Exception e) {
			logger.error("loadPrivateKey fileName:" + fileName, e);
			throw new INISAFENetException("It cannot load a private key","2623");
		}

		return privateKey;
	}
	
	public void fileSave(String fileName, byte[] data) throws Exception {
		// Same as writeFile, with the arguments in the opposite order.
		INISAFENetCertUtil.writeFile(data, fileName);
	}
	
	public String loadServerCertByName_windowTest() throws INISAFENetException {
		String sPem = null;
		
		// Only checks that CertFileDir is set; the path read below does not depend on it.
		if( CertFileDir == null ) {
			logger.error("CertFileDir 경로를 찾을수 없습니다.");
			throw new INISAFENetException("CertFileDir 경로를 찾을수 없습니다.","105");
		}
		
		String sPatch = "D:/lordara/test/1048127751.der";
		sPem = loadServerCert(sPatch);
		
		X509Certificate x509 = null;
		try {
			x509 = CertificateUtil.loadCertificate(sPem);
		}catch (Exception e) {
			
			e.printStackTrace();
			throw new INISAFENetException("인증서 검증에 실패 하였습니다.","106");
		}
		
		SimpleDateFormat nowTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm ss");
		
		Date NotBefore  				 = x509.getNotBefore();
		Date NotAfter 				 = x509.getNotAfter();
        Date currentTime			 = new Date();
        
        // Same whole-day expiry test as loadServerCertByName, but this method returns the full PEM
        // text, header and footer included.
        long date = (NotAfter.getTime()/86400000)  - (currentTime.getTime()/86400000);
	
        System.out.println(" NotBefore.getTime() ["+((NotBefore.getTime())/86400000)+"]");
        System.out.println(" NotAfter.getTime() ["+((NotAfter.getTime())/86400000)+"]");
        System.out.println(" currentTime.getTime() ["+((currentTime.getTime())/86400000)+"]");
        System.out.println(" date ["+date+"]");
        
        if( date < 0 ) {
        	throw new INISAFENetException("만료된 인증서(Subject DN :" +x509.getSubjectDN()+") 입니다.유효한 서버 인증서를 설정 하시기 바랍니다","107");
        }
                
        return sPem;
	}
}
