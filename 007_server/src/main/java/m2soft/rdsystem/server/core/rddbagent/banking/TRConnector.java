/*
 * Base for bank TR connectors. The constructor takes the host and port from the banking.mciip and
 * banking.mciport properties and keeps the request for subclasses. send, implemented by each
 * subclass, returns the reply bytes for one TR code and input block.
 */
package m2soft.rdsystem.server.core.rddbagent.banking;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * 은행 TR 연동 
 */
public abstract class TRConnector {

	public static boolean debug = false;	
	protected RDHttpRequest req;
	protected String host;
	protected int port;
	protected RdPropertyManager rp = null;
	protected ErrorLogger logger = RdLogManager.getInstance().getErrorLog();
	
	public TRConnector(RDHttpRequest request) throws Exception {
		req = request;
		rp = RdPropertyManager.getInstance();
		host = rp.getProperty("banking.mciip");
		// The port property must hold a number, otherwise parseInt throws NumberFormatException
		// and no connector is built.
		port = Integer.parseInt(rp.getProperty("banking.mciport"));
	}
	
	public abstract byte[] send(String tr_code, String inblock) throws Exception;
}
