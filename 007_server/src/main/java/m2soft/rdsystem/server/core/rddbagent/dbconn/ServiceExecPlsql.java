/*
 * Runs a callable statement sent in the plsqlblock parameter and returns its output parameters as
 * one "|"-terminated line after a "1|1008|0" header. The constructor decrypts the block and
 * re-encodes it for the connection's charset, and it reads how many outputs to fetch. On success
 * the connection and statement are stored in SessionConManager under rdid, so they outlive this
 * request.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SessionConManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * 프로시저를 실행한다.<br>
 * 
 */
public class ServiceExecPlsql extends AbstractConnectedService implements
		LimitedService {
	public static boolean debug = false;
	private int nHostVar = 0;
	private String charset = null;
	private String plsql = null;

	public ServiceExecPlsql(RDOutputStream o, RDOutputStreamWriter out,
			RDHttpResponse response, RDHttpRequest request, boolean iencoding,
			boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		getParameter();
	}

	public void process() throws Exception {
		try {
			response.endHeader();
			conn = getConnection();
			execPLSQL();
		} catch (Exception e) {
			throw e;
		} finally {
			freeConnection();
		}
	}
	
	private void getParameter() throws Exception {
		charset = request.getParameter("charset");
		if (charset == null || charset.equals("")) {
			charset = Message.get("RDUtil_CharSet");
		}
		if (charset == null || charset.equals("")) {
			throw new Exception("Not found request parameter [charset]");
		}
		plsql = request.getParameter("plsqlblock");
		if (plsql == null || plsql.equals("")) {
			throw new Exception("Not found request parameter [plsql]");
		}
		plsql = blockDecrypt(plsql);
		// When input encoding is on and the connection has a charset, the text is turned into
		// bytes in RDUtil_CharSet and decoded again in the connection's charset.
		if (iencoding && plsql != null) {
			if(connManager.getCharSet(service) != null){
				plsql = new String(plsql.getBytes(Message.get("RDUtil_CharSet")), 
								connManager.getCharSet(service));
			}
		}

		String hostvar = request.getParameter("nHostVar");
		if (hostvar != null && !hostvar.equals("")) {
			// With no nHostVar the count stays 0, so nothing is registered and only a lone header
			// and an empty line are written. A non-numeric value throws NumberFormatException.
			nHostVar = Integer.parseInt(hostvar);
		}
	}

	void execPLSQL() throws Exception {
		boolean exesuccess = true;
		try {
			cstmt = conn.prepareCall(plsql);
			if (cstmt == null) {
				out
						.println("0|"
								+ ErrorMessage.get("00018"));
				return;
			}
			// Output parameters 1 to nHostVar are all registered as CHAR, so the block's first
			// nHostVar placeholders must be outputs.
			for (int j = 1; j <= nHostVar; j++) {
				cstmt.registerOutParameter(j, java.sql.Types.CHAR);
			}
			cstmt.execute();
			out.println("1|1008|0");
			String outBuf = "";
			String tmpBuf = "";
			for (int j = 1; j <= nHostVar; j++) {
				tmpBuf = cstmt.getString(j);
				if (tmpBuf != null) {
					// The backtick must be doubled before the pipe is escaped, or the added
					// backtick would be doubled too. For example "a|b`" becomes "a|b``" and then
					// "a`|b``".
					tmpBuf = RDUtil.replace(tmpBuf, "`", "``");
					tmpBuf = RDUtil.replace(tmpBuf, "|", "`|");
					outBuf = outBuf + blockEncrypt(tmpBuf);
				}
				// A null value still adds its separator, so two outputs "x" and null give "x|"
				// plus an empty field, as "x||".
				outBuf = outBuf + "|";
			}
			if (oencoding && connManager.getCharSet(service) != null) {
				out.println(RDUtil.toEncodeBytes(outBuf, connManager
						.getCharSet(service)));
			} else {
				out.println(outBuf);
			}
		} catch (Exception e) {
			// The flag is cleared before rethrowing so the finally block does not register a
			// failed statement.
			exesuccess = false;
			throw e;
		} finally {
			if (exesuccess) {
				// An existing session for rdid keeps its connection, but the statement stored for
				// it is always replaced.
				if (!SessionConManager.getInstance().isExist(rdid)) {
					SessionConManager.getInstance().addSessionClient(
							rdid, connManager, conn, service);
				}
				SessionConManager.getInstance().setCallableStatement(
						rdid, cstmt);
			}
		}
	}

}
