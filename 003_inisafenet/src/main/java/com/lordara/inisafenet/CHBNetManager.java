/*
 * Runs a two-message key agreement and then protects messages with the agreed key. The client
 * makes a 16-byte random, RSA-encrypts it with the server certificate's public key and sends it.
 * The server decrypts it with its password-protected private key and makes its own 16-byte random.
 * It derives the session key by hashing the server random followed by the client random, and
 * returns its random SEED-encrypted under the client random. The client decrypts that and derives
 * the same key, after which encrypt and decrypt zip each message, SEED/CFB-encrypt it and frame it
 * with a truncated SHA-1 check and a length trailer. Certificate, private key, paths and hash name
 * are static and shared by all instances, while the randoms and session key belong to each
 * instance.
 */
package com.lordara.inisafenet;

import com.lordara.common.logger.Logger;
import com.lordara.common.logger.PropertyConfigurator;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KeyGenerator;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.inisafenet.util.ConvUtil;
import com.lordara.inisafenet.util.INISAFENetCertUtil;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.cipher.SeedKey;
import com.lordara.provider.crypto.spec.SeedKeySpec;
import com.lordara.util.Hex;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.Vector;

public class CHBNetManager implements NetManagerIF {
	
	/**
	 * Algorithm names requested from the "Lordara" provider: SEED for session keys, SEED in CFB
	 * mode without padding for data and randoms, RSA for the client random.
	 */
	static String keyGenAlg             = "SEED";
	static String dataEncryptAlg        = "SEED/CFB/NoPadding";	
	static String sessionKeyEncryptAlg  = "RSA";	
	/**
	 * Shared 16-byte IV, never filled in, used by every SEED/CFB operation here so both ends of a
	 * session use the same IV.
	 */
	static final byte[] IV_SPEC         = new byte[16];
	
	/**
	 * Read from the properties by init; being static, the values from the most recently
	 * constructed instance apply to all instances.
	 */
	static String  serverCertPath    = null;
	static String  privateKeyPath    = null;
	static String  privateKeyPassword = null;

	/**
	 * Loaded on first use by encryptRandom; init clears it so a new instance reloads from the
	 * current path.
	 */
	static X509Certificate serverCert = null;

	/**
	 * Loaded on first use by decryptRandom from privateKeyPath and privateKeyPassword; init clears
	 * it as well.
	 */
	static PrivateKey privateKey      = null;
	/**
	 * Digest name from the HashAlg property that getSessionKey applies to the 32-byte combined
	 * random to get key material.
	 */
	static String hashAlg      = null;
	static int iHashOption     = 0;
	
	Cipher cipher 			= null;
	IvParameterSpec ips 	= null;
	
	/**
	 * Client random (random1) and server random (random2), 16 bytes each; each side makes its own
	 * at most once per instance and receives the other during the handshake.
	 */
	byte[] random1          = null;
	byte[] random2          = null;
	
	/**
	 * Set at most once per instance; later handshakes on the same instance keep an existing key.
	 */
	SecretKey  sessionKey   = null;
	
	/**
	 * Combined random: bytes 0-15 hold random2 and bytes 16-31 hold random1, the same order on
	 * both sides so both hash identical input.
	 */
	byte[] random 			= new byte[32];
	
	Properties prop = null;
	
