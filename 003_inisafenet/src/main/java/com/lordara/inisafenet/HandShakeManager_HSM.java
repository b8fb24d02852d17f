/*
 * Runs a key-agreement handshake between a client and a server, then encrypts and decrypts
 * application data with the agreed session key. In the main flow the client calls
 * initHandShakeClient, updateHandShakeClient and finalHandShakeClient, and the server answers with
 * initHandShake, updateHandShake and finalHandShake. Each message is a binary record of 4-byte
 * tags and int-prefixed values, which is Base64 encoded and then URL encoded. Each side must make
 * these calls in that order on one instance, because the randoms, nonce, server certificate and
 * session key are kept in fields from one step to the next. A second, unencoded pair,
 * startHandSahke and endHandShake, sends the certificate with a 16-byte nonce and ends by storing
 * an INISAFENetSession that createSession hands out.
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
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.inisafenet.util.ConvUtil;
import com.lordara.inisafenet.util.INISAFENetCertUtil;
import com.lordara.inisafenet.util.INISAFENetSession;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.util.Base64Util;
import com.lordara.util.Hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * An instance keeps one handshake's state in its fields, so starting a second handshake on the
 * same instance overwrites the first one's randoms, nonce and key.
 */
public class HandShakeManager_HSM implements NetManagerIF{
	
	
	
	/**
	 * Set only by endHandShake and returned by createSession; the three-message handshake leaves
	 * it untouched.
	 */
	private INISAFENetSession session;
	/**
	 * On the server it is loaded lazily from serverCertPath on first use. On the client it is
	 * replaced by the certificate received in the 2101 message, whose public key then encrypts the
	 * session key.
	 */
	protected X509Certificate serverCert;
	
	
	/**
	 * Read from ServerCertFile, PrivateKeyFile and PrivateKeyPassword in init, where each must be
	 * present and is trimmed; the no-arg constructor leaves all three null.
	 */
	String serverCertPath = null;
	String privateKeyPath = null;
	String privateKeyPassword = null;
	/**
	 * Created in init and created again by initHandShakeClient and initHandShake; startHandSahke
	 * draws from it without creating one.
	 */
	protected SecureRandom sRandom;
	/**
	 * The symmetric key that every encrypt and decrypt call uses. The client sets it in
	 * makeSessionKey; the server sets it in updateHandShake or endHandShake from the RSA-decrypted
	 * bytes.
	 */
	protected SecretKey sessionKey;
	/**
	 * Cached by updateHandShake after its first load; endHandShake loads it again on each call.
	 */
	protected PrivateKey serverPrivateKey;
	/**
	 * On the client it holds the server's ran2 from the 2101 message, which is checked again
	 * against the second half of the 40 bytes in 2102. In the startHandSahke/endHandShake flow it
	 * holds the server's own 16-byte random.
	 */
	protected byte[] nonce; 
	
	/**
	 * Used on the server side only: the client's ran1 and the server's ran2. updateHandShake
	 * copies exactly 20 bytes from each into random12, so each must hold at least 20 bytes.
	 */
	protected byte[] client_rand;
	protected byte[] server_rand;
	
	 
	/**
	 * These defaults apply when the properties do not override them, or when the no-arg
	 * constructor skips init. When init runs, dataEncryptAlg must be given in the properties.
	 */
	private String sessionKeyEncryptAlg = "RSA";
	private String keyGenAlg = "SEED";
	private String dataEncryptAlg = "SEED/CBC/PKCS5Padding";
	/**
	 * 16 ASCII bytes, matching SEED's 16-byte block in CBC mode; used as the IV when the caller
	 * supplies no other.
	 */
	static final String IV_SPEC = "INISAFE NETWORK.";
	/**
	 * One IV is reused for every CBC operation of this instance. Client and server must hold the
	 * same bytes; otherwise the first 16 bytes of each decrypted message differ from what was
	 * encrypted, and the random and response comparisons fail.
	 */
	IvParameterSpec ips = null;
	
	
	private static Logger logger = Logger.getLogger(HandShakeManager_HSM.class);
	
	static{
		// Registers the provider when the class loads, so that the Cipher, KeyGenerator and
		// SecretKeyFactory lookups by the name "Lordara" below can find it.
		LordaraProvider.addAsProvider();	
	}
	
	/**
	 * On the client, the 20-byte ran1 sent by initHandShakeClient; finalHandShakeClient compares
	 * it with the first half of the 2102 payload.
	 */
	byte[] randomByte =null;
	/**
	 * Filled by loadProperties and also handed to the logger configuration and to certificate
	 * validation; stays null when the no-arg constructor was used.
	 */
	Properties prop = null;
	
	/**
	 * Sets only the default IV. No properties are read, so the algorithm fields keep their
	 * defaults, prop stays null and no key or certificate paths are known; the client-side calls
	 * need neither.
	 */
	public HandShakeManager_HSM () throws INISAFENetException{
		ips = new IvParameterSpec(IV_SPEC.getBytes());
	}
	
	/**
	 * Uses IV_SPEC as the IV and runs init with the given properties file.
	 */
	public HandShakeManager_HSM (String propPath) throws INISAFENetException{
		this(IV_SPEC.getBytes(), propPath) ;
	}

	
	/**
	 * Lets the caller supply its own IV, which the peer must match byte for byte.
	 */
	public HandShakeManager_HSM (byte[] iv, String propPath) throws INISAFENetException{
		init(iv, propPath);
	}
	
	
	/**
	 * Replaces prop with a fresh Properties read from configPath; any failure to open or read the
	 * file becomes code 501.
	 */
	public void loadProperties(String configPath) throws INISAFENetException{
		prop = new Properties();
		FileInputStream fis = null;
		try {
			fis= new FileInputStream(configPath);
			prop.load(fis);
		}catch(Exception e){
			throw new INISAFENetException("It cannot load properties", "501");
		}finally{
			// The swallowed exception also covers a null fis when opening the file failed.
			try{fis.close();}catch(Exception e){}
		}
	}
	

     
	/**
	 * Properties must load first, because the logger configuration and every value below come from
	 * them. KeyGenAlg and SessionKeyEncryptAlg fall back to the current field values. A missing
	 * DataEncryptAlg is code 505; a missing certificate path, key path or password fails with no
	 * code.
	 */
	protected void init(byte[] iv, String propPath) throws INISAFENetException{
		
		loadProperties(propPath);

		PropertyConfigurator.configure(prop);

		logger.debug("INISAFENet...........");
		// INITALIZING IV PARAMETERS
		ips = new IvParameterSpec(iv);
		
		keyGenAlg = prop.getProperty("KeyGenAlg", keyGenAlg);
		sessionKeyEncryptAlg = prop.getProperty("SessionKeyEncryptAlg", sessionKeyEncryptAlg);
		dataEncryptAlg = (String)prop.get("DataEncryptAlg");
		if(dataEncryptAlg == null ){
			throw new INISAFENetException("properties is data encyrpt alg value null", "505");
		}
		
		serverCertPath = (String) prop.get("ServerCertFile");
		
		if (serverCertPath == null) {
			if (logger.isDebugEnabled()) logger.debug("serverCertPath:" + serverCertPath);
			throw new INISAFENetException("properties is server cert path value null");
		}			
		// Properties.load keeps trailing whitespace in values, so trimming makes the paths and the
		// password exact.
		serverCertPath = serverCertPath.trim();
		privateKeyPath = (String) prop.get("PrivateKeyFile");
		

		if (privateKeyPath == null) {
			if (logger.isDebugEnabled()) logger.debug("privateKeyPath:" + privateKeyPath);
			throw new INISAFENetException("properties is private key file path value null");
		}	
		privateKeyPath = privateKeyPath.trim();
		privateKeyPassword = (String) prop.get("PrivateKeyPassword");			
		if (privateKeyPassword == null) {
			if (logger.isDebugEnabled()) logger.debug("privateKeyPassword:" + privateKeyPassword);
			throw new INISAFENetException("properties is private key password value null");
		}	
		privateKeyPassword = privateKeyPassword.trim();
		
		// Created here so that startHandSahke has a generator even before any handshake message.
		sRandom = new SecureRandom();
	}
	
