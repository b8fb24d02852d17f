/*
 * Implements hybrid encryption. Each encrypt call makes a fresh symmetric session key, encrypts
 * the payload with it in CBC mode under a shared IV, wraps the session key with a server
 * certificate's RSA public key, and packs both into one tagged, length-prefixed frame. decrypt
 * reverses this: on first use it loads the password-protected private key from a DER PKCS#8 or PEM
 * file, then unwraps the session key and decrypts the payload. Construction must come first, since
 * it loads the properties file, runs the license check, and sets the algorithm names, key paths
 * and password that later calls read. The format overloads add ConvUtil conversions such as
 * zipping and base-128 encoding around this core.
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
import com.lordara.inisafenet.util.PasswordEncrypt;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.Hex;
import com.lordara.util.OpenSSLPEM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 *  <pre>
 INISAFENet API
 *  </pre>
 *
 */
public class KeyExchangeManager implements NetManagerIF {

	/**
	 * Algorithm used to make session keys. init replaces it with the KeyGenAlg property when that
	 * is set, and both makeSessionKey overloads read it.
	 */
	String keyGenAlg = "SEED";
	/**
	 * Payload cipher, replaced by DataEncryptAlg when set, and both sides must agree on it. With
	 * PKCS5 padding and SEED's 16-byte block, a 20-byte payload becomes 32 bytes and a 32-byte
	 * payload becomes 48, because padding always adds between 1 and 16 bytes.
	 */
	String dataEncryptAlg = "SEED/CBC/PKCS5Padding";
	/**
	 * Cipher that wraps the session key with the certificate's public key and unwraps it with the
	 * private key. SessionKeyEncryptAlg replaces it when set.
	 */
	String sessionKeyEncryptAlg = "RSA";
	/**
	 * Default CBC IV. Its 16 ASCII characters match SEED's 16-byte block, and the peer must use
	 * the same IV or the decrypted payload will not match.
	 */
	static final String IV_SPEC = "INISAFE NETWORK.";

	/**
	 * Set from ServerCertFile in init. The certKey encrypt overload overwrites it with a path
	 * under CertFileDir.
	 */
	String serverCertPath 		= null;
	String privateKeyPath 		= null;
	String privateKeyType 		= null;
	/**
	 * After init this holds the usable password. When privateKeyPasswordEnc is true, init decrypts
	 * the stored value first.
	 */
	String privateKeyPassword 	= null;
	String privateKeyPasswordEnc = null;

	/**
	 * encrypt(byte[]) loads this only while it is null, but the certKey overload reloads it on
	 * every call. A later encrypt(byte[]) therefore wraps with whichever certificate was last
	 * stored here.
	 */
	X509Certificate serverCert 	= null;
	/**
	 * Loaded by the first decrypt call and reused by every later one.
	 */
	PrivateKey privateKey 		= null;

	int iHashOption 			= 0;

	/**
	 * Replaced on every encrypt call. decrypt uses a local cipher instead.
	 */
	Cipher cipher 				= null;
	/**
	 * Set once by the constructor and used both to encrypt and to decrypt payloads.
	 */
	IvParameterSpec ips 		= null;

	String LicenseKeyPath 		= null;

	private static Logger logger;

	/**
	 * Filled by loadProperties. Read by init, by the certKey encrypt overload and by certificate
	 * validation.
	 */
	Properties prop = null;

    private static final String PRODUCT_VERSION 	= "6.2.3";
    private static final String PRODUCT_NAME 		= "LORDARA INISAFENet";
    private static final String LORDARA_INFO 		= "Copyright(c) 1997-2007 by LORDARA";

    private static String PRODUCT_UPDATE_DATE 	= "2007/06/21";
	private static String PRODUCT_CUR_DATE 		= "";

    static {
        // Runs once when the class loads. It registers the provider before any getInstance lookup
        // names it, then prints the banner.
        logger 	= Logger.getLogger(KeyExchangeManager.class);
        PRODUCT_UPDATE_DATE = "2007/06/21";

        LordaraProvider.addAsProvider();
        versionInfo();
    }

    /**
     * Builds a banner with the package name, release info and current time, and prints it to
     * standard output.
     */
    protected static void versionInfo()
    {
		StringBuffer sb = null;

        DateFormat dateformat = new SimpleDateFormat ("yyyy/MM/dd HH:mm ss");

        // Taken when the banner is printed, so it records when the class loaded, not when a
        // manager was constructed.
        PRODUCT_CUR_DATE = dateformat.format(new Date());

		sb = new StringBuffer("");
        sb.append("\n");
        sb.append("\n#################################################");
        sb.append("\n#######  INISAFENet/KeyExchangeManagerManager     #######");
        sb.append("\n");
        sb.append("\n    Package Name : "+PRODUCT_NAME);
        sb.append("\n    Version Info : "+INISAFENetVersion.version+" release");
        sb.append("\n    Update Date  : "+PRODUCT_UPDATE_DATE);
        sb.append("\n    Current Time : "+PRODUCT_CUR_DATE);
        sb.append("\n");
        sb.append("\n####### "+LORDARA_INFO+" #######");
        sb.append("\n##################################################");
        sb.append("\n\n");
		System.out.println(sb.toString());

	}


