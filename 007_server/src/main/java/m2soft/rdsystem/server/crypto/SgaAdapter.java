/*
 * Negotiates a per-request secure session from the "SessionRequestData" parameter using the
 * server's certificate and private key, then encrypts and decrypts Base64 strings with the
 * negotiated secret key. The constructor performs the handshake, checks the client certificate
 * when the login type is "CertificateBased", records key, IV, algorithm and identity in the HTTP
 * session, and creates cip for the negotiated algorithm. blockEncrypt and blockDecrypt both reuse
 * cip and secretKey, so they work only on an instance whose constructor ran to the end. The
 * byte-array overloads always throw, and a static block probes for the library class and logs if
 * it is absent.
 */
package m2soft.rdsystem.server.crypto;

import com.epki.api.EpkiApi;
import com.epki.cert.CertValidator;
import com.epki.cert.X509Certificate;
import com.epki.conf.ServerConf;
import com.epki.crypto.Cipher;
import com.epki.crypto.PrivateKey;
import com.epki.crypto.SecretKey;
import com.epki.session.SecureSession;

import java.math.BigInteger;

import javax.servlet.http.HttpSession;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.RdLogManager;

public class SgaAdapter implements M2Cipher {

	public static boolean debug = false;

	/**
	 * Base64 form of the session key, assigned only as the last step of a successful constructor;
	 * otherwise getSessionKey returns null.
	 */
	private String sessionKey = null;
	private SecretKey secretKey = null;
	protected Cipher cip = null;

	private String venderName = "SGA EPKI";

