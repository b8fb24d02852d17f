/*
 * Encrypts and decrypts byte messages with one fixed key built from a caller-supplied string,
 * after loading settings from a properties file and passing a host license check. Either
 * constructor stores the key string and runs init. Init loads the properties, sets the IV,
 * configures logging, checks the license through LicenseChecker, reads the algorithm names and
 * builds the SecretKey. The key, IV and algorithm names are set only there, and every encrypt and
 * decrypt call reuses them. The format variants wrap the raw cipher call in ConvUtil conversions,
 * applied in opposite order on the two sides.
 */
package com.lordara.inisafenet;

import com.lordara.common.logger.Logger;
import com.lordara.common.logger.PropertyConfigurator;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.inisafenet.exception.LicenseException;
import com.lordara.inisafenet.util.ConvUtil;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.Hex;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

// 고정키 사용 Manager (IvParameterSpec 지원)
public class KeyFixManager implements NetManagerIF
{
    //--- INISAFENet Manager의 모두 설정정보 - 수정하지 마세요. ---//
    static final String IV_SPEC = "INISAFE NETWORK."; // IV Parameter 초기 값
    
    /**
     * Digest algorithm name from HashAlg, used by getSessionKey only when HashOption is 1, though
     * init requires it to be present in every case.
     */
    String hashAlg = null; // 세션키 생성시 해쉬 알고리즘
    /**
     * Name from KeyGenAlg, used both to look up the SecretKeyFactory and as the algorithm label of
     * the key spec in makeSessionKey.
     */
    String keyGenAlg = null; // 세션키로 키를 생성시 쓰는 알고리즘
    String sessinKeyEncryptAlg = null; // 세션키 암호화에 쓰는 알고리즘
    /**
     * Cipher transformation from DataEncryptAlg, looked up anew on each encrypt and decrypt call;
     * ips is passed to every cipher init with it.
     */
    String dataEncryptAlg = null; // 전송 데이터 암호화에 쓰는 알고리즘
    
    /**
     * Read from HashOption in init: 1 means hash the key string, any other number means use its
     * bytes directly.
     */
    int iHashOption = 0; // SessionKey 생성시 hash 적용 설정
    
    /**
     * Raw key bytes, either the digest of sKeyData or its default-charset bytes, depending on
     * iHashOption.
     */
    byte[] secKey = null; // 비밀키
    /**
     * Built once by makeSessionKey at the end of init and shared by every encrypt and decrypt
     * call.
     */
    SecretKey sessionKey = null; // 세션 키
    /**
     * Key string given to the constructor, which init turns into secKey.
     */
    String sKeyData = null;

    /**
     * IV set in init from the constructor argument or from IV_SPEC, and reused for every cipher
     * call.
     */
    IvParameterSpec ips = null;  // IvParameterSpec 클래스
    
    /**
     * Settings loaded by loadProperties, also handed to the logging configurator in init.
     */
    Properties prop = null;
    /**
     * Path read from LicenseKeyPath in the properties and passed to LicenseChecker.
     */
    String LicenseKeyPath = null; // 라이센스 파일 경로
    
    private static final String PRODUCT_VERSION   = "6.2.3"; // 제품 버젼
    private static final String PRODUCT_NAME      = "LORDARA INISAFENet"; // 제품명
    private static final String LORDARA_INFO      = "Copyright(c) 1997-2007 by LORDARA";
    private static String PRODUCT_UPDATE_DATE     = "2007/06/21"; // 제품 최종 업데이트 일자
    /**
     * Filled by versionInfo with the time the class was loaded.
     */
    private static String PRODUCT_CUR_DATE ;
    
    private static Logger logger = Logger.getLogger(KeyFixManager.class);    // Logger 객체
    
    
    // Static { } : 생성자보다 먼저 수행되는 Summary Copyright Manager
    static {
        // Registers the crypto provider once at class load, before any constructor runs, so the
        // getInstance lookups by provider name can find it.
        LordaraProvider.addAsProvider();
        // Prints the banner to standard output once per class load.
        versionInfo();
    }
    
