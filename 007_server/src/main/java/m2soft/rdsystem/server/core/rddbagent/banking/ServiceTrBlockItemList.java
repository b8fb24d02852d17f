/*
 * Returns the item layout of one TR code. The constructor reads the required tr_code parameter, so
 * a missing or empty value fails before process runs. process ends the response header, opens a
 * connection, joins TR_BLOCK with TR_BLOCK_ITEM for that code, and streams the rows. The
 * connection is freed in finally, whether the query succeeds or fails.
 */
package m2soft.rdsystem.server.core.rddbagent.banking;

import java.sql.ResultSet;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;

/**
 * TR항목 가져오는 서비스.
 */
public class ServiceTrBlockItemList extends AbstractConnectedService {
	public static boolean debug = false;
	
	String tr_code = null;
	
	public ServiceTrBlockItemList(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		getParameter();
	}
	
	@Override
	public void process() throws Exception {
		response.endHeader();
		
		try {
			conn = getConnection();
			trBlockItemList();
		} catch(Exception e) {
			throw e;
		} finally {
			freeConnection();
		}
	}
	
	private void getParameter() throws Exception {
		tr_code = request.getParameter("tr_code");
		if(tr_code == null || tr_code.equals("")) 
			throw new Exception("Not found request parameter [tr_code]");
	}
	/**
	 * The same tr_code is bound to both tables so that blocks of other TR codes sharing a block
	 * name are not joined in. Rows are ordered by the item's SEQ column.
	 */
	private void trBlockItemList() throws Exception {
		String query = new StringBuffer()
		.append("select TR_BLOCK_ITEM.TR_CODE, TR_BLOCK.IO_TYPE, TR_BLOCK.ARRY_TYPE, ")
		.append("TR_BLOCK_ITEM.BLCK_NM, TR_BLOCK_ITEM.ITEM_NM, TR_BLOCK_ITEM.DATA_TYPE, TR_BLOCK_ITEM.DATA_LEN ")
		.append("from   TR_BLOCK, TR_BLOCK_ITEM ")
		.append("where  TR_BLOCK.BLCK_NM = TR_BLOCK_ITEM.BLCK_NM ")
		.append("and TR_BLOCK_ITEM.TR_CODE = ?  ")
		.append("and TR_BLOCK.TR_CODE = ?  ")
		.append("order by TR_BLOCK_ITEM.SEQ")
		.toString();
		
		ResultSet result = null;
		
		try {
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, tr_code);
			pstmt.setString(2, tr_code);
			result = pstmt.executeQuery();
			
			// The status line is written before any row, so when there are no rows the reply is
			// only this line.
			out.println("1|1008|0");
			while(result.next()) {
				// Each row becomes seven trimmed columns, each followed by '|', ending in a
				// newline, e.g. "T100|I|S|IN1|NAME|C|10|".
				for(int i = 1; i <= 7; i++) {
					out.print(result.getString(i).trim()); 
					out.print("|");
				}
				out.print("\n");
			}
		} catch(Exception e) {
			throw e;
		} finally {
			if(result != null) try { result.close(); } catch(Exception e) {}
		}
	}
}
