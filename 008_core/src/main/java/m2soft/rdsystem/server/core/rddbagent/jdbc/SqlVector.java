package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.util.Hashtable;

/**
 * SQL a client stored under an id (opcode 113) for a later fetch that names the id (sqlid).
 */
public class SqlVector {

	private static SqlVector instance = new SqlVector();

	private Hashtable sqls = new Hashtable();

	public static SqlVector getInstance() {
		return instance;
	}

	public void addSql(String sqlid, String sql) {
		sqls.put(sqlid, sql);
	}

	public String getSql(String sqlid) {
		return (String) sqls.get(sqlid);
	}

	public void deleteSql(String sqlid) {
		sqls.remove(sqlid);
	}
}
