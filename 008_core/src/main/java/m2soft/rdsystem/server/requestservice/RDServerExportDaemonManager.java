package m2soft.rdsystem.server.requestservice;

import java.io.IOException;

import m2soft.rdsystem.server.RDOutputStream;

/**
 * The error reply of the server export in daemon mode (the same reply as the servlet page's).
 */
public class RDServerExportDaemonManager {

	public static void errorOutput(RDOutputStream out, int code, String msg, String userAgent) throws IOException {
		RDServerExportServletManager.errorOutput(out, code, msg, userAgent);
	}
}