    /**
     * Constructs a <code>KeyExchangeManager</code> field.
	 * @param propPath	The properties file path.
     * @exception 		INISAFENetException
     */
	public KeyExchangeManager( String propPath ) throws INISAFENetException {

		// Uses the default IV. getBytes uses the platform charset, which gives 16 bytes for this
		// plain ASCII text.
		this(IV_SPEC.getBytes(), propPath);

	}


    /**
     * Constructs a <code>KeyExchangeManager</code> field.
	 * @param iv The vector key for encrypting the client data. default="INISAFE NETWORK."
	 * @param propPath	The properties file path.
     * @exception 		INISAFENetException
     */
	public KeyExchangeManager( byte[] iv, String propPath ) throws INISAFENetException {

		// The IV is stored before init runs. Its length must suit the data cipher's block size (16
		// bytes for SEED), and this is only checked when a cipher is initialized with it.
		ips = new IvParameterSpec( iv );

		init( propPath );
	}


    /**
     * Initialize the properties
	 * @param  propPath    The properties file path
     * @exception INISAFENetException
     */
	protected void init( String propPath ) throws INISAFENetException {

		// Must come first, because every later step reads prop.
		this.loadProperties( propPath );					// load properties file

		// Logging is configured from the same properties file as the rest of the settings.
		PropertyConfigurator.configure(prop);

		logger.debug("KeyExchangeManager initializing ...........");

		boolean LicenseCheck = false;
		LicenseChecker lc    = new LicenseChecker();

		LicenseKeyPath = (String)prop.get("LicenseKeyPath");

		logger.debug("LicenseKeyPath : "+LicenseKeyPath);

		// A missing or empty LicenseKeyPath fails with code 503 before any check is attempted.
		if ( LicenseKeyPath == null || LicenseKeyPath.equals("") ) {
			throw new INISAFENetException( "LicenseKey value is null", "503");
		}

		// Any exception from the check is printed and leaves LicenseCheck false. That leads to the
		// 503 failure in the else branch rather than to the original exception.
		try {
			LicenseCheck =	lc.checkSystemLicense(LicenseKeyPath);
			logger.debug("LicenseKey Check Result : "+LicenseCheck);

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LicenseException e) {
			e.printStackTrace();
		}

		if (LicenseCheck) {

			logger.debug("INISAFENet License Check 에 성공했습니다.");

			// Each algorithm keeps its field default unless its property is present.
			keyGenAlg 	= prop.getProperty("KeyGenAlg", keyGenAlg);
			dataEncryptAlg = prop.getProperty("DataEncryptAlg", dataEncryptAlg);
			sessionKeyEncryptAlg = prop.getProperty("SessionKeyEncryptAlg", sessionKeyEncryptAlg);

			serverCertPath = (String)prop.get("ServerCertFile");

			// ServerCertFile and PrivateKeyFile are required (codes 2600 and 2601). An empty value
			// passes here and fails only when the file is opened.
			if( serverCertPath == null ) {
				logger.error("serverCertPath:"+serverCertPath);
				throw new INISAFENetException( "properties is server cert path value null", "2600");
			}
			serverCertPath = serverCertPath.trim();

			privateKeyPath = (String)prop.get("PrivateKeyFile");

			if( privateKeyPath == null ) {
				logger.error("privateKeyPath:"+privateKeyPath);
				throw new INISAFENetException( "properties is private key file path value null", "2601");
			}
			privateKeyPath = privateKeyPath.trim();

			privateKeyType = (String)prop.get("PrivateKeyType");

			// A missing PrivateKeyType defaults to DER. decrypt compares it case-sensitively with
			// "DER", and every other value, including "der", takes the PEM loader.
			if( privateKeyType == null ) {
				logger.debug("privateKeyType:"+privateKeyType);
				privateKeyType = "DER";
			}
			privateKeyType = privateKeyType.trim();

			// This flag's key begins with a lowercase p, unlike the other keys. When absent it
			// reads as FALSE.
			privateKeyPasswordEnc = prop.getProperty("privateKeyPasswordEnc", "FALSE").toUpperCase().trim();

			privateKeyPassword = (String)prop.get("PrivateKeyPassword");

			// The password is required whether it is stored plain or encrypted (code 2545).
			if( privateKeyPassword == null ) {
				logger.error("privateKeyPassword:"+privateKeyPassword);
				throw new INISAFENetException( "properties is private key password value null", "2545");
			}
			privateKeyPassword = privateKeyPassword.trim();

			// The decrypted password replaces the stored one. A BadPaddingException from
			// PasswordEncrypt is reported with the same 2545 code as a missing password.
			if ( privateKeyPasswordEnc.equalsIgnoreCase("true") ) {
				PasswordEncrypt pe = new PasswordEncrypt();
				try {
					privateKeyPassword = pe.Decrypt(privateKeyPassword);

				} catch (BadPaddingException e) {
					logger.error("KeyExchangeManager :: init :: " + e.getMessage(), e);
					throw new INISAFENetException("It cannot decrypt private key password", "2545");
				}
			}

		} else {

			// When the license check fails, no key or certificate settings are read and
			// construction ends with code 503.
			logger.error("INISAFENet License Check 에 실패했습니다. ");

			throw new INISAFENetException("INISAFENet License Check 에 실패했습니다. ", "503");

		}
	}

