/*
 * All public methods synchronize on the singleton and share three maps. getConnection first reuses
 * an idle client of the service, dropping any that are dead. Otherwise it creates and connects a
 * new JCo client if the service is still under its limit. counts holds the clients made minus the
 * dead ones dropped. inUse records the service of each lent client, so that releaseConnection can
 * put the client back into that service's idle list.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.sap.mw.jco.JCO;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

/**
 * Pools of JCo clients, one per SAP service of sap.properties (settings folder): &lt;service&gt;.client,
 * .user, .password, .language, .ashost and .sysnr (or .mshost, .r3name and .group), .maxconn
 * (default 10). A released client goes back to its pool; a dead one is dropped.
 */
public class RDSAPConManager {

	private static RDSAPConManager instance = null;

	private RdProperties props = new RdProperties();
	private Hashtable free = new Hashtable();	// service -> Vector of idle clients
	private Hashtable inUse = new Hashtable();	// client -> service
	private Hashtable counts = new Hashtable();	// service -> Integer (clients made)

	RDSAPConManager() {
		props.loadFromFile(RDUtil.getPropDir() + "/sap.properties");
	}

	public static synchronized RDSAPConManager getInstance() {
		if (instance == null) instance = new RDSAPConManager();
		return instance;
	}

	public synchronized JCO.Client getConnection(String service) throws Exception {
		Vector idle = (Vector) free.get(service);
		while (idle != null && !idle.isEmpty()) {
			JCO.Client c = (JCO.Client) idle.remove(0);
			if (c.isAlive()) {
				inUse.put(c, service);
				return c;
			}
			// Dropping a dead idle client lowers the count, which frees its slot for a new one.
			counts.put(service, Integer.valueOf(count(service) - 1));
		}
		if (props.getProperty(service + ".user") == null) throw new Exception("SAP service " + service + " is not set in sap.properties");
		int max = props.getInt(service + ".maxconn");
		// A maxconn of zero or less means 10. With 10 clients made and none idle, the eleventh
		// call throws at once instead of waiting.
		if (count(service) >= (max > 0 ? max : 10)) throw new Exception("SAP service " + service + ": no free connection");
		Properties p = new Properties();
		// keys and names are parallel arrays. For example, sap.properties ".password" becomes
		// "jco.client.passwd" and ".language" becomes "jco.client.lang". Empty values are left
		// out.
		String[] keys = { "client", "user", "passwd", "lang", "ashost", "sysnr", "mshost", "r3name", "group" };
		String[] names = { "client", "user", "password", "language", "ashost", "sysnr", "mshost", "r3name", "group" };
		for (int i = 0; i < keys.length; i++) {
			String v = props.getProperty(service + "." + names[i]);
			if (v != null && !v.equals("")) p.setProperty("jco.client." + keys[i], v);
		}
		JCO.Client c = JCO.createClient(p);
		c.connect();
		// The client is counted only after connect() succeeds, so a failed connect throws without
		// using up a slot.
		counts.put(service, Integer.valueOf(count(service) + 1));
		inUse.put(c, service);
		return c;
	}

	public synchronized void releaseConnection(JCO.Client client) {
		String service = (String) inUse.remove(client);
		// A client that is unknown or already released is ignored, so a double release cannot add
		// it to the idle list twice.
		if (service == null) return;
		if (!client.isAlive()) {
			counts.put(service, Integer.valueOf(count(service) - 1));
			return;
		}
		Vector idle = (Vector) free.get(service);
		if (idle == null) free.put(service, idle = new Vector());
		idle.add(client);
	}

	private int count(String service) {
		Integer n = (Integer) counts.get(service);
		return n == null ? 0 : n.intValue();
	}
}
