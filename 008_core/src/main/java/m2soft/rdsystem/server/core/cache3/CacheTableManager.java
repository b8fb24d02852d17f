package m2soft.rdsystem.server.core.cache3;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import m2soft.rdsystem.server.MasterManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.properties.CacheTable;

/**
 * The table of cached queries (System > Cache): RDSERVER_DIR/cache/cachetable.properties, one line
 * a query: query=type|update option|cycle|end date|since. A query is recorded when first cached,
 * with the defaults of the cache settings (rd.properties server.usejvmmemory: type 2 file and
 * memory, else 1 file; server.defaultupdateoption 0 none, 1 daily, 2 weekly, 3 monthly; the cycle
 * DDHH from server.defaultupdateweek (01-07 Sunday to Saturday) or server.defaultupdateday and
 * server.defaultupdatetime; the end date server.cacheexcuteterm days on, yyyyMMddHHmmss). The
 * query is due, and read again from its database, once the latest time its option and cycle name
 * is after "since" (the last read, or the start of the day its option was changed), until its end
 * date.
 */
public class CacheTableManager {

	static final String COMMENT = "RDServer cached queries: query=type|option|cycle(DDHH)|end date|since";

	static String file() {
		return new File(RDUtil.getRDSERVER_DIR(), "cache/cachetable.properties").getPath();
	}

	static RdProperties load() {
		return new RdProperties(file());
	}

	static void store(RdProperties p) throws Exception {
		RDUtil.checkingMakeDirectory(new File(file()).getParent());
		MasterManagerImpl.store(p, file(), COMMENT);
	}

	static String stamp(Date d) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
	}

	static String two(String s, String dflt) {
		s = s == null ? "" : s.trim();
		return s.length() == 0 ? dflt : s.length() == 1 ? "0" + s : s;
	}

	/** The query's entry, made with the defaults of the cache settings when the query is new. */
	static String[] entry(RdProperties p, String query) {
		String line = p.getProperty(query);
		if (line != null) return (line + "||||").split("\\|", -1);
		RdPropertyManager rd = RdPropertyManager.getInstance();
		String option = rd.getProperty("server.defaultupdateoption", "").trim();
		if (option.length() == 0) option = "0";
		String day = two(rd.getProperty("2".equals(option) ? "server.defaultupdateweek" : "server.defaultupdateday"), "01");
		int term = rd.getInt("server.cacheexcuteterm");
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_YEAR, term);
		String memory = rd.getProperty("server.usejvmmemory", "");
		return new String[] { "true".equalsIgnoreCase(memory) || "1".equals(memory) ? "2" : "1", option,
				day + two(rd.getProperty("server.defaultupdatetime"), "01"),
				term <= 0 ? "99991231235959" : stamp(end.getTime()), stamp(new Date()) };
	}

	static void put(RdProperties p, String query, String[] e) {
		p.setProperty(query, e[0] + "|" + e[1] + "|" + e[2] + "|" + e[3] + "|" + e[4]);
	}

	/** The latest time at or before now that the option and cycle name (yyyyMMddHHmmss). */
	static String last(String option, String cycle, Calendar now) {
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cycle.substring(2, 4)));
		int step = Calendar.DAY_OF_YEAR;
		if ("2".equals(option)) {
			c.set(Calendar.DAY_OF_WEEK, Integer.parseInt(cycle.substring(0, 2)));
			step = Calendar.WEEK_OF_YEAR;
		} else if ("3".equals(option)) {
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cycle.substring(0, 2)));
			step = Calendar.MONTH;
		}
		while (c.after(now))
			c.add(step, -1);
		return stamp(c.getTime());
	}

	/** Records the query when new; true when its update is due. */
	public static synchronized boolean isDue(String query) throws Exception {
		RdProperties p = load();
		String[] e = entry(p, query);
		if (p.getProperty(query) == null) {
			put(p, query, e);
			store(p);
			return false;
		}
		Calendar now = Calendar.getInstance();
		return !"0".equals(e[1]) && stamp(now.getTime()).compareTo(e[3]) <= 0 && last(e[1], e[2], now).compareTo(e[4]) > 0;
	}

	/** The query was read from its database now. */
	public static synchronized void fetched(String query) throws Exception {
		RdProperties p = load();
		String[] e = entry(p, query);
		e[4] = stamp(new Date());
		put(p, query, e);
		store(p);
	}

	public static synchronized Vector getAllQuery() {
		return new Vector(new TreeSet(load().keySet()));
	}

	public static synchronized Hashtable getCacheTable() {
		RdProperties p = load();
		Hashtable table = new Hashtable();
		for (Iterator i = p.keySet().iterator(); i.hasNext();) {
			String query = (String) i.next();
			String[] e = entry(p, query);
			table.put(query, new CacheTable(Integer.parseInt(e[0]), query, e[1], e[2], e[3]));
		}
		return table;
	}

	/** Keeps the options and cycles the manager sends; a changed one counts from the start of today. */
	public static synchronized void updateCacheOption(Hashtable options) throws Exception {
		RdProperties p = load();
		String today = stamp(new Date()).substring(0, 8) + "000000";
		for (Iterator i = options.values().iterator(); i.hasNext();) {
			CacheTable t = (CacheTable) i.next();
			if (p.getProperty(t.getQuery()) == null) continue;
			String[] e = entry(p, t.getQuery());
			if (!e[1].equals(t.getUpdateOption()) || !e[2].equals(t.getUpdateCycle())) e[4] = today;
			e[1] = t.getUpdateOption();
			e[2] = t.getUpdateCycle();
			put(p, t.getQuery(), e);
		}
		store(p);
	}
}