	/**
	 * initialize security parameters for secure communication
	 */
	public CHBNetManager(String propPath) throws INISAFENetException {
		
		// Registers the provider before any algorithm lookup, since every getInstance call below
		// names it.
		LordaraProvider.addAsProvider();
		ips = new IvParameterSpec(IV_SPEC);
				
		// Must follow the provider setup; init configures logging, which the debug calls in later
		// methods use.
		init(propPath);
	}

	
	/**
	 * load properties from the given path and configure logging with them
	 */
	protected void init(String propPath) throws INISAFENetException {
		// Must come first, because the logging configuration and every property lookup below read
		// prop.
		loadProperties(propPath);
				
		PropertyConfigurator.configure(prop);	
		
		// Clearing the static cache forces the next handshake to reload the certificate and key
		// from the paths just read.
		serverCert         = null;
		privateKey         = null;
		serverCertPath     = prop.getProperty("ServerCertFile");
		privateKeyPath     = prop.getProperty("PrivateKeyFile");
		privateKeyPassword = prop.getProperty("PrivateKeyPassword");
		hashAlg            = prop.getProperty("HashAlg");
	}
	
	
	/**
	 * build a client random and encrypt it with the server public key to be sent to server side
	 */
	public byte[] start_client_session() throws INISAFENetException {
		byte[] encRandom       = null;
		
		// An existing random1 is reused, so calling this again on one instance resends the same
		// client random.
		if(random1 == null) {
			try {
				random1 = makeSecureRandom(); 
			} catch(Exception e) {
				e.printStackTrace();
				throw new INISAFENetException("make random1 fail.");
			}
		}

		// Returns the RSA ciphertext of random1, which the server passes to make_server_session.
		encRandom = encryptRandom(random1);
		
		return encRandom;
	}
	
	
	/**
	 * decrypt the client random with the private key, build the session key from both randoms
	 * and return the server random encrypted with the client random as SEED key
	 */
	public byte[] make_server_session(byte[] encRandom) throws INISAFENetException{
		byte[] decRandom    = null;
		logger.debug("encrypt server random\n[" + Hex.prettyDump(encRandom, 100, ':') + "]");
		
		// RSA-decrypts with the server private key, loading it first if no instance has done so.
		decRandom = decryptRandom(encRandom);

		logger.debug("Data Hex temp2 \n[" + Hex.prettyDump(decRandom, 100, ':') + "]");

		// The decrypted client random becomes random1 so encryptRandom2 below can use it as the
		// SEED key.
		random1 = decRandom;

		if(random2 == null) {
			try {			
				random2 = makeSecureRandom(); 
			} catch(Exception e) {
				e.printStackTrace();
				throw new INISAFENetException("make random1 fail.");
			}
		}
		
		// Builds random2 || random1 exactly as finish_client_session does, so both sides hash the
		// same 32 bytes.
		System.arraycopy(random2, 0, random,   0, 16);
		System.arraycopy(random1, 0, random,  16, 16);
		
		if(sessionKey == null){
			this.sessionKey = makeSessionKey(getSessionKey(random));
		}
		
		// Sent back to the client, which decrypts it with its own random1 in decryptRandom2.
		encRandom = encryptRandom2(random2);

		return encRandom;
	}
	
	
	/**
	 * decrypt the server random with the client random as key and build the session key from both randoms
	 */
	public byte[] finish_client_session(byte[] encRandom) throws INISAFENetException {
		byte[] decRandom   = null;
		
		logger.debug("encrypt server random\n[" + Hex.prettyDump(encRandom, 50, ':') + "]");
		
		// Needs random1 from an earlier start_client_session on this instance, since the
		// decryption key is made from it.
		decRandom = decryptRandom2(encRandom);
		random2 = decRandom;
		
		logger.debug("decrypt server random\n[" + Hex.prettyDump(decRandom, 50, ':') + "]");

		// Same layout as the server side: server random first, client random second.
		System.arraycopy(random2, 0, random,   0, 16);
		System.arraycopy(random1, 0, random,  16, 16);
		
		if(sessionKey == null){
			this.sessionKey = makeSessionKey(getSessionKey(random));
		}
			
		return encRandom;
	}

	/**
	 * Hashes the input with hashAlg; any failure, including an unset HashAlg property, is reported
	 * as error code "101".
	 */
	public byte[] getSessionKey(byte[] sessionKey) throws INISAFENetException{
		byte[] getKey   		         = null;
		MessageDigest md 	             = null;
		try {
			md 	= MessageDigest.getInstance(hashAlg);
			getKey = md.digest(sessionKey);
			
			logger.debug("sessionkey length [" + getKey.length + "]");
		} catch(Exception e) {
			logger.error("get SessionKey:" + Hex.dumpHex(getKey), e);
			throw new INISAFENetException("It cannot get session key", "101");
		}
		
		return getKey;
	}
	
