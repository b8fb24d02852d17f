/*
 * Runs an RSA key exchange in two messages. initHandShake answers the client's first message with
 * the server's public key, a fresh server random, a cipher name and an encoding flag.
 * updateHandShakeClient reads that answer, makes a session key, encrypts it with the RSA key and
 * encrypts the server random with the session key. Every message is a run of 4-byte tags, most
 * followed by a big-endian int length and that many bytes, then Base64- and URL-encoded. The
 * methods share inherited state (client_rand, server_rand, nonce, sessionKey, dataEncryptAlg,
 * keyGenAlg, ips), and updateHandShakeClient sets keyGenAlg just before makeSessionKey reads it.
 */
package com.lordara.inisafenet;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KeyGenerator;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.inisafenet.exception.INISAFENetException;
import com.lordara.inisafenet.util.ConvUtil;
import com.lordara.inisafenet.util.INISAFENetCertUtil;
import com.lordara.provider.crypto.rsa.RSAPublicKeyImpl;
import com.lordara.util.Base64Util;
import com.lordara.util.Hex;
import com.lordara.util.PEMOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

/**
 *Handshake 처리를 하는 클래스
 *
 */
public class HandShakeManager_RSA extends HandShakeManager {
	/**
	 * When true, debug writes to standard output instead of the logger, and initHandShake skips
	 * validating the certificate against prop.
	 */
	public boolean TEST_MODE = false;
	
	/**
	 * Constructor.
	 * 
	 * @throws INISAFENetException
	 * 정보처리 예외
	 */
	public HandShakeManager_RSA() throws INISAFENetException {
		// The IV is the 16 ASCII bytes of this text; updateHandShakeClient uses ips as the IV when
		// it encrypts the nonce.
		ips = new IvParameterSpec("INISAFE NETWORK.".getBytes());
	}

	/**
	 * Constructor.
	 * @param propPath
	 * 환경설정파일 경로
	 * @throws INISAFENetException
	 * 정보처리 예외
	 */
	public HandShakeManager_RSA(String propPath) throws INISAFENetException {
		// Passes the same 16 bytes that the no-argument constructor puts into ips.
		super("INISAFE NETWORK.".getBytes(), propPath);
	}

	/**
	 * Constructor.
	 * @param iv
	 * IV seed값
	 * @param propPath
	 * 환경설정파일 경로
	 * @throws INISAFENetException
	 * 정보처리 예외
	 */
	public HandShakeManager_RSA(byte[] iv, String propPath) throws INISAFENetException {
		super(iv, propPath);
	}

	/**
	 * Sets the certificate path, private key settings and data cipher straight from arguments;
	 * initHandShake reads serverCertPath and dataEncryptAlg from these fields.
	 */
	public void test(String certPath, String keyPath, String keyPassword, String encAlg) {
		this.serverCertPath = certPath;
		this.privateKeyPath = keyPath;
		this.privateKeyPassword = keyPassword;
		this.privateKeyType = "DER";
		this.privateKeyPasswordEnc = "true";
		this.dataEncryptAlg = encAlg;
	}

	private void debug(String msg) {
		if(TEST_MODE) System.out.println(msg);
		else logger.debug(msg);
	}
	
	/**
	 * Takes the Base64 text between the first "KEY-----" (the end of the BEGIN line) and
	 * "-----END". It decodes that text to a DER SEQUENCE of two INTEGERs, modulus then public
	 * exponent, which is the PKCS#1 RSAPublicKey layout that encodePemPubKey writes.
	 */
	protected RSAPublicKey decodePemPubKey(String keyString) 
	throws IOException, InvalidKeyException, ASN1Exception {
		String START_TAG = "KEY-----";
		String END_TAG = "-----END";
		int startInd = keyString.indexOf(START_TAG);
		int endInd = keyString.indexOf(END_TAG);
		String B64 = keyString.substring(startInd + START_TAG.length(), endInd);
		byte[] decedB64 = Base64Util.decode(B64.getBytes());
		DERDecoder dec = new DERDecoder(decedB64);
		int id = dec.decodeSequence();
		BigInteger mod = dec.decodeInteger();
		BigInteger pubExp = dec.decodeInteger();
		dec.endOf(id);
		RSAPublicKeyImpl pubKey = new RSAPublicKeyImpl(mod, pubExp);
		return pubKey;
	}
	