	/**
	 *
	 *  This method ( without cert Key ) makes a session Key, crypto the plain text with session key and
	 *  encrypt the session key with certification, and return the encrypt data
	 *
	 *
	 * @params plainText	the plain text data
	 * @return encrypt data ( byte[] )
	 * @exception	INISAFENetException
	 */
    public byte[] encrypt( byte[] plainText ) throws INISAFENetException {

		byte[] encData 			= null; 	// encrypt text using sessionKey_enc
 	   	byte[] ret				= null;
 	   	int encDataLen			= 0;
		SecretKey sessionKey_enc 	= null;

		byte[] encSessionKey 		= null;	 	// encrypt session key
 	   	int encSessionKeyLen	= 0;

		long sTime = 0;
		long tTime = 0;
		sTime = System.currentTimeMillis();

		// 1. make session key
		if( sessionKey_enc == null ) sessionKey_enc = makeSessionKey();

		// 2. encrypt plain text with session key
		try {
			logger.debug("encrypt plain text start");

			// A new cipher instance is built from dataEncryptAlg on each call and stored in the
			// shared field.
			cipher = Cipher.getInstance( dataEncryptAlg, "Lordara" );
	        cipher.init( cipher.ENCRYPT_MODE, sessionKey_enc, ips );
			encData = cipher.doFinal( plainText );
	        encDataLen = encData.length;

			logger.debug("encrypt plain text="+Hex.dumpHex(encData));
			logger.debug("encrypt plain text end");
		} catch (Exception e) {
			logger.error("KeyExchangeManager :: encrypt(byte[] plainText) :: encrypt data:"+Hex.dumpHex(encData), e);
			throw new INISAFENetException("It cannot encrypt a data with session key", "2604");
		}

		// 3. encrypt session key with certification

		// 3.1 cert
		try {
			logger.debug("serverCertPath["+serverCertPath+"]");

			// The certificate is read from disk only on first use, or after the certKey overload
			// has replaced it.
			if( serverCert == null ) serverCert = INISAFENetCertUtil.loadX509( serverCertPath );

		} catch(Exception e) {
			logger.error("KeyExchangeManager :: encrypt(byte[] plainText) :: serverCert:"+serverCert, e);
			throw new INISAFENetException("It cannot load Cert From File "+serverCertPath, "2605");
		}

		// Validation against the properties runs on every call, including when the certificate
		// came from the cache.
		if( serverCert != null ) INISAFENetCertUtil.validate(serverCert, prop);

		// 3.2 session key
		if(encSessionKey == null)
		{
			// Must follow the certificate load, because encryptSessionKey reads serverCert rather
			// than taking it as a parameter.
			encSessionKey = encryptSessionKey(sessionKey_enc);
			encSessionKeyLen = encSessionKey.length;
		}

		// 4. stream encrypt data, encrypt session key
		ByteArrayOutputStream bao = null;
		DataOutputStream dos = null;

		// Frame layout is a 4-byte "3201", a 4-byte "esk\0", an int key length, the wrapped key, a
		// 4-byte "endt", an int data length and the ciphertext, with ints big-endian. With a
		// 2048-bit RSA key (256-byte wrapped key) and a 20-byte payload (32 bytes ciphertext), the
		// frame is 4+4+4+256+4+4+32 = 308 bytes.
		try {
			bao = new ByteArrayOutputStream();
			dos = new DataOutputStream(bao);

			dos.write("3201".getBytes());
			dos.write("esk\0".getBytes());
			dos.writeInt(encSessionKeyLen);
			dos.write(encSessionKey);
			dos.write("endt".getBytes());
			dos.writeInt(encDataLen);
			dos.write(encData);
			dos.flush();

			ret = bao.toByteArray();

			// Elapsed milliseconds are logged for debugging only.
			tTime = System.currentTimeMillis();
			logger.debug("encrypt time="+(double)(tTime -sTime));
		} catch (Exception e) {
			logger.error("KeyExchangeManager :: encrypt(byte[] plainText) :: serverCert:"+serverCert, e);
			throw new INISAFENetException("It cannot encrypt stream", "2606");
		} finally {
			try { if (dos	!= null) dos.close();  } catch(Exception e) { }
			try { if (bao	!= null) bao.close();  } catch(Exception e) { }
		}

		return ret;
	}