    /**
     * Formats the current time and prints a product banner to standard output; the version shown
     * comes from INISAFENetVersion.version, not PRODUCT_VERSION.
     */
    protected static void versionInfo() {
        DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm ss");
        PRODUCT_CUR_DATE = dateformat.format(new Date());
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append("\n#################################################");
        sb.append("\n#######  INISAFENet/KeyFixManagerManager     #######");
        sb.append("\n");
        sb.append("\n    Package Name : " + PRODUCT_NAME);
        sb.append("\n    Version Info : " + INISAFENetVersion.version + " release");
        sb.append("\n    Update Date  : " + PRODUCT_UPDATE_DATE);
        sb.append("\n    Current Time : " + PRODUCT_CUR_DATE);
        sb.append("\n");
        sb.append("\n####### " + LORDARA_INFO + " #######");
        sb.append("\n##################################################");
        sb.append("\n\n");
        System.out.println(sb.toString());
    }
        
    // 고정 키 타입 생성자, (세션키, IV Parameter 값, 프로퍼티 파일위치)로 생성자 초기화
    public KeyFixManager(String sKeyData, byte[] iv, String propPath) throws INISAFENetException
    {
        // Stored before init, because init reads sKeyData to build the key.
        this.sKeyData = sKeyData;
        
		try {
		    init(propPath, iv);
		}
		catch(INISAFENetException e) {
		    logger.error("INISAFENet Configuaration Fail. ", e);
			// Rewraps the failure with the same message and error code, after the original has
			// been logged.
			INISAFENetException netex = new INISAFENetException(e.getMessage(), e.getErrorCode());
		    throw netex;
		}
    }
    
    // 고정 키 타입 생성자, (세션키, 프로퍼티 파일위치)로 생성자 초기화
    public KeyFixManager(String sKeyData, String propPath) throws INISAFENetException 
    {
        this.sKeyData = sKeyData;
        
		try {
		    // Uses the 16 characters of IV_SPEC as the IV; getBytes encodes them with the platform
		    // default charset.
		    init(propPath, IV_SPEC.getBytes());
		}
		catch(INISAFENetException e) {
		    logger.error("INISAFENet Configuaration Fail. ", e);
			INISAFENetException netex = new INISAFENetException(e.getMessage(), e.getErrorCode());
		    throw netex;
		}
    }
    
    // sKeyData : 세션키 값으로 설정되나 KeyFixManager에서는 sKeyData를 그대로 사용
    protected void init(String configPath, byte[] iv) throws INISAFENetException 
    {
    	// properties 읽어서 사용함.
        loadProperties(configPath); 
        
        // IV Parameter 설정
        ips = new IvParameterSpec(iv);
        
        // 로거 설정 적용
        PropertyConfigurator.configure(prop);
        
        // properties 제대로 load됐는지
        if(prop == null)
            throw new INISAFENetException("properties is file value null", "502");
        
        // 라이센스 파일 체크
		boolean LicenseCheck = false;
		// The license check runs after logging is configured and before any algorithm is read, so
		// a failed check stops init before any key is built.
		LicenseChecker lc = new LicenseChecker();
		// Properties.get returns null for a missing entry; an empty value is rejected as well,
		// both with error code 503.
		LicenseKeyPath = (String)prop.get("LicenseKeyPath");
		logger.debug("LicenseKeyPath : "+LicenseKeyPath);		
		
		if(LicenseKeyPath == null || LicenseKeyPath.equals("")){
			throw new INISAFENetException("LicenseKey value is null", "503");
		}
		
		try {
			// Exceptions from the check are only printed, which leaves LicenseCheck false, so the
			// test below throws code 503.
			LicenseCheck = lc.checkSystemLicense(LicenseKeyPath);
			logger.debug("LicenseKey Check Result : " + LicenseCheck);
		}catch(SocketException se){
			se.printStackTrace();
		}catch(IOException ie){
			ie.printStackTrace();
		}catch(LicenseException le){
			le.printStackTrace();
		}
		
		if(LicenseCheck == false){
	        logger.error("INISAFENet License Check 에 실패했습니다. ");
	        throw new INISAFENetException("INISAFENet License Check 에 실패했습니다. ", "503");			
		}

		logger.debug("INISAFENet License Check 에 성공했습니다.");


		// 각종 알고리즘 적용 
        hashAlg = (String) prop.get("HashAlg");
        // A missing HashAlg fails init even when HashOption is not 1 and the digest is never
        // computed.
        if(hashAlg == null)
            throw new INISAFENetException("properties is hash alg value null", "503");
        
        keyGenAlg = (String) prop.get("KeyGenAlg");
        if(keyGenAlg == null)
            throw new INISAFENetException("properties is key generate alg value null", "504");
        
        dataEncryptAlg = (String) prop.get("DataEncryptAlg");
        if(dataEncryptAlg == null)
            throw new INISAFENetException("properties is data encyrpt alg value null", "505");
        
        // A missing or non-numeric HashOption makes parseInt throw NumberFormatException, which
        // the constructors' catch for INISAFENetException does not intercept.
        iHashOption = Integer.parseInt((String)prop.get("HashOption"));

        // HashOption이 1이면 sKeyData의 해쉬값을, 아니면 sKeyData를 그대로 키 재료로 사용
        if(iHashOption == 1) {
	        // getSessionKey depends on hashAlg, which was read and checked above.
	        secKey = getSessionKey(sKeyData);
        }
        else {
        	// getBytes uses the platform default charset, so the same key string can give
        	// different key bytes on platforms with different defaults.
        	secKey = sKeyData.getBytes();
        }

        // Last step of init, which needs keyGenAlg as checked above.
        sessionKey = makeSessionKey(secKey);
    }	
    
