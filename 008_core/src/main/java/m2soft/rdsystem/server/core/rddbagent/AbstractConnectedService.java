package m2soft.rdsystem.server.core.rddbagent;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCCallableStatementHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SessionConManager;
import m2soft.rdsystem.server.core.rddbagent.util.ParamCodec;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.crypto.M2Cipher;

/**
 * The base of a service that works on a database service (request parameter "service"): the
 * connection (the one the client keeps between requests, else one of the pool), and the query,
 * cipher and output helpers the agent's wire format needs.
 */
public abstract class AbstractConnectedService extends AbstractService {

	protected Connection conn = null;
	protected PreparedStatement pstmt = null;
	protected CallableStatement cstmt = null;
	protected ConnectionManager connManager;
	protected String rdid;
	protected String service;
	protected RDJDBCCallableStatementHelper sphelper = null;

	private boolean sessionConnection = false;
	private M2Cipher cipher = null;

	public AbstractConnectedService(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response,
			RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		connManager = AgentProcess.getConnectionManager();
		rdid = request.getHeader("RDID");
		if (rdid == null)
			rdid = request.getParameter("RDID");
		service = request.getParameter("service");
		String cipherType = request.getParameter("cipher_type");
		if (cipherType != null && !cipherType.equals(""))
			cipher = request.getCipher();
	}

	/** The connection the client keeps (SessionConManager), else one of the service's pool. */
	public Connection getConnection() {
		if (SessionConManager.getInstance().isExist(rdid)) {
			sessionConnection = true;
			conn = SessionConManager.getInstance().getConnection(rdid);
		} else {
			conn = connManager.getConnection(service);
		}
		return conn;
	}

	/** Closes the statement and gives a pool connection back (a kept one stays with the client). */
	public void freeConnection() {
		try {
			if (pstmt != null && (request.getParameter("ppstno") == null))
				pstmt.close();
		} catch (Exception e) {
		}
		try {
			if (sphelper != null)
				sphelper.close();
		} catch (Exception e) {
		}
		if (conn != null && !sessionConnection && !SessionConManager.getInstance().isExist(rdid))
			connManager.freeConnection(service, conn);
		conn = null;
	}

	public String blockDecrypt(String s) throws Exception {
		return cipher == null || s == null ? s : cipher.blockDecrypt(s);
	}

	public String blockEncrypt(String s) throws Exception {
		return cipher == null || s == null ? s : cipher.blockEncrypt(s);
	}

	/** A query the client sent encoded (header encsql=1), decoded as the agent decodes it. */
	public String seedDecrypt(String s) throws Exception {
		String encsql = request.getHeader("encsql");
		if (s == null || encsql == null || !encsql.equals("1"))
			return s;
		return new String(ParamCodec.unprocess(s, 11), "utf-8");
	}

	/** The query in the server charset when the container decoded it as ISO-8859-1. */
	public String encodingQuery(String s) {
		return iencoding ? RDUtil.toHangleDecode(s) : s;
	}

	public boolean isFetchColumnInfo() {
		return "1".equals(request.getParameter("queryinfo"));
	}

	/** Whether the SQL changes data or schema rather than reading. */
	public boolean isUpdateQuery(String q) {
		StringTokenizer st = new StringTokenizer(q.trim().toUpperCase(), " \t\r\n(");
		String first = st.hasMoreTokens() ? st.nextToken() : "";
		return first.equals("INSERT") || first.equals("UPDATE") || first.equals("DELETE") || first.equals("MERGE")
				|| first.equals("CREATE") || first.equals("DROP") || first.equals("ALTER") || first.equals("TRUNCATE");
	}

	/** Runs the change and answers with its count, as the agent answers an update. */
	public void processUpdateQuery(String q) throws Exception {
		makePreparedStatement(q);
		int count = pstmt.executeUpdate();
		out.println(RDDBAgent.SUCCESS);
		out.println(count);
		out.println("EXECUTEUPDATE|");
		out.println("1|");
		out.println("1|");
	}

