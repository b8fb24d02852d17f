/*
 * Reads at class load whether data encryption is on and which type is configured, and for a
 * non-blank type runs checkCipherClassInit to load the matching adapter class, collect its
 * client-facing settings into cipher_prop and set pkiApply. The static getters expose those
 * results, so they reflect configuration as read once when the class was first loaded. The
 * instance factory methods build one M2Cipher per request: getXecureCipher uses the adapter class
 * loaded reflectively by the static block, while the other two construct their adapters directly.
 * Each factory logs any failure and returns null instead of throwing, so callers must check for
 * null.
 */
package m2soft.rdsystem.server.crypto;

import com.epki.api.EpkiApi;
import com.epki.cert.X509Certificate;
import com.epki.conf.ServerConf;

import java.lang.reflect.Constructor;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.RdLogManager;

public class CipherManager {

	/**
	 * Becomes true only after an adapter class has loaded without throwing, and stays false when
	 * running as the daemon, for an unknown type, or on any failure.
	 */
	private static boolean pkiApply = false;
	/**
	 * Remains "" unless server.dataencryption is "true", so a type set alone has no effect.
	 */
	private static String cipherType = "";
	/**
	 * Loaded by name in checkCipherClassInit and used only by getXecureCipher, which instantiates
	 * it reflectively.
	 */
	private static Class adapterClass = null;

	private static RdPropertyManager rp = null;

	public static final String SOFTFORUM_XECUREWEB = "1";
	public static final String LORDARA_INISAFE = "2";
	public static final String SGA_EPKI = "4";
	/**
	 * Null unless a branch fills it: type "1" only when xgate_addr is non-empty, type "2" only
	 * when iniplugin_config is non-empty, type "4" whenever the server certificate loads.
	 */
	private static Properties cipher_prop = null;

	public static boolean debug = false;

	static {
		try {
			rp = RdPropertyManager.getInstance();
			String apply = rp.getProperty("server.dataencryption", "false");
			// Lowercasing first means "TRUE" or "True" also enable encryption.
			if (apply != null && apply.toLowerCase().equals("true")) {
				cipherType = rp.getProperty("dataencryption.type", "");
			}
		} catch (Exception e) {
			RdLogManager.getInstance().getErrorLog().log("CipherManager",
					"static", e, 2);
		}

		// A blank or whitespace-only type skips initialisation, leaving pkiApply false.
		if (cipherType != null && !cipherType.trim().equals(""))
			checkCipherClassInit(cipherType);
	}

	public static String getCipherType() {
		return cipherType;
	}

	public static boolean isDataEncryption() {
		return pkiApply;
	}

	public M2Cipher getXecureCipher(String sessionKey, String requestURI,
			String userAgent) {
		M2Cipher cipher = null;

		try {

			// Parameter types are taken from the arguments' runtime classes, so a null argument
			// throws here; that is caught below and null is returned.
			Class[] paramType = { sessionKey.getClass(), requestURI.getClass(),
					userAgent.getClass() };
			// Requires a public (String, String, String) constructor; if no type was configured,
			// adapterClass is null and the resulting exception also yields null.
			Constructor constructor = adapterClass.getConstructor(paramType);

			Object[] initArgs = { sessionKey, requestURI, userAgent };
			cipher = (M2Cipher) constructor.newInstance(initArgs);

		} catch (Exception e) {
			RdLogManager.getInstance().getErrorLog().log("CipherManager",
					"getXecureCipher", e, 2);
		}

		return cipher;
	}

	public M2Cipher getInisafeCipher(HttpServletRequest request) {
		M2Cipher cipher = null;

		// Catching Throwable means a NoClassDefFoundError from a missing library also ends in a
		// logged error and a null result.
		try {
			cipher = new InisafeAdapter(request);
		} catch (Throwable ce) {
			RdLogManager.getInstance().getErrorLog().log("CipherManager",
					"getInisafeCipher", ce, 2);
		}

		return cipher;
	}

	public M2Cipher getSgaCipher(RDHttpRequest request) {
		M2Cipher cipher = null;

		try {
			cipher = new SgaAdapter(request);
		} catch (Throwable ce) {
			RdLogManager.getInstance().getErrorLog().log("CipherManager",
					"getSgaCipher", ce, 2);
		}

		return cipher;
	}

	private static void checkCipherClassInit(String cipherType) {
		// Under the daemon process nothing is loaded, so pkiApply stays false even when encryption
		// is configured.
		if (!AgentProcess.isDemon()) {
			try {
				if (cipherType.equals(SOFTFORUM_XECUREWEB)) {
					String xgate_addr = rp.getProperty(
							"softforum.xgate_addr", "");

					if (xgate_addr != null && !xgate_addr.equals("")) {
						cipher_prop = new Properties();
						cipher_prop.setProperty("softforum.xgate_addr",
								xgate_addr.trim());
					}

					adapterClass = Class
							.forName("m2soft.rdsystem.server.crypto.XecureAdapter");

					// Set after Class.forName succeeds, so a missing adapter class leaves
					// encryption off.
					pkiApply = true;
				} else if (cipherType.equals(LORDARA_INISAFE)) {
					String iniplugin_config = rp.getProperty(
							"lordara.iniplugin_config", "");
					String iniplugin_cert_downurl = rp.getProperty(
							"lordara.cert_downurl", "");

					// The download URL is stored only together with the config path; with no
					// config, cipher_prop keeps whatever value it already had.
					if (iniplugin_config != null && !iniplugin_config.equals("")) {
						cipher_prop = new Properties();
						cipher_prop.setProperty("lordara.iniplugin_config",
								iniplugin_config.trim());
						cipher_prop.setProperty("lordara.cert_downurl",
								iniplugin_cert_downurl.trim());
					}

					adapterClass = Class
							.forName("m2soft.rdsystem.server.crypto.InisafeAdapter");
					pkiApply = true;
				} else if (cipherType.equals(SGA_EPKI)) {

					// The server certificate is Base64-encoded so it can be handed out as text
					// through getCipherProperties.
					EpkiApi.initApp();

					byte serverCertBytes[] = null;
					ServerConf conf = new ServerConf();

					X509Certificate cert = conf.getServerCert(2);
					serverCertBytes = cert.getCert();

					com.epki.util.Base64 base64 = new com.epki.util.Base64();
					String strServerCert = base64.encode(serverCertBytes);

					cipher_prop = new Properties();
					cipher_prop.setProperty("sga_servercert", strServerCert);

					adapterClass = Class
							.forName("m2soft.rdsystem.server.crypto.SgaAdapter");
					pkiApply = true;
				}
			} catch (Throwable e) {
				RdLogManager.getInstance().getErrorLog().log("CipherManager",
						"checkCipherClassInit", e, 2);
			}
		}
	}

	public static Properties getCipherProperties() {
		return cipher_prop;
	}
}
