/*
 * Runs a stored procedure named in the request and streams its metadata and results to the client
 * in a pipe-separated text protocol. The constructor reads and validates the request parameters
 * through getParameter, so a bad request fails before process opens a connection. process then
 * calls spSelectedInfo, which gets the procedure's metadata from SpMetaInfoCacheManager,
 * SpListPath or the driver. It binds the colval values to the IN parameters in order, executes the
 * call, and writes a status line, the column or OUT-parameter layout, and then the data. The
 * connection is released in process's finally block whether or not the call succeeds.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ColInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCCallableStatementHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpColInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpListPath;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpMetaInfoCacheManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.resource.ErrorMessage;

public class ServiceSpFetch extends AbstractConnectedService implements
		LimitedService {

	/**
	 * When set, the raw colval values, each bound value and each OUT and cursor index are written
	 * to RdLog at level 2.
	 */
	public static boolean debug = false;
	/**
	 * Count of values the client sends. It is checked against colval.length in getParameter, but
	 * binding walks colval by its own index.
	 */
	private int vcount = 0;
	/**
	 * Procedure name after blockDecrypt. It may carry a schema prefix such as LIB.PROC, which only
	 * the AS/400 path splits off.
	 */
	private String spname = null;
	private String charset = null;
	/**
	 * Values for IN and INOUT parameters, consumed in parameter order; the literal #SETNULL# asks
	 * for SQL NULL when the column allows it.
	 */
	private String colval[] = null;
	private DummyDataManager dummy = null;

	/**
	 * Parameters are parsed here, so a missing or inconsistent parameter throws from the
	 * constructor.
	 */
	public ServiceSpFetch(RDOutputStream o, RDOutputStreamWriter out,
			RDHttpResponse response, RDHttpRequest request,
			boolean iencoding, boolean oencoding, boolean compress)
			throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		this.dummy = DummyDataManager.getInstance();
		getParameter();
	}

	/**
	 * The response header is ended before any database work. spSelectedInfo is always called with
	 * isFetch true, so data follows the layout.
	 */
	public void process() throws Exception {

		try {
			response.endHeader();
			conn = getConnection();
			spSelectedInfo(true);

		} catch (Exception e) {
			throw e;
		} finally {
			freeConnection();
		}
	}

	/**
	 * Reads spname, charset, vcount and colval, throwing with the missing parameter's name when
	 * one is absent. An empty charset falls back to the RDUtil_CharSet message value, and an empty
	 * vcount counts as 0.
	 */
	private void getParameter() throws Exception {
		spname = request.getParameter("spname");
		if (spname != null && !spname.equals("")) {
			charset = request.getParameter("charset");
			if (charset == null || charset.equals("")) {
				charset = Message.get("RDUtil_CharSet");
			}
			if (charset != null && !charset.equals("")) {
				spname = blockDecrypt(spname);
				String tmpqueryinfo = request.getParameter("vcount");
				if (tmpqueryinfo == null) {
					throw new Exception(
							"Not found request parameter [vcount]");
				}
				if (tmpqueryinfo.equals("")) {
					tmpqueryinfo = "0";
				}
				vcount = Integer.parseInt(tmpqueryinfo);

				colval = request.getParameterValues("colval");
				if (colval == null) {
					throw new Exception(
							"Not found request parameter [colval]");
				}

				if (debug) {
					for (int i = 0; i < colval.length; i++) {
						RdLog.Log("[DEBUG]", "[SP-Fetch]", "colval[" + i
								+ "]=" + colval[i], 2);
					}
				}

				// vcount 0 requires exactly one colval entry, and vcount may not exceed the number
				// of values. For example, vcount 2 with three values passes, while vcount 0 with
				// two values or vcount 4 with three values throws error 00026.
				if (vcount == 0 && colval.length != 1 || vcount > colval.length) {
					throw new Exception(ErrorMessage.get("00026"));
				}
				// Each value's bytes in the RDUtil_CharSet encoding are read back as the
				// connection's charset; nothing changes when the connection has no charset.
				if (this.iencoding) {
					for (int i = 0; i < colval.length; i++) {
						if (connManager.getCharSet(service) != null) {
							colval[i] = new String(colval[i]
									.getBytes(Message.get("RDUtil_CharSet")),
									connManager.getCharSet(service));
						}
					}
				}

			} else {
				throw new Exception("Not found request parameter [charset]");
			}

		} else {
			throw new Exception("Not found request parameter [spname]");
		}

	}

	/**
	 * Resolves metadata, binds, executes and writes everything for one call. On failure the dummy
	 * entry for rdid is removed before the exception is rethrown.
	 */
	private void spSelectedInfo(boolean isFetch) throws Exception {

		Vector procList = null;
		Vector procColList = null;
		SpInfo proc = null;
		SpColInfo colinfo = null;

		String userName = null;
		String procedureName = null;
		String driverName = conn.getMetaData().getDriverName().toLowerCase();
		int inx = spname.lastIndexOf(".");
		// AS/400の場合はスキーマ名とプロシジャ名に分けます。
		if ((driverName.indexOf("as/400") != -1 || driverName.indexOf("as400") != -1)
				&& inx != -1) {
			// For spname LIB.PROC this gives userName LIB and procedureName PROC.
			userName = spname.substring(0, inx);
			procedureName = spname.substring(inx + 1);

		} else if (driverName.indexOf("oracle") != -1
				&& !connManager.isSearchAllSpMetaInfo(service)) {
			// Oracle lookups are limited to the connected user's schema unless the service is set
			// to search all procedure metadata.
			userName = conn.getMetaData().getUserName().toUpperCase();
			procedureName = spname;

		} else {
			userName = null;
			procedureName = spname;
		}

		sphelper = new RDJDBCCallableStatementHelper(conn);
		try {

			boolean ret = false;
			// The key is a plain concatenation, so a null userName becomes the text null inside
			// it; for example, svc, null and PROC give svcnullPROC.
			proc = SpMetaInfoCacheManager.getMetaInfo(service + userName
					+ procedureName);
			// On a miss, the type comes from SpListPath when known and otherwise from the driver's
			// procedure list, and the parameter columns are then loaded. Only a successful load is
			// cached, so a failed lookup is retried next time.
			if (proc == null) {
				String spType = null;
				SpListPath spListPathInstance = SpListPath.getInstance(
						service, true);
				spType = spListPathInstance
						.getSpType(procedureName);
				if (spType != null && !spType.equals("")) {
					proc = new SpInfo();
					proc.setSpName(procedureName);
					proc.setSpType(Short.parseShort(spType));

				} else {

					if (sphelper != null) {
						// Driver calls are bracketed by addOutputStram and removeOutputStram under
						// rdid; the catch block at the end removes the entry again if a call
						// throws.
						dummy.addOutputStram(rdid, out);
						procList = sphelper.getStoredProcedures(userName,
								procedureName);
						dummy.removeOutputStram(rdid);
					}
					// No matching procedure writes status 0 with message 00027 and returns without
					// executing; when several match, the first is used.
					if (procList.size() == 0) {
						out.println("0|" + ErrorMessage.get("00027"));
						return;
					}
					Enumeration e = procList.elements();
					proc = (SpInfo) e.nextElement();
				}
				dummy.addOutputStram(rdid, out);
				ret = sphelper.getProcedureColumns(proc, userName);
				dummy.removeOutputStram(rdid);
				if (ret)
					SpMetaInfoCacheManager.addMetaInfo(service + userName
							+ procedureName, proc);

			} else {
				// A cache hit reuses the stored parameter list without asking the driver.
				ret = true;
			}

			if (ret)
				procColList = proc.getSpParamInfo();
			else {
				out.println("0|" + ErrorMessage.get("00027"));
				return;
			}

			if (procColList.size() > 0) {

				// The schema is prefixed only once, so a name already starting with LIB. is left
				// as is.
				if ((driverName.indexOf("as/400") != -1 || driverName
						.indexOf("as400") != -1)
						&& userName != null && !proc.getSpName().startsWith(userName + ".")) {
					proc.setSpName(userName + "." + proc.getSpName());
				}

				// select may rebuild the parameter list, so it is read again afterwards.
				sphelper.select(proc, (driverName.indexOf("as/400") != -1 || driverName
						.indexOf("as400") != -1));

				procColList = proc.getSpParamInfo();
				int colcount = procColList.size();
				// paraminx is the 1-based JDBC position and moves for every parameter, while
				// validx indexes colval and moves only for IN and INOUT ones. For parameters
				// (cursor OUT, IN a, IN b), the cursor takes position 1, a is bound at 2 from
				// colval[0] and b at 3 from colval[1].
				int paraminx = 1;
				int validx = 0;
				Vector outinx = new Vector(); // OUTパラメータのインデックス
				int oracleCursorIndex = -1; // 最初のOracleカーソルのパラメータ位置
				for (int i = 0; i < colcount; i++) {
					colinfo = (SpColInfo) procColList.get(i);
					int coltype = colinfo.getProcedureColumnType();
					// OUT-type positions are recorded before the cursor check, so an Oracle cursor
					// OUT parameter also appears in outinx.
					if (coltype == DatabaseMetaData.procedureColumnOut
							|| coltype == DatabaseMetaData.procedureColumnInOut
							|| coltype == DatabaseMetaData.procedureColumnResult
							|| coltype == DatabaseMetaData.procedureColumnReturn) { // OUTPUTパラメータ
						outinx.add(new Integer(i));
						if (debug)
							RdLog.Log("[DEBUG]", "[SP-Fetch]",
									"Out Column Index=" + i,
									2);
					}
					// -10はOracleのカーソル型
					if (colinfo.getType() == -10) {
						// Only the first cursor is kept, stored as a 1-based position for
						// getReturnObject.
						if (oracleCursorIndex == -1)
							oracleCursorIndex = i + 1;
						if (debug)
							RdLog.Log("[DEBUG]", "[SP-Fetch]",
									"Cursor Column Index=" + i,
									2);
						// A cursor is never bound and consumes no colval entry, even when declared
						// INOUT.
						paraminx++;
						continue;
					}

					if (coltype == DatabaseMetaData.procedureColumnIn
							|| coltype == DatabaseMetaData.procedureColumnInOut) { // INPUT
																					// PARAM
						int sqldatatype = colinfo.getDataType();
						// #SETNULL# on a column that doesn't allow null goes to the typed
						// conversion below with that text as its value. More IN parameters than
						// values makes colval[validx] throw ArrayIndexOutOfBoundsException.
						if (colval[validx] != null
								&& colval[validx].equals("#SETNULL#")
								&& colinfo.getNullAllow()) {
							sphelper.setNull(paraminx, sqldatatype);
							if (debug)
								RdLog.Log("[DEBUG]", "[SP-Fetch]",
										"[In-Setting]setNull(" + paraminx + ","
												+ sqldatatype + ")(colval=null)",
										2);
						} else {
							switch (sqldatatype) {
							case -10: // Oracleのカーソル型
								break;
							case Types.BIT:
							case Types.TINYINT:
							case Types.INTEGER:
							case Types.SMALLINT:
								// Parse errors propagate. NUMERIC and DECIMAL go through
								// BigDecimal, so a value with a fraction such as "1.5" is kept.
								sphelper.setInt(paraminx, Integer
										.parseInt(colval[validx]));
								if (debug)
									RdLog.Log("[DEBUG]", "[SP-Fetch]",
											"[In-Setting]setInt(" + paraminx
													+ "," + colval[validx]
													+ ")", 2);
								break;
							case Types.NUMERIC:
							case Types.DECIMAL:
								sphelper.setObject(paraminx, new BigDecimal(
										colval[validx]));
								if (debug)
									RdLog.Log("[DEBUG]", "[SP-Fetch]",
											"[In-Setting]setObject(" + paraminx
													+ "," + colval[validx]
													+ ")", 2);
								break;
							case Types.FLOAT:
							case Types.REAL:
							case Types.DOUBLE:
								// Double.valueOf throws NumberFormatException on text that is not
								// a number.
								sphelper.setObject(paraminx, Double
										.valueOf(colval[validx]));
								if (debug)
									RdLog.Log("[DEBUG]", "[SP-Fetch]",
											"[In-Setting]setFolat(" + paraminx
													+ "," + colval[validx]
													+ ")", 2);
								break;
							case Types.CHAR:
							case Types.VARCHAR:
								sphelper.setString(paraminx, colval[validx]
										.toString());
								if (debug)
									RdLog.Log("[DEBUG]", "[SP-Fetch]",
											"[In-Setting]setString("
													+ paraminx
													+ ","
													+ colval[validx]
															.toString() + ")",
											2);
								break;
							case Types.DATE:
								// Date.valueOf needs yyyy-mm-dd and throws
								// IllegalArgumentException otherwise. Time and Timestamp below
								// likewise need hh:mm:ss and yyyy-mm-dd hh:mm:ss[.f...].
								sphelper.setObject(paraminx, Date
										.valueOf(colval[validx]));
								if (debug)
									RdLog.Log("[DEBUG]", "[SP-Fetch]",
											"[In-Setting]setObject("
													+ paraminx
													+ ","
													+ Date
															.valueOf(colval[validx])
													+ ")", 2);
								break;
							case Types.TIME:
								sphelper.setObject(paraminx, Time
										.valueOf(colval[validx]));
								if (debug)
									RdLog.Log("[DEBUG]", "[SP-Fetch]",
											"[In-Setting]setObject("
													+ paraminx
													+ ","
													+ Time
															.valueOf(colval[validx])
													+ ")", 2);
								break;
							case Types.TIMESTAMP:
								sphelper.setObject(paraminx, Timestamp
										.valueOf(colval[validx]));
								if (debug)
									RdLog.Log("[DEBUG]", "[SP-Fetch]",
											"[In-Setting]setObject("
													+ paraminx
													+ ","
													+ Timestamp
															.valueOf(colval[validx])
													+ ")", 2);
								break;
							case Types.NULL:
								sphelper.setNull(paraminx, Types.NULL);
								if (debug)
									RdLog.Log("[DEBUG]", "[SP-Fetch]",
											"[In-Setting]setNull(" + paraminx
													+ "," + Types.NULL + ")",
											2);
								break;
							default:
								sphelper.setObject(paraminx, colval[validx]
										.toString());
								if (debug)
									RdLog.Log("[DEBUG]", "[SP-Fetch]",
											"[In-Setting]setObject("
													+ paraminx
													+ ","
													+ colval[validx]
															.toString() + ")",
											2);
								break;
							}
						}
						validx++;
					}
					paraminx++;
				}

				// Other drivers always use execute. AS/400 uses execute only for procedures that
				// return a result and executeUpdate for the rest.
				if (driverName.indexOf("as/400") == -1
						&& driverName.indexOf("as400") == -1) {

					sphelper.execute();

				} else {
					if (proc.getSpType() == DatabaseMetaData.procedureReturnsResult) {
						sphelper.execute();
					} else {
						sphelper.executeUpdate();
					}

				}

				// Column layout of the current result set; its size decides which of the three
				// output forms follows.
				Vector retVec = sphelper.getSelectColumninfoAgent();

				// 正常処理か異常処理かを戻します。
				out.println("1|1008|0");

				boolean isBlob = false;
				int resultOutcount = retVec.size();
				// SELECT文でのストアーとプロシジャ
				if (resultOutcount > 0) {
					// Column names are block-encrypted in place before the layout is printed.
					encryptVec(retVec);
					isBlob = sphelper.printSelectColumninfo(retVec, out);
				} else if ((driverName.indexOf("oracle") != -1)
						&& proc.isExistOracleCursor()) {
					// With no result set, the first Oracle cursor OUT parameter is read and
					// installed as the result set. resultOutcount becomes its column count, so the
					// row loop below reads from it.
					ResultSet rset = (ResultSet) sphelper
							.getReturnObject(oracleCursorIndex);
					sphelper.setResutSet(rset);
					retVec = sphelper.getSelectColumninfoAgent();
					encryptVec(retVec);
					resultOutcount = retVec.size();

					isBlob = sphelper.printSelectColumninfo(retVec, out);
				} else {
					// SELECT文に属さない（UPDATE、DELTEEなど）ストアーとプロシジャ
					// OUTPUTパラメータの構成（COLUMN分）を戻します。
					out.println(outinx.size());
					// Each OUT parameter is described as encrypted name|type|length. Any
					// LONGVARCHAR, LONGVARBINARY, BLOB or CLOB sets isBlob, which changes how
					// values are framed below.
					for (int i = 0; i < outinx.size(); i++) {
						colinfo = (SpColInfo) procColList.get(((Integer) outinx
								.get(i)).intValue());
						if (colinfo.getDataType() == Types.LONGVARCHAR
								|| colinfo.getDataType() == Types.LONGVARBINARY
								|| colinfo.getDataType() == Types.BLOB
								|| colinfo.getDataType() == Types.CLOB) {
							isBlob = true;
						}
						out.println(blockEncrypt(colinfo.getColName())
								+ "|"
								+ getRDColumnType(colinfo.getDataType()) + "|"
								+ colinfo.getLength());
					}

				}
				// The layout is flushed before the data so the client receives it first.
				out.flush();
				if (isFetch) {
					String tmpdata = null;
					Object tmpobj = null;

					setModName(this.spname);

					// Zero columns means the data block holds OUT parameter values in outinx
					// order, each fetched at its list index plus one.
					if (resultOutcount == 0) {

						out.println("1|1008|0");
						out.flush();
						if ((driverName.indexOf("as/400") == -1 && driverName
								.indexOf("as400") == -1)
								&& driverName.indexOf("oracle") == -1) {
							// For drivers other than AS/400 and Oracle each OUT value is sent as text.
							for (int i = 0; i < outinx.size(); i++) {
								// A null value writes nothing, so it arrives as an empty field
								// before its separator.
								tmpobj = sphelper.getReturnObject(((Integer) outinx
										.get(i)).intValue() + 1);
								if (tmpobj != null)
									writeData(tmpobj.toString(), service, charset);
								out.write("|");
							}
						} else {
							int ii = 0;
							for (int i = 0; i < outinx.size(); i++) {
								ii = ((Integer) outinx.get(i)).intValue() + 1;
								tmpobj = sphelper.getReturnObject(ii);
								if (tmpobj == null) {
									out.write("");
								} else if (isBlob
										&& tmpobj instanceof java.sql.Blob) {
									// BLOB content is copied through RDUtil.oracleCBlobFetch to
									// the raw stream o rather than to the writer, and the stream
									// is closed even if the copy fails.
									BufferedInputStream reader = new BufferedInputStream(
											((Blob) tmpobj)
													.getBinaryStream());
									try {
										RDUtil.oracleCBlobFetch(reader, o);
									} finally {
										if (reader != null)
											reader.close();
									}

								} else if (isBlob
										&& tmpobj instanceof java.sql.Clob) {
									// CLOB text is copied in 4096-character chunks. Each chunk is
									// encoded to the connection charset when output encoding is on
									// and a charset is set.
									BufferedReader reader = new BufferedReader(
											((Clob) tmpobj)
													.getCharacterStream());
									try {
									int rsize = -1;
									char[] buff = new char[4096];
									while ((rsize = reader.read(buff)) != -1) {
										String data = String.copyValueOf(buff,
												0, rsize);
										if (this.oencoding
												&& connManager
														.getCharSet(service) != null) {
											out.print(RDUtil
													.toEncodeBytes(
															data,
															connManager
																	.getCharSet(service)));
										} else {
											out.print(data);
										}
										data = null;
									}
									} finally {
										if (reader != null)
											reader.close();
									}

								} else {
									writeData(tmpobj.toString(), service,
											charset);
								}

								// Once isBlob is set, no separator follows any OUT value,
								// including ordinary ones written next to the LOB.
								if (!isBlob)
									out.write("|");
							}
						}

					} else {
						// Each row is written as its values in column order, each followed by |,
						// with null written as an empty field.
						out.println("1|1008|0");
						while (sphelper.next()) {
							for (int i = 1; i <= resultOutcount; i++) {
								tmpdata = sphelper.getString(i);
								if (tmpdata != null) {
									writeData(tmpdata, service, charset);
								}
								out.write("|");
							}

						}

					}
				}

			} else {
				// パラメータのないストアード・プロシジャ

				if ((driverName.indexOf("as/400") != -1
						|| driverName.indexOf("as400") != -1)
						&& userName != null && !proc.getSpName().startsWith(userName + ".")) {
					proc.setSpName(userName + "." + proc.getSpName());
				}
				// With no parameters, the call is prepared by name only and executed under the
				// same AS/400 rule as above, with the driver calls bracketed by the dummy entry.
				sphelper.select(proc.getSpName());

				if (driverName.indexOf("as/400") == -1
						&& driverName.indexOf("as400") == -1) {
					dummy.addOutputStram(rdid, out);
					sphelper.execute();
					dummy.removeOutputStram(rdid);
				} else {

					dummy.addOutputStram(rdid, out);
					if (proc.getSpType() == DatabaseMetaData.procedureReturnsResult) {
						sphelper.execute();
					} else {
						sphelper.executeUpdate();
					}
					dummy.removeOutputStram(rdid);

				}

				Vector retVec = sphelper.getSelectColumninfoAgent();

				// 正常処理か異常処理かを戻します。
				out.println("1|1008|0");
				sphelper.printSelectColumninfo(retVec, out);

				if (isFetch) {
					int outcount = retVec.size();
					String tmpdata = null;
					// 正常処理か異常処理かを戻します。
					out.println("1|1008|0");
					// When the procedure yields no columns, only the two status lines are sent.
					if (outcount > 0) {
						while (sphelper.next()) {
							for (int i = 1; i <= outcount; i++) {
								ColInfo values = (ColInfo) retVec.get(i - 1);
								// Columns whose RD type is LONGVARBINARY are sent as empty fields
								// instead of their content.
								if (values.rdTypeToString
										.equals("LONGVARBINARY")) {
									tmpdata = "";
								} else {
									tmpdata = sphelper.getString(i);
								}

								if (tmpdata != null) {
									writeData(tmpdata, service, charset);
								}
								out.write("|");
							}

						}
					}
				}
			}

		} catch (Exception e) {
			dummy.removeOutputStram(rdid);
			throw e;
		}
	}

	/**
	 * Replaces each column name with its blockEncrypt form. The ColInfo objects are changed in
	 * place, so the caller's vector carries the encrypted names afterwards.
	 */
	private void encryptVec(Vector vec) throws Exception {
		for (int i = 0; i < vec.size(); i++) {
			ColInfo tmpInfo = (ColInfo) vec.get(i);
			tmpInfo.colName = blockEncrypt(tmpInfo.colName);
			vec.set(i, tmpInfo);
		}
	}
}