	/**
	 *
	 *  This method ( with cert Key ) makes a session Key, crypto the plain text with session key and
	 *  encrypt the session key with certification, and return the encrypt data
	 *
	 *
	 * @params plainText	the plain text data
	 * @params certKey	the cert index
	 * @return encrypt data ( byte[] )
	 * @exception	INISAFENetException
	 */
    public byte[] encrypt( byte[] plainText, String certKey ) throws INISAFENetException {

		byte[] encData 			= null; 	// encrypt text using sessionKey_enc
 	   	byte[] ret				= null;
 	   	int encDataLen			= 0;

		long sTime = 0;
		long tTime = 0;

		SecretKey sessionKey_enc 	= null;

		byte[] encSessionKey 		= null;	 	// encrypt session key
 	   	int encSessionKeyLen	= 0;

		sTime = System.currentTimeMillis();
		// 1. get cert path

		String CertFileDir = (String)prop.get("CertFileDir");

		if( CertFileDir == null ) {
			logger.debug("KeyExchangeManager :: encrypt(byte[] plainText,String certKey) :: CertFileDir:"+CertFileDir);
			throw new INISAFENetException("It cannot open properties", "2607");
		}
		CertFileDir = CertFileDir.trim();

		// certKey is appended unchanged. For example, CertFileDir "/certs " trims to "/certs", and
		// certKey "A1" gives "/certs/A1.der", which is stored in the shared field.
		serverCertPath = CertFileDir+"/"+certKey+".der";

		// 2. make session key
		if( sessionKey_enc == null ) sessionKey_enc = makeSessionKey();

		// 3. encrypt plain text with session key
		try {
			logger.debug("encrypt plain text start");

			cipher = Cipher.getInstance( dataEncryptAlg, "Lordara" );
	        cipher.init( cipher.ENCRYPT_MODE, sessionKey_enc, ips );
			encData = cipher.doFinal( plainText );
	        encDataLen = encData.length;

			logger.debug("encrypt plain text="+Hex.dumpHex(encData));
			logger.debug("encrypt plain text end");
		} catch (Exception e) {
			logger.error("KeyExchangeManager :: encrypt(byte[] plainText,String certKey) :: encrypt data:"+Hex.dumpHex(encData), e);
			throw new INISAFENetException("It cannot encrypt a data with session key", "2608");
		}

		// 4. encrypt session key with certification

		// 4.1 cert
		try {
			logger.debug("serverCertPath["+serverCertPath+"]");

			// Unlike encrypt(byte[]), there is no null check, so each call loads the certificate
			// named by its own certKey.
			serverCert = INISAFENetCertUtil.loadX509( serverCertPath );

		} catch(Exception e) {
			logger.error("KeyExchangeManager :: encrypt(byte[] plainText,String certKey) :: serverCert:"+serverCert, e);
			throw new INISAFENetException("It cannot load Cer tFrom File "+serverCertPath, "2609");
		}

		if( serverCert != null ) INISAFENetCertUtil.validate(serverCert, prop);

		// 4.2 session key
		if(encSessionKey == null)
		{
			encSessionKey = encryptSessionKey(sessionKey_enc);
			encSessionKeyLen = encSessionKey.length;
		}

		// 5. stream encrypt data, encrypt session key
		ByteArrayOutputStream bao = null;
		DataOutputStream dos = null;

		try {
			bao = new ByteArrayOutputStream();
			dos = new DataOutputStream(bao);
			// Same frame layout as encrypt(byte[]). The error codes (2608 to 2610) differ so
			// failures can be traced to this overload.
			dos.write("3201".getBytes());
			dos.write("esk\0".getBytes());
			dos.writeInt(encSessionKeyLen);
			dos.write(encSessionKey);
			dos.write("endt".getBytes());
			dos.writeInt(encDataLen);
			dos.write(encData);
			dos.flush();

			ret = bao.toByteArray();

			tTime = System.currentTimeMillis();
			logger.debug("encrypt time="+(double)(tTime -sTime));
		} catch (Exception e) {
			logger.error("KeyExchangeManager :: encrypt(byte[] plainText,String certKey) :: serverCert:"+serverCert, e);
			throw new INISAFENetException("It cannot encrypt stream", "2610");
		} finally {
			try { if (dos	!= null) dos.close();  } catch(Exception e) { }
			try { if (bao	!= null) bao.close();  } catch(Exception e) { }
		}

		return ret;
	}


