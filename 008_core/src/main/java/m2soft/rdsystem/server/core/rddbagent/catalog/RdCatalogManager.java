/*
 * Builds the Catalog of each service lazily from its "<service>.catalog" entry in db.properties
 * and caches it. One shared instance serves all callers, and synchronization keeps concurrent
 * first calls from building two.
 */
package m2soft.rdsystem.server.core.rddbagent.catalog;

import java.sql.Connection;
import java.util.Hashtable;

import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

/** Keeps one Catalog per database service. */
public class RdCatalogManager {

	private static RdCatalogManager instance = null;
	private Hashtable catalogs = new Hashtable();

	public static synchronized RdCatalogManager getInstance() {
		if (instance == null) instance = new RdCatalogManager();
		return instance;
	}

	public synchronized Catalog getCatalog(String service, Connection conn) {
		Catalog catalog = (Catalog) catalogs.get(service);
		if (catalog == null) {
			try {
				catalog = new Catalog(DbPropertyManager.getInstance().getProperty(service + ".catalog"), conn);
				catalogs.put(service, catalog);
			} catch (Exception e) {
				RdLog.Log(getClass().getName(), "getCatalog", e, 2);
			}
		}
		return catalog;
	}
}
