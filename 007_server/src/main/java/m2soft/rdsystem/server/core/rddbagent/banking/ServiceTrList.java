/*
 * Lists every TR code in the TR table. process ends the header and opens a connection. It then
 * writes a status line followed by one trimmed code per line, and frees the connection in finally
 * even when the query fails.
 */
package m2soft.rdsystem.server.core.rddbagent.banking;

import java.sql.ResultSet;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;

/**
 * TR 목록 가져오는 서비스.
 */
public class ServiceTrList extends AbstractConnectedService {
	public static boolean debug = false;
	
	public ServiceTrList(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
	}
	
	@Override
	public void process() throws Exception {
		response.endHeader();
		
		try {
			conn = getConnection();
			trList();
		} catch(Exception e) {
			throw e;
		} finally {
			freeConnection();
		}
	}
	
	private void trList() throws Exception {
		String query = new StringBuffer()
		.append("select TR.TR_CODE ")
		.append("from TR")
		.toString();
		
		ResultSet result = null;
		
		try {
			pstmt = conn.prepareStatement(query);
			result = pstmt.executeQuery();
			
			// The status line comes first, so an empty TR table still yields this single line.
			out.println("1|1008|0");
			while(result.next()) {
				out.print(result.getString(1).trim()); 
				out.print("\n");
			}
		} catch(Exception e) {
			throw e;
		} finally {
			if(result != null) try { result.close(); } catch(Exception e) {}
		}
	}
}