	/**
	 * Digests data with the named algorithm; encrypt and decrypt pass "SHA1" and use only its
	 * first 8 bytes.
	 */
	public byte[] getHashData(byte[] data, String hashAlg) throws INISAFENetException{
		MessageDigest md 	             = null;
		try {
			logger.debug("hashAlg [" + hashAlg + "]");
			
			md 	= MessageDigest.getInstance(hashAlg);
			data = md.digest(data);	
		} catch(Exception e) {
			logger.error("get SessionKey:" + Hex.dumpHex(data), e);
			throw new INISAFENetException("It cannot get session key", "101");
		}
		
		return data;
	}
	
	/**
	 * encrypt a plain message with the session key
	 */
	public byte[] encrypt(byte[] plainText) throws INISAFENetException {
		
		logger.debug("\n Hex Data plainText \n[" + Hex.prettyDump(plainText, 50, ':') + "]");
		
		
		byte[] temp = null;
		byte[] zipData = null;
		// Compresses before encryption; decrypt unzips after decryption to reverse this.
		zipData = ConvUtil.cnv("ZIP", plainText);
		
		logger.debug("\n Hex Data zipData \n[" + Hex.prettyDump(zipData, 50, ':') + "]");
		
		
		byte[] encData    = null;
		byte[] hashData	  = null;
		byte[] ret    	  = null;
		
		int encDataLen = 0;
		byte[] length = new byte[2];
		
				
		long sTime = 0L;
		long tTime = 0L;
		sTime = System.currentTimeMillis();		
		
		try {						
			// The cipher is built fresh on each call, keyed with the session key, so a handshake
			// must have set sessionKey first.
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, sessionKey, ips);
			
			// CFB without padding yields ciphertext as long as the zipped input, so encDataLen
			// equals the zipped length.
			encData = cipher.doFinal(zipData);
			encDataLen = encData.length;
			
			logger.debug("ecnDataLen : " + encDataLen );
			
			logger.debug("encrypt plain text=" + Hex.dumpHex(encData));
		} catch(Exception e) {
			e.printStackTrace();
			logger.error("encrypt data:" + Hex.dumpHex(encData), e);
			throw new INISAFENetException("It cannot encrypt a data with session key", "201");	
		}
		
		logger.debug("\n Hex Data encData \n[" + Hex.prettyDump(encData, 100, ':') + "]");
		// The 2-byte trailer can hold at most 0xFFFF, so ciphertext is limited to 65527 bytes.
		if((encDataLen + 8) > 0xFFFF){
			throw new INISAFENetException("It cannot encrypt a data longer than the length field allows", "201");
		}
		// Frame layout is ciphertext, 8 hash bytes, 2 length bytes; for 100 bytes of ciphertext
		// the frame is 110 bytes and the trailer holds 108.
		temp = new byte[encDataLen + 8 + 2];
		System.arraycopy(encData, 0, temp, 0, encDataLen);
		
		// Hashes the plain text before zipping, and only its first 8 bytes go into the frame.
		hashData =  getHashData(plainText, "SHA1");
		
		logger.debug("\n Hex Data hashData \n[" + Hex.prettyDump(hashData, 100, ':') + "]");

		System.arraycopy(hashData, 0, temp, encDataLen, 8);
		
		// Big-endian length of ciphertext plus hash, e.g. 108 becomes 0x00 0x6C.
		length = intToByte((encDataLen+8));
		System.arraycopy(length, 0, temp, (temp.length-2), 2);
		
		logger.debug("암호화 Data + 8 [" + (encDataLen+8) + "]");
		logger.debug("plainText.length [" + plainText.length + "]");
		logger.debug("temp.length [" + temp.length + "]");
		
