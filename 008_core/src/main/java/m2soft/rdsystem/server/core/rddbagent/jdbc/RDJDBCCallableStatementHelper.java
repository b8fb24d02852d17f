package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Vector;

import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * Statements on one connection for the agents and the scheduler: stored procedures (listing them,
 * describing their parameters, calling them with their OUT parameters registered) and plain SQL.
 * The result set is the one the last execute() gave, or the one set with setResutSet (an Oracle
 * cursor).
 */
public class RDJDBCCallableStatementHelper implements RDJDBCHelper {

	private Connection con;
	private PreparedStatement stmt = null;
	private ResultSet rs = null;
	private String query = null;

	public RDJDBCCallableStatementHelper(Connection con) {
		this.con = con;
	}

	// ---------------------------------------------------------------- procedure lists

	public Vector getStoredProcedures() throws Exception {
		return getStoredProcedures((String) null, "%");
	}

	/** The procedures of a schema (all schemas for null). */
	public Vector getStoredProcedures(String userName) throws Exception {
		return getStoredProcedures(userName, "%");
	}

	public Vector getStoredProcedures(String[] schemaNames) throws Exception {
		Vector v = new Vector();
		for (int i = 0; schemaNames != null && i < schemaNames.length; i++)
			v.addAll(getStoredProcedures(schemaNames[i], "%"));
		return v;
	}

	/** The procedures of a schema whose name matches (a LIKE pattern). */
	public Vector getStoredProcedures(String userName, String procName) throws Exception {
		Vector v = new Vector();
		ResultSet r = con.getMetaData().getProcedures(null, userName, procName);
		try {
			while (r.next()) {
				SpColsInfo sp = new SpColsInfo();
				sp.setSpName(r.getString(3));
				sp.setSpType(r.getShort(8));
				v.addElement(sp);
			}
		} finally {
			r.close();
		}
		return v;
	}

	/** On AS/400 the procedures of the connecting user's library. */
	public Vector getStoredProceduresAs400() throws Exception {
		return getStoredProcedures(con.getMetaData().getUserName());
	}

	public boolean isStoredProcedures() throws Exception {
		return con.getMetaData().supportsStoredProcedures();
	}

	/** Reads the parameters of the procedure into it; false when it has none the driver knows. */
	public boolean getProcedureColumns(SpInfo proc, String userName) throws Exception {
		Vector params = proc.getSpParamInfo();
		params.removeAllElements();
		ResultSet r = con.getMetaData().getProcedureColumns(null, userName, proc.getSpName(), "%");
		try {
			while (r.next()) {
				params.addElement(new SpColInfo(r.getString(4), r.getShort(5), r.getInt(6), r.getInt(8),
						r.getShort(12) != DatabaseMetaData.procedureNoNulls));
			}
		} finally {
			r.close();
		}
		return params.size() > 0;
	}

	// ---------------------------------------------------------------- statements

	/**
	 * Prepares the call of the procedure with one marker a parameter (result columns take none)
	 * and registers its OUT and INOUT parameters.
	 */
	public void select(SpInfo proc, boolean isAs400) throws Exception {
		Vector params = proc.getSpParamInfo();
		StringBuffer call = new StringBuffer("{call ").append(proc.getSpName()).append("(");
		int n = 0;
		for (int i = 0; i < params.size(); i++) {
			if (((SpColInfo) params.elementAt(i)).getSpColtype() == DatabaseMetaData.procedureColumnResult)
				continue;
			call.append(n++ == 0 ? "?" : ",?");
		}
		select(call.append(")}").toString());
		n = 0;
		for (int i = 0; i < params.size(); i++) {
			SpColInfo p = (SpColInfo) params.elementAt(i);
			if (p.getSpColtype() == DatabaseMetaData.procedureColumnResult)
				continue;
			n++;
			if (p.getSpColtype() == DatabaseMetaData.procedureColumnOut
					|| p.getSpColtype() == DatabaseMetaData.procedureColumnInOut)
				registerOutParameter(n, p.getDataType());
		}
	}

	/**
	 * Prepares the statement: a call ("{call ...}") or a bare procedure name (called without
	 * parameters) as a callable statement, other SQL as a prepared one.
	 */
	public void select(String query) throws Exception {
		closeStatement();
		String q = query.trim();
		if (q.indexOf(' ') == -1 && !q.startsWith("{"))
			q = "{call " + q + "}";
		this.query = q;
		stmt = q.startsWith("{") ? con.prepareCall(q) : con.prepareStatement(q);
	}

	public String getQueryString() {
		return query;
	}

	public void execute() throws Exception {
		if (stmt.execute())
			rs = stmt.getResultSet();
		else
			rs = null;
	}

	public int executeUpdate() throws Exception {
		rs = null;
		return stmt.executeUpdate();
	}

	public void setResutSet(ResultSet rs) {
		this.rs = rs;
	}

	public void registerOutParameter(int index, int sqlType) throws Exception {
		((CallableStatement) stmt).registerOutParameter(index, sqlType);
	}

	public void setInt(int index, int value) throws Exception {
		stmt.setInt(index, value);
	}

	public void setLong(int index, long value) throws Exception {
		stmt.setLong(index, value);
	}

	public void setFloat(int index, float value) throws Exception {
		stmt.setFloat(index, value);
	}

	public void setString(int index, String value) throws Exception {
		stmt.setString(index, value);
	}