	/**
	 *
	 *  decrypt the encrypting data
	 *
	 *
	 * @params encryptData	the encrypted data
	 * @return decrypt data ( byte[] )
	 * @exception	INISAFENetException
	 */
    public byte[] decrypt( byte[] encryptData ) throws INISAFENetException {

    	Cipher cipher_tmp 		= null;
		String plainText 		= null;
 	   	int encDataLen			= 0;
 	   	int encSessionKeyLen	= 0;
		byte[] encData 			= null; 	// encrypt text
		byte[] encSessionKey 		= null;	 	// encrypt session key
		byte[] decData 			= null; 	// decrypt text
		SecretKey sessionKey_dec 	= null;
		byte[] decSessionKey		= null;		// decrypt session key

		// 1. stream decrypt
		ByteArrayInputStream bai = new ByteArrayInputStream(encryptData);
		DataInputStream dis = new DataInputStream(bai);


		// 2. private key
		if( privateKey == null ) {
			try {
				logger.debug("load private key start");

				// An exact, case-sensitive match selects the DER PKCS#8 loader, and everything
				// else goes to the PEM loader.
				if( privateKeyType.equals("DER") ) {
					logger.debug("private key type is DER");
					privateKey = loadPrivateKey( privateKeyPath, privateKeyPassword );
				} else {
					logger.debug("private key type is PEM");
					privateKey = loadPrivateKeyOfPEM( privateKeyPath, privateKeyPassword );
				}

				logger.debug("load private key end");
			} catch(INISAFENetException ie) {
				throw ie;
			} catch (Exception e) {
				logger.error("KeyExchangeManager :: decrypt(byte[] encryptData) :: privateKeyPath:"+privateKeyPath, e);
				throw new INISAFENetException("It cannot load a private key", "2611");
			}
		}

		// 3. get session key(encryped) from stream
		try {
			// The two 4-byte tags are consumed as ints to move past them. Their values are not
			// compared.
			dis.readInt();		// "3201" marker
			dis.readInt();		// "esk\0" tag
			encSessionKeyLen = dis.readInt();		// session key len;
			// The declared length is checked against the bytes left in the buffer before
			// allocating. A negative value, or one such as 0x7FFFFFFF on a short frame, becomes
			// 2612 instead of an array allocation.
			if( encSessionKeyLen < 0 || encSessionKeyLen > dis.available() ) {
				throw new IOException("invalid session key length: "+encSessionKeyLen);
			}
			encSessionKey = new byte[encSessionKeyLen];
			dis.read(encSessionKey);

			logger.debug("decrypt encSessionKey="+Hex.dumpHex(encSessionKey));
		} catch (Exception e) {
			logger.error("KeyExchangeManager :: decrypt(byte[] encryptData) :: encrypt sessionKey:"+Hex.dumpHex(encSessionKey), e);
			throw new INISAFENetException("It cannot read a encrypted session key data", "2612");
		}

		// 4. decrypt session key by specified private key
		decSessionKey = decryptSessionKey(encSessionKey);

		// 5. make a session key by using decrypt session key data
		sessionKey_dec = makeSessionKey(decSessionKey);

		// 6. get encryptData from stream
		try {
			// The "endt" tag is skipped the same way, and the data length is bounded like the key
			// length, with failures reported as 2613.
			dis.readInt();		// "endt" tag
			encDataLen = dis.readInt();				// encrypt data length
			if( encDataLen < 0 || encDataLen > dis.available() ) {
				throw new IOException("invalid encrypt data length: "+encDataLen);
			}
			encData = new byte[encDataLen];
			dis.read(encData);

			logger.debug("decrypt encData="+Hex.dumpHex(encData));
		} catch (Exception e) {
			logger.error("KeyExchangeManager :: decrypt(byte[] encryptData) :: decrypt encData:"+Hex.dumpHex(encData), e);
			throw new INISAFENetException("It cannot read a encrypted data", "2613");
		} finally {
			// Streams are closed here because no further reads follow.
			try { if( dis != null ) dis.close();  } catch (Exception e) { }
			try { if( bai != null ) bai.close();  } catch (Exception e) { }
		}

		// 7. decrypt the encrypt data by using session key
		try {

			logger.debug("decrypt is encrypt data start");

			// A local cipher is used so the shared cipher field is left as encrypt set it.
			cipher_tmp = Cipher.getInstance( dataEncryptAlg, "Lordara" );
			cipher_tmp.init( cipher_tmp.DECRYPT_MODE, sessionKey_dec, ips );
	        // Any failure here, including padding errors from a wrong key or IV, is reported as
	        // 2614.
	        decData = cipher_tmp.doFinal( encData );

			logger.debug("decrypt data="+new String(decData));
			logger.debug("decrypt is encrypt data end");

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("KeyExchangeManager :: decrypt(byte[] encryptData) :: decrypt data:"+(decData != null ? new String(decData) : null), e);
			throw new INISAFENetException("It cannot decrypt", "2614");

		}

		// 8. return the decrypt data
		return decData;
    }


	/**
	 *  make a secure random data
	 * @return the random data( byte[] )
	 * @exception Exception
	 */
    private byte[] makeSecureRandom() throws Exception
    {
    	byte[] data = null;

		try {
			// Produces 16 bytes from the provider's X9.17 generator. Any failure becomes 2615.
			SecureRandom random = SecureRandom.getInstance("X9.17", "Lordara");
			data = new byte[ 16 ];
			random.nextBytes(data);
		}catch(Exception e)
		{
			logger.error("make SecureRandom():"+Hex.dumpHex(data), e);
		  	e.printStackTrace();
	    	throw new INISAFENetException("It cannot make a random data", "2615");
		}

		return data;
    }


