/*
 * Sends one or more TR requests to the bank host and returns their replies as one stream. The
 * constructor takes the parallel tr_code and inblock parameter arrays. trFetch sends each pair in
 * turn through a connector chosen by the banking.kind property and keeps every reply in outblocks.
 * Only after all replies are gathered does it write the status line and one record per code. Each
 * record is the code padded to 15 bytes, the reply length as ten digits, and the raw reply bytes.
 */
package m2soft.rdsystem.server.core.rddbagent.banking;

import java.text.MessageFormat;
import java.util.ArrayList;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * TR 데이터 가져오는 서비스.
 */
public class ServiceTrFetch extends AbstractService implements LimitedService {
	public static boolean debug = false;
	
	String tr_code = null;
	String[] tr_codes = null;
	String[] inblocks = null;
	ArrayList outblocks = new ArrayList();
	
	public ServiceTrFetch(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		getParameter();
	}
	
	public void process() throws Exception {
		response.endHeader();
		trFetch();
	}
	
	private void getParameter() throws Exception {
		tr_codes = request.getParameterValues("tr_code");
		if(tr_codes == null || tr_codes.equals("")) 
			throw new Exception("Not found request parameter [tr_code]");
		
		inblocks = request.getParameterValues("inblock");
		if(inblocks == null || inblocks.equals("")) 
			throw new Exception("Not found request parameter [inblock]");
		// Extra inblock values are allowed and ignored. Fewer values than codes are rejected
		// because trFetch reads inblocks[i] for every code.
		if(inblocks.length < tr_codes.length)
			throw new Exception("Not found request parameter [inblock]");
	}
	
	private void trFetch() throws Exception {
		logger.log("", "", new StringBuffer().append("TR Fetch - start, tr_code count: ").append(tr_codes.length).append(", inblock count: ").append(inblocks.length).append(", remote address: ").append(request.getRemoteAddr()).toString(), 1);
		
		// 1.  요청한 시점에 user data fetch
		for(int i = 0; i<tr_codes.length; i++) {
			logger.log("", "", new StringBuffer().append("   TR Fetch - tr_code: ").append(tr_codes[i]).toString(), 1);
			
			RdPropertyManager rp = RdPropertyManager.getInstance();
			// The property is read again on each pass. It is lowercased, so "Meritz" and "MERITZ"
			// both pick the Meritz connector. A missing or other value falls back to
			// SinyoungTRConnector.
			String kind = rp.getProperty("banking.kind");
			
			if (kind != null){
				kind = kind.toLowerCase();
			} else {
				kind = "";
			}
			
			if (debug) logger.log("","",new StringBuffer().append(" banking kind : ").append(kind).toString(), 0);
			
			
			TRConnector tr = null;
			if (kind.equals("meritz")){
				tr = new MeritzTRConnector(request);
			} else {//default is sinyoung
				tr = new SinyoungTRConnector(request);
			}
			
			byte[] ret = tr.send(tr_codes[i], inblocks[i]);
			// Replies are only collected here. If any send throws, nothing has been written after
			// the header, not even the status line.
			outblocks.add(ret);
		}
		out.println("1|1008|0");
		// outblocks and tr_codes share the same index, since exactly one reply is added per code.
		for(int i = 0; i<outblocks.size(); i++) {
			out.write(format(tr_codes[i], 15));
			byte[] outblock = (byte[])outblocks.get(i);
			// The length is written as a zero-padded ten-digit number, e.g. a 1234-byte reply
			// gives "0000001234".
			MessageFormat mf = new MessageFormat("{0, number,0000000000}");
			Object[] obj = {new Integer(outblock.length)};
			out.write(mf.format(obj).getBytes());
			out.write(outblock);
			if(debug) logger.log("", "", new StringBuffer().append(" download data:").append(format(tr_codes[i], 15)).append(mf.format(obj)).append(new String(outblock)).toString(), 0);
		}
		logger.log("", "", "TR Fetch - finish", 1);
	}
	
	/**
	 * Pads msg with spaces until its default-charset byte length reaches len, e.g. "A100" with 15
	 * gets 11 spaces. A longer msg gets a negative count, so it is returned unpadded and
	 * untruncated.
	 */
	private String format(String msg, int len) {
		StringBuffer buf = new StringBuffer();
		buf.append(msg);
		int count = len - msg.getBytes().length;
		for(int i = 0;i<count; i++) {
			buf.append(" ");
		}
		return buf.toString();
	}
}