    // 프로퍼티 파일을 읽는 작업 -> init()에서 수행함.
    public void loadProperties(String configPath) throws INISAFENetException 
    {
        // Each call replaces any earlier Properties object with a fresh one.
        prop = new Properties();
        
        FileInputStream fis = null;
        
        try 
        {
            fis = new FileInputStream(configPath);
            prop.load(fis);
        }
        catch (Exception e) 
        {
            // Any failure, including a missing file, becomes error code 501, and the cause is not
            // attached.
            throw new INISAFENetException("It cannot load properties", "501");
        }
        finally
        {
        	// Errors on close are ignored, so they cannot replace the load result or its
        	// exception.
        	try {
		          if(fis!=null) fis.close();
		    } catch (Exception e) {
		    }
        }
             
    }
    
    // 데이터를 암호화한 뒤 지정한 포맷으로 변환하는 메소드
    public byte[] encrypt(String format, byte[] msg) throws INISAFENetException
    {
        byte[] encData = null;
        
        // ZIP_ENCBASE128 compresses before encrypting and encodes after; any other format string
        // is applied by ConvUtil to the ciphertext only. A null format throws NullPointerException
        // at equals.
        if(format.equals("ZIP_ENCBASE128")) {
	        encData = ConvUtil.cnv("ZIP",msg);
	        encData = encrypt(encData);
	        encData = ConvUtil.cnv("ENCBASE128",encData);
        }
        else {
	        encData = encrypt(msg);
	        encData = ConvUtil.cnv(format,encData);
        }
        
        return encData;
    }
    
    /**
     * Gives the same result as encrypt(byte[]), with no format conversion.
     */
    public byte[] encrypt2(byte[] msg) throws INISAFENetException {
        byte[] encData = null;
        
        encData = encrypt(msg);
        
        return encData;
    	
    }    
    // 원본 데이터를 암호화 한다.
    public byte[] encrypt(byte[] msg) throws INISAFENetException
    {
        byte[] encData = null;
        Cipher cipher = null;
        long sTime = 0, tTime = 0;
        
        try 
        {
            sTime = System.currentTimeMillis();
            
            logger.debug("!!!!!!  encrypt plain text start");
            
            // Get a cipher object
            cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");

            // Initialize the cipher with a secret key and a iv parameter specification
            cipher.init(Cipher.ENCRYPT_MODE, sessionKey, ips);

            // Perform encryption:
             encData = cipher.doFinal(msg);
            
            // The bytes logged here are the ciphertext.
            logger.debug("encrypt plain text=" + Hex.dumpHex(encData));
            logger.debug("encrypt plain text end");
            
            tTime = System.currentTimeMillis();
            // Elapsed wall-clock milliseconds covering the cipher lookup, init and doFinal.
            logger.debug( "encrypt time:" + (double)(tTime - sTime));
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            // encData is still null here unless doFinal had already succeeded.
            logger.error( "encrypt data:" + Hex.dumpHex(encData), e);
            // Every failure maps to code 202, with the cause only logged.
            throw new INISAFENetException("It cannot encrypt a data with session key", "202");
        }
        return encData;
    }

