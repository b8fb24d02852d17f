package m2soft.rdsystem.server.core.rddbagent.banking;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

public class BankingAgent {
	
	/**
	 * When true, the opcode, parameters, queries and downloaded data are written to the error log
	 * at level 0.
	 */
	public static boolean debug = false;
	
	/**
	 * Stays -1 until getParameters parses the opcode parameter. An unknown value makes process
	 * write nothing.
	 */
	int opcode = -1;
	
	/**
	 * When false and the response encoding contains UTF, getParameters sets the request encoding
	 * to the chosen charset.
	 */
	boolean iencodingFlag = false;
    boolean encodingFlag = false;
    
    RDHttpRequest req;
	RDHttpResponse res;
	RDOutputStream out = null;
	
	String service = null;
	String tr_code = null;
	
	String[] tr_codes = null;
	String[] inblocks = null;
	String request_charset = "";
	ConnectionManager rdConmanager = null;
	Connection rdconn = null;
	PreparedStatement pstmt =null;
	ResultSet result =null;
	/**
	 * Holds the reply bytes from each send in tr_code order, so index i is written out with
	 * tr_codes[i].
	 */
	ArrayList outblocks = new ArrayList();
	
	ErrorLogger logger = RdLogManager.getInstance().getErrorLog(); 
	
	public BankingAgent(RDOutputStream out,RDHttpResponse response,RDHttpRequest request, boolean iencoding, boolean oencoding){
		iencodingFlag = iencoding;
		encodingFlag = oencoding;
		
		req = request;
		res = response;
		
		this.out = out;
	}
	
	/**
	 * Exceptions are logged at level 2 and turned into an error line. A NullPointerException gets
	 * a fixed text because its getMessage() can be null.
	 */
	public final void process() {
		try{
			if (getParameters()) {
				String query = "";
				int colCount = 0;
				if (opcode == 310) { // info_trcode
					query = "select TR.TR_CODE from TR";
					colCount = 1;
					execQuery(query, colCount);
				} else if (opcode == 311) { // info_tritems_
					query = "select TR_BLOCK_ITEM.TR_CODE, TR_BLOCK.IO_TYPE, TR_BLOCK.ARRY_TYPE, "
							+ "TR_BLOCK_ITEM.BLCK_NM, TR_BLOCK_ITEM.ITEM_NM, TR_BLOCK_ITEM.DATA_TYPE, TR_BLOCK_ITEM.DATA_LEN "
							+ "from   TR_BLOCK, TR_BLOCK_ITEM "
							+ "where  TR_BLOCK.BLCK_NM = TR_BLOCK_ITEM.BLCK_NM "
							+ "and TR_BLOCK_ITEM.TR_CODE = ?  "
							+ "and TR_BLOCK.TR_CODE = ?  "
							+ "order by TR_BLOCK_ITEM.SEQ";

					colCount = 7;
					// tr_code is bound twice because both tables are filtered by it. Rows come
					// back as seven columns in item SEQ order.
					execQuery(query, colCount, tr_code, tr_code);
				} else if (opcode == 312){ // tr_fetch_
					// The two arrays are paired by index: tr_codes[i] is sent with inblocks[i].
					tr_codes = req.getParameterValues("tr_code");
					inblocks = req.getParameterValues("inblock");
					logger.log("","","TR Fetch - start, tr_code count: "+tr_codes.length+", inblock count: "+inblocks.length+", remote address: "+req.getRemoteAddr(),1);
					for (int i = 0; i < tr_codes.length; i++) {
						logger.log("","","   TR Fetch - tr_code: "+tr_codes[i],1);
						
						// The banking.kind property, matched without regard to case, picks between
						// the two TRConnector implementations. Any other value, or a missing
						// property, selects the second one.
						TRConnector tr = "meritz".equalsIgnoreCase(RdPropertyManager.getInstance().getProperty("banking.kind")) ? new MeritzTRConnector(req) : new SinyoungTRConnector(req);

						byte[] ret = tr.send(tr_codes[i], inblocks[i]);
						outblocks.add(ret);
					}
					
					// All sends finish before this header is written, so a failing send leaves
					// only the error line in the output.
					out.println("1|1008|0");
					for (int i = 0; i < outblocks.size(); i++) {
						// Each record is the tr_code padded to 15 bytes, then the reply length as
						// ten zero-padded digits, then the reply. For example, a 42-byte reply
						// gets the length field 0000000042.
						out.write(format(tr_codes[i], 15));
						byte[] outblock = (byte[]) outblocks.get(i);
						MessageFormat mf = new MessageFormat("{0, number,0000000000}");
						Object[] obj = {new Integer(outblock.length)};
						out.write(mf.format(obj).getBytes());
						out.write(outblock);
						if(debug){
							logger.log("","", " download data:"+format(tr_codes[i], 15)+mf.format(obj)+new String(outblock),0);
						}
					}
					logger.log("","", "TR Fetch - finish",1);
				}
			}
		}catch(NullPointerException e){
			logger.log(this.getClass().getName(), "process",e,2);
			try {
				writeError("NullPointerException");
			} catch (Exception ex) {
				logger.log(this.getClass().getName(), "process",ex,2);
			}
		} catch (Exception e) {
			logger.log(this.getClass().getName(), "process",e,2);
			try {
				writeError(e.getMessage());
			} catch (Exception ex) {
				logger.log(this.getClass().getName(), "process",ex,2);
			}
		}
	}
	
