package m2soft.rdsystem.server.core.rddbagent.lordara;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.StringTokenizer;

import com.lordara.inisafenet.util.AESCipher;
import com.lordara.provider.crypto.LordaraProvider;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * Column decryption for a service with db.properties "&lt;service&gt;.initechdbdecrypt=true".
 * rd.properties "lordara.columns" names the encrypted columns with their tables
 * ("COLUMN=TABLE,..."); the value of such a column is Base64 text of the INISAFE AES cipher
 * (003's AESCipher), under the key kept in the file "lordara.&lt;key name&gt;.keyfile" (16 bytes).
 * login() reads the keys; a service without them gets "Failure to Login".
 */
public class LordaraDBDecryptForshinhan {

	private static LordaraDBDecryptForshinhan instance = null;

	private Hashtable columns;
	private Hashtable keys = new Hashtable();

	LordaraDBDecryptForshinhan() {
		columns = columnTables("lordara.columns");
	}

	public static synchronized LordaraDBDecryptForshinhan getInstance() {
		if (instance == null) instance = new LordaraDBDecryptForshinhan();
		return instance;
	}

	/** Reads the key of "shlsafe", the key name the fetch decrypts with. */
	public synchronized boolean login() {
		try {
			key("shlsafe");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The table of an encrypted column, or null for a plain column. */
	public String getTableName(String column) {
		return column == null ? null : (String) columns.get(column.toUpperCase());
	}

	public byte[] decrypt(String keyName, String table, String column, byte[] data) throws Exception {
		return decrypt(key(keyName), data);
	}

	private byte[] key(String keyName) throws Exception {
		byte[] key = (byte[]) keys.get(keyName);
		if (key == null) {
			key = readFile(RdPropertyManager.getInstance().getProperty("lordara." + keyName + ".keyfile", ""));
			keys.put(keyName, key);
		}
		return key;
	}

	static byte[] decrypt(byte[] key, byte[] base64Text) throws Exception {
		LordaraProvider.addAsProvider();
		return AESCipher.decrypt(java.util.Base64.getMimeDecoder().decode(base64Text), key);
	}

	static Hashtable columnTables(String property) {
		Hashtable map = new Hashtable();
		StringTokenizer st = new StringTokenizer(RdPropertyManager.getInstance().getProperty(property, ""), ",");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1).trim());
		}
		return map;
	}

	static byte[] readFile(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}
}
