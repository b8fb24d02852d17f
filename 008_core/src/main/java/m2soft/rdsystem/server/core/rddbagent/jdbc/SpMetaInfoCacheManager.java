/*
 * A process-wide static map from a caller-built key to a procedure description; entries stay until
 * the same key is added again.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.util.Hashtable;

/**
 * Stored-procedure descriptions already read, by service + user + procedure name.
 */
public class SpMetaInfoCacheManager {

	private static Hashtable cache = new Hashtable();

	public static SpColsInfo getMetaInfo(String key) {
		return (SpColsInfo) cache.get(key);
	}

	public static void addMetaInfo(String key, SpInfo info) {
		// Copying a plain SpInfo into an SpColsInfo keeps the cast in getMetaInfo from failing.
		if (!(info instanceof SpColsInfo)) {
			SpColsInfo sp = new SpColsInfo();
			sp.setSpName(info.getSpName());
			sp.setSpType(info.getSpType());
			sp.getSpParamInfo().addAll(info.getSpParamInfo());
			info = sp;
		}
		cache.put(key, info);
	}
}
