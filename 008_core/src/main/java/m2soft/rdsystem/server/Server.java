package m2soft.rdsystem.server;

import java.io.BufferedInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RDServerExport;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * The running server's process-wide values (its service port, its debug console) and its start as
 * its own daemon: main starts the server in daemon mode (AgentProcess.start(true)) and answers
 * HTTP on the service port of rd.properties (server.serviceport; 0: any free port) with the URLs
 * of the servlet front under /RDServer, each reply written raw through Response.
 */
public class Server {

	private static int port = 0;

	public static void debugPrint(String msg) {
		System.out.println(msg);
	}

	/** The port clients reach the agent on (sent back in the PORT header). */
	public static int getPort() {
		return port;
	}

	public static void setPort(int p) {
		port = p;
	}

	/** The daemon: settings folder by -Drdserver.conf, server folder by -Drdserver.dir, as in servlet mode. */
	public static void main(String[] args) throws IOException {
		AgentProcess.start(true);
		ServerSocket ss = new ServerSocket(RdPropertyManager.getInstance().getInt("server.serviceport"));
		setPort(ss.getLocalPort());
		debugPrint("RDServer : Daemon listening on port " + port);
		while (true) {
			final Socket s = ss.accept();
			new Thread("RDServer Daemon") {
				public void run() {
					serve(s);
				}
			}.start();
		}
	}

	/** One HTTP/1.0 exchange: the request read, the page of its path, the connection closed. */
	static void serve(Socket s) {
		try {
			final Response res = new Response(s.getOutputStream());
			// as a container does, the headers go out before the first body byte
			OutputStream body = new FilterOutputStream(s.getOutputStream()) {
				public void write(byte[] b, int off, int len) throws IOException {
					res.endHeader();
					out.write(b, off, len);
				}

				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}
			};
			RDDaemonRequest req = new RDDaemonRequest(new BufferedInputStream(s.getInputStream()), s, res);
			String path = req.getRequestURI();
			RDOutputStream o = new RDOutputStream(body);
			// as the servlet fronts: every page reads its parameters in the server charset
			String charset = Message.get("RDUtil_CharSet");
			req.setCharacterEncoding(charset);
			if (path.equals("/RDServer/rdagent.jsp")) {
				res.setContentType("text/plain; charset=" + charset);
				req.getSession(true);
				try {
					new RDDBAgent(AgentProcess.getConnectionManager()).requestService(o, res, req, false, false, false);
				} catch (Throwable t) {
					// as the servlet front: a request the agent fails on answers 0|<message>
					RdLog.Log("Server", "serve", t, 0);
					o.write(("0|" + t.getMessage() + "\n").getBytes(charset));
				}
			} else if (path.equals("/RDServer/rdserverexport.jsp")) {
				RdPropertyManager rp = RdPropertyManager.getInstance();
				res.setContentType("text/html; charset=" + charset);
				new RDServerExport(rp.getProperty("file.viewerexepath"), rp.getProperty("server.cabpath", ""))
						.execute_exportFile(o, res, req);
			} else if (path.equals("/RDServer/m2soft/JLogScheduleview.jsp")) {
				// the page writes its own Response
				new WebScheduleLogJsp(req, req.getHeader("Host"), req.getHeader("User-Agent"), s.getOutputStream()).process();
				return;
			} else if (path.equals("/RDServer/m2soft/LogManager_View.jsp")) {
				res.setContentType("text/html; charset=" + Message.get("RDUtil_CharSet"));
				new WebLogManagerJsp(req, body).process();
			} else if (path.equals("/RDServer/download.jsp") && new WebDownloadJsp(req, res).process()) {
				// the file's bytes are sent; a missing one gets the 404 below
			} else {
				s.getOutputStream().write(("HTTP/1.0 404 Not Found\r\n\r\n" + path + " not found\n").getBytes("ISO-8859-1"));
				return;
			}
			res.endHeader();
		} catch (Throwable t) {
			RdLog.Log("Server", "serve", t, 0);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