	/**
	 *  make a session key with data
	 * @return the session key
	 * @exception INISAFENetException
	 */
    private SecretKey makeSessionKey( byte[] data ) throws INISAFENetException
    {
    	SecretKey sKey = null;
		SecretKeyFactory skf = null;


		try {
			// Turns raw key bytes back into a key. The byte length must be valid for keyGenAlg (16
			// bytes for SEED), otherwise the call fails with 2616.
			skf = SecretKeyFactory.getInstance(keyGenAlg, "Lordara");
			SecretKeySpec seedSpec = new SecretKeySpec(data, keyGenAlg);
			sKey = skf.generateSecret(seedSpec);

		}catch(Exception e)
		{
			logger.error("make SessionKey:"+keyGenAlg, e);
	    	throw new INISAFENetException("It cannot make a session key", "2616");
		}

		return sKey;
    }


	/**
	 *  make a session key
	 * @return the session key
	 * @exception INISAFENetException
	 */
    private SecretKey makeSessionKey() throws INISAFENetException
    {
    	SecretKey sKey = null;
		KeyGenerator keyGen = null;

		try {
			// Generates a fresh random key for keyGenAlg at the generator's default size. Failures
			// become 2617.
			keyGen = KeyGenerator.getInstance(keyGenAlg, "Lordara");
			sKey = keyGen.generateKey();

		}catch(Exception e)
		{
			logger.error("make SessionKey:"+keyGenAlg, e);
	    	throw new INISAFENetException("It cannot make a session key", "2617");
		}

		return sKey;
    }


	/**
	 *  encrypt the session key with the server certificate's public key
	 * @params sessionKey    	session key
	 * @return encrypted session key( byte[] )
	 * @exception		INISAFENetException
	 */
    private byte[] encryptSessionKey( SecretKey sessionKey ) throws INISAFENetException
    {
    	Cipher cipher_tmp = null;		// generate cipher
		byte[] encSessionKey = null;

		try {
			logger.debug("encrypt session key start");
			logger.debug("sessionKeyEncryptAlg["+sessionKeyEncryptAlg+"]");
        	// Wraps the encoded session key bytes with the certificate's public key. serverCert
        	// must already be loaded, and any failure, a null certificate included, becomes 2618
        	// without being logged.
        	cipher_tmp = Cipher.getInstance( sessionKeyEncryptAlg, "Lordara" );
			logger.debug("serverCert.getPublicKey()["+serverCert.getPublicKey()+"]");
        	cipher_tmp.init( cipher_tmp.ENCRYPT_MODE, serverCert.getPublicKey() );
			encSessionKey = cipher_tmp.doFinal( sessionKey.getEncoded() );

			logger.debug("encrypt session key="+Hex.dumpHex(encSessionKey));
			logger.debug("encrypt session key end");
		} catch(Exception e) {
	    	throw new INISAFENetException("It cannot encrypt a session key with public key", "2618");
		}

		return encSessionKey;
    }


    /**
     * Inverse of encryptSessionKey. It unwraps with privateKey, which decrypt loads beforehand,
     * and returns the raw key bytes for makeSessionKey(byte[]), with failures reported as 2619.
     */
    private byte[] decryptSessionKey( byte[] encSessionKey ) throws INISAFENetException
    {
    	Cipher cipher_tmp = null;		// generate cipher
		byte[] decSessionKey = null;

		try {

			logger.debug("decrypt is encrypt session key start");

			cipher_tmp = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");
			cipher_tmp.init( cipher_tmp.DECRYPT_MODE, privateKey );
			decSessionKey = cipher_tmp.doFinal( encSessionKey );
		} catch(Exception e) {
			logger.error("decrypt sessionKey:"+Hex.dumpHex(encSessionKey), e);
	    	throw new INISAFENetException("It canonot decrypt a session key with private key", "2619");
		}

		return decSessionKey;
    }


	/**
	 *  load an encrypted private key from a DER file
	 * @params fileName	private key file path
	 * @params pwd		privte key's password
	 * @return the private key( PrivateKey )
	 * @exception		INISAFENetException
	 */
    private PrivateKey loadPrivateKey( String fileName, String pwd ) throws INISAFENetException
    {
    	int i = 0;
    	byte[] bytes = null;
		byte[] bytes2 = null;
		String str = null;
		PrivateKey pKey = null;
		File file = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		EncryptedPrivateKeyInfo epki = null;

		// 1. load file
		file = new File(fileName);

		try {
			fis = new FileInputStream( file );
			dis = new DataInputStream( fis );
			// The buffer is sized from available(), which for a freshly opened file stream is the
			// file's length, and readFully fills it completely.
			bytes = new byte[dis.available()];
			dis.readFully( bytes );

		} catch(Exception e) {
			logger.error("loadPrivateKey fileName:"+fileName, e);
			throw new INISAFENetException("It cannot load a private key", "2620");
		} finally {
			// If opening failed, dis and fis are still null and these close calls throw. Those
			// exceptions are caught here, so the 2620 error is the one that propagates.
			try { dis.close(); } catch(Exception e1) {}
			try { fis.close(); } catch(Exception e1) {}
		}

		// 2. decrypt private key
		try {
			// The bytes are parsed as a PKCS#8 EncryptedPrivateKeyInfo and decrypted with a
			// password-based key. A wrong password or malformed file gives 2621.
			epki = new EncryptedPrivateKeyInfo(bytes);

			PBEKeySpec pbeKeySpec = new PBEKeySpec(pwd.toCharArray());
			pKey = epki.decrypt(pbeKeySpec);

		} catch(Exception e) {
			logger.error("loadPrivateKey fileName:"+fileName, e);
			throw new INISAFENetException("It cannot decrypt with private key", "2621");
		}

		return pKey;
	}