	/**
	 * Writes an error and returns false when opcode is missing, empty or not an integer. Otherwise
	 * it stores opcode, service and tr_code and returns true.
	 */
	boolean getParameters() throws Exception {
		
		// get charset.
		request_charset = req.getParameter("charset");
		// Falls back to the value Message returns for RDUtil_CharSet when no charset parameter is
		// given.
		if(request_charset == null || request_charset.equals(""))
			request_charset = Message.get("RDUtil_CharSet");
    	if(!iencodingFlag && res.getCharacterEncoding()!=null && res.getCharacterEncoding().indexOf("UTF") !=-1){
    		// Any failure here is swallowed, so the request keeps its current encoding and
    		// processing continues.
    		try{
    			req.setCharacterEncoding(request_charset);
    		}catch(Throwable t){}
    	}
		String stropcode = req.getParameter("opcode");
		if(debug) logger.log("","", "[DEBUG BankingAgent] opcode = "+stropcode,0);
		if (stropcode == null || stropcode.equals("")) {
			writeError("Invalid opcode!");
			return false;
		} else {
			try {
				opcode = Integer.parseInt(stropcode);
			} catch (NumberFormatException e) {
				writeError("Invalid opcode!");
				return false;
			}
			service = req.getParameter("service");
			tr_code = req.getParameter("tr_code"); // << It can be "null"

			if(debug){
				logger.log("","", "[DEBUG BankingAgent] tr_code = "+tr_code,0);
				logger.log("","", "[DEBUG BankingAgent] service = "+service,0);
			}

			return true;
		}

	}

	/**
	 * Binds params in order to the ? markers as strings, writes the success header, then one line
	 * per row. When there is more than one column, each trimmed column is followed by |, so a
	 * seven-column row ends with a trailing |; a single column is written bare.
	 */
	private void execQuery(String query,int colCount, String... params) throws Exception {
		if(debug){
			logger.log("","", "[DEBUG BankingAgent] query = "+query,0);
		}
		try{
			rdConmanager = AgentProcess.getConnectionManager();
			rdconn = rdConmanager.getConnection(service);
			pstmt = rdconn.prepareStatement(query);
			for (int i = 0; i < params.length; i++)
				pstmt.setString(i + 1, params[i]);
			result = pstmt.executeQuery();
			out.println("1|1008|0");

			while (result.next()) {
				for (int i = 1; i <= colCount; i++) {
					out.print(result.getString(i).trim());
					if (colCount > 1)
						out.print("|");
				}
				out.print("\n");
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			// Each cleanup step catches its own exception so the later steps still run. The
			// connection is handed back to the manager for the same service, not closed.
			if (result != null) try { result.close(); }catch(Exception e){if(debug) e.printStackTrace(); }
			if (pstmt != null) try { pstmt.close(); }catch(Exception e){if(debug) e.printStackTrace(); }
			if (rdconn != null) try { rdConmanager.freeConnection(service, rdconn); }catch(Exception e){if(debug) e.printStackTrace(); }
		}
		
	}

	void writeError(String msg) throws Exception {
		out.println("0|" + msg);
	}

	/**
	 * Appends spaces until the byte length, in the platform default charset, reaches len. For
	 * example, the 5-byte code ABCDE with len 15 gets 10 spaces. Longer input makes count
	 * negative, so it is returned unchanged.
	 */
	private String format(String msg, int len) {
		StringBuffer buf = new StringBuffer();
		buf.append(msg);
		int count = len - msg.getBytes().length;
		for (int i = 0; i < count; i++)
			buf.append(" ");
		return buf.toString();
	}
}
