/*
 * Runs a block-decrypted query and sends back only the column information of its result, or passes
 * update statements to the inherited update path. The constructor reads parameters at once, so a
 * missing query fails before process is called. process ends the response header, takes a
 * connection and always frees it in finally.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.sql.ResultSet;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;

public class ServiceSelectQueryInfo extends
		AbstractConnectedService {

	public static boolean debug = false;

	private String selectquery = null;
	
	private DummyDataManager dummy = null;

	public ServiceSelectQueryInfo(RDOutputStream o, RDOutputStreamWriter out,
			RDHttpResponse response, RDHttpRequest request, boolean iencoding,
			boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		dummy = DummyDataManager.getInstance();
		this.getParameter();
	}

	public void process() throws Exception {
		try {
			response.endHeader();
			conn = this.getConnection();
			this.selectQueryInfo();
		} catch (Exception e) {
			throw e;
		} finally {
			this.freeConnection();
		}
	}

	/**
	 * Unlike a full fetch, only block decryption is applied to the query; a missing or empty
	 * parameter throws from the constructor.
	 */
	private void getParameter() throws Exception {
		selectquery = request.getParameter("selectquery");
		if (selectquery != null &&
				!selectquery.equals("")) {
			selectquery = this.blockDecrypt(selectquery);
		} else {
			throw new Exception("Not found request parameter [selectquery]");
		}
	}

	private void selectQueryInfo() throws Exception {
		ResultSet retsQuery = null;
		try {
			if (this.isUpdateQuery(selectquery)) {
				processUpdateQuery(selectquery);
			} else {
				makePreparedStatement(selectquery);
				// The writer stays registered under rdid only while the query executes; the catch
				// also removes it when execution fails.
				dummy.addOutputStram(rdid, out);
				retsQuery = pstmt.executeQuery();
				dummy.removeOutputStram(rdid);
				printFetchColumnInfo(retsQuery, false);
			}
		} catch (Exception e) {
			dummy.removeOutputStram(rdid);
			throw e;
		} finally {
			// Close errors are swallowed so they cannot replace an exception already thrown.
			if (retsQuery != null) {
				try {
					retsQuery.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