	/*
	NET_InitHandShake(Client)
		Client에서 SessionKey생성을 위한 Random을 생성하여 서버로 전송

		'1101' || ‘ver\0’
		              || (INT) 4 || Version
		              || ’ran1’ || (INT) RandomByte Len || Random

		Pictagram
		C ---> InitHandshake Req -----> S
		C <---- InitHandshake Res ---			
	 */
	public byte[] initHandShakeClient(byte[] serverPhase1)
			throws INISAFENetException {
		// serverPhase1 is not read; the message depends only on a fresh 20-byte random, which is
		// kept in the randomByte field for finalHandShakeClient.
		byte[] ret = null;
		logger.debug("NET_InitHandShake start");
		try {
			// random length = 20
			int randomLen = 20;
			randomByte = new byte[randomLen];
			
			// A fresh SecureRandom replaces any generator created by init.
			sRandom =new SecureRandom();
			sRandom.nextBytes(randomByte);
			logger.debug(randomByte.toString());
			
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			
			// The layout is tag '1101', then 'ver\0' with int length 4 and "3001", then 'ran1'
			// with int length 20 and the random, 44 bytes in all. writeInt emits four big-endian
			// bytes, which DataInputStream.readInt on the server reads back.
			dos.write("1101".getBytes()); // msgType
			// Version Value
			dos.write("ver\0".getBytes()); // version
			dos.writeInt(4); //version length
			dos.write("3001".getBytes()); // version
			// Random Value
			dos.write("ran1".getBytes()); // random
			dos.writeInt(randomLen); //randomLen Value
			dos.write(randomByte); // randomByte Value
			dos.flush();
			
			ret = bao.toByteArray();
			bao.close();
			dos.close();
			
			logger.debug("NET_InitHandShake HEX randomByte = [" + Hex.dumpHex(randomByte) + "]"); 
			logger.debug("NET_InitHandShake Base64 randomByte = [" + new String(Base64Util.encode(randomByte)) + "]"); 
			logger.debug("NET_InitHandShake Origin Data(encoding x) = [" + new String(Base64Util.encode(ret)) + "]"); 

			byte[] base64encoded = null;
			// Base64 turns the 44 bytes into 60 characters, and URL encoding then escapes '+', '/'
			// and '='. Every receiving method undoes the two steps in the opposite order.
			base64encoded = Base64Util.encode(ret);
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();			
			
		} catch (Exception e) {
			// Any failure becomes an INISAFENetException without a code.
			e.printStackTrace();
			logger.error("NET_InitHandShake ", e);
			throw new INISAFENetException(
					"NET_InitHandShake Exception");
		}
		logger.debug("NET_InitHandShake end\n");
		return ret;
	}

	
	//2단계 Protocol
	public byte[] initHandShake(byte[] clientPhase1) throws INISAFENetException {
		// Answers 1101: parses the client's version and random, stores the random in client_rand,
		// creates server_rand, and replies 2101 with the server certificate, server_rand,
		// keyGenAlg and a fixed flag.
		byte[] ret = null;		
		byte[] certName = null;
		int certLen = 0;
		byte[] rawCert = null;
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
		
		//random length = 20
		randomLen = 20;
		randomByte = new byte[randomLen];
		// A fresh SecureRandom is created here; the response block below draws server_rand from
		// it.
		sRandom = new SecureRandom();
		sRandom.nextBytes(randomByte);
		logger.debug("Random Byte : "+randomByte.toString());
		logger.debug("NET_InitHandShake randomByte = [" + Hex.dumpHex(randomByte) + "]"); 
		logger.debug("NET_InitHandShake start");
		// 1. serverCert loading
		try {

			// The certificate is loaded from serverCertPath once per instance and then kept; it is
			// validated against prop on every call.
			if (serverCert == null){
				serverCert = INISAFENetCertUtil.loadX509(serverCertPath);
			}
		} catch (Exception e) {
			logger.error("serverCert:"+ serverCert, e);
			throw new INISAFENetException("loadCertFromFile Exception "+ serverCertPath);
		}
		
		if(serverCert != null){
			INISAFENetCertUtil.validate(serverCert, prop);
		}
		
		// Request Parsing
		try {

			byte[] base64decoded = null;
			
			// Undoes the URL encoding first and then Base64, the reverse of how the client built
			// the message.
			base64decoded = Base64Util.decode(URLDecoder.decode(new String(clientPhase1)).getBytes());
			logger.debug("base64decoded = [" + Hex.dumpHex(base64decoded) + "]");
			
			ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
			DataInputStream dis = new DataInputStream(bai);
			// The message type, version tag and version are read to advance the stream; their
			// contents are only logged.
			msgType = new byte[4];
			dis.readFully(msgType);
			logger.debug("msgType = ["+new String(msgType)+"]");
			
			verName = new byte[4];
			dis.readFully(verName);
			logger.debug("verName = ["+new String(verName)+"]");
			verLen = dis.readInt();
			logger.debug("verLen = ["+verLen+"]");
			verByte = new byte[verLen];
			dis.readFully(verByte);
			logger.debug("verByte = ["+new String(verByte)+"]");
			
			// Server Cert Value
			logger.debug("loadCertificate start");			
			// rawCert is the DER form sent back in 2101, and serverCert is replaced by the
			// certificate parsed again from those bytes.
			rawCert = serverCert.getEncoded();			
			certLen = rawCert.length;
			
			serverCert = INISAFENetCertUtil.loadCertificate(rawCert);
			
			logger.debug("loadCertificate end");
			
			// Random Value 
			randomName = new byte[4];
			dis.readFully(randomName);
			logger.debug("randomName = ["+new String(randomName)+"]");
			
			randomLen = dis.readInt();
			logger.debug("randomLen = ["+randomLen+"]");
			
			// The length comes from the message. A random shorter than 20 bytes is accepted here
			// but makes the 20-byte copy in updateHandShake throw.
			randomByte = new byte[randomLen];
			dis.readFully(randomByte);
			logger.debug("NET_InitHandShake randomByte = [" + Hex.dumpHex(randomByte) + "]"); 
				
			// Optional Value
			//algorithem name
			client_rand = randomByte;
			// The alg field carries keyGenAlg, the name the server later passes to
			// SecretKeyFactory in updateHandShake; the flag is the constant "0011".
			algName = "alg\0".getBytes();
			algByte = keyGenAlg.getBytes();			
			algLen = algByte.length;
			
			//flag value
			flagName = "enc\0".getBytes();
			flagByte = "0011".getBytes(); // encryption flag
			flagLen = flagByte.length;
			
			// Trailing bytes reject the request. The code-100 exception is caught just below and
			// rethrown as code 101, like every parse failure in this block.
			if(dis.available()>0){
				throw new INISAFENetException("out of data length", "100");
			}
			
			bai.close();
			dis.close();
		}catch(Exception e){
			e.printStackTrace();
			logger.error("NET_UpdateHandShake clientPhase1:"+Hex.dumpHex(clientPhase1)+", serverCert:"+Hex.dumpHex(rawCert), e);
			throw new INISAFENetException("NET_UpdateHandShake Exception", "101");
		}
		// 
		try {
			// random length = 20
			randomLen = 20;
			randomByte = new byte[randomLen];
			// server_rand is drawn only after parsing succeeds, so a rejected request leaves the
			// previous value in place.
			sRandom.nextBytes(randomByte);
			logger.debug(randomByte.toString());
			logger.debug("NET_InitHandShake randomByte = [" + Hex.dumpHex(randomByte) + "]"); 
			
			server_rand = randomByte;
			
			// Response
			// Cert + random개별 data버퍼 생성
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			
			// For a certificate of n bytes with the default "SEED" and "0011", the record is 4 +
			// (8 + n) + (8 + 20) + (8 + 4) + (8 + 4) = n + 64 bytes before encoding.
			dos.write("2101".getBytes()); // msgType			
			// 4 : Cert Value 
			dos.write("scrt".getBytes()); // cert	
			dos.writeInt(certLen); //certLen Value
			dos.write(rawCert); // rawCert Value

			// 5 : Random Value
			dos.write("ran2".getBytes()); // random
			dos.writeInt(randomLen); //randomLen Value
			dos.write(server_rand); // randomByte Value

			// 6 : Algorithem Value
			dos.write(algName); // alg name
			dos.writeInt(algLen); //algLen Value
			dos.write(algByte); // alg Value
			
			// 7 : encryption flag
			dos.write(flagName); // flag name
			dos.writeInt(flagLen); //flagLen Value
			dos.write(flagByte); // flag Value
			
			dos.flush();
			ret = bao.toByteArray();
			bao.close();
			dos.close();

			logger.debug("ret = [" + ret + "]"); 
			
			byte[] base64encoded = null;
			base64encoded = Base64Util.encode(ret);
			// Same Base64-then-URL encoding as the client's messages.
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();			
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("NET_InitHandShake trace : "+e.toString());
			throw new INISAFENetException(
					"NET_InitHandShake Exception", "101");
		}
		logger.debug("NET_InitHandShake end");
		return ret;
	}

	
	
	
	/*
	NET_UpdateHandShake(Client)
	1. 서버 응답 파싱
	   '2101' || 'scrt' || Cert Len || Cert(DER) || 'ran2' || RanByte Len || Random2
	          || 'alg\0' || Alg Len || Alg || 'enc\0' || Flag Len || Flag
	2. sessionKey 생성
	3. sessionKey 암호화 (서버 인증서 공개키)
	4. Ran2 데이터 암호화 (sessionKey)
	'1102' || 'er2\0' || Enc Len || Enc Random2 || 'esk\0' || Enc SessionKey Len || Enc SessionKey
	Pictagram
	C <---- UpdateHandshake Req ---
	C ---> UpdateHandshake Res -----> S
	*/
	public byte[] updateHandShakeClient(byte[] serverPhase2)
		throws INISAFENetException {
		
		// Parses 2101 and keeps the server certificate and the server's random (as nonce). It then
		// creates a session key and sends 1102 with the nonce encrypted under that key and the key
		// encrypted under the certificate's public key.
		byte[] rawCert = null;
		byte[] msgType = null;
		byte[] certName = null;
		int certLen = 0;
		
		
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
			// Response Parsing
			
			logger.debug("NET_UpdateHandShake start");
			
			byte[] base64decoded = null;
			
			// Undoes the URL encoding and then Base64.
			base64decoded  = Base64Util.decode(URLDecoder.decode(new String(serverPhase2)).getBytes());
			logger.debug("NET_UpdateHandShake Origin Data (encoding x) = [" + Hex.dumpHex(base64decoded) + "]");
		
			ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
			DataInputStream dis = new DataInputStream(bai);
			msgType = new byte[4];
			dis.readFully(msgType);
			logger.debug("NET_UpdateHandShake msgType = ["+new String(msgType)+"]");
			certName = new byte[4];
			dis.readFully(certName);
			logger.debug("NET_UpdateHandShake certName = ["+new String(certName)+"]");
			certLen = dis.readInt();
			logger.debug("NET_UpdateHandShake certLen = ["+certLen+"]");
			rawCert = new byte[certLen];
			dis.readFully(rawCert);
			logger.debug("NET_UpdateHandShake rawCert = ["+Hex.dumpHex(rawCert)+"]");
				
			logger.debug("NET_UpdateHandShake loadCertificate start");			
			// The certificate comes from the message. It is validated only when prop was loaded,
			// which does not happen after the no-arg constructor.
			serverCert = INISAFENetCertUtil.loadCertificate(rawCert);
			if (prop != null) INISAFENetCertUtil.validate(serverCert, prop);
			logger.debug("NET_UpdateHandShake received server cert : "+serverCert);
			logger.debug("NET_UpdateHandShake loadCertificate end");

			randomName = new byte[4];
			dis.readFully(randomName);
			logger.debug("NET_UpdateHandShake randomName = ["+new String(randomName)+"]");
			randomLen = dis.readInt();
			logger.debug("NET_UpdateHandShake randomLen = ["+randomLen+"]");
			randomByte = new byte[randomLen];
			dis.readFully(randomByte);
			logger.debug("NET_UpdateHandShake randomByte2 = [" + Hex.dumpHex(randomByte) + "]"); 
			logger.debug("NET_UpdateHandShake randomByte2 = [" + new String(Base64Util.encode(randomByte)) + "]"); 
			// nonce holds the server's random; it is encrypted below as proof of the new key and
			// compared again in finalHandShakeClient.
			nonce = randomByte;
			
			
			// The alg and flag entries are read so that the trailing-data check can pass.
			// makeSessionKey uses this instance's keyGenAlg, not the received alg.
			algName = new byte[4];
			dis.readFully(algName);
			logger.debug("NET_UpdateHandShake algName = ["+new String(algName)+"]");
			algLen = dis.readInt();
			logger.debug("NET_UpdateHandShake algLen = ["+algLen+"]");
			alg = new byte[algLen];
			dis.readFully(alg);
			logger.debug("NET_UpdateHandShake alg = ["+new String(alg)+"]");
			flagName = new byte[4];
			dis.readFully(flagName);
			logger.debug("NET_UpdateHandShake flagName = ["+new String(flagName)+"]");
			flagLen = dis.readInt();
			logger.debug("NET_UpdateHandShake flagLen = ["+flagLen+"]");
			flag = new byte[flagLen];
			dis.readFully(flag);
			logger.debug("NET_UpdateHandShake flag = ["+new String(flag)+"]");
			
			// Trailing data rejects the message; the catch rethrows it without a code.
			if(dis.available()>0){
				throw new INISAFENetException("out of data length");
			}
			
			bai.close();
			dis.close();
			
		}catch(Exception e){
			e.printStackTrace();
			logger.error("NET_UpdateHandShake serverPhase2:"+Hex.dumpHex(serverPhase2)+", serverCert:"+Hex.dumpHex(rawCert)+", nonce:"+Hex.dumpHex(nonce), e);
			throw new INISAFENetException("NET_UpdateHandShake Exception");
		}
		