	/**
	 * Wraps the modulus and exponent as DER under the "RSA PUBLIC KEY" PEM label; initHandShake
	 * sends the result in the scrt field and decodePemPubKey parses it back.
	 */
	protected byte[] encodePemPubKey(RSAPublicKey pubKey) 
	throws ASN1Exception, IOException{
		DEREncoder enc = new DEREncoder();
		int secid = enc.encodeSequence();
		enc.encodeInteger(pubKey.getModulus());
		enc.encodeInteger(pubKey.getPublicExponent());
		enc.endOf(secid);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PEMOutputStream pos = new PEMOutputStream(bos, "RSA PUBLIC KEY");
		pos.write(enc.toByteArray());
		pos.flush();
		return bos.toByteArray();
	}
	
	/**
	 * initiate handshake with sepatator of data length. 
	 *
	 * @param clientPhase1
	 * Handshake 데이터
	 * @return
	 * Handshake 응답 데이터
	 * @throws INISAFENetException
	 * 정보처리 예외
	 */
	public byte[] initHandShake(byte[] clientPhase1) throws INISAFENetException {
		// Server side of the exchange. The decoded input must hold exactly a 4-byte type, a 4-byte
		// version tag, an int length with version bytes, a 4-byte random tag, and an int length
		// with the client random. A failure to load the certificate gives code 2503, leftover
		// input gives 2504, and any other failure gives 2505.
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

		// This first random is only logged; the server random that is sent is drawn later from the
		// same sRandom.
		randomLen = 20;
		randomByte = new byte[randomLen];
		sRandom = new SecureRandom();
		sRandom.nextBytes(randomByte);
		debug("Random Byte : " + randomByte.toString());
		debug("NET_InitHandShake randomByte = [" + Hex.dumpHex(randomByte) + "]");

		debug("NET_InitHandShake start");

		try {
			// The certificate is read from serverCertPath only while serverCert is null, so later
			// calls reuse the cached one.
			if (serverCert == null) {
				serverCert = INISAFENetCertUtil.loadX509(serverCertPath);
			}
		} catch (Exception e) {
			logger.error("HandShakeManager :: initHandShake :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot load Cert From File " + serverCertPath, "2503");
		}

		try {
			if (this.serverCert != null) {
				// Validation sits outside the null check, so it runs on every call unless
				// TEST_MODE is set.
				if (!TEST_MODE) INISAFENetCertUtil.validate(serverCert, prop);
			}
			
			byte[] base64decoded = null;
			// Undoes the outer encoding in reverse order, URL-decoding then Base64-decoding, with
			// the platform default charset for the String conversions.
			base64decoded = Base64Util.decode(URLDecoder.decode(new String(clientPhase1)).getBytes());

			debug("base64decoded = [" + Hex.dumpHex(base64decoded) + "]");

			ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
			DataInputStream dis = new DataInputStream(bai);

			msgType = new byte[4];
			dis.readFully(msgType);
			debug("msgType = [" + new String(msgType) + "]");

			verName = new byte[4];
			dis.readFully(verName);
			debug("verName = [" + new String(verName) + "]");

			verLen = dis.readInt();
			debug("verLen = [" + verLen + "]");
			// Checks the length before allocating; for example, with 10 bytes left a verLen of 12
			// fails here and ends as code 2505.
			if (verLen < 0 || verLen > dis.available()) {
				throw new IOException("invalid version length");
			}

			verByte = new byte[verLen];
			dis.readFully(verByte);
			debug("verByte = [" + new String(verByte) + "]");

			// Load Server Certificate
			debug("loadCertificate start");
			rawCert = serverCert.getEncoded();
			certLen = rawCert.length;
			this.serverCert = INISAFENetCertUtil.loadCertificate(rawCert);
			debug("loadCertificate end");

			randomName = new byte[4];
			dis.readFully(randomName);
			debug("randomName = [" + new String(randomName) + "]");

			randomLen = dis.readInt();
			debug("randomLen = [" + randomLen + "]");

			// A negative randomLen fails on allocation, and a length past the end makes readFully
			// throw EOFException; both reach the generic catch and become 2505.
			randomByte = new byte[randomLen];
			dis.readFully(randomByte);
			debug("NET_InitHandShake randomByte = [" + Hex.dumpHex(randomByte) + "]");
			// The client random is the only input value kept in a field.
			this.client_rand = randomByte;

			// alg 길이와 enc 플래그 저장
			algName = "alg\0".getBytes();
			// The reply names the cipher in the form returned by ConvUtil.toCompatibleCipherName;
			// if that returns null, keyGenAlg is sent instead.
			String algStr = ConvUtil.toCompatibleCipherName(dataEncryptAlg);
			if (algStr == null) {
				algByte = this.keyGenAlg.getBytes();
				debug("NET_InitHandShake failed convert compatible cipher name (default:" + this.keyGenAlg + ")");
			}
			else {
				algByte = algStr.getBytes();
			}

			algLen = algByte.length;

			flagName = "enc\0".getBytes();
			flagByte = getEncodingFlag().getBytes();
			flagLen = flagByte.length;

			// Bytes left after the client random make the message invalid, so this check must
			// follow every read.
			if(dis.available() > 0) {
				logger.error("HandShakeManager :: initHandShake :: dis.available() <= 0");
				throw new INISAFENetException("out of data length", "2504");
			}

			bai.close();
			dis.close();

			// A fresh 20-byte server random, sent under ran2 and kept in server_rand;
			// updateHandShakeClient reads it as nonce and returns it encrypted.
			randomLen = 20;
			randomByte = new byte[randomLen];
			sRandom.nextBytes(randomByte);
			debug( randomByte.toString() );

			debug("NET_InitHandShake randomByte = [" + Hex.dumpHex(randomByte) + "]");
			this.server_rand = randomByte;

			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);

			dos.write("2101".getBytes());	// MessageType : 2x01, PEMPublicKey
			dos.write("scrt".getBytes());	// ServerKey

			// The cast needs an RSA key in the certificate; any other key type throws
			// ClassCastException, which is reported as 2505.
			byte[] pemPubKey = encodePemPubKey((RSAPublicKey) serverCert.getPublicKey());
			// Length prefix is big-endian, so a 300-byte PEM text is written as 00 00 01 2C
			// followed by the 300 bytes.
			dos.writeInt(pemPubKey.length);
			dos.write(pemPubKey);

			dos.write("ran2".getBytes());
			dos.writeInt(randomLen);

			dos.write(server_rand);

			dos.write(algName);
			dos.writeInt(algLen);
			dos.write(algByte);

			dos.write(flagName);
			dos.writeInt(flagLen);
			dos.write(flagByte);

			dos.flush();

			ret = bao.toByteArray();
			bao.close();
			dos.close();

			debug("ret = [" + ret + "]");
			byte[] base64encoded = null;
			base64encoded = Base64Util.encode(ret);
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();
		} catch(INISAFENetException ei) {
			// Rethrown as is, so that a specific code such as 2504 is not replaced by 2505 in the
			// next catch.
			throw ei;
		} catch(Exception e) {
			e.printStackTrace();
			logger.error("HandShakeManager :: initHandShake :: " + e.getMessage(), e);
			throw new INISAFENetException("It cannot initHandShake", "2505");
		}

