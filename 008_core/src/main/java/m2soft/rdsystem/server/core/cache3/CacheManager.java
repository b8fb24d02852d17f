package m2soft.rdsystem.server.core.cache3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * Result cache of the fetch opcode (106 with checkcache=1). The rows of a query on a service are
 * kept in RDSERVER_DIR/cache, stamped with the time they were read (yyyyMMddHHmmss). A cache is
 * used while its stamp is not older than the request's cachedate and checkcachedate ("0" takes any
 * cache) and its update (CacheTableManager, System > Cache) is not due; otherwise the query runs
 * again and the cache is renewed. Rows are written as the agent
 * writes a fetch: "1|1008|0", then every value followed by "|".
 */
public class CacheManager {

	private String cachedate;
	private String checkcachedate;
	private String query;
	private Connection conn;
	private RDOutputStreamWriter out;
	private RDDBAgent agent;
	private String service;

	public CacheManager(String cachedate, String checkcachedate, String query, Connection conn, RDOutputStreamWriter out,
			RDDBAgent agent, ConnectionManager connManager, String service) {
		this.cachedate = cachedate;
		this.checkcachedate = checkcachedate;
		this.query = query;
		this.conn = conn;
		this.out = out;
		this.agent = agent;
		this.service = service;
	}

	public void startCache() throws Exception {
		File dir = new File(RDUtil.getRDSERVER_DIR(), "cache");
		RDUtil.checkingMakeDirectory(dir.getPath());
		File file = new File(dir, Integer.toHexString((service + "\n" + query).hashCode()) + ".cache");
		Object[] cache = read(file);
		boolean due = CacheTableManager.isDue(query);
		if (cache == null || !(service + "\n" + query).equals(cache[0]) || older((String) cache[1], cachedate)
				|| older((String) cache[1], checkcachedate) || due) {
			cache = new Object[] { service + "\n" + query, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), fetch() };
			ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(file));
			try {
				oout.writeObject(cache);
			} finally {
				oout.close();
			}
			CacheTableManager.fetched(query);
		}
		ArrayList rows = (ArrayList) cache[2];
		out.println(RDDBAgent.SUCCESS);
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.get(i);
			for (int j = 0; j < row.length; j++) {
				if (row[j] != null) agent.writeData(row[j]);
				out.print("|");
			}
		}
	}

	private static boolean older(String stamp, String limit) {
		if (limit == null || limit.trim().equals("") || limit.trim().equals("0")) return false;
		return stamp.compareTo(limit.trim()) < 0;
	}

	private ArrayList fetch() throws Exception {
		ArrayList rows = new ArrayList();
		Statement stmt = conn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(query);
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			while (rs.next()) {
				String[] row = new String[count];
				for (int i = 0; i < count; i++) row[i] = rs.getString(i + 1);
				rows.add(row);
			}
			rs.close();
		} finally {
			stmt.close();
		}
		return rows;
	}

	private static Object[] read(File file) {
		if (!file.isFile()) return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (Object[]) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