		//-------------------------
		
		byte[] ret = null;
		byte[] encSessionKey = null;
		int encSessionKeyLen = 0;
		Cipher cipher = null;
		// The local shadows the field, but makeSessionKey assigns the field as well, so later
		// steps and encrypt/decrypt see the same key.
		SecretKey sessionKey = null;
		
		try{
			logger.debug("\n\nNET_UpdateHandShake makeSessionKey start");
			
			// SessionKey생성
			sessionKey = makeSessionKey();
			
			logger.debug("NET_UpdateHandShake makeSessionKey end\n");
			
			
			logger.debug("\nNET_UpdateHandShake sessionKey encrypt start");
				// SessionKey Encrypt
			logger.debug("NET_UpdateHandShake sessionKeyEncryptAlg ["+ sessionKeyEncryptAlg+"]");
			// Encrypts with the public key of the certificate just received, so only the matching
			// private key, used in updateHandShake, can recover the raw key bytes.
			cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");			
			
			cipher.init(Cipher.ENCRYPT_MODE, serverCert.getPublicKey());		
			encSessionKey = cipher.doFinal(sessionKey.getEncoded());
			encSessionKeyLen = encSessionKey.length;
			logger.debug("NET_UpdateHandShake encrypted sessionKey ["+Hex.dumpHex(encSessionKey)+"]");
			logger.debug("NET_UpdateHandShake encrypted sessionKey ["+new String(Base64Util.encode(encSessionKey))+"]");
			logger.debug("NET_UpdateHandShake sessionKey encrypt end\n");
			
			
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("NET_UpdateHandShake sessionKey trace:"+e.toString());
			throw new INISAFENetException("NET_UpdateHandShake encrypt error");
		}
		
		
		int encDataLen = 0;
		byte[] encData = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		
		/*
			randomByte2(nonce) 암호화
		 */
		try{
			logger.debug("\nNET_UpdateHandShake randomByte2(nonce) encrypt start");
			
			// With the default SEED/CBC/PKCS5Padding, the 20-byte nonce pads to 32 bytes of
			// ciphertext (two 16-byte blocks).
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, sessionKey, ips);
		