	/**
	 *  load a private key from File (PEM)
	 * @params fileName	private key file path
	 * @params pwd		privte key's password
	 * @return the private key( PrivateKey )
	 * @exception		INISAFENetException
	 */
	public PrivateKey loadPrivateKeyOfPEM(String fileName, String pwd)
		throws INISAFENetException
	{
		byte[] bytes = null;
		File file = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		PrivateKey privateKey = null;

		// 1. load file
		try {
			fis = new FileInputStream(fileName);
			dis = new DataInputStream(fis);
			bytes = new byte[dis.available()];
			dis.readFully(bytes);
		} catch (Exception e) {
			logger.error("loadPrivateKey fileName:"+fileName, e);
			throw new INISAFENetException("It cannot load a private key", "2622");
		} finally {
			try { dis.close(); } catch (Exception e1) {}
			try { fis.close(); } catch (Exception e1) {}
		}

		try {
			// The JCA addProvider returns -1 without adding anything when a provider of the same
			// name is installed, so repeated calls do not grow the provider list.
			Security.addProvider(new LordaraProvider());
			char[] passwd = pwd.toCharArray();

			PBEKeySpec pbeSpec = new PBEKeySpec(passwd);
			// The file bytes are turned into text with the platform charset, parsed as PEM and
			// decrypted with the password. Any failure gives 2623.
			privateKey =
				OpenSSLPEM.getDecryptedPrivateKey(new String(bytes), pbeSpec);

		} catch (Exception e) {
			logger.error("loadPrivateKey fileName:"+fileName, e);
			throw new INISAFENetException("It cannot load a private key", "2623");
		}

		return privateKey;
	}



	/**
	 *  get providers list.
     * @params void
	 * @return a provider list
	 * @exception		INISAFENetException
	 */
    public Vector getProviders() throws INISAFENetException {

		Vector vec = new Vector();

    	try{
    		Provider[] providers = Security.getProviders();

    		for(int i = 0 ; i < providers.length ; i++){
    			// Each entry has the form "name=info", listed in the platform's provider
    			// preference order.
    			vec.addElement(providers[i].getName()+"="+providers[i].getInfo());
    		}
    	} catch(Exception e) {
			logger.error("KeyExchangeManager :: getProviders :: "+e.getMessage(), e);
    		throw new INISAFENetException("It cannot get Providers", "2624");

    	}

		return vec;
    }


	/**
	 *  print all provider list
     * @params void
	 * @return void
	 * @exception		INISAFENetException
	 */
    public void printProviders() throws INISAFENetException {

		Vector vec = null;

    	try {

    		// Failures from getProviders are rewrapped here with code 2625.
    		vec = getProviders();
    		for (int i = 0, k = vec.size() ; i<k ; i++) {
    		}
    	} catch(Exception e) {
			logger.error("KeyExchangeManager :: getProviders :: "+e.getMessage(), e);
    		throw new INISAFENetException("It cannot print Providers", "2625");

    	}
    }


	/**
	 *  read the file data
     * @params fileName	the file path
	 * @return the file contents
	 * @exception		INISAFENetException
	 */
	public static byte[] readAll(String fileName) throws INISAFENetException {
		File file = null;
    	FileInputStream fis = null;
    	BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		int read_i = 0;

    	try {
    		byte[] buf = new byte[1024]; //작업구역

    		file = new File(fileName);
    		fis = new FileInputStream(file);
    		bis = new BufferedInputStream(fis);
    		baos = new ByteArrayOutputStream();

    		// Copies in 1024-byte chunks until end of stream, so the whole file is read whatever
    		// its length.
    		while((read_i = bis.read(buf, 0, 1024))!=-1) {
    			baos.write(buf, 0, read_i);
    		}
    		baos.flush();

		} catch(Exception e) {
			logger.error("KeyExchangeManager :: readAll :: "+e.getMessage(), e);
			throw new INISAFENetException("It cannot read to file", "2626");

		} finally {
    		try { bis.close(); } catch(Exception e) {}
    		try { fis.close(); } catch(Exception e) {}
    		try { baos.close(); } catch(Exception e) {}
	}

		// toByteArray still works after close, because closing a ByteArrayOutputStream has no
		// effect on its contents.
		return baos.toByteArray();
	}


