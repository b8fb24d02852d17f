/*
 * Runs both sides of a three-round handshake that agrees on a symmetric session key, then encrypts
 * and decrypts traffic with that key. On the client, initHandShakeClient, updateHandShakeClient
 * and finalHandShakeClient must run in that order on one instance, each fed the previous server
 * reply; on the server, initHandShake, updateHandShake and finalHandShake answer them.
 * Main-handshake messages start with a 4-character code followed by tag, big-endian length and
 * value fields, and are then Base64- and URL-encoded. The client creates the key, wraps it under
 * the server certificate's public key, and each side proves key possession by encrypting the
 * other's random values. startHandSahke, endHandShake and createSession form a separate unencoded
 * variant.
 */
package com.lordara.inisafenet;

import com.lordara.common.logger.Logger;
import com.lordara.common.logger.PropertyConfigurator;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KeyGenerator;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.inisafenet.exception.LicenseException;
import com.lordara.inisafenet.util.ConvUtil;
import com.lordara.inisafenet.util.INISAFENetCertUtil;
import com.lordara.inisafenet.util.INISAFENetSession;
import com.lordara.inisafenet.util.PasswordEncrypt;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.Base64Util;
import com.lordara.util.Hex;
import com.lordara.util.OpenSSLPEM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 *
 * <p>
 *
 * 이니세이프넷의 HandShakeManager 클래스는 사용자단말과의 연동을 처리하고, <br>
 * 암호화, 복호화처리를 제공한다. <br>
 * 사용자단말과의 연동은 INISecureNet 클라이언트와의 처리를 위해 핸드쉐이크를 사용한다. <br>
 * </p>
 *
 * <p>
 * 핸드쉐이크를 사용하기 위해서는 초기화가 필요하며, 초기화시에 생성된 이니세이프넷 핸드쉐이크 매니저를 통하여 <br>
 * 사용자단말과의 핸드쉐이크를 진행한다. <br>
 * <br>
 * </p>
 *
 */

public class HandShakeManager implements NetManagerIF {

	/**
	 * Set only by endHandShake, after the client's nonce has matched; createSession returns it and
	 * refuses while it is null.
	 */
	private INISAFENetSession session;
	
	/**
	 * Cached server certificate: initHandShake and startHandSahke load it from serverCertPath only
	 * when it is null, while updateHandShakeClient overwrites it with the certificate the server
	 * sent.
	 */
	protected X509Certificate serverCert;
	
	/**
	 * These settings are filled by init from the properties; a manager built with the no-argument
	 * constructor leaves them null, and the server steps that read them depend on init having run.
	 */
	String serverCertPath = null;
	String privateKeyPath = null;
	String privateKeyPassword = null;
	String privateKeyType = null;
	/**
	 * Holds the upper-cased, trimmed privateKeyPasswordEnc property; TRUE means PrivateKeyPassword
	 * is stored encrypted and is decrypted once in init.
	 */
	String privateKeyPasswordEnc = null;
	

	
	// 내부 사용 변수
	protected SecureRandom sRandom;
	/**
	 * Session key shared by the handshake's last steps and by encrypt and decrypt. The client gets
	 * it from makeSessionKey; the server recovers it in updateHandShake or endHandShake by
	 * unwrapping the key the client sent.
	 */
	protected SecretKey sessionKey;

	/**
	 * Reloaded from disk on each updateHandShake and endHandShake call rather than kept from an
	 * earlier one.
	 */
	protected PrivateKey serverPrivateKey;
	/**
	 * On the client, the server random received in updateHandShakeClient and later compared with
	 * the second half of the server's echoed data; on the server, the 16-byte value sent by
	 * startHandSahke and checked in endHandShake.
	 */
	protected byte[] nonce;
	/**
	 * Server side only: client_rand is the client's random parsed in initHandShake, server_rand
	 * the 20 bytes this server sent back; updateHandShake checks server_rand and echoes both,
	 * client first.
	 */
	protected byte[] client_rand;
	protected byte[] server_rand;
	
	/**
	 * Defaults used when the properties do not override them. init always replaces dataEncryptAlg
	 * because DataEncryptAlg is required, and updateHandShakeClient replaces dataEncryptAlg and
	 * keyGenAlg with what the server announced.
	 */
	protected String sessionKeyEncryptAlg = "RSA";
	protected String keyGenAlg = "SEED";
	protected String dataEncryptAlg = "SEED/CBC/PKCS5Padding";
	/**
	 * Default encoding flag; setEncodingFlag accepts only 0000, 0001, 0010 or 0011, so every value
	 * set through it is four characters long.
	 */
	protected String encodingFlag = "0011";	

	/**
	 * Default IV of 16 ASCII bytes, matching a 16-byte cipher block such as SEED's. Both peers
	 * must use the same IV or the decrypted handshake values will not match.
	 */
	final static String IV_SPEC = "INISAFE NETWORK.";
	/**
	 * Set by every constructor and used for every data-cipher operation in the handshake and in
	 * encrypt and decrypt.
	 */
	IvParameterSpec ips = null;
	
	protected static Logger logger;
	static {		
		// Initialised in a static block placed before the one that prints the banner, so it exists
		// before anything logs.
		logger = Logger.getLogger(HandShakeManager.class);
	}	

	/**
	 * Client-side random written by initHandShakeClient; finalHandShakeClient compares it with the
	 * first 20 bytes the server echoes. initHandShake and updateHandShakeClient declare locals of
	 * the same name, which do not touch this field.
	 */
	byte[] randomByte = null;	
	
	/** 이니세이프넷 설정 속성값 */
	Properties prop = null;
	
	/** 라이센스 키 파일 경로 */
	String LicenseKeyPath = null;

	private static final String PRODUCT_NAME = "LORDARA INISAFENet";
	private static final String LORDARA_INFO = "Copyright(c) 1997-2008 by LORDARA";
	private static String PRODUCT_UPDATE_DATE = "2008/05/22";
	/**
	 * Filled by versionInfo with the time the banner is printed.
	 */
	private static String PRODUCT_CUR_DATE;

	
    /**
     * 버전 정보 및 현재시간 출력을 위한 메시지 처리를 제공한다.
     */
    protected static void versionInfo(){   	
    	// Pattern gives year/month/day, hour:minute and then seconds after a space.
    	DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm ss");
    	PRODUCT_CUR_DATE = dateformat.format(new Date());

		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("\n#################################################");
		sb.append("\n#######  INISAFENet/HandShakeManager     #######");
		sb.append("\n");
		sb.append("\n    Package Name : " + PRODUCT_NAME);
		sb.append("\n    Version Info : " + INISAFENetVersion.version + " release");
		sb.append("\n    Update Date  : " + PRODUCT_UPDATE_DATE);
		sb.append("\n    Current Time : " + PRODUCT_CUR_DATE);
		sb.append("\n");
		sb.append("\n####### " + LORDARA_INFO + " #######");
		sb.append("\n##################################################");
		sb.append("\n\n");
		// The banner goes to standard output rather than through logger.
		System.out.println(sb.toString());
    }

    
	static {
		// Runs once at class load, after the logger block and the static field initializers above
		// it, so PRODUCT_UPDATE_DATE is already set when versionInfo reads it. Registering the
		// provider here lets the later Cipher, KeyGenerator and SecretKeyFactory calls find it by
		// name.
		LordaraProvider.addAsProvider();
		versionInfo();
    }
	
	/**
	 * 이니세이프넷 핸드쉐이크 매니저를 생성하기 위한 클래스 생성자.
	 * 
	 */
	public HandShakeManager() throws INISAFENetException {
		// Skips init: no properties, license check, paths or SecureRandom are set up. The client
		// steps still work because initHandShakeClient creates its own SecureRandom and
		// updateHandShakeClient validates the certificate only when prop is non-null.
		ips = new IvParameterSpec(IV_SPEC.getBytes());		
	}	
	
	/**
	 * 초기화 메시지 처리를 위해 환경설정 정보 파일을 로딩한다. 
	 * @param propPath
	 */
	public HandShakeManager(String propPath) throws INISAFENetException {
		// Delegates with the same default IV the no-argument constructor uses, so managers built
		// either way interoperate.
		this(IV_SPEC.getBytes(), propPath);
	}	
	
	/**
	 * 이니세이프넷 핸드쉐이크 매니저를 생성하기 위한 클래스 생성자.
	 * <br>프로세스 내부의 각각의 핸드쉐이크 매니저에 대해 초기화 벡터를 설정해야 할 필요가 있는 경우에 메시지 송수신 매니저에 설정 가능하다.
	 * 
	 */	
	public HandShakeManager(byte[] iv, String propPath) throws INISAFENetException {
		// The caller-chosen IV must equal the peer's; its length must also suit the cipher block,
		// or the first step that initialises a data cipher fails.
		init(iv, propPath);
	}
	