			encData = cipher.doFinal(nonce);
			encDataLen = encData.length;
			logger.debug("NET_UpdateHandShake encrypted randomByte2 ["+Hex.dumpHex(encData)+"]");
			logger.debug("NET_UpdateHandShake encrypted randomByte2 ["+new String(Base64Util.encode(encData))+"]");
			logger.debug("NET_UpdateHandShake nonce encrypt end\n");
			
			
		}catch(Exception e){
			e.printStackTrace();
			logger.error("NET_UpdateHandShake nonce:"+Hex.dumpHex(nonce), e);
			throw new INISAFENetException("nonce encyrpt error");
		}	
		
		try{
			
			// Response data생성
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			
			/*
				responser == data 생성
				'1102' || ‘er2\0’ ||RanByte Len || Random || ‘esk\0’ || RanByte Len || EnSessionKey
			*/
			
			dos.write("1102".getBytes()); // msgType
			
			// ‘er2\0’ ||RanByte Len || Random
			dos.write("er2\0".getBytes()); // encrandom
			dos.writeInt(encDataLen); //enc randomLen Value
			dos.write(encData); // enc random Value		
			
			// ‘esk\0’ || RanByte Len || EnSessionKey
			dos.write("esk\0".getBytes()); // enc SessionKey
			dos.writeInt(encSessionKeyLen); //enc SessionKey Len
			dos.write(encSessionKey); // enc SessionKey Value
			
			dos.flush();
		
			ret = bos.toByteArray();
			logger.debug("NET_UpdateHandShake Origin Data ["+Hex.dumpHex(ret)+"]");
			logger.debug("NET_UpdateHandShake Origin Data ["+new String(Base64Util.encode(ret))+"]");
			logger.debug("NET_UpdateHandShake end");
			bos.close();
			dos.close();
			
			byte[] base64encoded = null;
			base64encoded = Base64Util.encode(ret);
			// Applies the same Base64-then-URL encoding as the other outgoing messages.
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();		
			
			return ret;
		}catch(Exception e){
			e.printStackTrace();
			throw new INISAFENetException("data stream error");
		}	
		
		
	}
	
	
	/**
	 * Generates a new key of keyGenAlg from the registered provider, stores it in the sessionKey
	 * field and returns it. On failure it throws without a code, and the field keeps its previous
	 * value.
	 */
	private SecretKey makeSessionKey() throws INISAFENetException {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance(keyGenAlg, "Lordara");
			sessionKey = keyGen.generateKey();			
		} catch (Exception e) {			
			logger.error("make SessionKey", e);
			throw new INISAFENetException("It cannot make a session key");
		}
		return sessionKey;
	}
	
	public byte[] updateHandShake(byte[] clientPhase2)
	throws INISAFENetException {
	
	// Answers 1102: recovers the session key with the server private key and checks that the
	// client encrypted server_rand under it. It then replies 2102 with client_rand followed by
	// server_rand, encrypted under the same key.
	byte[] ret = null;
	byte[] msgType = null;
	byte[] randomName = null;
	int randomLen = 0;
	byte[] randomByte = null;	
	
	byte[] skName = null;
	int skLen = 0;
	byte[] skByte = null;
	// Receives 20 bytes of client_rand followed by 20 bytes of server_rand.
	byte[] random12 = new byte[40];
	byte[] enc_rand = null; 
	
	try {			
		// Request Parsing
		byte[] base64decoded = null;
		
		// Undoes the URL encoding and then Base64.
		base64decoded = Base64Util.decode(URLDecoder.decode(new String(clientPhase2)).getBytes());
		logger.debug("base64decoded = [" + Hex.dumpHex(base64decoded) + "]");
		ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
		DataInputStream dis = new DataInputStream(bai);
		msgType = new byte[4];
		dis.readFully(msgType);
		logger.debug("msgType = ["+new String(msgType)+"]");
		
		// Enc_Random Value		
		randomName = new byte[4];
		dis.readFully(randomName);
		logger.debug("randomName = ["+new String(randomName)+"]");
		
		randomLen = dis.readInt();
		logger.debug("randomLen = ["+randomLen+"]");
		
		enc_rand = new byte[randomLen];
		dis.readFully(enc_rand);
		
		logger.debug("NET_InitHandShake enc_rand = [" + Hex.dumpHex(enc_rand) + "]"); 
			
		// Encrypted sessionkey
		skName = new byte[4];
		dis.readFully(skName);
		logger.debug("skName = ["+new String(skName)+"]");
		// skLen comes from the message and sizes the buffer directly.
		skLen = dis.readInt();
		logger.debug("skLen = ["+skLen+"]");
		skByte = new byte[skLen];
		dis.readFully(skByte);
		logger.debug("skByte = ["+new String(skByte)+"]");
		
		// Trailing data rejects the request; the catch rethrows it as code 101.
		if(dis.available()>0){
			throw new INISAFENetException("out of data length", "100");
		}
		bai.close();
		dis.close();
		
	}catch(Exception e){
		e.printStackTrace();
		logger.error("NET_UpdateHandShake clientPhase2:"+Hex.dumpHex(clientPhase2), e);
		throw new INISAFENetException("NET_UpdateHandShake Exception", "101");
	}
	
	Cipher cipher = null;
	
	logger.debug("NET_InitHandShake start");
	
	try {
		logger.debug("load private key start");
		
		// The private key is loaded on the first call only and kept in serverPrivateKey; any load
		// failure becomes code 301.
		if (serverPrivateKey == null) {
			serverPrivateKey = loadPrivateKey(privateKeyPath, privateKeyPassword);
		}
		logger.debug("load private key end");		
	} catch (Exception e) {
		logger.debug("privateKeyPath:"+privateKeyPath, e);
		throw new INISAFENetException("It cannot load a private key", "301");
	}
	
	ByteArrayInputStream ba = null;
	DataInputStream dis = null;
	ba = new ByteArrayInputStream(clientPhase2);
	dis = new DataInputStream(ba);


	//세션키 data가져와서 복호화
	try {
		logger.debug("decrypt is encrypt sessionKey start");
		// Decrypts with the private key, then rebuilds a key object from the raw bytes under
		// keyGenAlg so that it matches the key the client generated; any failure becomes code 203.
		cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");
		cipher.init(Cipher.DECRYPT_MODE, serverPrivateKey);
		byte[] rawSessionKey = cipher.doFinal(skByte);
		logger.debug("decrypt is encrypt sessionKey end");
		
		SecretKeyFactory skf = SecretKeyFactory.getInstance(keyGenAlg, "Lordara");
		SecretKeySpec seedSpec = new SecretKeySpec(rawSessionKey, keyGenAlg);
		sessionKey = skf.generateSecret(seedSpec);
		
	} 
	catch (Exception e) {
		throw new INISAFENetException("endHandShake error", "203");
	} 
	finally {
		try{dis.close();}catch(Exception e){}
		try{ba.close();}catch(Exception e){}
	}
	
		/*
		 * Client에서 넘어온 Random Data 복호화
		 */
		try{
			logger.debug("random decrypt start");
	
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");		
			cipher.init(Cipher.DECRYPT_MODE, sessionKey, ips);		
			randomByte = cipher.doFinal(enc_rand);
			randomLen = randomByte.length	;
		
			
			logger.debug("random decrypt end");
			// memcmp counts a length difference as a mismatch. A mismatch with server_rand from
			// initHandShake, and a decryption error from a wrong key, both end as code 203 through
			// the catch.
			if(memcmp(randomByte, server_rand) != 0){
				throw new INISAFENetException("random verify error", "203");
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new INISAFENetException("random decrypt error", "203");
		}
		
		/*
		 * 	  client_rand + server_rand 로 random(40byte) 만들기
		 * */				
		logger.debug("NET_UpdateHandShake client_rand = ["+ Hex.dumpHex(client_rand) + "]");
		logger.debug("NET_UpdateHandShake server_rand = ["+ Hex.dumpHex(server_rand) + "]");
		
		// Both copies take exactly 20 bytes, the size initHandShake generates for server_rand;
		// client_rand must also hold at least 20 bytes.
		System.arraycopy(client_rand, 0, random12, 0, 20);
		logger.debug("NET_UpdateHandShake random12 = ["+ Hex.dumpHex(random12) + "]");
		
		System.arraycopy(server_rand, 0, random12, 20, 20);
		logger.debug("NET_UpdateHandShake random12 = ["+ Hex.dumpHex(random12) + "]");
		
		/*
		 * 	random12 암호화			
		 * */
		
		try{
			logger.debug("random12 encrypt start");
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
					
			// With the default algorithm the 40 bytes pad to 48 bytes of ciphertext, which becomes
			// the randomLen written into 2102.
			cipher.init(Cipher.ENCRYPT_MODE, sessionKey, ips);
			
			randomByte = cipher.doFinal(random12);
			randomLen = randomByte.length	;
			logger.debug("random12 encrypt end");		
			
			
			
		}catch(Exception e){
			e.printStackTrace();
			throw new INISAFENetException("random decrypt error", "203");
		}
		
		// Response
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			
			// The layout is '2102' || 'er12' || length || ciphertext, which finalHandShakeClient
			// reads.
			dos.write("2102".getBytes()); // msgType			
			
			dos.write("er12".getBytes()); // encrandom					
			dos.writeInt(randomLen); //enc randomLen Value
			dos.write(randomByte); // enc rand Value
			
			dos.flush();
			ret = bao.toByteArray();
			bao.close();
			dos.close();			

			logger.debug("ret = [" + ret + "]"); 
			
			byte[] base64encoded = null;
			base64encoded = Base64Util.encode(ret);
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();					
			
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure in this method after parsing reuses code 203.
			throw new INISAFENetException(
					"random decrypt error", "203");
		}
		
		return ret;
	}

	
	
	/*
		NET_FinalHandShake(Client)
		서버 응답 파싱
		'2102' || ‘er12’ || RanByte Len || Enc(Random1 + Random2)
		Random1, Random2 검증 후 응답 생성
		'1103' || ‘res\0’ || RanByte Len || Enc Response (handshake succ)
	*/
	public byte[] finalHandShakeClient(byte[] serverPhase3)
	throws INISAFENetException {
		

		// Answers 2102: decrypts the 40-byte block with the session key and checks its first half
		// against this side's ran1 and its second half against the nonce. It then sends 1103 with
		// a fixed success text encrypted.
		byte[] randomName = null;
		int randomLen = 0;
		byte[] randomByte2 = null;
		
		byte[] msgType = null;
		try {			
			// Response Parsing
			logger.debug("\nNET_FinalHandShake start");			
		
			byte[] base64decoded = null;
			
			// Undoes the URL encoding and then Base64.
			base64decoded = Base64Util.decode(URLDecoder.decode(new String(serverPhase3)).getBytes());
			
			logger.debug("NET_FinalHandShake Origin received data = [" + Hex.dumpHex(base64decoded) + "]");
			
			ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
			DataInputStream dis = new DataInputStream(bai);
			msgType = new byte[4];
			dis.readFully(msgType);
			logger.debug("NET_FinalHandShake msgType = ["+new String(msgType)+"]");
			
			
			randomName = new byte[4];
			dis.readFully(randomName);
			logger.debug("NET_FinalHandShake randomName = ["+new String(randomName)+"]");
			randomLen = dis.readInt();
			logger.debug("NET_FinalHandShake randomLen = ["+randomLen+"]");
			randomByte2 = new byte[randomLen];
			dis.readFully(randomByte2);
			logger.debug("NET_FinalHandShake enc rand1+rand2 = [" + Hex.dumpHex(randomByte2) + "]");
			logger.debug("NET_FinalHandShake enc rand1+rand2 = [" + new String(Base64Util.encode(randomByte2)) + "]");
			
			// Trailing data rejects the message; the catch rethrows it as code 101.
			if(dis.available()>0){
				throw new INISAFENetException("out of data length", "100");
			}
			
				bai.close();
				dis.close();			

		}catch(Exception e){
			e.printStackTrace();
			logger.error("NET_FinalHandShake serverPhase3:"+Hex.dumpHex(serverPhase3), e);
			throw new INISAFENetException("NET_FinalHandShake Exception", "101");
		}
		
		byte[] data = null;
		try{
			Cipher cipher1 = null;
			
			// Uses the sessionKey field set by makeSessionKey and the shared IV; a decryption
			// failure becomes code 101.
			cipher1 = Cipher.getInstance(dataEncryptAlg, "Lordara");
			logger.debug("FinalHandShake this.random1 = ["+Hex.dumpHex(randomByte)+ "]");
			cipher1.init(Cipher.DECRYPT_MODE, sessionKey, ips);
			
			data = cipher1.doFinal(randomByte2);
			
		}catch(Exception e){
			e.printStackTrace();
			logger.error("NET_FinalHandShake Error: enc(rand1+rand2) decrypt fail", e);
			throw new INISAFENetException("NET_FinalHandShake Exception : enc random decrypt fail", "101");
		}
		
		logger.debug("data = ["+Hex.dumpHex(data)+ "]");
		logger.debug("this.randomByte = ["+Hex.dumpHex(randomByte)+ "]");
		
		// data must hold at least 40 bytes. These copies are outside any try, so a shorter
		// plaintext throws an unchecked index exception rather than an INISAFENetException.
		byte[] server_random = new byte[20];
		byte[] client_random = new byte[20];
		
		System.arraycopy(data, 0, client_random, 0, 20);
		System.arraycopy(data, 20, server_random, 0, 20);
		
		logger.debug("client_random = ["+Hex.dumpHex(client_random)+ "]");
		// Both halves must match: client_random against randomByte from initHandShakeClient, then
		// server_random against nonce from updateHandShakeClient. Either mismatch is code 101.
		logger.debug("server_random = ["+Hex.dumpHex(server_random)+ "]");
		
		// client_random 검증
		if(memcmp(randomByte, client_random)==0){
			// nonce 검증
			if(memcmp(nonce, server_random)!=0){
				logger.debug("NET_FinalHandShake Error: nonce is not equals");
				throw new INISAFENetException("NET_FinalHandShake Exception", "101");
			}
		}else{
			logger.debug("NET_FinalHandShake Error: randomByte is not equals");
			throw new INISAFENetException("NET_FinalHandShake Exception", "101");
		}
		
		int encDataLen = 0;
		byte[] encData = null;
		byte[] ret = null;
		Cipher cipher = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try{
			
			logger.debug("nonce encrypt start");
			
			// "Handshake succeeded" is 19 bytes, so with the default algorithm it encrypts to 32
			// bytes; finalHandShake compares the decrypted text with this exact string.
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, sessionKey, ips);
			
			encData = cipher.doFinal("Handshake succeeded".getBytes());
			
			encDataLen = encData.length;
			logger.debug("nonce encrypt end");
	  
		}catch(Exception e){
			e.printStackTrace();
			logger.error("NET_FinalHandShake nonce:"+Hex.dumpHex(nonce), e);
			throw new INISAFENetException("nonce encyrpt error", "103");
		}
		
		
		try{
			
			
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			
			// No flush is needed, because DataOutputStream writes straight through to the
			// ByteArrayOutputStream, so toByteArray already sees every byte.
			dos.write("1103".getBytes()); // msgType
			
			dos.write("res\0".getBytes()); // res
			dos.writeInt(encDataLen); //enc response Len
			dos.write(encData); // enc response Value			
			
			ret = bos.toByteArray();
			logger.debug("NET_FinalHandShake end");
			bos.close();
			dos.close();
			
			byte[] base64encoded = null;
			base64encoded = Base64Util.encode(ret);
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();		
			
		}catch(Exception e){
			e.printStackTrace();
			throw new INISAFENetException("data stream error", "104");
		}			
		return ret;
	}
	
	
	public int finalHandShake(byte[] clientPhase3)
	throws INISAFENetException {
	

	// Answers 1103: returns 1 when the decrypted response equals "Handshake succeeded" exactly and
	// 0 when it decrypts to anything else. Parse or decryption failures throw instead of
	// returning.
	int ret = -1;
	byte[] msgType = null;	
	
	byte[] resName = null;
	int resLen = 0;
	byte[] resByte = null;		
	byte[] enc_resByte = null;
	
	try {			
		// Request Parsing
		byte[] base64decoded = null;
		
		// Undoes the URL encoding and then Base64.
		base64decoded = Base64Util.decode(URLDecoder.decode(new String(clientPhase3)).getBytes());
		logger.debug("base64decoded = [" + Hex.dumpHex(base64decoded) + "]");
		ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
		DataInputStream dis = new DataInputStream(bai);
		msgType = new byte[4];
		dis.readFully(msgType);
		logger.debug("msgType = ["+new String(msgType)+"]");
		
		// Enc Response Value		
		resName = new byte[4];
		dis.readFully(resName);
		logger.debug("resName = ["+new String(resName)+"]");
		
		resLen = dis.readInt();
		logger.debug("resLen = ["+resLen+"]");
		
		enc_resByte = new byte[resLen];
		dis.readFully(enc_resByte);
		
		logger.debug("NET_FinalHandShake enc_resByte = [" + Hex.dumpHex(enc_resByte) + "]"); 
		
		// Trailing data rejects the message; the catch rethrows it as code 101.
		if(dis.available()>0){
			throw new INISAFENetException("out of data length", "100");
		}
		
		bai.close();
		dis.close();
			
	}catch(Exception e){
		e.printStackTrace();
		logger.error("NET_FinalHandShake clientPhase3:"+Hex.dumpHex(clientPhase3), e);
		throw new INISAFENetException("NET_FinalHandShake Exception", "101");
	}
	
	Cipher cipher = null;
	
	logger.debug("NET_FinalHandShake start");
		
	/*
	 * Client에서 넘어온 Response Data 복호화
	 */
	try{
		logger.debug("res decrypt start");

		cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");		
		cipher.init(Cipher.DECRYPT_MODE, sessionKey, ips);		
		resByte = cipher.doFinal(enc_resByte);
		resLen = resByte.length	;
	
		// Both sides convert between text and bytes with the platform default charset, and the
		// expected text is plain ASCII.
		String res = new String(resByte);
		logger.debug("res = [" + res + "]"); 
		if(res.equals("Handshake succeeded")){
			ret = 1;
		}else{
			ret = 0;
		}
	
		
		
		logger.debug("res decrypt end");
	}catch(Exception e){
		e.printStackTrace();
		throw new INISAFENetException("res decrypt error", "203");
	}
	
	logger.debug("ret = [" + ret + "]"); 
	
	return ret;
	
	}
		
	
	/*
		format 에 따른 변환 후 암호화
			ZIP_ENCBASE128 : ZIP 압축 -> 암호화 -> ENCBASE128 인코딩
			그 외 : 암호화 -> format 변환
	*/
	public byte[] encrypt(String format, byte[] data)	throws INISAFENetException {
		// "ZIP_ENCBASE128" compresses before encrypting, because ciphertext does not compress,
		// then applies ENCBASE128 to the result. Any other format name is passed to ConvUtil.cnv
		// with the ciphertext.
		byte[] encData = null;
		
		if(format.equals("ZIP_ENCBASE128")){
			encData = ConvUtil.cnv("ZIP", data);
			encData = encrypt(encData);
			encData = ConvUtil.cnv("ENCBASE128", encData);
		}
		
		else{
			encData = encrypt(data);
			encData = ConvUtil.cnv(format, encData);
		}
		
		return encData;
	}
	
	// encrypt 구현
	public byte[] encrypt(byte[] data)	throws INISAFENetException {
		// Encrypts with the sessionKey field, dataEncryptAlg and the shared IV, so it works only
		// after a handshake step has set the key. A new Cipher per call keeps calls independent;
		// any exception becomes code 103.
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
			
		}catch(Exception e){
			e.printStackTrace();
			logger.error("NET_Encrypt encData:"+Hex.dumpHex(encData), e);
			throw new INISAFENetException("NET_Encrypt error", "103");
		}
		
		
	}
	
	/*
		format 에 따른 변환 후 복호화
			DECBASE128_UNZIP : DECBASE128 디코딩 -> 복호화 -> UNZIP
			그 외 : format 변환 -> 복호화
	 */
	public byte[] decrypt(String format, byte[] data)throws INISAFENetException{
		// Mirrors encrypt(format, data): "DECBASE128_UNZIP" decodes, decrypts and then
		// decompresses. Any other format name is converted by ConvUtil.cnv before decryption.
		byte[] decData= null;
		
		if(format.equals("DECBASE128_UNZIP")){
			decData= ConvUtil.cnv("DECBASE128", data);
			decData = decrypt(decData);
			decData = ConvUtil.cnv("UNZIP", decData);
		}
		else{
			decData = ConvUtil.cnv(format, data);
			decData = decrypt(decData);
		}
		return decData;
	}
	
	// decrypt 구현
	public byte[] decrypt(byte[] data)throws INISAFENetException{
		// Uses the same key, algorithm and IV as encrypt(byte[]); a key or padding mismatch
		// becomes code 103.
		int decDataLen = 0;
		byte[] decData= null;
		Cipher cipher = null;
		
		try{
			logger.debug("NET_Decrypt start");
			
			cipher = Cipher.getInstance(dataEncryptAlg, "Lordara");
			
			cipher.init(Cipher.DECRYPT_MODE, sessionKey, ips);
			
			decData = cipher.doFinal(data);
			
			decDataLen = decData.length;
			logger.debug("NET_Decrypt end");
			return decData;
			
		}catch(Exception e){
			e.printStackTrace();
			logger.error("NET_FinalHandShake decData:"+Hex.dumpHex(decData), e);
			throw new INISAFENetException("nonce encyrpt error", "103");
		}
		
		
	}

	/**
	 * 서버 인증서와 random(16byte) 전송
	 * 
	 * Cert || random
	 * 1. byte[] certLen(4) + cert + byte[] randomLen(4 ) + random
	 * 
	*/
	public byte[] startHandSahke() throws INISAFENetException {
		// First message of the unencoded flow: int certificate length, DER certificate, int 16,
		// then 16 random bytes that are stored in nonce for endHandShake. For a certificate of n
		// bytes the result is n + 24 bytes.
		byte[] ret = null;
		
		logger.debug("startHandShake start");
		// 1. serverCert loading
		try {

			// The certificate is loaded from file once and then kept.
			if (serverCert == null)
				serverCert = INISAFENetCertUtil.loadCertFromFile(serverCertPath);
		} catch (Exception e) {
			logger.error("serverCert:"+ serverCert, e);
			throw new INISAFENetException("loadCertFromFile Exception "+ serverCertPath);
		}

		try {
			byte[] rawCert = serverCert.getEncoded();
			int certLen = rawCert.length;
			
			//random length = 16
			int randomLen = 16;
			byte[] randomByte = new byte[randomLen];
			// sRandom must already exist, from init or a handshake method; otherwise the failure
			// is reported as code 201 like every other error here.
			sRandom.nextBytes(randomByte);
			nonce = randomByte;
			
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			dos.writeInt(certLen); // set server certificate len
			dos.write(rawCert); // set server Certificate bytes			
			
			dos.writeInt(randomLen); // set random 16 byte
			dos.write(randomByte); // set random bytes
			dos.flush();
			ret = bao.toByteArray();
			
			logger.debug("startHandShake start");
			
			bao.close();
			dos.close();
			

		} catch (Exception e) {
			throw new INISAFENetException("startHandSahke Error", "201");
		}
		return ret;
	}
	
	
	public byte[] endHandShake(byte[] clientPhase1) throws INISAFENetException {
		// Reads int length || RSA-encrypted session key || int length || nonce encrypted by
		// INISAFENetSession, with no Base64 or URL decoding. On success it stores the session for
		// createSession and returns "ok" encrypted under it.
		Cipher cipher = null;
		try {
			if (serverPrivateKey == null) {
				logger.debug("load private key start");
			}
			// Runs on every call, so the private key is read from file again each time.
			serverPrivateKey = loadPrivateKey(privateKeyPath, privateKeyPassword);
			logger.debug("load private key end");	
		} catch (Exception e) {
			logger.error("privateKeyPath:"+privateKeyPath, e);
			throw new INISAFENetException("It cannot load a private key", "301");
		}
		
		/*데이터부분 디코딩*/
		ByteArrayInputStream ba = null;
		DataInputStream dis = null;
		ba = new ByteArrayInputStream(clientPhase1);
		dis = new DataInputStream(ba);
		
		//세션키 가져와서 복호화
		try {
			int encSessionKeyLen = dis.readInt();
			byte[] encSessionKey = new byte[encSessionKeyLen];
			dis.read(encSessionKey); // read encrypted sessionKey value
			
			logger.debug("decrypt is encrypt sessionKey start");
			cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");
			cipher.init(Cipher.DECRYPT_MODE, serverPrivateKey);
			byte[] rawSessionKey = cipher.doFinal(encSessionKey);
			logger.debug("decrypt is encrypt sessionKey start");
			
			// Rebuilds the key object under keyGenAlg the same way updateHandShake does; any
			// failure here becomes code 203.
			SecretKeyFactory skf = SecretKeyFactory.getInstance(keyGenAlg, "Lordara");
			SecretKeySpec seedSpec = new SecretKeySpec(rawSessionKey, keyGenAlg);
			sessionKey = skf.generateSecret(seedSpec);
			
		} catch (Exception e) {
			throw new INISAFENetException("endHandShake error", "203");
		}
		
		// read encrypted client Nonce
		byte[] decNonce = null;
		try {
			int encNonceLen = dis.readInt();
			byte[] encNonce = new byte[encNonceLen];
			dis.read(encNonce); // read encrypted nonce value
			decNonce = new INISAFENetSession(sessionKey).decrypt(encNonce);
			// The decrypted nonce must equal the 16 bytes from startHandSahke. The mismatch
			// exception is caught below and rethrown with itself as the cause, still as code 204.
			if (memcmp(decNonce, nonce) != 0) {
				throw new INISAFENetException("endHandSahke Exception", "204");
			}
		} catch (Exception e) {
			logger.error("decrypt nonce:"+ decNonce, e);
			throw new INISAFENetException("endHandSahke Exception", "204", e);
		}finally{
			try{dis.close();}catch(Exception e){}
			try{ba.close();}catch(Exception e){}
		}
		
		session = new INISAFENetSession(sessionKey);

		return session.encrypt("ok".getBytes());
	}

	public INISAFENetSession createSession() throws INISAFENetException {
		// Returns the session stored by endHandShake. Called before that, or after only the
		// three-message handshake, it throws code 301.
		logger.debug("createSession start");
		if (session == null){
			throw new INISAFENetException("create session error", "301");
		}
		logger.debug("createSession end");
		return session;
	}
	
	public PrivateKey loadPrivateKey(String fileName, String passWd) throws INISAFENetException {

		// 지역 변수 선언
		int i = 0;
		// Reads the whole file into memory, parses it as a PKCS#8 EncryptedPrivateKeyInfo and
		// decrypts it with a password-based key spec. Read failures carry the file name and
		// message with no code; a wrong password or bad format becomes code 702.
		byte[] bytes = null;
		byte[] bytes2 = null;
		String str = null;
		PrivateKey privateKey = null;
		File file = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		EncryptedPrivateKeyInfo epki = null;

		file = new File(fileName);

		// 개인키 읽기
		try {
			fis = new FileInputStream(file);
			dis = new DataInputStream(fis);

			// DER byte array 읽기
			bytes = new byte[dis.available()];
			dis.readFully(bytes);			

		} catch (Exception e) {
			logger.error("loadPrivateKey fileName:"+fileName, e);
			throw new INISAFENetException(
					"file:" + fileName + ", trace:" + e.getMessage());
		}finally{
			try{dis.close();}catch(Exception e){}
			try{fis.close();}catch(Exception e){}
		}

		try {
			// PrivateKey 생성
			epki = new EncryptedPrivateKeyInfo(bytes);		
			
			PBEKeySpec pbeKeySpec = new PBEKeySpec(passWd.toCharArray());
			privateKey = epki.decrypt(pbeKeySpec);
			
		} catch (Exception e) {
			logger.debug("loadPrivateKey fileName:"+fileName, e);
			throw new INISAFENetException("PrivateKey loadPrivateKey exception", "702");
		}

		return privateKey;
	}	
	
	 public static int memcmp(byte[] a, byte[] b)  
	    {  
	        // Returns 0 only when both arrays have the same length and bytes. Otherwise it returns
	        // the length difference, or the difference of the first unequal bytes as signed
	        // values: {1} against {1,2} gives -1, and {(byte)0x80} against {1} gives -129. Callers
	        // here test only for zero, and a null array throws NullPointerException.
	        if(a.length != b.length)  
	        {  
	            return a.length-b.length;  
	        }  
	        for (int i=0; i<a.length; i++)  
	        {  
	            if (a[i] != b[i])  
	            {  
	                return a[i]-b[i];  
	            }  
	        }  
	        return 0;  
	    }  
}