	/**
	 * On an Oracle ERP service (db.properties oraerp) names the session's module after the report
	 * and the query (procedure setmodule), as the agent does.
	 */
	public void setModName(String q) {
		String mrd = request.getHeader("RDFile");
		if (DbPropertyManager.getInstance().getInt("oraerp") == 0 || mrd == null || mrd.equals(""))
			return;
		String name = (mrd.length() > 15 ? mrd.substring(mrd.length() - 15) : mrd) + ":"
				+ (q.length() > 15 ? q.substring(0, 15) : q);
		CallableStatement c = null;
		try {
			c = conn.prepareCall("{call setmodule(?) }");
			c.setString(1, name);
			c.executeUpdate();
		} catch (Exception e) {
			logger.log(getClass().getName(), "setModName", e, 0);
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Prepares the query into pstmt. With the parameter ppstno the statement is kept with the
	 * client's connection under that number, and ppstparam gives its values as "type|value" pairs
	 * (1 string, 2 int, 3 float, 4 timestamp, 5 date).
	 */
	public void makePreparedStatement(String q) throws Exception {
		String ppstno = request.getParameter("ppstno");
		if (ppstno == null) {
			pstmt = conn.prepareStatement(q);
			return;
		}
		SessionConManager scm = SessionConManager.getInstance();
		if (!scm.isExist(rdid)) {
			scm.addSessionClient(rdid, connManager, conn, service);
			sessionConnection = true;
		}
		if (!scm.wasSetPreparedStatement(rdid, ppstno)) {
			pstmt = conn.prepareStatement(q);
			scm.setPreparedStatement(rdid, ppstno, pstmt);
		} else {
			pstmt = scm.getPreparedStatement(rdid, ppstno);
		}
		String ppstparam = request.getParameter("ppstparam");
		if (ppstparam == null)
			return;
		StringTokenizer st = new StringTokenizer(ppstparam, RDDBAgent.SEPERATOR);
		for (int i = 1; st.hasMoreTokens(); i++) {
			String type = st.nextToken();
			String value = st.hasMoreTokens() ? st.nextToken() : "";
			if (type.equals("2"))
				pstmt.setInt(i, Integer.parseInt(value));
			else if (type.equals("3"))
				pstmt.setFloat(i, Float.parseFloat(value));
			else if (type.equals("4"))
				pstmt.setObject(i, Timestamp.valueOf(value));
			else if (type.equals("5"))
				pstmt.setObject(i, Date.valueOf(value));
			else
				pstmt.setString(i, value);
		}
	}

	/**
	 * Writes the column block of the result (status line, column count, "name|type|size" lines;
	 * a sub fetch leaves out its leading row-number column); true when a column is a LOB.
	 */
	public boolean printFetchColumnInfo(ResultSet rs, boolean subfetch) throws Exception {
		boolean blob = false;
		ResultSetMetaData md = rs.getMetaData();
		String driver = conn.getMetaData().getDriverName().toLowerCase();
		int count = md.getColumnCount();
		out.println(RDDBAgent.SUCCESS);
		out.println(subfetch ? count - 1 : count);
		for (int i = subfetch ? 2 : 1; i <= count; i++) {
			int type = Integer.parseInt(getRDColumnType(md.getColumnType(i)));
			if (type == java.sql.Types.LONGVARCHAR || type == java.sql.Types.LONGVARBINARY)
				blob = true;
			int length = driver.indexOf("jconnect") != -1 && type == -1 ? 16384 : md.getColumnDisplaySize(i);
			if (type == 9 || type == 10 || type == 11)
				length += 20;
			out.println(blockEncrypt(md.getColumnName(i)) + "|" + type + "|" + length);
		}
		out.flush();
		return blob;
	}

	/** Writes one value, escaped (` as ``, | as `|), converted and encrypted as the client asked. */
	public void writeData(String data, String service, String charset) throws Exception {
		data = RDUtil.replace(RDUtil.replace(data, "`", "``"), "|", "`|");
		String dbCharset = connManager == null || service == null ? null : connManager.getCharSet(service);
		if (oencoding && dbCharset != null)
			data = RDUtil.toEncodeString(data, dbCharset, charset);
		out.print(blockEncrypt(data));
	}

	/** Writes a block of escaped records, encrypted as one value, on its own line. */
	public void writeBufferData(String data, String service, String charset) throws Exception {
		String dbCharset = connManager == null || service == null ? null : connManager.getCharSet(service);
		if (oencoding && dbCharset != null)
			data = RDUtil.toEncodeString(data, dbCharset, charset);
		out.println(blockEncrypt(data));
	}

	public static String getRDColumnType(int javaSqlType) {
		return RDDBAgent.getRDColumnType(javaSqlType);
	}
}
