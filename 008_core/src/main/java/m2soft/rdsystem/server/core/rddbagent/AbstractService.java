/*
 * Holds what every service needs to answer one request: the raw stream o, the text writer out, the
 * response and request, and the flags iencoding, oencoding and compress. AbstractConnectedService
 * uses iencoding to decode queries and oencoding to convert output.
 */
package m2soft.rdsystem.server.core.rddbagent;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * The base of a service: the request, the response, and its raw and text streams.
 */
public abstract class AbstractService implements RDService {

	protected RDOutputStream o;
	protected RDOutputStreamWriter out;
	protected RDHttpResponse response;
	protected RDHttpRequest request;
	protected boolean iencoding;
	protected boolean oencoding;
	protected boolean compress;
	/**
	 * Taken from RdLogManager when each service object is built, so every subclass can log without
	 * looking it up.
	 */
	protected ErrorLogger logger = RdLogManager.getInstance().getErrorLog();

	public AbstractService(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response,
			RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		this.o = o;
		this.out = out;
		this.response = response;
		this.request = request;
		this.iencoding = iencoding;
		this.oencoding = oencoding;
		this.compress = compress;
	}

	public abstract void process() throws Exception;
}
