/*
 * Reads the first column of the first row a query returns as binary or character large-object data
 * and streams it to the client after a "1|1008|0" header. The constructor resolves the charset and
 * the query text. process ends the header, opens a connection, fetches, and frees the connection
 * whatever happens. A query is taken either from SqlVector by sqlid or from the encoded
 * selectquery parameter.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SqlVector;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * BLOB/CLOB 컬럼 값을 읽는다.<br>
 * 
 */
public class ServiceBlobFetch extends AbstractConnectedService implements
	LimitedService {
	public static boolean debug = false;
	private String sqlid = null;
	private String selectquery = null;
	private String charset = null;


	public ServiceBlobFetch(RDOutputStream o, RDOutputStreamWriter out,
			RDHttpResponse response, RDHttpRequest request, boolean iencoding,
			boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		// Parameters are resolved at construction, so a missing charset or query fails before any
		// connection is opened.
		getParameter();
	}

	public void process() throws Exception {
		try {
			response.endHeader();
			conn = getConnection();
			blobFetch();
		} catch (Exception e) {
			throw e;
		} finally {
			// The connection is released on both the success and the error path.
			freeConnection();
		}
	}

	private void getParameter() throws Exception {
		charset = request.getParameter("charset");
		if (charset == null || charset.equals("")) {
			// A request with no charset falls back to the configured RDUtil_CharSet; only when
			// that is also empty does the request fail.
			charset = Message.get("RDUtil_CharSet");
		}
		if (charset == null || charset.equals("")) {
			throw new Exception("Not found request parameter [charset]");
		}
		sqlid = request.getParameter("sqlid");
		if (sqlid != null && !sqlid.equals("")) {
			// The stored query is removed right after it is read, so each sqlid serves a single
			// fetch.
			selectquery = SqlVector.getInstance().getSql(sqlid);
			SqlVector.getInstance().deleteSql(sqlid);
		} else {
			selectquery = request.getParameter("selectquery");
			if (selectquery == null || selectquery.equals("")) {
				throw new Exception("Not found request parameter [selectquery]");
			}
			// The decoding steps must run in this order: seed decryption, then block decryption,
			// then query encoding.
			selectquery = seedDecrypt(selectquery);
			selectquery = blockDecrypt(selectquery);
			selectquery = encodingQuery(selectquery);
		}
	}

	private void blobFetch() throws Exception {
		ResultSet rs = null;
		try {
			setModName(selectquery);
			makePreparedStatement(selectquery);
			rs = pstmt.executeQuery();
			ResultSetMetaData retmt = rs.getMetaData();
			int colType = retmt.getColumnType(1);
			String strcolType = getRDColumnType(colType);
			// The mapped type comes back as a numeric string. Only LONGVARBINARY and LONGVARCHAR
			// produce output; for any other type nothing is written, not even the header.
			int tmpcolType = Integer.parseInt(strcolType);
			String driverName = conn.getMetaData().getDriverName().toLowerCase();
			if (tmpcolType == java.sql.Types.LONGVARBINARY) {
				if (rs.next()) {
					// The binary branch writes its header to the raw stream o, while the character
					// branch writes it to the writer out.
					o.println("1|1008|0");
					// Driver names containing "oracle" in any case are streamed through
					// RDUtil.oracleBlobFetch; other drivers load the whole value into memory with
					// getBytes.
					if (driverName.indexOf("oracle") != -1) {
						InputStream instream = rs.getBinaryStream(1);
						if (instream != null) {
							BufferedInputStream reader = new BufferedInputStream(instream);
							RDUtil.oracleBlobFetch(reader, o);
							if (reader != null) {
								reader.close();
							}
						}
					} else {
						byte[] fileBytes = rs.getBytes(1);
						if (fileBytes != null) {
							o.write(fileBytes);
						}
					}
				}
			} else if (tmpcolType == java.sql.Types.LONGVARCHAR) {
				if (rs.next()) {
					out.println("1|1008|0");
					BufferedReader reader = null;
					try {
						Reader r = rs.getCharacterStream(1);
						if (r != null) {
							reader = new BufferedReader(r);
							int read = -1;
							// Text goes out in chunks of up to 4096 characters, and each chunk
							// passes through writeData with the service and charset.
							char[] buf = new char[4096];
							while ((read = reader.read(buf)) != -1) {
								String data = String.copyValueOf(buf, 0, read);
								writeData(data,service,charset);
							}
						}
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (Exception ignore) {
							}
						}
					}
				}
			}
		} finally {
			// Close errors are swallowed so they cannot hide an exception thrown from the fetch.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

}
