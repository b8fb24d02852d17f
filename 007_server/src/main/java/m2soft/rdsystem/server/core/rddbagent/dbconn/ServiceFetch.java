package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.dec.ColumnDecryptManager;
import m2soft.rdsystem.server.core.rddbagent.dec.ColumnDecrypter;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SqlVector;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.RdLogManager;

public class ServiceFetch extends AbstractConnectedService implements
		LimitedService {

	public static boolean debug = false;

	/**
	 * 한번의 쿼리에 담아오는 데이터 갯수
	 */
	private int fetchsize = 0;
	
	/**
	 * 블럭 암호화를 위한 블럭당 레코드 갯수
	 */
	private int recordSize = 0;

	/**
	 * 미리 등록된 쿼리의 아이디값
	 */
	private String sqlid = null;

	/**
	 * 실행할 쿼리
	 */
	private String selectquery = null;

	/**
	 * fetch문의 결과셋으로 받은 문자셋인코딩
	 */
	private String charset = null;

	/**
	 * 쿼리 실행된 뒤 컬럼의 정보를 가져올 것인지 세팅
	 */
	private boolean queryinfo = false;

	/**
	 * 블럭 암호화 여부 
	 */
	private boolean isBufferFetch = false;

	/**
	 * 더미 데이타 관리
	 */
	private DummyDataManager dummy = null;

	/**
	 * 생성자
	 * 
	 * @param o
	 * @param out
	 * @param response
	 * @param request
	 * @param iencoding
	 * @param oencoding
	 * @param compress
	 * @throws Exception
	 */
	public ServiceFetch(RDOutputStream o, RDOutputStreamWriter out,
			RDHttpResponse response, RDHttpRequest request, boolean iencoding,
			boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		dummy = DummyDataManager.getInstance();
		this.getParameter();
	}

	/**
	 * 서비스를 실행한다
	 */
	public void process() throws Exception {
		try {
			response.endHeader();
			conn = this.getConnection();
			this.fetch();
		} catch (Exception e) {
			throw e;
		} finally {
			this.freeConnection();
		}
	}

	/**
	 * 서비스를 실행하기 위해 필요한 파라미터를 request로 부터 가져와 멤버 변수에 저장한다.
	 * 
	 * @throws Exception
	 */
	private void getParameter() throws Exception {
		//fetch요청시 결과셋의 문자셋인코딩
		charset = request.getParameter("charset");
		if (charset == null || charset.equals("")) {
			charset = Message.get("RDUtil_CharSet");
		}
		if (charset != null && !charset.equals("")) {
			//아이디로 미리 등록된 쿼리를 가져온다
			sqlid = request.getParameter("sqlid");
			if (sqlid != null && !sqlid.equals("")) {
				this.selectquery = SqlVector.getInstance().getSql(sqlid);
				SqlVector.getInstance().deleteSql(sqlid);
			} else {
				//selectquery 파라미터에 실행할 쿼리 받고
				selectquery = request.getParameter("selectquery");
				if (selectquery != null && !selectquery.equals("")) {
					//seed복호화 하고
					selectquery = this.seedDecrypt(selectquery);
					//블럭 복호화 하고
					selectquery = this.blockDecrypt(selectquery);
					//rd에서 사용하는 문자셋 인코딩을 복원한다
					selectquery = this.encodingQuery(selectquery);
				} else {
					throw new Exception(
							"Not found request parameter [selectquery]");
				}
			}
			//결과셋의 모든 컬럼명을 RD로 보내줄건지 세팅
			queryinfo = this.isFetchColumnInfo();
			String tmpfetchsize = request.getParameter("fetchsize");
			if (tmpfetchsize != null && !tmpfetchsize.equals("")) {
				fetchsize = Integer.parseInt(tmpfetchsize);
			}
			//블럭 암호화시 한번 암호화 될때 몇개의 레코드가 암호화 될지 세팅
			String tempRecordSize = request.getParameter("cipher_size");
			if (tempRecordSize != null && !tempRecordSize.equals("")) {
				recordSize = Integer.parseInt(tempRecordSize);
			}
		} else {
			throw new Exception("Not found request parameter [charset]");
		}
	}

	private void fetch() throws Exception {
		boolean blob = false;
		ResultSet retsQuery = null;
		try {
			//갱신 쿼리인 경우 processUpdateQuery로 처리한다
			if (this.isUpdateQuery(selectquery)) {
				processUpdateQuery(selectquery);
			} else {
				this.setModName(selectquery);
				makePreparedStatement(selectquery);
				dummy.addOutputStram(rdid, out);
				if (debug) {
					String rdid = request.getHeader("RDID");
					RdLogManager.getInstance().getErrorLog().log("", "",
							"[DEBUG] RDID=" + rdid + " start executeQuery", 0);
				}
				retsQuery = pstmt.executeQuery();
				if (debug) {
					String rdid = request.getHeader("RDID");
					RdLogManager.getInstance().getErrorLog().log("", "",
							"[DEBUG] RDID=" + rdid + " end   executeQuery", 0);
				}
				//설정된 사이즈로 fetchsize설정
				this.setFetchSize(retsQuery);
				dummy.removeOutputStram(rdid);
				if (queryinfo) {
					blob = printFetchColumnInfo(retsQuery, false);
				}
				if (!blob) {
					//블럭 암호화 사이즈를 정한다
					setRecordSize();
					ResultSetMetaData retmt = retsQuery.getMetaData();
					int colCount = retmt.getColumnCount();
					out.println("1|1008|0");
					String tmpdata = null;

					//블럭 암호화시 시행되는 루틴
					if (isBufferFetch) {

						StringBuffer dataBuffer = null;
						StringBuffer dataTotalBuffer = null;
						int count = 1;

						//한번의 fetch시 떨어질 레코드에대한 총 size계산
						int bufferSize = this.getBufferSize(retmt, colCount) / 2;
						dataTotalBuffer = new StringBuffer();
						while (retsQuery.next()) {
							dataBuffer = new StringBuffer();
							for (int i = 1; i <= colCount; i++) {
								tmpdata = retsQuery.getString(i);
								if (tmpdata != null) {
									ColumnDecrypter decrypter = ColumnDecryptManager
											.getColumnDecrypter(service);
									if (decrypter != null) {
										tmpdata = decrypter.decrypt(tmpdata,
												retmt.getColumnName(i));
									}
									tmpdata = RDUtil.replace(tmpdata, "`",
											"``");
									tmpdata = RDUtil.replace(tmpdata, "|",
											"`|");
									dataBuffer.append(tmpdata);
								}
								dataBuffer.append("|");
							}
							dataTotalBuffer.append(dataBuffer.toString());
							if ((count % recordSize) == 0) {
								writeBufferData(dataTotalBuffer.toString(),
										service, charset);
								dataTotalBuffer = new StringBuffer();
							}
							count++;
						}
						if (!dataTotalBuffer.toString().equals("")) {
							writeBufferData(dataTotalBuffer.toString(),
									service, charset);
							dataTotalBuffer.delete(0, dataTotalBuffer.length());
						}
					} else {
						//getString메소드로 컬럼의 데이터를 읽는다
						while (retsQuery.next()) {
							for (int i = 1; i <= colCount; i++) {
								tmpdata = retsQuery.getString(i);
								if (tmpdata != null) {
									ColumnDecrypter decrypter = ColumnDecryptManager
											.getColumnDecrypter(service);
									if (decrypter != null) {
										tmpdata = decrypter.decrypt(tmpdata,
												retmt.getColumnName(i));
									}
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
		} finally {
			if (retsQuery != null) {
				try {
					retsQuery.close();
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * 블럭 암호화를 위해 블럭당 레코드수에 대하여 설정한다
	 */
	private void setRecordSize() {
		RdPropertyManager rp = RdPropertyManager.getInstance();
		if (recordSize == 0) {
			recordSize = rp.getInt("encryption.ciphersize");
		}
		if (recordSize > 0) {
			isBufferFetch = true;
		}
	}

	/**
	 * 블럭단위의 데이터 fetch를 위해 한 레코드의 총 데이터 길이에 대하여 구한다
	 * 
	 * @param retmt
	 * @param colCount
	 * @return
	 * @throws NumberFormatException
	 * @throws SQLException
	 */
	private int getBufferSize(ResultSetMetaData retmt, int colCount)
			throws NumberFormatException, SQLException {
		int colType = 0;
		int bufferSize = 0;
		for (int i = 1; i <= colCount; i++) {
			colType = Integer.parseInt(getRDColumnType(retmt.getColumnType(i)));
			String dirverName = conn.getMetaData().getDriverName()
					.toLowerCase();
			if (dirverName.indexOf("jconnect") != -1 && colType == -1) {
				bufferSize += (16 * 1024);
			} else {
				bufferSize += retmt.getColumnDisplaySize(i);
			}
			if (colType == 9 || colType == 10 || colType == 11) {
				bufferSize += 20;
			}
		}
		return bufferSize;
	}

	/**
	 * 설정된 사이즈로 결과셋의 fetchSize를 설정해준다
	 * 
	 * @param retsQuery
	 * @throws SQLException
	 */
	private void setFetchSize(ResultSet retsQuery) throws SQLException {
		//fetchsize설정이 없을 경우
		if (fetchsize == 0) {
			DbPropertyManager dbProps = DbPropertyManager.getInstance();
			//db 프로퍼티에서 서비스별 fetchsize 설정을 가져온다
			String fs = dbProps.getProperty(service + ".fetchsize");
			if (fs != null && !fs.equals("")) {
				fetchsize = Integer.parseInt(fs);
			}
		}
		if (fetchsize > 0) {
			retsQuery.setFetchSize(fetchsize);
		}
	}
}
