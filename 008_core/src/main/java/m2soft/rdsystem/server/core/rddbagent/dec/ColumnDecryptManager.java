/*
 * Picks a column decrypter for a service from configuration. The per-service db.properties flag is
 * checked first, so it wins over the server-wide rd.properties flag. Each returned decrypter
 * leaves the values of columns with no known table unchanged.
 */
package m2soft.rdsystem.server.core.rddbagent.dec;

import m2soft.rdsystem.server.core.rddbagent.lordara.LordaraDBDecryptForkdb;
import m2soft.rdsystem.server.core.rddbagent.lordara.LordaraDBDecryptForshinhan;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * The column decrypter of a database service, chosen by the same settings as RDDBAgent's fetch:
 * db.properties "&lt;service&gt;.initechdbdecrypt=true" (key "shlsafe"), else rd.properties
 * "server.initechdbdecryptforkdb=1"; null when the service's columns are plain.
 */
public class ColumnDecryptManager {

	public static ColumnDecrypter getColumnDecrypter(String service) {
		if ("true".equals(DbPropertyManager.getInstance().getProperty(service + ".initechdbdecrypt"))) {
			final LordaraDBDecryptForshinhan lordara = LordaraDBDecryptForshinhan.getInstance();
			// A failed login gives null, so the columns are treated as plain and the kdb setting
			// is not checked.
			if (!lordara.login()) return null;
			return new ColumnDecrypter() {
				public String decrypt(String value, String columnName) throws Exception {
					String table = lordara.getTableName(columnName);
					// The value's bytes in the platform charset go to decrypt with the key name,
					// table and column, and the result is decoded in the platform charset.
					return table == null ? value : new String(lordara.decrypt("shlsafe", table, columnName, value.getBytes()));
				}
			};
		}
		if ("1".equals(RdPropertyManager.getInstance().getProperty("server.initechdbdecryptforkdb"))) {
			final LordaraDBDecryptForkdb lordara = LordaraDBDecryptForkdb.getInstance();
			return new ColumnDecrypter() {
				public String decrypt(String value, String columnName) throws Exception {
					return lordara.getTableName(columnName) == null ? value : new String(lordara.decrypt(value.getBytes()));
				}
			};
		}
		return null;
	}
}