	/**
	 * 이니세이프넷 프로퍼티 정보를 로딩하기 위한 메소드
	 * @param String 로딩 경로 정보 입력
	 * @throws INISAFENetException
	 */
	public void loadProperties(String configPath) throws INISAFENetException{
		// Replaces any earlier properties, so a second call discards the previous configuration.
		prop = new Properties();
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(configPath);
			prop.load(fis);
		}catch (Exception e){
        	// Any failure, whether a missing file or unreadable content, is reported as code 2500
        	// and the cause is dropped.
        	throw new INISAFENetException("It cannot load properties", "2500");
		}finally{
			try{
				if(fis!=null){
					// Close errors are ignored so they cannot mask the load result.
					fis.close();	
				}				
			}catch(Exception e){
				
			}
		}
	}
	
	
	/**
	 * 프로퍼티 정보를 통해서 각각의 변수들에 설정을 한다.
	 * @param iv 초기화 벡터
	 * @param propPath 초기화를 위한 설정값 로딩을 하기 위한 프로퍼티 경로
	 * @throws INISAFENetException
	 */
	protected void init(byte[] iv, String propPath) throws INISAFENetException {

		//1. 이니세이프넷 속성값 읽어오기
		loadProperties(propPath);
		
		// Logger configuration comes from the same properties, so it must follow loadProperties.
		PropertyConfigurator.configure(prop);
        logger.debug("INISAFENet...........");
            
		//2. 현재 사용하는 IV 값 설정
		ips = new IvParameterSpec(iv);

		//3. INISAFENet License Check
		boolean LicenseCheck = false;
		
		LicenseChecker lc = new LicenseChecker();
		
		// LicenseKeyPath is required; a missing or empty value stops init with code 503 before any
		// other setting is read.
		LicenseKeyPath = (String)prop.get("LicenseKeyPath");
		logger.debug("LicenseKeyPath : " + LicenseKeyPath);
		
		if(LicenseKeyPath == null || LicenseKeyPath.equals("")){			
			// 라이센스키에 대한 값이 없으면 에러 처리하고 종료
			throw new INISAFENetException("LicenseKey value is null", "503");
		}
		
		try {
			// Socket, I/O and license exceptions below are only printed; LicenseCheck then stays
			// false and the else branch throws code 503, so every failure still ends init.
			LicenseCheck = lc.checkSystemLicense(LicenseKeyPath);
			logger.debug("LicenseKey Check Result : " + LicenseCheck);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		} catch (LicenseException le){
			le.printStackTrace();
		}
		
		
		
		if(LicenseCheck){
			logger.debug("INISAFENet License Check 에 성공했습니다.");
			// Key-generation and key-wrap algorithms keep their field defaults when absent;
			// DataEncryptAlg, ServerCertFile, PrivateKeyFile, PrivateKeyPassword and EncodingFlag
			// are mandatory, and each missing one throws its own code from 2542 to 2546.
			keyGenAlg = prop.getProperty("KeyGenAlg", keyGenAlg);
	        sessionKeyEncryptAlg = prop.getProperty("SessionKeyEncryptAlg", sessionKeyEncryptAlg);
	        dataEncryptAlg = (String)prop.get("DataEncryptAlg");
	        
	        if(dataEncryptAlg==null){
	        	logger.error("dataEncryptAlg:" + dataEncryptAlg);
	        	throw new INISAFENetException("properties is data encyrpt alg value null", "2542");
	        }
	        
	        serverCertPath = (String)prop.get("ServerCertFile");
	        
	        if(serverCertPath==null) {
	        	logger.error("serverCertPath:" + serverCertPath);
	        	throw new INISAFENetException("properties is server cert path value null", "2543");
	        }
	        // Trimmed because a properties file keeps trailing spaces as part of the value.
	        serverCertPath = serverCertPath.trim();
	        
	        privateKeyType = (String)prop.get("PrivateKeyType");
	        if(privateKeyType==null) {
	        	logger.debug("privateKeyType:" + privateKeyType);
	        	// An absent PrivateKeyType defaults to DER; updateHandShake and endHandShake treat
	        	// any other value as PEM.
	        	privateKeyType="DER";
	        }
	        privateKeyType = privateKeyType.trim();
	        
	        privateKeyPath = (String)prop.get("PrivateKeyFile");
	        if(privateKeyPath==null) {
	        	logger.error("privateKeyPath:" + privateKeyPath);
	        	throw new INISAFENetException("properties is private key file path value null", "2544");
	        }
	        privateKeyPath = privateKeyPath.trim();
	        
	        // 패스워드 암호화 여부
	        privateKeyPasswordEnc = prop.getProperty("privateKeyPasswordEnc", "FALSE").toUpperCase().trim();
	        
	        privateKeyPassword = (String)prop.get("PrivateKeyPassword");
	        if(privateKeyPassword==null) {
	        	logger.error("privateKeyPassword:" + privateKeyPassword);
	        	throw new INISAFENetException("properties is private key password value null","2545");
	        }
	        privateKeyPassword = privateKeyPassword.trim();
		    
	        // 암호화된 패스워드는 복호화하여 사용
	        if(privateKeyPasswordEnc.equalsIgnoreCase("true")) {
	        	PasswordEncrypt pe = new PasswordEncrypt();
	        	try {
					// Decryption runs on the trimmed text. A padding failure is reported as 2545,
					// the same code as a missing password.
					privateKeyPassword = pe.Decrypt(privateKeyPassword);
				} catch (BadPaddingException e) {
					logger.error("HandShakeManager :: init :: " + e.getMessage(), e);
					throw new INISAFENetException("It cannot decrypt private key password", "2545");
				}
	        }
	        
	        
	        String encRule = (String)prop.get("EncodingFlag");
	        if(encRule==null) {
	        	logger.error("EncodingRule:" + encRule);
	        	throw new INISAFENetException("properties is encodingRule value null", "2546");
	        }
	        // Validated here, so an unsupported flag fails init with code 2547.
	        setEncodingFlag(encRule);
	        
	        // 시스템을 사용할 랜덤 값 초기화
	        sRandom = new SecureRandom();
	        
		}else{
			logger.error("INISAFENet License Check 에 실패했습니다. ");
			throw new INISAFENetException("INISAFENet License Check 에 실패했습니다. ", "503");
		}
        
	}

	/**
	 * 클라이언트 초기 데이터 생성을 위한 핸드쉐이크 처리 메소드
	 * @param byte[] - 서버로부터 최초로 전송된 데이터
	 * @throws INISAFENetException
	 */
	public byte[] initHandShakeClient(byte[] serverPhase1) throws INISAFENetException{

		// Builds the client's first message, code 1101, and does not read serverPhase1. Layout:
		// code, tag ver\0 with length 4 and version 3001, then tag ran1 with length 20 and 20
		// random bytes, so 4+4+4+4+4+4+20 = 44 bytes; Base64 turns them into 60 characters, which
		// are then URL-encoded. The random stays in the randomByte field for finalHandShakeClient.
		byte[] ret = null;

		logger.debug("NET_InitHandShake start");

		try {

			int randomLen = 20;
			randomByte = new byte[randomLen];
			// A fresh SecureRandom lets the client work even when init never ran.
			sRandom = new SecureRandom();
			sRandom.nextBytes(randomByte);
			logger.debug(randomByte.toString());
			
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);

			dos.write("1101".getBytes());
			dos.write("ver\0".getBytes());
			// writeInt emits 4 big-endian bytes, the length-prefix form every field in these
			// messages uses.
			dos.writeInt(4);
			
			// 클라이언트 버전
			dos.write("3001".getBytes());
			
			// 랜덤
			dos.write("ran1".getBytes());
			dos.writeInt(randomLen);
			dos.write(randomByte);

			dos.flush();

			ret = bao.toByteArray();
			bao.close();
			dos.close();

			logger.debug("NET_InitHandShake HEX randomByte = [" + Hex.dumpHex(this.randomByte)    + "]");
			logger.debug("NET_InitHandShake Base64 randomByte = [" + new String(Base64Util.encode(this.randomByte)) + "]");
			logger.debug("NET_InitHandShake Origin Data(encoding x) = [" + new String(Base64Util.encode(ret)) + "]");

			// base64encoding
			byte[] base64encoded = null;

			base64encoded = Base64Util.encode(ret);
			// URLEncoder.encode without a charset uses the platform default encoding; Base64
			// output is ASCII, so only +, / and = change, for example + becomes %2B.
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();

		} catch (Exception e) {
			// Every failure, including the Base64 or URL step, becomes code 2502.
			logger.error("HandShakeManager :: init :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot initHandShakeClient", "2502");
		}

		logger.debug("NET_InitHandShake end\n");

		return ret;
	}
	
	/**
	 * 서버 초기 데이터 생성을 처리하기 위한 핸드쉐이크 처리 메소드
	 * @param byte[] - 클라이언트로부터 최초로 전송된 데이터
	 * @throws INISAFENetException
	 */	
	public byte[] initHandShake(byte[] clientPhase1) throws INISAFENetException {
			
		// Server answer to the client's 1101 message: validates its own certificate, parses the
		// version and client random, keeps the random in client_rand, draws a 20-byte server_rand
		// and replies with code 2101 carrying certificate, server random, cipher name and encoding
		// flag.
		byte[] ret = null;

		byte[] certName = null;
		int certLen = 0;
		byte[] rawCert	= null;
		
		byte[] randomName = null;
		int randomLen = 0;
		byte[] randomByte = null;

		byte[] msgType = null;
		byte[] verName = null;
		int verLen = 0;
		byte[] verByte = null;

		byte[] algName = null;
		int algLen = 0; 
		byte[] algByte = null;
		
		byte[] flagName = null;
		int flagLen = 0;
		byte[] flagByte = null;

		randomLen = 20;
		randomByte = new byte[randomLen];
		// Installs the SecureRandom that later draws server_rand in this same call.
		sRandom = new SecureRandom();
		sRandom.nextBytes(randomByte);
		logger.debug("Random Byte : " + randomByte.toString());
		logger.debug("NET_InitHandShake randomByte = [" + Hex.dumpHex(randomByte) + "]");
		
		
		//1. 인증서 로드
		logger.debug("NET_InitHandShake start");
	
		try {
			// The certificate is read once and cached; later calls reuse it.
			if(serverCert == null) {
				serverCert = INISAFENetCertUtil.loadX509(serverCertPath);
			}
		} catch (Exception e) {
			logger.error("HandShakeManager :: initHandShake :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot load Cert From File " + 
					serverCertPath, "2503");
		}
		
		try {
			if (serverCert != null) {
				// Validation runs on every call, cached or not; an exception from it passes on
				// unchanged if it is an INISAFENetException and otherwise becomes code 2505.
				INISAFENetCertUtil.validate(serverCert,prop);
			}
			byte[] base64decoded = null;
			
			// Reverses the client's encoding: URL-decode first, then Base64-decode.
			base64decoded = Base64Util.decode(URLDecoder.decode(new String(clientPhase1)).getBytes());
	
			logger.debug("base64decoded = [" + Hex.dumpHex(base64decoded) + "]");
			
			ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
			DataInputStream dis = new DataInputStream(bai);
			
			// Fixed 4-byte code and tag fields are read and logged without comparison against
			// expected text, so parsing depends only on field order and the length prefixes.
			msgType = new byte[4];;			
			dis.readFully(msgType); // 1101
			logger.debug("msgType = [" + new String(msgType) + "]");
			
			verName = new byte[4];;			
			dis.readFully(verName); // ver/0x00
			logger.debug("verName = [" + new String(verName) + "]");
			
			// A negative length makes the array allocation throw, and a length larger than what
			// remains makes readFully throw EOFException; both end as code 2505.
			verLen = dis.readInt(); 
			logger.debug("verLen = [" + verLen + "]");
			
			verByte = new byte[verLen];
			dis.readFully(verByte);
			logger.debug("verByte = [" + new String(verByte) + "]");
			
			logger.debug("loadCertificate start");
            // The encoded certificate is what the reply carries under scrt, with certLen as its
            // prefix.
            rawCert = serverCert.getEncoded();
            
            certLen = rawCert.length;
			
            // Re-parses the encoded bytes back into serverCert.
            serverCert = INISAFENetCertUtil.loadCertificate(rawCert);
            logger.debug("loadCertificate end");
			
			randomName = new byte[4];
			dis.readFully(randomName);
			logger.debug("randomName = [" + new String(randomName) + "]");

			randomLen = dis.readInt();
			logger.debug("randomLen = [" + randomLen + "]");
			
			randomByte = new byte[randomLen];
			dis.readFully(randomByte);
			logger.debug("NET_InitHandShake randomByte = [" + Hex.dumpHex(randomByte) + "]");

			// Kept for the 40-byte echo built in updateHandShake.
			client_rand = randomByte;

			algName = "alg\0".getBytes();
			 
			// Announces the data cipher in the peer's naming; when ConvUtil has no mapping, the
			// keyGenAlg name is sent instead.
			String algStr = ConvUtil.toCompatibleCipherName(dataEncryptAlg);
			if(algStr==null) {
				algByte = keyGenAlg.getBytes();
				logger.debug("NET_InitHandShake failed convert compatible cipher name (default:"+keyGenAlg+")");
			} else {
				algByte = algStr.getBytes();				
			}
   			algLen = algByte.length;
			
			flagName = "enc\0".getBytes();
			
			flagByte = getEncodingFlag().getBytes();
			flagLen = flagByte.length;
			
			// Bytes left after the random make the message malformed and stop it with code 2504.
			if (dis.available() > 0) {
				logger.error("HandShakeManager :: initHandShake :: dis.available() <= 0");
				throw new INISAFENetException("out of data length", "2504");
			}

			bai.close();
			dis.close();
			
			//////////////////////////////////////////////////////////////////////
			
			// 2. 랜덤값 생성
			randomLen = 20;
			
			randomByte = new byte[randomLen];
			// Second draw from the same generator; this one, not the earlier one, becomes
			// server_rand.
			sRandom.nextBytes(randomByte);
			logger.debug(randomByte.toString());
			logger.debug("NET_InitHandShake randomByte = [" + Hex.dumpHex(randomByte) + "]");
			// updateHandShake later checks the client's decrypted echo against this value.
			server_rand = randomByte;
			
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			
			// 메시지 코드
			dos.write("2101".getBytes());
			
			// 서버 인증서
			dos.write("scrt".getBytes());
			// Reply size is 4 + (8 + certLen) + (8 + 20) + (8 + algLen) + (8 + 4) = 60 + certLen +
			// algLen bytes before encoding; a 1,000-byte certificate and a 4-byte name give 1,064
			// bytes.
			dos.writeInt(certLen);
			dos.write(rawCert);
			
			// 랜덤
			dos.write("ran2".getBytes());
			dos.writeInt(randomLen);
			dos.write(server_rand);
			
			// 암호화 알고리즘 코드
			dos.write(algName);
			dos.writeInt(algLen);
			dos.write(algByte);
			
			// 인코딩 플래그
			dos.write(flagName);
			dos.writeInt(flagLen);
			dos.write(flagByte);
			
			dos.flush();
			
			ret = bao.toByteArray();
			
			bao.close();
			dos.close();
			
			logger.debug("ret = ["+ ret+ "]");
			
			// base64encoding
			byte[] base64encoded = null;

			base64encoded = Base64Util.encode(ret);
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();
			
			//////////////////////////////////////////////////////////////////////
			
		} catch(INISAFENetException ei) {
			throw ei;
		}  catch (Exception e) {
			logger.error("HandShakeManager :: initHandShake :: " + e.getMessage(), e);
			
			throw new INISAFENetException("It cannot initHandShake", "2505");
		}
		
		logger.debug("NET_InitHandShake end");
		
		return ret;
	}
	

	
	/**
	 * Client's second step: parses the server's 2101 reply, adopts its certificate, random, cipher
	 * and encoding flag, creates the session key and answers with code 1102. The reply carries
	 * er2\0 with the server random encrypted under the session key, then esk\0 with the session
	 * key encrypted under the certificate's public key, the order updateHandShake reads them in.
	 */
	public byte[] updateHandShakeClient(byte[] serverPhase2) throws INISAFENetException{
	
		
		byte[] msgType = null;
		byte[] certName = null;
		int certLen = 0;
		byte[] rawCert = null;		
		byte[] randomName = null;
		int randomLen = 0;
		byte[] randomByte = null;	
		byte[] algName = null;
		int algLen = 0; 
		byte[] alg = null;	
		byte[] flagName = null;
		int flagLen = 0;
		byte[] flag = null;	
		

        try {
            logger.debug("NET_UpdateHandShake start");

            byte[] base64decoded = null;
            // Same URL-then-Base64 decoding the server applies to client messages.
            base64decoded = Base64Util.decode(URLDecoder.decode(new String(serverPhase2)).getBytes());

            logger.debug("NET_UpdateHandShake Origin Data (encoding x) = ["
                    + Hex.dumpHex(base64decoded) + "]");
            ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
            DataInputStream dis = new DataInputStream(bai);

            msgType = new byte[4];
            dis.readFully(msgType);
            logger.debug("NET_UpdateHandShake msgType = [" + new String(msgType) + "]");

            certName = new byte[4];
            dis.readFully(certName);
            logger.debug("NET_UpdateHandShake certName = [" + new String(certName) + "]");

            certLen = dis.readInt();
            logger.debug("NET_UpdateHandShake certLen = [" + certLen + "]");

            rawCert = new byte[certLen];
            dis.readFully(rawCert);
            logger.debug("NET_UpdateHandShake rawCert = ["
                    + Hex.dumpHex(rawCert) + "]");

            logger.debug("NET_UpdateHandShake loadCertificate start");
            // Replaces any cached certificate with the one the server sent; its public key wraps
            // the session key below.
            serverCert = INISAFENetCertUtil.loadCertificate(rawCert);
            // Validation needs the loaded properties, so it runs only for managers set up through
            // init.
            if (prop != null) INISAFENetCertUtil.validate(serverCert, prop);
            logger.debug("NET_UpdateHandShake received server cert : " + serverCert);
            logger.debug("NET_UpdateHandShake loadCertificate end");     
            
			randomName = new byte[4];
			dis.readFully(randomName);
			logger.debug("NET_UpdateHandShake randomName = [" + new String(randomName) + "]");

			randomLen = dis.readInt();
			logger.debug("NET_UpdateHandShake randomLen = [" + randomLen + "]");
			
			randomByte = new byte[randomLen];
			dis.readFully(randomByte);
			logger.debug("NET_UpdateHandShake randomByte2 = [" + Hex.dumpHex(randomByte) + "]");
			logger.debug("NET_UpdateHandShake randomByte2 = [" + new String(Base64Util.encode(randomByte)) + "]");

			// Server random saved as nonce: it is encrypted back below and compared again in
			// finalHandShakeClient.
			nonce = randomByte;
          
			algName = new byte[4];
			dis.readFully(algName);
			logger.debug("NET_UpdateHandShake algName = [" + new String(algName) + "]");
			
			algLen = dis.readInt();
			logger.debug("NET_UpdateHandShake algLen = [" + algLen + "]");		
			
			alg = new byte[algLen];
			dis.readFully(alg);
			logger.debug("NET_UpdateHandShake alg = [" + new String(alg) + "]");

			// Maps the announced name to a JCE-style transformation; when there is no mapping the
			// current dataEncryptAlg stays.
			String algStr = ConvUtil.toJCipherName(new String(alg));
			if(algStr!=null) {
				dataEncryptAlg = algStr;
			}
			// The key algorithm is the part before the first slash, e.g. SEED/CBC/PKCS5Padding
			// gives SEED. A name without a slash makes indexOf return -1 and substring throw,
			// which ends as code 2507.
			keyGenAlg = dataEncryptAlg.substring(0, dataEncryptAlg.indexOf('/'));

			flagName = new byte[4];
			dis.readFully(flagName);
			logger.debug("NET_UpdateHandShake flagName = [" + new String(flagName) + "]");
			
			flagLen = dis.readInt();
			logger.debug("NET_UpdateHandShake flagLen = [" + flagLen + "]");		
			
			flag = new byte[flagLen];
			dis.readFully(flag);
			logger.debug("NET_UpdateHandShake flag = [" + new String(flag) + "]");

			// A flag outside 0000, 0001, 0010 and 0011 throws code 2547, which the catch below
			// passes on unchanged.
			setEncodingFlag(new String(flag));

			// Trailing bytes reject the message with code 2506.
			if (dis.available() > 0) {
                logger.error("HandShakeManager :: updateHandShakeClient :: dis.available() <= 0");
                throw new INISAFENetException("out of data length", "2506");
            }

			bai.close();
			dis.close();
		} catch (INISAFENetException ei) {
            throw ei;
        } catch (Exception e) {            
        	e.printStackTrace();        	
            logger.error("HandShakeManager :: updateHandShakeClient :: NET_UpdateHandShake serverPhase2:"+ Hex.dumpHex(serverPhase2) 
                         + ", serverCert:" + Hex.dumpHex(rawCert) 
                         + ", nonce:" + Hex.dumpHex(nonce) , e);
            throw new INISAFENetException("updateHandShakeClient step - 1", "2507");
        }
        

		//6-1. 세션키 생성 및 서버 공개키로 암호화
        byte[] ret = null;
        byte[] encSessionKey = null;
        int encSessionKeyLen = 0;
		Cipher cipher = null;		

		// This local shadows the field, but makeSessionKey stores the same key in the field too,
		// which finalHandShakeClient, encrypt and decrypt rely on.
		SecretKey sessionKey = null;
		
        try {
            logger.debug("NET_UpdateHandShake makeSessionKey start");
            sessionKey = makeSessionKey();
            logger.debug("NET_UpdateHandShake makeSessionKey end\n");

            logger.debug("NET_UpdateHandShake sessionKey encrypt start");
            logger.debug("NET_UpdateHandShake sessionKeyEncryptAlg ["
                    + sessionKeyEncryptAlg + "]");
            // Key wrapping uses sessionKeyEncryptAlg, RSA by default, with the server
            // certificate's public key; only the matching private key in updateHandShake or
            // endHandShake can unwrap it.
            cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");
            cipher.init(Cipher.ENCRYPT_MODE, serverCert.getPublicKey());
            // Wraps the raw key bytes from getEncoded; the server rebuilds the key from them with
            // a SecretKeySpec.
            encSessionKey = cipher.doFinal(sessionKey.getEncoded());
            encSessionKeyLen = encSessionKey.length;

            logger.debug("NET_UpdateHandShake encrypted sessionKey ["
                    + Hex.dumpHex(encSessionKey) + "]");
            logger.debug("NET_UpdateHandShake encrypted sessionKey ["
                    + new String(Base64Util.encode(encSessionKey)) + "]");
            logger.debug("NET_UpdateHandShake sessionKey encrypt end\n");
        } catch (Exception e) {
        	logger.error("HandShakeManager :: updateHandShakeClient :: NET_UpdateHandShake trace:" + e.toString()	, e);
            throw new INISAFENetException("updateHandShakeClient step - 2", "2508");
        }
		
        // 6-2. 서버단에서 보내온 rand2를 세션키로 암호화 한다.
        int encDataLen = 0;
        byte[] encData = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        
        try {
        	logger.debug("NET_UpdateHandShake randomByte2(nonce) encrypt start");
            cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
            cipher.init(Cipher.ENCRYPT_MODE, sessionKey, ips);
            // With a 16-byte block cipher and PKCS5 padding, the 20-byte nonce encrypts to 32
            // bytes: one full block plus a block of 4 data and 12 padding bytes.
            encData = cipher.doFinal(this.nonce);
            encDataLen = encData.length;
            logger.debug("NET_UpdateHandShake encrypted randomByte2 ["
                    + Hex.dumpHex(encData) + "]");
            logger.debug("NET_UpdateHandShake encrypted randomByte2 ["
                    + new String(Base64Util.encode(encData)) + "]");
            logger.debug("NET_UpdateHandShake nonce encrypt end\n");

        } catch (Exception e) {
            logger.error("HandShakeManager :: updateHandShakeClient :: NET_UpdateHandShake nonce:"+ Hex.dumpHex(nonce), e);
            throw new INISAFENetException("It cannot ecrypt", "2509");
        }
        
        // 6-3. 메시지 만들기
        try {
            bos = null;
            dos = null;

            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            
            // Reply 1102 is 4 + (8 + encDataLen) + (8 + encSessionKeyLen) bytes; a 32-byte
            // ciphertext and the 256-byte output of a 2048-bit RSA key give 308 bytes.
            dos.write("1102".getBytes());
            
            dos.write("er2\0".getBytes());
            dos.writeInt(encDataLen);
            dos.write(encData);
            
            dos.write("esk\0".getBytes());
            dos.writeInt(encSessionKeyLen);
            dos.write(encSessionKey);
            

            dos.flush();
            ret = null;
            ret = bos.toByteArray();
            
            logger.debug("NET_UpdateHandShake Origin Data ["+Hex.dumpHex(ret)+ "]");
            logger.debug("NET_UpdateHandShake Origin Data ["+new String(Base64Util.encode(ret)) + "]");
            logger.debug("NET_UpdateHandShake end");
            
            bos.close();
            dos.close();

            byte[] base64encoded = null;

            base64encoded = Base64Util.encode(ret);
            ret = null;
            ret = URLEncoder.encode(new String(base64encoded)).getBytes();
            
		} catch (Exception e) {
			logger.error("HandShakeManager :: updateHandShakeClient :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot read data stream", "2510");
		}
		 
		return ret;
	}
	

	/**
	 * 세션키 생성을 위한 메소드
	 * @throws INISAFENetException
	 */
	private SecretKey makeSessionKey() throws INISAFENetException{

		try {
			// Generates a fresh key for keyGenAlg from the registered provider, stores it in the
			// sessionKey field and also returns it, so callers may use either; any failure becomes
			// code 2511.
			KeyGenerator keyGen = KeyGenerator.getInstance(keyGenAlg, "Lordara");
			sessionKey = keyGen.generateKey();
		}catch(Exception e){
			logger.error("HandShakeManager :: makeSessionKey :: "
			         + e.getMessage(), e);
			throw new INISAFENetException("It cannot make a session key", "2511");
		}
		
		return sessionKey;
	}
	

	/**
	 * 서버처리를 위한 핸드쉐이크 처리 메소드
	 * @param byte[] - 클라이언트로부터 받은 세션 Key 및 메시지
	 * @throws INISAFENetException
	 */	
	public byte[] updateHandShake(byte[] clientPhase2) throws INISAFENetException{

		// Server's second step: unwraps the client's session key with the server private key,
		// decrypts the echoed random and requires it to equal server_rand, then returns code 2102
		// with client_rand followed by server_rand encrypted under the session key. initHandShake
		// must have run on this instance, since both randoms come from it.
		byte[] ret = null;
		
		byte[] msgType = null;
		byte[] randomName = null;
		int randomLen = 0;
		byte[] randomByte = null;

		byte[] skName = null;
		int skLen = 0;
		byte[] skByte = null;

		// 40 bytes: client random in positions 0–19, server random in 20–39.
		byte[] random12 = new byte[40];
		byte[] enc_rand = null;
		
		try {
			byte[] base64decoded = null; 	

			base64decoded = Base64Util.decode(URLDecoder.decode(new String(clientPhase2)).getBytes());
			
			logger.debug("base64decoded = [" + Hex.dumpHex(base64decoded) + "]");
			
			ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
			DataInputStream dis = new DataInputStream(bai);
			
			msgType = new byte[4];;			
			dis.readFully(msgType); // 1102
			logger.debug("msgType = [" + new String(msgType) + "]");
			
			randomName = new byte[4];
			dis.readFully(randomName);
			logger.debug("randomName = [" + new String(randomName) + "]");

			randomLen = dis.readInt();
			logger.debug("randomLen = [" + randomLen + "]");
			
			// The first length-prefixed field is the encrypted server random and the second the
			// wrapped session key, matching the order updateHandShakeClient writes them.
			enc_rand = new byte[randomLen];
			dis.readFully(enc_rand);
			logger.debug("NET_InitHandShake enc_rand = [" + Hex.dumpHex(enc_rand) + "]");
                        
            skName = new byte[4];
			dis.readFully(skName);
			logger.debug("skName = [" + new String(skName) + "]");
			
			skLen = dis.readInt();
			logger.debug("skLen = [" + skLen + "]");
			
			skByte = new byte[skLen];
			dis.readFully(skByte);
			logger.debug("skByte = [" + new String(skByte) + "]");
			
			if (dis.available() > 0) {
                throw new INISAFENetException("out of data length", "2512");
            }

			bai.close();
			dis.close();
			
		} catch (INISAFENetException ei) {
            throw ei;
        } catch (Exception e) {
			logger.error("HandShakeManager :: updateHandShake :: NET_UpdateHandShake clientPhase2:"
                         + Hex.dumpHex(clientPhase2), e);
            throw new INISAFENetException("updateHandShake step - 1", "2513");
        }
		
		//Key 및 메시지 처리 완료
		//Key를 이용한 복호화 처리

		Cipher cipher = null; 
		
		logger.debug("NET_InitHandShake start");
		
        try {
            logger.debug("load private key start");
            // The private key is read from disk on every call; DER selects the PKCS#8 loader and
            // any other value the PEM loader. A null privateKeyType throws NullPointerException
            // here, reported as code 2514.
            if(this.privateKeyType.equals("DER")) {
            	logger.debug("private key type is DER");
            	serverPrivateKey = loadPrivateKey(privateKeyPath, privateKeyPassword);
            }else{
            	logger.debug("private key type is PEM");
            	serverPrivateKey = loadPrivateKeyOfPEM(privateKeyPath, privateKeyPassword);
            }

            logger.debug("load private key end");
		} catch (INISAFENetException ei) {
			throw ei;
		} catch (Exception e) {
			logger.debug("HandShakeManager :: updateHandShake :: privateKeyPath:"
                         + privateKeyPath, e);
            throw new INISAFENetException("It cannot load a private key", "2514");
		}
		
		ByteArrayInputStream ba = null;
		DataInputStream dis = null;
		ba = new ByteArrayInputStream(clientPhase2);
		dis = new DataInputStream(ba);
		
		try {

            logger.debug("decrypt is encrypt sessionKey start");
            // Unwraps the session key with the same algorithm the client used to wrap it.
            cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");
            cipher.init(Cipher.DECRYPT_MODE, serverPrivateKey);
            byte[] rawSessionKey = cipher.doFinal(skByte);
            logger.debug("decrypt is encrypt sessionKey end");
            
			// Rebuilds a SecretKey of keyGenAlg from the unwrapped bytes; it replaces the
			// sessionKey field used by every later step.
			SecretKeyFactory skf = SecretKeyFactory.getInstance(keyGenAlg, "Lordara");
            SecretKeySpec seedSpec = new SecretKeySpec(rawSessionKey, keyGenAlg);
            sessionKey = skf.generateSecret(seedSpec);
            
        } catch (Exception e) {
            logger.debug("HandShakeManager :: updateHandShake :: " + e.getMessage(), e);
            throw new INISAFENetException("It cannot ecrypt", "2515");
       } finally {
            try {
                dis.close();
            } catch (Exception e) {
                }
            try {
                ba.close();
            } catch (Exception e) {
                }
        }
					
		try {

			logger.debug("random decrypt start");
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			cipher.init(Cipher.DECRYPT_MODE, sessionKey, ips);
			// A wrong key or IV normally shows up here as a padding failure, code 2516.
			randomByte = cipher.doFinal(enc_rand);
			randomLen = randomByte.length;
			logger.debug("random decrypt end");

		} catch (Exception e) {
			logger.debug("HandShakeManager :: updateHandShake :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot dcrypt with random", "2516");
		}

		// The client has shown it holds the session key only if the decrypted bytes equal
		// server_rand exactly; a mismatch also uses code 2516.
		if (memcmp(randomByte, this.server_rand) != 0) {
			logger.error("HandShakeManager :: updateHandShake :: memcmp(randomByte, this.server_rand) != 0");
			throw new INISAFENetException("memcmp(randomByte, this.server_rand) != 0", "2516");
		}
		
		logger.debug("NET_UpdateHandShake client_rand = ["+Hex.dumpHex(this.client_rand)+"]");
		logger.debug("NET_UpdateHandShake server_rand = ["+Hex.dumpHex(this.server_rand)+"]");

		// Copies exactly 20 bytes from each random; a client_rand shorter than 20 bytes makes
		// arraycopy throw IndexOutOfBoundsException, which no catch here handles.
		System.arraycopy(this.client_rand, 0, random12, 0, 20);
		logger.debug("NET_UpdateHandShake random12 = ["+Hex.dumpHex(random12)+"]");
		
		System.arraycopy(this.server_rand, 0, random12, 20, 20);
		logger.debug("NET_UpdateHandShake random12 = ["+Hex.dumpHex(random12)+"]");
		
		try {

			logger.debug("random12 encrypt start");
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, sessionKey, ips);
			// 40 bytes of plaintext become 48 bytes with a 16-byte block and PKCS5 padding.
			randomByte = cipher.doFinal(random12);
			randomLen = randomByte.length;
			logger.debug("random12 encrypt end");

		} catch (Exception e) {
			logger.debug("HandShakeManager :: updateHandShake :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot encrypt with random", "2517");
		}

		try{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);

			// Reply 2102 is 4 + 8 + randomLen bytes, 60 for a 48-byte ciphertext, before Base64
			// and URL encoding.
			dos.write("2102".getBytes());

			// client random 과 server random 을 세션키로 암호화한 값
			dos.write("er12".getBytes());
			dos.writeInt(randomLen);
			dos.write(randomByte);

			dos.flush();

			ret = bao.toByteArray();

			bao.close();
			dos.close();

			logger.debug("ret = ["+ ret+ "]");
			byte[] base64encoded = null;
			base64encoded = Base64Util.encode(ret);
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();
			
		} catch (Exception e) {
            logger.debug("HandShakeManager :: updateHandShake :: " + e.getMessage(), e);
            throw new INISAFENetException("It cannot encoding", "2518");
		}
	
		return ret;
	}

		
	
	/**
	 * 세션검증을 위한 메소드
	 * @param byte[] - 서버로 부터 받은 인증서 임의값을 기반으로 생성된 바이트 데이터
	 * @throws INISAFENetException
	 */	
	public byte[] finalHandShakeClient(byte[] serverPhase3) throws INISAFENetException{
		
		// 초기 데이터를 수신후에 데이터 파싱을 위한 변수 선언
		byte[] msgType = null;
		// Client's last step: decrypts the server's 2102 payload, checks that it starts with the
		// client's own 20-byte random and continues with the server random held in nonce, then
		// replies with code 1103 carrying the fixed text Handshake succeeded encrypted under the
		// session key.
		byte[] randomName = null;
		int randomLen = 0;
		byte[] randomByte2 = null;		
		
		//////////////////////////////////////////////////////////////////////
		
		/// 1. 파싱
		try {
			logger.debug("NET_FinalHandShake start");
			
			byte[] base64decoded = null;
			
			base64decoded = Base64Util.decode(URLDecoder.decode(new String(serverPhase3)).getBytes());
			
			logger.debug("NET_FinalHandShake Origin received data = ["+ Hex.dumpHex(base64decoded)+"]");
			
			ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
			DataInputStream dis = new DataInputStream(bai);
			
			msgType = new byte[4]; 
			dis.readFully(msgType); // 2102
			logger.debug("NET_FinalHandShake msgType = [" + new String(msgType) + "]");
			
			randomName = new byte[4];
			dis.readFully(randomName);
			logger.debug("NET_FinalHandShake randomName = [" + new String(randomName) + "]");

			randomLen = dis.readInt();
			
			logger.debug("NET_FinalHandShake randomLen = [" + randomLen + "]");
			randomByte2 = new byte[randomLen];
			dis.readFully(randomByte2);
			logger.debug("NET_FinalHandShake enc rand1+rand2 = ["+Hex.dumpHex(randomByte2)+"]");
			logger.debug("NET_FinalHandShake enc rand1+rand2 = ["+new String(Base64Util.encode(randomByte2))+"]");
			
			// Extra bytes after the single er12 field reject the message with code 2519.
			if (dis.available() > 0) {
                logger.error("HandShakeManager :: finalHandShakeClient :: dis.available() <= 0");
                throw new INISAFENetException("out of data length", "2519");
            }

			bai.close();
			dis.close();
			
		} catch (INISAFENetException ie) {
            throw ie;			
        } catch (Exception e) {
        	logger.error("HandShakeManager :: finalHandShakeClient :: NET_FinalHandShake serverPhase3:" + Hex.dumpHex(serverPhase3), e);
            throw new INISAFENetException("finalHandShakeClient step - 1", "2520");
        }		
		
		byte[] data = null;
		//////////////////////////////////////////////////////////////////////
		
		// 2. Random 데이터 검증 - 우선 전체 데이터를 복호화 한다.
		try {
			Cipher cipher1 = null;
			cipher1 = Cipher.getInstance(dataEncryptAlg, "Lordara");
			logger.debug("FinalHandShake this.random1 = " + "[" + Hex.dumpHex(randomByte) + "]");
			// Uses the sessionKey field set by makeSessionKey during updateHandShakeClient, so
			// this step needs that step to have completed on the same instance.
			cipher1.init(Cipher.DECRYPT_MODE, sessionKey, ips);
			data = cipher1.doFinal(randomByte2);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("HandShakeManager :: finalHandShakeClient :: NET_FinalHandShake Error: "
                         + "enc(rand1+rand2) decrypt fail", e);
            throw new INISAFENetException("It cannot encrypt with random", "2521");
		}

		logger.debug("data = "+ "["+ Hex.dumpHex(data) + "]");
		logger.debug("this.randomByte = "+ "["+ Hex.dumpHex(randomByte) + "]");

		byte[] server_random = new byte[20];
		byte[] client_random = new byte[20];
		// client random + server random
		System.arraycopy(data, 0, client_random, 0, 20);
		System.arraycopy(data, 20, server_random, 0, 20);

                logger.debug("client_random = " + "["+ Hex.dumpHex(client_random) + "]");
                logger.debug("server_random = " + "["+ Hex.dumpHex(server_random) + "]");
                
                
		
		// randomByte is the field written by initHandShakeClient, which is why all three client
		// steps must run on one instance; a mismatch is code 2523.
		if (memcmp(randomByte, client_random) != 0) {			
			logger.error("HandShakeManager :: finalHandShakeClient :: randomByte is not equals");
			throw new INISAFENetException("randomByte is not equals", "2523");			
		}

		// Confirms the server echoed the same random it sent in 2101; code 2522 on mismatch.
		if (memcmp(nonce, server_random) != 0) {
			logger.error("HandShakeManager :: finalHandShakeClient :: memcmp(this.nonce, server_random) != 0");
            throw new INISAFENetException("memcmp(this.nonce, server_random) != 0", "2522");
		}
		
		//////////////////////////////////////////////////////////////////////
		
		// 3. 입력 확인 메시지를 암호화하여 전송한다.
		int encDataLen = 0;
		byte[] encData = null;
		byte[] ret = null;
		
		Cipher cipher = null;
		
		try {

			logger.debug("nonce encrypt start");
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, sessionKey, ips);
			// The 19-byte text pads to 32 bytes with a 16-byte block; finalHandShake compares the
			// decrypted text for exact equality, so both sides must use the same literal.
			encData = cipher.doFinal("Handshake succeeded".getBytes());
			encDataLen = encData.length;

			logger.debug("nonce encrypt end");

		} catch (Exception e) {
            logger.error("HandShakeManager :: finalHandShakeClient :: nonce:"+ Hex.dumpHex(nonce), e);
			throw new INISAFENetException("It cannot encyrpt with session key", "2524");
		}
		
		//////////////////////////////////////////////////////////////////////
		
		// 4. 메시지 만들기
		try{
			ByteArrayOutputStream bos = null;
			DataOutputStream dos = null;

			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			// 메시지 코드
			dos.write("1103".getBytes());

			// 암호화된 데이터
			dos.write("res\0".getBytes());
			dos.writeInt(encDataLen);
			dos.write(encData);

			ret = bos.toByteArray();      
			logger.debug("NET_FinalHandShake end");
			
			bos.close();
			dos.close();
			
			byte[] base64encoded = null;
			base64encoded = Base64Util.encode(ret);
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();
			
		} catch (Exception e) {
            logger.error("HandShakeManager :: finalHandShakeClient :: nonce:"+ Hex.dumpHex(nonce), e);
			throw new INISAFENetException("It cannot encoding", "2525");
		}
		
		return ret;
	}

	/**
	 * 서버에서 클라이언트로부터 전송된 세션 검증 메시지의 처리를 위한 메소드
	 * @param byte[] - 클라이언트로부터 전송된 세션 검증 메시지
	 * @throws INISAFENetException
	 */	
	public int finalHandShake(byte[] clientPhase3) 
	throws INISAFENetException {
		
		// Server's last step: returns 1 when the client's decrypted message equals Handshake
		// succeeded and 0 when it decrypts to anything else; parse or decrypt failures throw
		// instead, so -1 is never returned.
		int ret = -1;
		byte[] msgType = null;
		byte[] resName = null;
		int resLen = 0;
		byte[] resByte = null;
		byte[] enc_resByte = null;
		
		try {
			byte[] base64decoded = null;
			base64decoded = Base64Util.decode(URLDecoder.decode(new String(clientPhase3)).getBytes());
			
			logger.debug("base64decoded = [" + Hex.dumpHex(base64decoded) + "]");
			
			ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
			DataInputStream dis = new DataInputStream(bai);
			
			msgType = new byte[4];;			
			dis.readFully(msgType); // 1103
			logger.debug("msgType = [" + new String(msgType) + "]");
			
			resName = new byte[4];
			dis.readFully(resName);
			logger.debug("resName = [" + new String(resName) + "]");

			resLen = dis.readInt();
			logger.debug("resLen = [" + resLen + "]");
			
			enc_resByte = new byte[resLen];
			dis.readFully(enc_resByte);
			logger.debug("NET_FinalHandShake enc_resByte = [" + Hex.dumpHex(enc_resByte) + "]");                        
			
			// 남은 데이터가 있으면 오류 처리
			if (dis.available() > 0) {
				// Extra bytes after the res field are rejected with code 2526, logged by the catch
				// below before being rethrown.
				throw new INISAFENetException("out of data length", "2526");
			}

			bai.close();
			dis.close();
			
			
		} catch (INISAFENetException ie) {
            logger.error("HandShakeManager :: finalHandShake :: " + ie.getMessage(), ie);
            throw ie;
            
        } catch (Exception e) {
        	logger.error("HandShakeManager :: finalHandShake :: clientPhase3:"+ Hex.dumpHex(clientPhase3), e);
            throw new INISAFENetException("finalHandShake step - 1", "2527");
        }		
		
		// Key 및 메시지 처리 완료
		// Key를 이용한 복호화 처리

		Cipher cipher = null; 
		
		logger.debug("NET_FinalHandShake start");					
		try {			
					
			logger.debug("res decrypt start");
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			cipher.init(Cipher.DECRYPT_MODE, sessionKey, ips);
			resByte = cipher.doFinal(enc_resByte);
			resLen = resByte.length;
			
			// new String uses the platform default charset; the expected text is ASCII, so the
			// comparison does not hinge on it.
			String res = new String(resByte);
			logger.debug("res = [" + res + "]");
			
			if(res.equals("Handshake succeeded")){
				ret = 1;
			}else{
				// Any other decrypted text, including a prefix or a longer string, yields 0.
				ret = 0;
			}
			
			logger.debug("res decrypt end");

		} catch (Exception e) {
            logger.error("HandShakeManager :: finalHandShake :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot res decscrypt", "2528");
		}
					
		logger.debug("ret = [" + ret + "]");

		return ret;					
				
	}
	
	/**
	 * 암호화설정 정보에 따른 데이터 처리를 수행함
	 * @param byte[]
	 * @return byte[]
	 * @throws INISAFENetException
	 */
	public byte[] i_encrypt(byte[] data) 
	throws INISAFENetException {
		// Uses the negotiated encoding flag as the output format, so both peers must have agreed
		// on it during the handshake.
		return this.encrypt(getEncodingFlag(), data);
	}
	
	
	/**
	 * 암호화설정 정보에 따른 데이터 처리를 수행함
	 * @param format(String)
	 * @param byte[]
	 * @return byte[]
	 * @throws INISAFENetException
	 */
			
	public byte[] encrypt(String format, byte[] data) 
	throws INISAFENetException {
		
		// ZIP_ENCBASE128 is the only format that compresses before encrypting; every other format
		// encrypts first and then passes the ciphertext to ConvUtil.cnv with that format.
		byte[] encData = null;
		
		try {
			// format must be non-null; null throws NullPointerException, reported as code 2529.
			if(format.equals("ZIP_ENCBASE128")) {
				// zip->encryption->base64
				encData = ConvUtil.cnv("ZIP", data);
				encData = encrypt(encData);
				encData = ConvUtil.cnv("ENCBASE128", encData);
			} else {
				encData = encrypt(data);
				encData = ConvUtil.cnv(format, encData);
			}
		} catch(INISAFENetException ie) {
			logger.error("HandShakeManager :: encrypt(String format, byte[] data) :: " + ie.getMessage(), ie);
			throw ie;
		} catch(Exception e) {
			logger.error("HandShakeManager :: encrypt(String format, byte[] data) :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot encrypt", "2529");
		}

		return encData;
	}
	
	/**
	 * 암호화 처리를 위한 메소드
	 * @param byte[] - 암호화되기 전의 문자열 바이트 배열
	 * @return byte[] - 전송규격에 맞게 암호화된 바이트 배열
	 * @throws INISAFENetException
	 */	
	public byte[] encrypt(byte[] data) throws INISAFENetException {
		
		// Raw cipher step shared by both encrypt overloads: a new Cipher on each call with
		// dataEncryptAlg, the session key and the IV from construction. With no session key set
		// yet, initialisation fails and code 2530 is thrown.
		Cipher cipher = null;
		int encDataLen = 0;
		byte[] encData = null;
		byte[] ret = null;
		
		try{
			logger.debug("NET_Encrypt start");
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, sessionKey, ips);
			
			encData = cipher.doFinal(data);
			encDataLen = encData.length;
	        logger.debug("NET_Encrypt end");
			
	        return encData;
			
		} catch (Exception e) {
            logger.error("HandShakeManager :: encrypt(byte[] data) :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot encrypt", "2530");
		}
		
	}
	
	/**
	 * 암호화설정 정보에 따른 데이터 처리를 수행함
	 * @param byte[]
	 * @return byte[]
	 * @throws INISAFENetException
	 */
	public byte[] i_decrypt(byte[] data) 
	throws INISAFENetException {
		// Turns the encoding flag into its decoding rule with ConvUtil.toDecodeRule before
		// decrypting, mirroring i_encrypt.
		return decrypt(ConvUtil.toDecodeRule(getEncodingFlag()), data);
	}
	

	/**
	 * 암호화설정 정보에 따른 데이터 처리를 수행함
	 * @param format(String)
	 * @param byte[]
	 * @return byte[]
	 * @throws INISAFENetException
	 */
	public byte[] decrypt(String format, byte[] data) 
	throws INISAFENetException {
		
		// Mirror of encrypt(String, byte[]): DECBASE128_UNZIP decodes, decrypts and then
		// decompresses; any other format is converted first and decrypted second.
		byte[] decData = null;
		
		try {
			if(format.equals("DECBASE128_UNZIP")) {
				// base64->decryption->unzip
				decData = ConvUtil.cnv("DECBASE128", data);
				decData = decrypt(decData);
				decData = ConvUtil.cnv("UNZIP", decData);
			} else {
				decData = ConvUtil.cnv(format, data);;
				decData = decrypt(decData);
			}
		} catch(INISAFENetException ie) {
			logger.error("HandShakeManager :: decrypt(String format, byte[] data) :: " + ie.getMessage(), ie);
			throw ie;
		} catch(Exception e) {
			logger.error("HandShakeManager :: decrypt(String format, byte[] data) :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot decrypt", "2531");
		}

		return decData;
	}

	/**
	 * 복호화 처리를 위한 메소드
	 * @param byte[] - 복호화하기 전의 문자열 바이트 배열
	 * @return byte[] - 전송규격에 맞게 복호화된 바이트 배열
	 * @throws INISAFENetException
	 */	
	public byte[] decrypt(byte[] data) throws INISAFENetException{
		
		int decDataLen = 0;
		byte[] decData = null;
		Cipher cipher = null; 
		
		// Same transformation, key and IV as encrypt; a padding error from a wrong key or
		// corrupted input becomes code 2532.
		try {
			logger.debug("NET_Decrypt start");
            cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
            cipher.init(Cipher.DECRYPT_MODE, sessionKey, ips);        
            decData = cipher.doFinal(data);
            decDataLen = decData.length;
            logger.debug("NET_Decrypt end");	
         
            return decData;
        
		} catch (Exception e) {
            logger.error("HandShakeManager :: decrypt(byte[] data) :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot decrypt", "2532");
		}
	}
	
	/**
	 * 핸드쉐이크 처리의 가장 첫 단계로 서버의 인증서와 임의값을 반환하며, 이니세이프넷 핸드쉐이크를 시작한다.
	 * 
	 * @return byte[] - 서버의 인증서와 임의값
	 * @throws INISAFENetException
	 */
	public byte[] startHandSahke() throws INISAFENetException {

		// Start of the unencoded handshake variant: returns the server certificate and a fresh
		// 16-byte nonce as two length-prefixed fields, with no message code, tags, Base64 or URL
		// encoding. The nonce is kept in the field for endHandShake to check.
		byte[] ret = null;
		
		logger.debug("startHandShake start");
		try{
			if(serverCert == null) {
				serverCert = INISAFENetCertUtil.loadCertFromFile(serverCertPath);
			}
		} catch (Exception e) {
			logger.error("HandShakeManager :: startHandSahke :: serverCert:"+ serverCert , e);
			throw new INISAFENetException("It cannot load Cert From File " + 
					serverCertPath, "2541");
		}
		
		try {
			byte[] rawCert = serverCert.getEncoded();
			int certLen = rawCert.length;
			
			int randomLen = 16;
			byte[] randomByte = new byte[randomLen];
			// Reuses the SecureRandom from init and creates one only when none exists.
			if(sRandom == null) {
				sRandom = new SecureRandom();
			}
			sRandom.nextBytes(randomByte);
			
			nonce = randomByte;
			
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
		
			// Output size is 4 + certLen + 4 + 16 = certLen + 24 bytes.
			dos.writeInt(certLen);
			dos.write(rawCert);
			
			dos.writeInt(randomLen);
			dos.write(randomByte);
			
			dos.flush();
								
			ret = null;
			
			ret = bao.toByteArray();
			
			logger.debug("startHandShake start");
			
			bao.close();
			dos.close();
			
			
		} catch(Exception e) {
			logger.error("HandShakeManager :: startHandSahke :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot handshke", "2533");
		}
				
		return ret;
	}
	
	/**
	 * 인캐팁 데이터 포맷 플래그 설정
	 * 0000, 0001, 0010, 0011 만 허용하며, 0010 은 안전하지 않은 플래그로 오류 로그를 남긴다.
	 * 
	 * @return void
	 * @throws INISAFENetException
	 */	
	public void setEncodingFlag(String enc) 
	throws INISAFENetException {				
		// enc must be non-null; null throws NullPointerException before any check.
		if(!enc.equals("0000") 
		&& !enc.equals("0001") 
		&& !enc.equals("0010") 
		&& !enc.equals("0011")) {
			throw new INISAFENetException("Unsupport encoding flag (" + enc + ")", "2547");
		}
				
		// 0010 is accepted but logged at error level with a stack trace from a new Exception, so
		// each call that sets it leaves a trace.
		if(enc.equals("0010")) {
			logger.error("HandShakeManager :: setEncodingFlag :: Unsafe encoding flag = 0010", new Exception());
		}
		
		// Stored only after validation, so a rejected flag leaves the previous value in place.
		this.encodingFlag = enc;
	}

	/**
	 * 설정된 인캐팁 데이터 포맷 플래그 반환 (기본값 0011)
	 * 
	 * @return String
	 */	
	public String getEncodingFlag() {
		return encodingFlag;
	}
	
	
	/**
	 * 마지막 단계에서 암호화 및 복호화 처리를 진행한다.
	 * (핸드쉐이크 처리가 정상적으로 종료됬는지 확인하기 위한 메시지 처리 
	 * 
	 * @return byte[] - 암호화된 메시지
	 * @throws INISAFENetException
	 */
	public byte[] endHandShake(byte[] clientPhase1) throws INISAFENetException {

		// Server end of the unencoded variant: clientPhase1 is raw bytes holding a length-prefixed
		// wrapped session key followed by a length-prefixed encrypted nonce. After unwrapping the
		// key and matching the nonce from startHandSahke, it builds the session returned by
		// createSession and answers with ok encrypted by that session.
		Cipher cipher = null; 

		try {
			// The null test only affects logging; the key is loaded from disk on every call. A
			// null privateKeyType is treated as DER here.
			if(serverPrivateKey==null) {
				logger.debug("load private key start");
			}
			if(privateKeyType == null || privateKeyType.equals("DER")) {
				serverPrivateKey = loadPrivateKey(privateKeyPath, privateKeyPassword);
			} else {
				serverPrivateKey = loadPrivateKeyOfPEM(privateKeyPath, privateKeyPassword);
			}
			logger.debug("load private key end");

		} catch (INISAFENetException ie) {
			logger.error("HandShakeManager :: endHandShake :: " + ie.getMessage(), ie);
			throw ie;
		} catch (Exception e) {
			logger.error("HandShakeManager :: endHandShake :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot load a private key", "2534");
		}
		
		ByteArrayInputStream ba = null;
		DataInputStream dis = null;
		ba = new ByteArrayInputStream(clientPhase1);
		dis = new DataInputStream(ba);
		
		try {
				
			// Length prefixes are 4-byte big-endian ints, matching DataOutputStream on the sending
			// side.
			int encSessionKeyLen = dis.readInt();			
			byte[] encSessionKey = new byte[encSessionKeyLen];
			dis.read(encSessionKey);
			

            logger.debug("decrypt is encrypt sessionKey start");
            cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");
            cipher.init(Cipher.DECRYPT_MODE, serverPrivateKey);

            byte[] rawSessionKey = cipher.doFinal(encSessionKey);
            logger.debug("decrypt is encrypt sessionKey start");
            
			SecretKeyFactory skf = SecretKeyFactory.getInstance(keyGenAlg, "Lordara");
            SecretKeySpec seedSpec = new SecretKeySpec(rawSessionKey, keyGenAlg);
            // Replaces the sessionKey field, so encrypt and decrypt on this manager also use the
            // key from this exchange.
            sessionKey = skf.generateSecret(seedSpec);
            
        } catch (Exception e) {
            logger.error("HandShakeManager :: endHandShake :: " + e.getMessage(), e);
            throw new INISAFENetException("It cannot encrypt with session key", "2535");
       }
		
		
        byte[] decNonce = null;
		try {
					
			int encNonceLen = dis.readInt();			
			byte[] encNonce = new byte[encNonceLen];
			dis.read(encNonce);			
			// The nonce is decrypted through INISAFENetSession rather than with dataEncryptAlg and
			// ips, so the client must encrypt it the way that class expects.
			decNonce = new INISAFENetSession(sessionKey).decrypt(encNonce);
			// The mismatch exception is caught by the generic catch below and rethrown with the
			// same code 2536.
			if (memcmp(decNonce, nonce) != 0) {
				throw new INISAFENetException("It cannot data read", "2536");
			}
			
			
		} catch (Exception e) {
            logger.error("HandShakeManager :: endHandShake :: " + e.getMessage(), e);
            throw new INISAFENetException("It cannot data read", "2536");
       } finally {
            try {
                dis.close();
            } catch (Exception e) {
                }
            try {
                ba.close();
            } catch (Exception e) {
                }
        }
		
		byte[] returnValue = null; 
		
		try {
			// session is set only after the nonce matched; createSession depends on this.
			session = new INISAFENetSession(sessionKey);
			returnValue = session.encrypt("ok".getBytes());
		} catch (INISAFENetException ie) {
			logger.error("HandShakeManager :: endHandShake :: " + ie.getMessage(), ie);
			throw ie;	
		}
		
		// 핸드쉐이크 종료 메시지 암호화
		return returnValue;
	}

	/**
	 * 이니세이프넷 세션을 생성하기 위한 메소드
	 * 
	 * @return INISAFENetSession - 이니세이프넷 세션 객체
	 * @throws INISAFENetException
	 */
	public INISAFENetSession createSession() throws INISAFENetException{

		logger.debug("createSession start");

		// Returns the session built by endHandShake; before endHandShake succeeds it throws code
		// 2537. The main three-step handshake never sets it.
		if(this.session == null){
			logger.error("HandShakeManager :: createSession :: It cannot create session");
			throw new INISAFENetException("It cannot create session", "2537");
		}
		
		logger.debug("createSession end");

		return this.session;
	}
	
	/**
	 * 개인키를 디코딩하여 반환한다.
	 * @param fileName, PasswordBasedEncryption시 사용한 패스워드
	 * @return PrivateKey - 디코딩된 개인키
	 * @throws INISAFENetException
	 */
	public PrivateKey loadPrivateKey(String fileName, String passWd) 
	throws INISAFENetException {
		
		// Reads the whole key file and decrypts it as a password-protected PKCS#8
		// EncryptedPrivateKeyInfo with passWd. Read failures give code 2538; decryption failures
		// such as a wrong password give 2539.
		int i = 0;
		byte[] bytes = null;
		byte[] bytes2 = null;
		String str = null;
		PrivateKey privateKey = null;
		
		File file = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		
		EncryptedPrivateKeyInfo epki = null;
		
		file = new File(fileName);
		
		try {
			fis = new FileInputStream(file);
			dis = new DataInputStream(fis);
			// The buffer size comes from available(), taken here as the full remaining file
			// length.
			bytes = new byte[dis.available()];
			dis.readFully(bytes);  
		} catch (Exception e) {
            logger.error("HandShakeManager :: loadPrivateKey :: fileName:"+ fileName, e);
            throw new INISAFENetException("It cannot read to file", "2538");
		} finally {
            try {
            	// If opening failed, dis and fis are null; the resulting NullPointerException is
            	// swallowed, so the 2538 exception is the one that propagates.
            	dis.close();
            } catch (Exception e) {
            }
            try {
            	fis.close();
            } catch (Exception e) {
            }
        }
		
		try{
			epki = new EncryptedPrivateKeyInfo(bytes);
			// passWd must be non-null; toCharArray on null fails and is reported as code 2539.
			PBEKeySpec pbeKeySpec = new PBEKeySpec(passWd.toCharArray());
			privateKey = epki.decrypt(pbeKeySpec);
						
		} catch (Exception e) {
            logger.error("HandShakeManager :: loadPrivateKey :: fileName:"+ fileName, e);
            throw new INISAFENetException("It cannot load PrivateKey", "2539");
		}
		
		return privateKey;
		  
	}
	
	/**
	 * Reads an OpenSSL-style encrypted PEM private key and decrypts it with pwd through
	 * OpenSSLPEM. Read failures give code 2541, decode or password failures 2542.
	 */
	public PrivateKey loadPrivateKeyOfPEM(String fileName,String pwd) throws INISAFENetException {

		byte[] bytes = null;
		File file = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		PrivateKey privateKey = null;

		try {

			fis = new FileInputStream(fileName);
			dis = new DataInputStream(fis);
			bytes = new byte[dis.available()];
			dis.readFully(bytes);
           
		} catch (Exception e) {
			logger.error("loadPrivateKey fileName:"+ fileName, e);
			throw new INISAFENetException("It cannot load a private key", "2541");
		} finally {
            try {
            	dis.close();
            } catch (Exception e) {
            }
            try {
            	fis.close();
            } catch (Exception e) {
            }
        }

		try {

			// Security.addProvider returns -1 and changes nothing when a provider with the same
			// name is already installed.
			Security.addProvider(new LordaraProvider());
			// PEM 형식으로 저장된 암호화된 개인키를 읽는다.
			char[] passwd = pwd.toCharArray();
			PBEKeySpec pbeSpec = new PBEKeySpec(passwd);
			// The file content becomes text with the platform default charset, which suits ASCII
			// PEM.
			privateKey = OpenSSLPEM.getDecryptedPrivateKey(new String(bytes), pbeSpec);

		} catch (Exception e) {
			logger.error("loadPrivateKey fileName:"+ fileName, e);
			throw new INISAFENetException("It cannot load a private key", "2542");
		}

		return privateKey;
	}	
	
	/**
	 * 바이트 배열의 비교를 수행한다.
	 * @param a - 비교되는 바이트배열
	 * @param b - 비교하는 바이트배열
	 * @throws INISAFENetException
	 */	
	public static int memcmp(byte[] a, byte[] b) 
	throws INISAFENetException{

		// Returns 0 for equal arrays; otherwise the length difference when lengths differ, e.g. 20
		// and 16 bytes give 4, or the difference of the first unequal signed bytes, e.g. 0x01
		// against 0x05 gives -4 and 0x80 (-128) against 0x00 gives -128. Callers here only test
		// for non-zero. A null argument throws NullPointerException, turned into code 2540.
		try{
			if (a.length != b.length) {
				return a.length - b.length;
			}
			
			for(int i = 0; i < a.length; ++i) {
				if(a[i] != b[i]) {
					return a[i] - b[i];
				}
			}
			
			return 0;
		} catch(Exception e) {
			logger.error("HandShakeManager :: memcmp :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot memcmp", "2540");
		}
	}

}
