package m2soft.rdsystem.server.core.rddbagent.lordara;

import java.util.Hashtable;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * Column decryption when rd.properties "server.initechdbdecryptforkdb=1": encrypted columns are
 * named in "lordara.kdb.columns" ("COLUMN=TABLE,..."), and their values decrypted as in
 * LordaraDBDecryptForshinhan under the one key of the file "lordara.kdb.keyfile".
 */
public class LordaraDBDecryptForkdb {

	private static LordaraDBDecryptForkdb instance = null;

	private Hashtable columns;
	private byte[] key = null;

	LordaraDBDecryptForkdb() {
		columns = LordaraDBDecryptForshinhan.columnTables("lordara.kdb.columns");
	}

	public static synchronized LordaraDBDecryptForkdb getInstance() {
		if (instance == null) instance = new LordaraDBDecryptForkdb();
		return instance;
	}

	public String getTableName(String column) {
		return column == null ? null : (String) columns.get(column.toUpperCase());
	}

	public synchronized byte[] decrypt(byte[] data) throws Exception {
		if (key == null) key = LordaraDBDecryptForshinhan.readFile(RdPropertyManager.getInstance().getProperty("lordara.kdb.keyfile", ""));
		return LordaraDBDecryptForshinhan.decrypt(key, data);
	}
}
