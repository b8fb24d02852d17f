/*
 * Answers a request with only the end of the header and the status line, writing no body. Unlike
 * the other services here, it reads no parameters or configuration and makes no remote call.
 */
package m2soft.rdsystem.server.core.rddbagent.nonghyup;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;

public class ServiceNHConnect extends AbstractService {

	public static boolean debug = false;

	public ServiceNHConnect(
		RDOutputStream o,
		RDOutputStreamWriter out,
		RDHttpResponse response,
		RDHttpRequest request,
		boolean iencoding,
		boolean oencoding,
		boolean compress)
		throws Exception {

		super(o, out, response, request, iencoding, oencoding, compress);
	}

	public void process() throws Exception {
		response.endHeader();
		out.println("1|1008|0");
	}
}