	/**
	 *  encrypt the specified data
     * @params format			zip, encbase64, encbase128, zip+encbase64, zip+encbase128
	 * @params data			the specified data for encrypting
	 * @return the encrypt data
	 * @exception		INISAFENetException
	 */
	public byte[] encrypt(String format, byte[] data) throws INISAFENetException {
		byte[] encData = null;

		try {

			// ZIP_ENCBASE128 is the only format split around encryption: the plaintext is zipped,
			// encrypted, then base-128 encoded. Any other format name goes to ConvUtil.cnv after
			// encryption and applies to the whole frame.
			if( format.equals("ZIP_ENCBASE128") ) {
				encData = ConvUtil.cnv("ZIP", data);
				encData = encrypt( encData );
				encData = ConvUtil.cnv("ENCBASE128", encData);
			} else {
				encData = encrypt( data );
				encData = ConvUtil.cnv(format, encData);
			}

		}catch(INISAFENetException ie)
		{
			// Rethrown unchanged so the inner error code reaches the caller. Only other exceptions
			// map to 2627.
			throw ie;
		}catch(Exception e)
		{
			logger.error("KeyExchangeManager :: encrypt :: "+e.getMessage(), e);
			throw new INISAFENetException("It cannot encrypt", "2627");
		}

		return encData;
	}


	/**
	 *  encrypt the specified data
     * @params format			zip, encbase64, encbase128, zip+encbase64, zip+encbase128
	 * @params certKey		the cert index
	 * @params data			the specified data for encrypting
	 * @return the encrypt data
	 * @exception		INISAFENetException
	 */
    public byte[] encrypt( String format, String certKey, byte[] data ) throws INISAFENetException {

		byte[] encData = null;

		try {
			// Same split as encrypt(String, byte[]), but the frame is wrapped with the certificate
			// chosen by certKey.
			if( format.equals("ZIP_ENCBASE128") ) {
				encData = ConvUtil.cnv("ZIP", data);
				encData = encrypt( encData, certKey );
				encData = ConvUtil.cnv("ENCBASE128", encData);
			} else {
				encData = encrypt( data, certKey );
				encData = ConvUtil.cnv(format, encData);
			}

		} catch(INISAFENetException ie) {
			throw ie;
		} catch(Exception e) {
			logger.error("KeyExchangeManager :: encrypt(String format,String certKey, byte[] data) :: "+e.getMessage(), e);
			throw new INISAFENetException("It cannot encrypt", "2628");
		}

		return encData;
	}


	/**
	 *  decrypt the specified data
     * @params format			nothing ( decBase128 + unzip )
	 * @params data			the specified data for decrypting
	 * @return the decrypt data
	 * @exception		INISAFENetException
	 */
    public byte[] decrypt( String format, byte[] data ) throws INISAFENetException {

		byte[] decData = null;

		try {

			// DECBASE128_UNZIP mirrors ZIP_ENCBASE128: decode, decrypt, then unzip. Any other
			// format is converted before decrypting, the reverse of encrypt(String, byte[]), which
			// converts after encrypting.
			if( format.equals("DECBASE128_UNZIP") ) {
				decData = ConvUtil.cnv("DECBASE128", data);
				decData = decrypt( decData );
				decData = ConvUtil.cnv("UNZIP", decData);
			} else {
				decData = ConvUtil.cnv(format, data);
				decData = decrypt( decData );
			}

		}catch(INISAFENetException ie)
		{
			ie.printStackTrace();
			throw ie;
		}catch(Exception e)
		{
			e.printStackTrace();
			logger.error("KeyExchangeManager :: decrypt(String format, byte[] data) :: "+e.getMessage(), e);
			throw new INISAFENetException("It cannot decrypt", "2629");
		}

		return decData;
	}


	/**
	 *  get the properties data and set the variable.
	 * @param  configPath    The properties file path
     * @exception INISAFENetException
     */
    public void loadProperties(String configPath) throws INISAFENetException {

    	// A new Properties object replaces any earlier one. Fields that init filled keep their
    	// values until init runs again.
    	prop = new Properties();
		FileInputStream fis	= null;

		try {
			fis = new FileInputStream( configPath );
			prop.load(fis);
		} catch(Exception e) {
			logger.error("KeyExchangeManager :: decrypt(String format, byte[] data) :: "+e.getMessage(), e);
			throw new INISAFENetException("It cannot load properties", "2630");
		} finally {
			// The stream is closed whether or not loading succeeded. A load failure surfaces as
			// 2630.
			try { if ( fis != null ) fis.close(); } catch(Exception e) { }
		}
    }


    /**
     * main method
	 * @param  args    String[]
     *
     */
    public static void main(String args[]) {

		KeyExchangeManager keyExMgr = null;
		byte[] random = null;

		try {

			// Builds a manager, which loads properties and runs the license check, then calls the
			// random-byte helper. Each step's failure is printed rather than rethrown.
			keyExMgr = new KeyExchangeManager("c:/lordara/inisafenet/properties/INISAFENet.properties");

		} catch(INISAFENetException e) {
			e.printStackTrace();
		}

		try {
	    	random = keyExMgr.makeSecureRandom();

		} catch(Exception e) {
	    	e.printStackTrace();

	    }

    }

}
