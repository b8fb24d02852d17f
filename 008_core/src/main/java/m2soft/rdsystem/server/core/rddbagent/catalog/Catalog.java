package m2soft.rdsystem.server.core.rddbagent.catalog;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Library catalog of one database service (db.properties usecatalog=1): reports name libraries
 * (schemas) by alias, written {ALIAS}, and db.properties "&lt;service&gt;.catalog" maps each alias
 * to the real library, as "ALIAS1=LIB1,ALIAS2=LIB2".
 */
public class Catalog {

	private Hashtable libs = new Hashtable();
	private String userName;

	public Catalog(String mapping, Connection conn) throws Exception {
		userName = conn.getMetaData().getUserName();
		StringTokenizer st = new StringTokenizer(mapping == null ? "" : mapping, ",");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int eq = pair.indexOf('=');
			if (eq > 0) libs.put(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1).trim());
		}
	}

	/** Replaces every {ALIAS} of the text by its real library; unknown aliases stay as written. */
	public String parseSqlToRealLibname(String sql) {
		StringBuffer buf = new StringBuffer();
		int from = 0;
		int open;
		while ((open = sql.indexOf('{', from)) != -1) {
			int close = sql.indexOf('}', open);
			if (close == -1) break;
			String lib = (String) libs.get(sql.substring(open + 1, close).trim().toUpperCase());
			buf.append(sql.substring(from, open)).append(lib != null ? lib : sql.substring(open, close + 1));
			from = close + 1;
		}
		return buf.append(sql.substring(from)).toString();
	}

	/** The real libraries of the catalog. */
	public String[] getDbShemaNames() {
		String[] names = new String[libs.size()];
		int i = 0;
		for (Enumeration e = libs.elements(); e.hasMoreElements();) names[i++] = (String) e.nextElement();
		return names;
	}

	public String getDbUserName() {
		return userName;
	}
}