	/**
	 * Ordinary exceptions are wrapped in CipherException, while Errors such as
	 * NoClassDefFoundError are rethrown unchanged.
	 */
	public SgaAdapter(RDHttpRequest request) throws CipherException, Throwable {

		try {
			String sessionRequestData = request
					.getParameter("SessionRequestData");

			if (debug) {
				if (sessionRequestData != null) {
					RdLogManager.getInstance().getErrorLog().log(
							"[DEBUG] STEP 03: SessionRequestData="
									+ sessionRequestData);
				} else {
					RdLogManager.getInstance().getErrorLog().log("[DEBUG] STEP 03: SessionRequestData=null");
				}
			}

			// Without the parameter the constructor returns with cip and secretKey still null;
			// block calls on such an instance then fail inside their try and surface as
			// CipherException.
			if (sessionRequestData == null) {
				return;
			}

			String sessionKey = "";
			String sessionIV = "";

			String algID = "";
			String loginType = "";
			String userDN = new String();
			String issuerDN = new String();
			// Placeholder serial, replaced and stored only in the certificate-based branch.
			BigInteger bserial = new BigInteger("1");

			// init
			/* 라이브러리 초기화 */
			EpkiApi.initApp();

			HttpSession m_Session = request.getSession();

			// The secure session is keyed by the "RDID" request header, not by the servlet
			// session's own ID.
			String sessionID = request.getHeader("RDID");
			
			byte bsessionKey[] = null;
			byte bsessionIV[] = null;

			/* 보안 세션 생성 */
			SecureSession secureSession = new SecureSession();
			
			/* 세션 아이디설정*/
			secureSession.setSessionID(sessionID);

			if (debug) {
				RdLogManager.getInstance().getErrorLog().log(
						"[DEBUG] STEP 03_1: Session ID = " + sessionID);
				RdLogManager.getInstance()
						.getErrorLog()
						.log("[DEBUG] STEP 04: server.conf 파일로 부터 서버에 설정된 인증서 및 개인키의 경로 정보를 얻음");
			}

			ServerConf conf = new ServerConf();

			X509Certificate cert;
			PrivateKey priKey;

			if (debug) {
				RdLogManager.getInstance()
						.getErrorLog()
						.log("[DEBUG] STEP 05: 복호화를 위한 키관리용 인증서 설정");
			}

			// Both the certificate and its private key are needed so the secure session can answer
			// the client's request data.
			cert = conf.getServerCert(2);

			/* 서버 개인키 설정 */
			priKey = conf.getServerPriKey(2, "");

			/* 보안세션 응답 설정 */
			secureSession.response(cert, priKey, sessionRequestData);

			/* 로그인 타입 획득 */
			if (debug) {
				RdLogManager.getInstance().getErrorLog().log(
						"[DEBUG] STEP 06: 로그인 타입 획득");
			}

			loginType = secureSession.getLoginType();

			// Comparing against the literal makes a null login type fall through to the
			// non-certificate path.
			if ("CertificateBased".equals(loginType)) {
				X509Certificate clientCert;
				CertValidator validator;

				/* 보안 세션 요청자 인증서 획득 */
				if (debug) {
					RdLogManager.getInstance().getErrorLog().log(
							"[DEBUG] STEP 06_1: 보안 세션 요청자 인증서 획득");
				}

				clientCert = secureSession.getClientCert();
				validator = new CertValidator();

				if (debug) {
					RdLogManager.getInstance()
							.getErrorLog()
							.log("[DEBUG] STEP 06_2: 인증서 검증 옵션 지정");
				}

				validator.setValidateCertPathOption(1);
				validator.setValidateRevokeOption(1);

				if (debug) {
					RdLogManager.getInstance()
							.getErrorLog()
							.log("[DEBUG] STEP 06_3: 요청자 인증서 검증");
				}

				// If validation or any earlier step throws, control jumps to the catch before any
				// session attribute is written, so a failed handshake leaves the HTTP session
				// unchanged.
				validator.validate(1, clientCert);

				if (debug) {
					RdLogManager.getInstance()
							.getErrorLog()
							.log("[DEBUG] STEP 06_4: 요청자 인증서 정보 획득");
				}

				userDN = clientCert.getSubjectName();
				issuerDN = clientCert.getIssuerName();
				bserial = clientCert.getSerialNumber();
			}

			/* 세션키 획득 */
			if (debug) {
				RdLogManager.getInstance().getErrorLog().log(
						"[DEBUG] STEP 07: 세션키 획득");
			}

			// Key, IV and algorithm all come from the one secret key, so the cipher created below
			// matches the negotiated algorithm.
			secretKey = secureSession.getSK();
			algID = secretKey.getKeyAlg();
			bsessionKey = secretKey.getKey();
			bsessionIV = secretKey.getIV();

			if (debug) {
				RdLogManager.getInstance()
						.getErrorLog()
						.log("[DEBUG] STEP 08: 세션키 Base64 인코딩");
			}

			com.epki.util.Base64 base64 = new com.epki.util.Base64();
			sessionKey = base64.encode(bsessionKey);
			sessionIV = base64.encode(bsessionIV);

			m_Session.setAttribute("sessionKey", sessionKey);
			m_Session.setAttribute("sessionIV", sessionIV);
			m_Session.setAttribute("AlgID", algID);

			// Certificate logins record the client's subject, issuer and serial; other logins
			// record only the login type.
			if ("CertificateBased".equals(loginType)) {
				m_Session.setAttribute("UserDN", userDN);
				m_Session.setAttribute("IssuerDN", issuerDN);
				m_Session.setAttribute("Serial", bserial);
			} else {
				m_Session.setAttribute("LoginType", loginType);
			}

			if (debug) {
				RdLogManager.getInstance()
						.getErrorLog()
						.log("[DEBUG] STEP 09: SessionKey=***");
				RdLogManager.getInstance().getErrorLog().log(
						"[DEBUG] STEP 10: SessionIV=" + sessionIV);
				RdLogManager.getInstance().getErrorLog().log(
						"[DEBUG] STEP 11: AlgID=" + algID);
				RdLogManager.getInstance().getErrorLog().log(
						"[DEBUG] STEP 12: LoginType=" + loginType);
			}

			this.sessionKey = sessionKey;
			// The cipher is created once here and re-initialised with secretKey on every encrypt
			// or decrypt call.
			cip = Cipher.getInstance(algID);

		} catch (Exception e) {
			throw new CipherException(e);
		} catch (Throwable ie) {
			throw ie;
		}
	}

	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * Decrypts the parameter
	 * 
	 * @param cipher
	 *            Base64 encoded string to decrypt [Block Cipher]
	 * @return String decrypted string
	 * @exception CipherException
	 *                Error when Decrypting
	 */
	public String blockDecrypt(String cipher) throws CipherException {

		String blank = "";

		// A null input returns "" without touching the cipher.
		if (cipher != null) {
			try {
				byte bencryptedData[] = null;
				byte bdecryptData[] = null;

				/* BASE 64 Decode */
				com.epki.util.Base64 base64 = new com.epki.util.Base64();
				// Input must be Base64 text; the decoded bytes are decrypted with the session key.
				bencryptedData = base64.decode(cipher);

				/* init */
				cip.init(2, secretKey);

				/* 암호화된 내용을 암호화 알고리즘을 통해 복호화 */
				bdecryptData = cip.doFinal(bencryptedData);
				// Decoded with the platform default charset, as blockEncrypt encodes when no
				// charset is given, so round trips agree only under one default.
				return new String(bdecryptData);

			} catch (Throwable e) {
				// Any failure, including a decode error or a null cipher, is logged and rethrown
				// as CipherException with a message key.
				if (debug) {
					e.printStackTrace();
				}
				RdLog.Log("SgaAdapter", "blockDecrypt()", e, 0);
				throw new CipherException(
						"SgaAdapter.BlockDecrypt.failedDecrypt", e);
			}

		}

		return blank;
	}

