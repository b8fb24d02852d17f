/*
 * Answers the keep-alive request by ending the response header and writing RDDBAgent.SUCCESS as
 * the only body line; no other work is done here.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.AliveDoneSignService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;

/**
 * Opcode 88: the client is still there. The session manager renews its session; the reply is
 * the status line.
 */
public class ServiceAliveMsg extends AbstractService implements AliveDoneSignService {

	/**
	 * Hands the streams and the encoding and compression flags to AbstractService, which holds
	 * response and out.
	 */
	public ServiceAliveMsg(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response,
			RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
	}

	public void process() throws Exception {
		// The header must be ended before the body line is written.
		response.endHeader();
		out.println(RDDBAgent.SUCCESS);
	}
}