		debug("NET_InitHandShake end");

		return ret;
	}

	/**
	 * update handshake with sepatator of data length.
	 * session key encryption with RSA public key
	 * 
	 * @param serverPhase2
	 * Handshake 데이터
	 * @return
	 * Handshake 응답 데이터
	 * @throws INISAFENetException
	 * 정보처리 예외
	 */
	public byte[] updateHandShakeClient(byte[] serverPhase2) throws INISAFENetException {
		// Client side. It reads the reply from initHandShake field by field in the order written
		// and returns message 1102 with the encrypted nonce and the RSA-encrypted session key. A
		// parse error gives 2507 (2506 for trailing bytes), encrypting the key gives 2508,
		// encrypting the nonce gives 2509 and writing the reply gives 2510.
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
		RSAPublicKey serverPubKey = null;

		try {
			debug("NET_UpdateHandShake start");
			byte[] base64decoded = null;
			base64decoded = Base64Util.decode(URLDecoder.decode(new String(serverPhase2)).getBytes());

			debug("NET_UpdateHandShake Origin Data (encoding x) = [" + Hex.dumpHex(base64decoded) + "]");

			ByteArrayInputStream bai = new ByteArrayInputStream(base64decoded);
			DataInputStream dis = new DataInputStream(bai);

			msgType = new byte[4];
			dis.readFully(msgType);
			debug("NET_UpdateHandShake msgType = [" + new String(msgType) + "]");

			certName = new byte[4];
			dis.readFully(certName);
			debug("NET_UpdateHandShake certName = [" + new String(certName) + "]");

			certLen = dis.readInt();
			debug("NET_UpdateHandShake certLen = [" + certLen + "]");

			// certLen is used as received, so a negative value or one beyond the input ends in the
			// catch below with code 2507.
			rawCert = new byte[certLen];
			dis.readFully(rawCert);
			debug("NET_UpdateHandShake rawCert = [" + Hex.dumpHex(rawCert) + "]");

			/* Load Server Public Key */
			debug("NET_UpdateHandShake loadCertificate start");
			// The scrt field holds PEM text rather than a certificate, so only the modulus and
			// exponent are recovered.
			serverPubKey = this.decodePemPubKey(new String(rawCert));
			debug("NET_UpdateHandShake received server cert : " + serverPubKey);
			debug("NET_UpdateHandShake loadCertificate end");

			randomName = new byte[4];
			dis.readFully(randomName);
			debug("NET_UpdateHandShake randomName = [" + new String(randomName) + "]");

			randomLen = dis.readInt();
			debug("NET_UpdateHandShake randomLen = [" + randomLen + "]");

			randomByte = new byte[randomLen];
			dis.readFully(randomByte);
			debug("NET_UpdateHandShake randomByte2 = [" + Hex.dumpHex(randomByte) + "]");
			debug("NET_UpdateHandShake randomByte2 = [" + new String(Base64Util.encode(randomByte)) + "]");
			// The server random is stored as nonce, which is later encrypted with the session key
			// and returned in the er2 field.
			this.nonce = randomByte;

			algName = new byte[4];
			dis.readFully(algName);
			debug("NET_UpdateHandShake algName = [" + new String(algName) + "]");

			algLen = dis.readInt();
			debug("NET_UpdateHandShake algLen = [" + algLen + "]");

			alg = new byte[algLen];
			dis.readFully(alg);
			debug("NET_UpdateHandShake alg = [" + new String(alg) + "]");

			// alg 이름을 Java 암호 이름으로 변환
			String algStr = ConvUtil.toJCipherName(new String(alg));
			// An unrecognised name leaves dataEncryptAlg unchanged.
			if(algStr != null) this.dataEncryptAlg = algStr;
			else { 
				debug("NET_UpdateHandShake failed check alg name");
			}
			// Takes the part before the first '/', so "AES/CBC/PKCS5Padding" gives "AES". A name
			// without '/' makes substring(0, -1) throw, and the call fails with 2507.
			keyGenAlg = dataEncryptAlg.substring(0, dataEncryptAlg.indexOf('/'));

			// enc flag 출력

			flagName = new byte[4];
			dis.readFully(flagName);
			debug("NET_UpdateHandShake flagName = [" + new String(flagName) + "]");

			flagLen = dis.readInt();
			debug("NET_UpdateHandShake flagLen = [" + flagLen + "]");

			flag = new byte[flagLen];
			dis.readFully(flag);
			debug("NET_UpdateHandShake flag = [" + new String(flag) + "]");

			// enc flag setting
			this.setEncodingFlag(new String(flag));

			// Trailing bytes after the flag field fail with 2506, which the first catch rethrows
			// unchanged.
			if(dis.available() > 0) {
				logger.error("HandShakeManager :: updateHandShakeClient :: dis.available() <= 0");
				throw new INISAFENetException("out of data length", "2506");
			}

			bai.close();
			dis.close();
		} catch(INISAFENetException ei) {
			throw ei;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("HandShakeManager :: updateHandShakeClient :: NET_UpdateHandShake serverPhase2:"+Hex.dumpHex(serverPhase2)
						+", serverCert:"+Hex.dumpHex(rawCert)+", nonce:"+Hex.dumpHex(nonce), e);
			throw new INISAFENetException("updateHandShakeClient step - 1", "2507");
		}

		byte[] ret = null;
		byte[] encSessionKey = null;
		int encSessionKeyLen = 0;
		Cipher cipher = null;

		SecretKey sessionKey = null;
		try {
			debug("NET_UpdateHandShake makeSessionKey start");
			// If makeSessionKey throws its 2511, the catch below turns it into 2508.
			sessionKey = this.makeSessionKey();
			debug("NET_UpdateHandShake sessionKey generated");
			debug("NET_UpdateHandShake makeSessionKey end\n");

			/*
			 *  암호화
			 */
			debug("NET_UpdateHandShake sessionKey encrypt start");
			debug("NET_UpdateHandShake sessionKeyEncryptAlg ["+sessionKeyEncryptAlg+"]");

			// Encrypts the encoded session key bytes with the server's public key using
			// sessionKeyEncryptAlg; RSA output has the modulus length, for example 256 bytes for a
			// 2048-bit key.
			cipher = Cipher.getInstance(sessionKeyEncryptAlg, "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, serverPubKey);
			encSessionKey = cipher.doFinal(sessionKey.getEncoded());
			encSessionKeyLen = encSessionKey.length;
			debug("NET_UpdateHandShake encrypted sessionKey ["+Hex.dumpHex(encSessionKey)+"]");	
			debug("NET_UpdateHandShake encrypted sessionKey ["+new String(Base64Util.encode(encSessionKey))+"]");
			debug("NET_UpdateHandShake sessionKey encrypt end\n");
		} catch(Exception e) {
			logger.error("HandShakeManager :: updateHandShakeClient :: NET_UpdateHandShake sessionKey, trace:"
						+e.toString(), e);
			throw new INISAFENetException("updateHandShakeClient step - 2", "2508");
		}
		
		int encDataLen = 0;
		byte[] encData = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			/*
			 *  nonce 암호화 - 세션키로 암호화
			 */
			debug("NET_UpdateHandShake randomByte2(nonce) encrypt start");
			// The nonce is encrypted under the new session key with dataEncryptAlg and ips as the
			// IV, so decrypting it needs the same IV.
			cipher = Cipher.getInstance(this.dataEncryptAlg, "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, sessionKey, this.ips);
			encData = cipher.doFinal(nonce);
			encDataLen = encData.length;

			debug("NET_UpdateHandShake encrypted randomByte2 ["+Hex.dumpHex(encData)+"]");
			debug("NET_UpdateHandShake encrypted randomByte2 ["+new String(Base64Util.encode(encData))+"]");
			debug("NET_UpdateHandShake nonce encrypt end\n");

			bos = null;
			dos = null;
		} catch(Exception e) {
			logger.error("HandShakeManager :: updateHandShakeClient :: NET_UpdateHandShake nonce:"
						+Hex.dumpHex(nonce), e);
			throw new INISAFENetException("It cannot ecrypt", "2509");
		}

		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			
			// Fields follow the type in this order: er2\0 with the encrypted nonce, then esk\0
			// with the encrypted key. For example, a 16-byte encrypted nonce takes 4 + 4 + 16 = 24
			// bytes.
			dos.write("1102".getBytes());	// MessageType : 1x02, Encrypted Session Key(ESK)
			dos.write("er2\0".getBytes());	// Encrypted Nonce
			dos.writeInt(encDataLen);
			dos.write(encData);
			dos.write("esk\0".getBytes());	// ESK
			dos.writeInt(encSessionKeyLen);
			dos.write(encSessionKey);
			
			dos.flush();
			ret = bos.toByteArray();
	
			debug("NET_UpdateHandShake Origin Data ["+Hex.dumpHex(ret)+"]");
			debug("NET_UpdateHandShake Origin Data ["+new String(Base64Util.encode(ret))+"]");
			debug("NET_UpdateHandShake end");
	
			bos.close();
			dos.close();

			byte[] base64encoded = null;
			base64encoded = Base64Util.encode(ret);
			// Same outer encoding as the message initHandShake returns: Base64, then URL-encoding.
			ret = URLEncoder.encode(new String(base64encoded)).getBytes();

			return ret;
		} catch(Exception e) {
			logger.error("HandShakeManager :: updateHandShakeClient :: "+e.getMessage(), e);
			throw new INISAFENetException("It cannot read data stream", "2510");
		} 
	}

	/**
	 * Generates a key for keyGenAlg, which updateHandShakeClient takes from the negotiated cipher
	 * name just before this call; the key is also kept in the inherited sessionKey field.
	 */
	private SecretKey makeSessionKey() throws INISAFENetException {
		KeyGenerator keyGen = null;
		try {
			keyGen = KeyGenerator.getInstance(keyGenAlg, "Lordara");
			sessionKey = keyGen.generateKey();
		} catch(Exception e) {
			logger.error("HandShakeManager :: makeSessionKey :: " 
						+ e.getMessage(), e);
			throw new INISAFENetException("It cannot make a session key","2511");
		}
		return sessionKey;
	}
}