    // 지정한 포맷의 데이터를 원래 형태로 변환한 뒤 복호화하는 메소드
    public byte[] decrypt(String format, byte[] msg) throws INISAFENetException
    {
        byte[] decData = null;
        
        // Mirror of encrypt(String, byte[]): DECBASE128_UNZIP decodes, decrypts, then
        // decompresses; for any other value, ConvUtil applies the given format to the input before
        // decryption.
        if(format.equals("DECBASE128_UNZIP")) {
	        decData = ConvUtil.cnv("DECBASE128",msg);
	        decData = decrypt(decData);
	        decData = ConvUtil.cnv("UNZIP",decData);
	    }
    	else {
	        decData = ConvUtil.cnv(format,msg);
	        decData = decrypt(decData);
    	}
        
        return decData;
    }

    /**
     * Gives the same result as decrypt(byte[]), with no format conversion.
     */
    public byte[] decrypt2(byte[] msg) throws INISAFENetException {
        byte[] decData = null;
        
        decData = decrypt(msg);
        
        return decData;
    }
    
    // encData 값 -> decData로 convert
    public byte[] decrypt(byte[] encData) throws INISAFENetException
    {
        byte[] decData = null;
        Cipher cipher = null;
        long sTime = 0, tTime = 0;
        
        try 
        {
            sTime = System.currentTimeMillis();
            
            logger.debug( "encdata decrypt start");
            
            // Get a cipher object.
            cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
            // Initialize the cipher with secret key and iv spec
            cipher.init(Cipher.DECRYPT_MODE, sessionKey, ips);

            // Peform decryption
            decData = cipher.doFinal(encData);
            // Logs the recovered plaintext, decoded with the platform default charset.
            logger.debug( "decrypt plain text=" + new String(decData));
            logger.debug( "encdata decrypt end");
            
            tTime = System.currentTimeMillis();
            logger.debug( "decrypt time:" + (double)(tTime - sTime));
        }
        catch (Exception e) 
        {
            logger.error( "enc data:" + Hex.dumpHex(encData)
        			+ ", decrypt data:" + (decData != null ? new String(decData) : null), e);
			// Any failure, such as a wrong key or corrupted input, maps to code 302.
			throw new INISAFENetException("It cannot decrypt a data with session key", "302");
        }
        return decData;
    }

    
    // 세션키 생성 메소드
    public byte[] getSessionKey(String msg) throws INISAFENetException {
        byte[] getKey = null;   // 세션 키 
        
        MessageDigest md = null;
        
        try
        {
            
            // Get a MessageDigest object : [해쉬 알고리즘]
            logger.debug( "hashAlg [" + hashAlg + "]");
            // When HashOption is 1, the digest length fixed by hashAlg becomes the key length.
            md = MessageDigest.getInstance(hashAlg, "Lordara");
            
            // Calculate the digest for a given part of the input
            getKey = md.digest(msg.getBytes());
            
        }
        catch (Exception e)
        {
            // getKey is always null here, because digest is the last step that can fail.
            logger.error("get SessionKey:" + Hex.dumpHex(getKey), e);
			throw new INISAFENetException("It cannot get session key", "101");
        }
        return getKey;
    }
    
    // 세션키로 세션키 만들기 매소드
    private SecretKey makeSessionKey(byte[] secKey) throws INISAFENetException
    {
        SecretKey sKey = null;
        try
        {
            // 키 생성
            SecretKeyFactory skf = SecretKeyFactory.getInstance(keyGenAlg, "Lordara");
            
            // The same name serves as the factory algorithm and the key-spec label; a key length
            // that the algorithm rejects surfaces as code 102.
            SecretKeySpec seedSpec = new SecretKeySpec(secKey,keyGenAlg);
            
            sKey = skf.generateSecret(seedSpec);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	
            logger.error("make SessionKey fail", e);
            throw new INISAFENetException("It cannot make a session key", "102");
        }
        return sKey;
    }
    
    /**
     * Inserts a new provider instance at preference position 2 and logs any failure;
     * insertProviderAt leaves the list unchanged and returns -1 if a provider of that name is
     * already installed.
     */
    public static void addProvider() {
        
        Provider provider = null;
        
        try {
            provider = new LordaraProvider();
            Security.insertProviderAt(provider, 2);
            
        } catch ( Exception e ) {
            logger.error("insert provider exception ", e);
        }
        
    }
}