	public void setDate(int index, Date value) throws Exception {
		stmt.setDate(index, value);
	}

	public void setObject(int index, Object value) throws Exception {
		stmt.setObject(index, value);
	}

	public void setNull(int index, int sqlType) throws Exception {
		stmt.setNull(index, sqlType);
	}

	/** The value of an OUT parameter. */
	public Object getReturnObject(int index) throws Exception {
		return ((CallableStatement) stmt).getObject(index);
	}

	public void setAutoCommit(boolean autocommit) throws Exception {
		con.setAutoCommit(autocommit);
	}

	public String getDriverName() {
		try {
			return con.getMetaData().getDriverName();
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- result set

	public boolean next() throws Exception {
		return rs != null && rs.next();
	}

	public boolean previous() throws Exception {
		return rs != null && rs.previous();
	}

	public String getString(int index) throws Exception {
		return rs.getString(index);
	}

	public String getString(String fieldName) throws Exception {
		return rs.getString(fieldName);
	}

	public int getInt(int index) throws Exception {
		return rs.getInt(index);
	}

	public int getInt(String fieldName) throws Exception {
		return rs.getInt(fieldName);
	}

	public float getFloat(int index) throws Exception {
		return rs.getFloat(index);
	}

	public float getFloat(String fieldName) throws Exception {
		return rs.getFloat(fieldName);
	}

	public Date getDate(int index) throws Exception {
		return rs.getDate(index);
	}

	public Date getDate(String fieldName) throws Exception {
		return rs.getDate(fieldName);
	}

	public Object getObject(int index) throws Exception {
		return rs.getObject(index);
	}

	public Object getObject(String fieldName) throws Exception {
		return rs.getObject(fieldName);
	}

	public InputStream getBinaryStream(int index) throws Exception {
		return rs.getBinaryStream(index);
	}

	public InputStream getBinaryStream(String fieldName) throws Exception {
		return rs.getBinaryStream(fieldName);
	}

	public Reader getCharacterStream(int index) throws Exception {
		return rs.getCharacterStream(index);
	}

	public Reader getCharacterStream(String fieldName) throws Exception {
		return rs.getCharacterStream(fieldName);
	}

	/** The columns of the current result set (ColInfo); empty when there is none. */
	public Vector getSelectColumninfoAgent() throws Exception {
		Vector v = new Vector();
		if (rs == null)
			return v;
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			int rdType = Integer.parseInt(RDDBAgent.getRDColumnType(md.getColumnType(i)));
			int length = md.getColumnDisplaySize(i);
			if (rdType == Types.DATE || rdType == Types.TIME || rdType == Types.TIMESTAMP)
				length += 20;
			v.addElement(new ColInfo(md.getColumnName(i), rdType, typeName(md.getColumnType(i)), length));
		}
		return v;
	}

	public Vector getSelectColumninfo() throws Exception {
		return getSelectColumninfoAgent();
	}

	/** Writes the column count and a "name|type|size" line a column; true when one is a LOB. */
	public boolean printSelectColumninfo(Vector cols, RDOutputStreamWriter out) throws Exception {
		boolean blob = false;
		out.println(cols.size());
		for (int i = 0; i < cols.size(); i++) {
			ColInfo c = (ColInfo) cols.elementAt(i);
			if (c.rdType == Types.LONGVARCHAR || c.rdType == Types.LONGVARBINARY)
				blob = true;
			out.println(c.colName + SEPERATOR + c.rdType + SEPERATOR + c.length);
		}
		return blob;
	}

	public boolean printSelectColumninfo(Vector cols, Object out) throws Exception {
		return printSelectColumninfo(cols, (RDOutputStreamWriter) out);
	}

	private static String typeName(int sqlType) {
		switch (sqlType) {
		case Types.CHAR: return S_CHAR;
		case Types.NUMERIC: return S_NUMERIC;
		case Types.DECIMAL: return S_DECIMAL;
		case Types.INTEGER: return S_INTEGER;
		case Types.SMALLINT: return S_SMALLINT;
		case Types.FLOAT: return S_FLOAT;
		case Types.REAL: return S_REAL;
		case Types.DOUBLE: return S_DOUBLE;
		case Types.DATE: return S_DATE;
		case Types.TIME: return S_TIME;
		case Types.TIMESTAMP: return S_TIMESTAMP;
		case Types.LONGVARCHAR: case Types.CLOB: return S_LONGVARCHAR;
		case Types.BINARY: return S_BINARY;
		case Types.VARBINARY: return S_VARBINARY;
		case Types.LONGVARBINARY: case Types.BLOB: return S_LONGVARBINARY;
		case Types.BIGINT: return S_BIGINT;
		case Types.TINYINT: return S_TINYINT;
		case Types.BIT: return S_BIT;
		default: return S_VARCHAR;
		}
	}

	// ---------------------------------------------------------------- closing

	private void closeStatement() {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {
		}
		try {
			if (stmt != null)
				stmt.close();
		} catch (Exception e) {
		}
		rs = null;
		stmt = null;
	}

	/** Closes the statement; the connection stays with its owner. */
	public void close() throws Exception {
		closeStatement();
	}

	/** Cancels a running call (the client stopped the fetch), then closes. */
	public void abortclose() {
		try {
			if (stmt != null)
				stmt.cancel();
		} catch (Exception e) {
		}
		closeStatement();
	}
}