		return temp;
	}
	
	
	/**
	 * decrypt a message with the session key and verify its hash
	 */
	public byte[] decrypt(byte[] encryptData) throws INISAFENetException {
		

		byte[] temp1 = new byte[8];
		byte[] temp2 = new byte[8];
				
		byte[] length = new byte[2];
		// The trailer is read as an unsigned big-endian 16-bit value; the input needs at least 2
		// bytes, and the value must be at least 8 and at most the input length minus 2.
		length[0] = encryptData[encryptData.length-2];
		length[1] = encryptData[encryptData.length-1];
		
		System.arraycopy(encryptData, (encryptData.length-2), length, 0, 2);
		
		int iLength = byteToInt(length);
		
		// For a 110-byte frame with trailer 108, bytes 0-99 are ciphertext and bytes 100-107 are
		// the hash prefix.
		byte[] encData = new byte[iLength-8];
		System.arraycopy(encryptData, 0, encData, 0, (iLength-8));
		
		logger.debug("Data Hex encData \n[" + Hex.prettyDump(encData, 100, ':') + "]");
		
		
		Cipher cipher 	       = null;
		String plainText       = null;
		int encDataLen   = 0;
		int encSessionKeyLen = 0;
		byte[] encSessionKey   = null;

		byte[] decData         = null;
		byte[] hashData        = null;
		
		try {			
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			cipher.init(Cipher.DECRYPT_MODE, sessionKey, ips);
						
			// Uses the same session key and IV as encrypt, so both peers must have completed the
			// same handshake.
			decData = cipher.doFinal(encData);
			logger.debug("decrypt data=" + new String(decData));
		} catch(Exception e) {
			logger.error("decrypt data:" + (decData == null ? "null" : new String(decData)), e);
			throw new INISAFENetException("decrypt Exception", "301", e);
		}
		
		byte[] unZipData = ConvUtil.cnv("UNZIP", decData);
		
		logger.debug("Data Hex unZipData \n[" + Hex.prettyDump(unZipData, 100, ':') + "]");
		
		
		// Hashes the unzipped data because encrypt hashed the plain text before zipping it.
		hashData =  getHashData(unZipData, "SHA1");
		
		System.arraycopy(hashData, 0, temp1, 0, 8);
		System.arraycopy(encryptData, (iLength-8), temp2, 0, 8);
		
		boolean isVerify = true;
		
		// All 8 bytes are compared without stopping early; any mismatch fails with code "402".
		for(int i = 0; i < temp1.length; i++){
			if(temp1[i]!=temp2[i]){
				isVerify = false;
			}
		}
		
		if(!isVerify){
			throw new INISAFENetException("decrypt data verify fail..", "402");
		}
		
		return unZipData;
	}

	/**
	 * build a 16 byte secure random used to make the session key
	 */
	private byte[] makeSecureRandom() throws Exception {
		byte[] data  = null;
		
		try {
			// X9.17 generator from the Lordara provider; any failure is reported as code "401".
			SecureRandom  rand = SecureRandom.getInstance("X9.17", "Lordara");
			data = new byte[16];
			rand.nextBytes(data);
		} catch(Exception e ) {
			logger.error("make SecureRandom():" + Hex.dumpHex(data), e);
			throw new INISAFENetException("It cannot make a random data", "401");
		}
		
		return data;
	}
	
	
	/**
	 * make a SEED session key from the given key data
	 */
	private SecretKey makeSessionKey(byte[] data) throws INISAFENetException {
		SecretKey sKey = null;

		try {
			// Builds a SEED key from raw bytes; used both for the hashed combined random and for
			// random1 in decryptRandom2.
			SeedKeySpec seedSpec = new SeedKeySpec(data);

			SecretKeyFactory skf = SecretKeyFactory.getInstance(keyGenAlg, "Lordara");
			sKey = skf.generateSecret(seedSpec);
		} catch (Exception e) {
			logger.error("make SessionKey failed", e);
			throw new INISAFENetException("It cannot make a session key", "402");
		}
		return sKey;
	}

	
	/**
	 * make a random session key with the key generator
	 */
	private SecretKey makeSessionKey() throws INISAFENetException {
		SecretKey sKey     = null;
		KeyGenerator keyGen = null;

		try {
			// Produces a key from the generator instead of from the exchanged randoms.
			keyGen = KeyGenerator.getInstance(keyGenAlg, "Lordara");
			sKey = keyGen.generateKey();
		} catch(Exception e) {
			logger.error("make SessionKey failed", e);
			throw new INISAFENetException("It cannot make a session key", "403");
		}
		return sKey;
	}

	
	/**
	 * to ecnrypt session key with server public key
	 */
	private byte[] encryptSessionKey(SecretKey sessionKey) throws INISAFENetException {
		
		Cipher cipher	           = null;
		byte[] encSessionKey   = null;

		try {
			// RSA-encrypts the encoded key with the server certificate's public key; serverCert
			// must already be loaded.
			cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, serverCert.getPublicKey());
		
			encSessionKey = cipher.doFinal(sessionKey.getEncoded());			
		} catch(Exception e) {
			throw new INISAFENetException("It cannot encrypt a session key with public key", "202");
		}
		
		return encSessionKey;
	}
	

	/**
	* encrypt a random with RSA by using the public key of the server certificate.
	*/
	private byte[] encryptRandom(byte[] random) throws INISAFENetException {
		
		Cipher cipher	        = null;
		byte[] encRandom  = null;
		
		try {					
			logger.debug ("serverCertPath[" + serverCertPath + "]");
				
			// Loads the certificate only once; later calls reuse the static copy.
			if(serverCert == null){
				serverCert = INISAFENetCertUtil.loadX509(serverCertPath);
			}
		} catch(Exception e) {
			logger.error("serverCert:" + serverCert, e);			
			throw new INISAFENetException("loadCertFromFile Exception " + serverCertPath);
		}
		
		// Checks the certificate against the properties on every call, including when it came from
		// the cache.
		if (serverCert != null) {
			INISAFENetCertUtil.validate (serverCert, prop);
		}
		
		try {
			cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");
			// If loadX509 returned null, getPublicKey throws here and the failure surfaces as code
			// "202".
			cipher.init(Cipher.ENCRYPT_MODE, serverCert.getPublicKey());
		
			encRandom = cipher.doFinal(random);			
		} catch(Exception e) {
			throw new INISAFENetException("It cannot encrypt a session key with public key", "202");
		}
		
		return encRandom;
	}
	
	
	/**
	 * encrypt a random with SEED, using the client random as key
	 */
	private byte[] encryptRandom2(byte[] random) throws INISAFENetException {
		
		Cipher cipher	        = null;
		byte[] encRandom  = null;
		
		int encDataLen = 0;
		
		SecretKey sessionKey_random = null;
				
		try{
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			// Keys SEED with random1 itself and a new IV with the same bytes as ips, matching the
			// key and IV decryptRandom2 uses; a 16-byte random gives 16 bytes of ciphertext.
			SeedKey skey = new SeedKey(this.random1);
			IvParameterSpec ivs = new IvParameterSpec(IV_SPEC);
			
			cipher.init(Cipher.ENCRYPT_MODE, skey, ivs);
			encRandom = cipher.doFinal(random);
			
			encDataLen = encRandom.length;
			
			return encRandom;
		} catch(Exception e){
			e.printStackTrace();
			throw new INISAFENetException("It cannot encrypt a data with session key", "201");
		}
		
	}
	
	/**
	 * decrypt an encrypted random with RSA using the private key
	 */
	private byte[] decryptRandom(byte[] encRandom) throws INISAFENetException {
		
		Cipher cipher      = null;
		byte[] decRandom  = null;
		
		// Loads and caches the private key statically on first use; load failures surface as code
		// "301".
		if(privateKey == null){ 
			try {			
				privateKey = loadPrivateKey(privateKeyPath, privateKeyPassword);
	    	} catch(Exception e) {
	    		logger.error("privateKeyPath:" + privateKeyPath, e);
	    		throw new INISAFENetException("It cannot load a private key", "301");	    		
	    	}
		}
		
		try {			
			cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");		
			cipher.init(Cipher.DECRYPT_MODE, privateKey);		
			decRandom = cipher.doFinal(encRandom);			
		} catch(Exception e) {
			throw new INISAFENetException("It canonot decrypt a session key with private key", "303");
		}
		
		return decRandom;
	}
	
	
	/**
	 * decrypt the server random with a key made from the client random
	 */
	private byte[] decryptRandom2(byte[] encRandom) throws INISAFENetException {
		
		Cipher cipher      = null;
		byte[] decRandom  = null;
		
		SecretKey sessionKey_random = null;
		
		try {			
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			
			// Builds the key from random1 through the key factory, matching the SeedKey made from
			// random1 in encryptRandom2.
			sessionKey_random = makeSessionKey(random1);
			
			cipher.init(Cipher.DECRYPT_MODE, sessionKey_random, ips);
						
			decRandom = cipher.doFinal(encRandom);
		} catch(Exception e) {
			logger.error("decrypt data:" + (decRandom == null ? "null" : new String(decRandom)), e);
			throw new INISAFENetException("decrypt Exception", "301", e);
		}
		
		return decRandom;
	}
	
	
	/**
	 * decrypt a session key with the private key
	 */
	private byte[] decryptSessionKey(byte[] encSessionKey) throws INISAFENetException {

		Cipher cipher	           = null;
		byte[] decSessionKey   = null;
		
		try {			
			// Uses privateKey as it stands; it is null until decryptRandom has loaded it.
			cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");		
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
		
			decSessionKey = cipher.doFinal(encSessionKey);			
		} catch(Exception e) {
			logger.error("decrypt sessionKey:" + Hex.dumpHex(encSessionKey), e);
			throw new INISAFENetException("It canonot decrypt a session key with private key", "303");
		}
		
		return decSessionKey;		
	}	
	

	/**
	 * load a password-encrypted PKCS#8 private key from a file
	 */
	private PrivateKey loadPrivateKey(String fileName, String pwd) throws INISAFENetException  {
		
		int i = 0;
		byte[] bytes              = null;
		byte[] extra              = null;
		String text               = null;
		
		PrivateKey pKey           = null;
		
		File file                 = null;
		FileInputStream fis       = null;
		DataInputStream dis       = null;
		
		EncryptedPrivateKeyInfo epki = null;
		
		file = new File(fileName);
		
		try {
			
			fis = new FileInputStream(file);
			
			dis = new DataInputStream(fis);
			// Sizes the buffer from available() so the whole file is read in one readFully call.
			bytes = new byte[dis.available()];
			
			dis.readFully(bytes);
		} catch(Exception e) {
			logger.error("loadPrivateKey fileName:" + fileName, e);
			throw new INISAFENetException("It cannot load a private key", "402");
		} finally {
			// Close errors are swallowed, including those on null streams when opening the file
			// failed.
			try{dis.close();}catch(Exception e){}
			try{fis.close();}catch(Exception e){}
		}
		
		try {
			epki = new EncryptedPrivateKeyInfo(bytes);
			// A missing PrivateKeyPassword makes toCharArray throw here, reported as code "403"
			// like a wrong password or malformed file.
			PBEKeySpec pbeKeySpec = new PBEKeySpec(pwd.toCharArray());

			pKey = epki.decrypt(pbeKeySpec);
		} catch(Exception e) {
			logger.error("loadPrivateKey fileName:" + fileName, e);
			throw new INISAFENetException("private key loadPrivateKey exception", "403");
		}
		
		return pKey;	
	}
		
	
	/**
     *  Returns name and information of the installed Providers. 
     */
	public Vector getProviders() { 
    	// Each entry reads "name=info" for one installed security provider, in the order Security
    	// returns them.
    	Vector vec = new Vector();
		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++)
			vec.addElement(providers[i].getName() + "=" + providers[i].getInfo());
		return vec;
    }	
	
	/**
     *  print Provider List. 
     */
	public void printProviders() {
        Vector vec = null;
        vec = getProviders();

        // Logs each provider entry at debug level.
        for (int i=0, k=vec.size();i<k;i++)
            logger.debug((String)vec.elementAt(i));
    }
	
	
	/**
	 * encrypt data and convert the result with the given format
	 */
	public byte[] encrypt(String format, byte[] data) throws INISAFENetException {
		byte[] encData  = null;
		
		// Data is zipped here and again inside encrypt, so the matching decrypt format is
		// DECBASE128_UNZIP, which unzips twice.
		if(format.equals("ZIP_ENCBASE128")){
			encData = ConvUtil.cnv("ZIP", data);
			encData = encrypt(encData);
			encData = ConvUtil.cnv("ENCBASE128", encData);
		}else{
			encData = encrypt(data);
			encData = ConvUtil.cnv(format, encData);
		}
		
		return encData;
		
	}
	
	
	/**
	 * convert data with the given format and decrypt it
	 */
	public byte[] decrypt(String format, byte[] data) throws INISAFENetException {
		byte[] decData  = null;
		
		// Mirrors ZIP_ENCBASE128: decode, decrypt (which unzips once), then unzip the second
		// layer.
		if(format.equals("DECBASE128_UNZIP")){
			decData = ConvUtil.cnv("DECBASE128", data);
			decData = decrypt(decData);
			decData = ConvUtil.cnv("UNZIP", decData);
		}else{
			// Any other format name is passed as given to ConvUtil before decrypting, so callers
			// give the decoding name here.
			decData = ConvUtil.cnv(format, data);
			decData = decrypt(decData);
		}
			
		return decData;		
	}	
	
	
	/**  
	 * this method is to load properties from the given path
	 */
	public void loadProperties(String configPath) throws INISAFENetException {
		// Replaces any earlier properties; a file that cannot be opened or parsed fails with code
		// "1001".
		prop = new Properties();
		FileInputStream fis = null;
		try
		{			
			fis = new FileInputStream(configPath);
			prop.load(fis);
		} catch(Exception e) {
			throw new INISAFENetException("It cannot load properties", "1001");
		} finally {
			try{if(fis != null){ fis.close(); }}catch(Exception e){}
		}
	}
	
	// ** Logging **
    private static Logger logger;
    static {
    	// Runs at class initialization, before any instance method can log.
    	logger = Logger.getLogger(CHBNetManager.class);
    }
    
    /**
     * Reads two bytes as an unsigned big-endian value, e.g. {0x01, 0x02} gives 258.
     */
    public static int byteToInt(byte[] retBuf) {
    	int toInt = 0;

    	toInt  = (0xff & retBuf[0]) << 8;
    	toInt += (0xff & retBuf[1]);

    	return toInt;
    }

    /**
     * Keeps only the low 16 bits, e.g. 258 gives {0x01, 0x02}; larger values wrap, which is why
     * encrypt checks the limit first.
     */
    public static byte[] intToByte(int value) {

    	byte[] arr = new byte[2];
    	
    	arr[0] = (byte)(value >> 8);
    	arr[1] = (byte)value;
    	
    	return arr;   	
    }
	
    /**
     * Exports the 32-byte combined random as Base64, which setSessionKey_random can later restore.
     */
    public String getSessionKey_random() throws INISAFENetException {
    	
    	return new String(ConvUtil.cnv("ENCBASE64", random));
    }
    
    /**
     * Restores a combined random from Base64 and derives the session key from it, unless this
     * instance already has one.
     */
    public void setSessionKey_random(String random1) throws INISAFENetException{
    	random = ConvUtil.cnv("DECBASE64", random1.getBytes());
    	
    	if(sessionKey == null){
			this.sessionKey = makeSessionKey(getSessionKey(random));
		}
    } 
    
    public byte[] getRandom() {
    	return random;
    }
    
    public void setRandom(byte[] random) {
    	this.random = random;    	
    }
    
}