	/**
	 * The byte-array form is not supported for this module and always throws.
	 */
	public String blockDecrypt(byte[] cipher) throws CipherException {

		throw new CipherException("SgaAdapter.BlockDecrypt.noSupportMethod");
	}

	/**
	 * Encrypts the parameter
	 * 
	 * @param plain
	 *            String to encrypt
	 * @param charset
	 *            charset used to encode the string, or null for the platform default
	 * @return String Base64 encoded encrypted content [Block Cipher]
	 * @exception CipherException
	 *                Error when Encrypting
	 */
	public String blockEncrypt(String plain, String charset)
			throws CipherException {

		String blank = "";

		// A null input returns "" rather than an encrypted empty value.
		if (plain != null) {
			try {
				byte bplainData[] = null;
				byte bencryptData[] = null;

				// A null charset falls back to the platform default.
				bplainData = charset != null ? plain.getBytes(charset) : plain.getBytes();

				/* 암호화를 위해 초기화 */
				cip.init(1, secretKey);

				/* 암호화할 내용을 암호화 알고리즘을 통해 암호화 */
				bencryptData = cip.doFinal(bplainData);

				/* BASE 64 Encode */
				com.epki.util.Base64 base64 = new com.epki.util.Base64();

				// The ciphertext is Base64-encoded so blockDecrypt on the other side can reverse
				// it from text.
				return base64.encode(bencryptData);

			} catch (Throwable e) {
				if (debug) {
					e.printStackTrace();
				}
				RdLog.Log("SgaAdapter", "BlockEncrypt()", e, 0);
				throw new CipherException(
						"SgaAdapter.BlockEncrypt.failedEncrypt", e);
			}
		}

		return blank;
	}

	/**
	 * The byte-array form is not supported for this module and always throws.
	 */
	public String blockEncrypt(byte[] plain) throws CipherException {

		throw new CipherException("SgaAdapter.BlockEncrypt.noSupportMethod");
	}

	public String getModuleName() {
		return venderName;
	}

	static {
		// Loading the library class here only logs on failure, so SgaAdapter still loads; the
		// constructor then fails at EpkiApi.initApp with an Error, which CipherManager catches and
		// turns into a null cipher.
		try {
			Class.forName("com.epki.api.EpkiApi");
		} catch (Throwable fex) {
			if (debug) {
				fex.printStackTrace();
			}
			// A NoClassDefFoundError is logged with a class-not-found message, so a missing
			// library can be told apart from other load failures.
			if (fex instanceof NoClassDefFoundError) {
				RdLog.Log("SgaAdapter",
						"com.epki.api.EpkiApi:class not found", fex,
						0);
			} else {
				RdLog.Log("SgaAdapter", "static XecureConfig()", fex,
						0);
			}
		}
	}
}
