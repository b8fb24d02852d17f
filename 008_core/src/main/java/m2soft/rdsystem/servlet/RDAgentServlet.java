package m2soft.rdsystem.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * The agent's web front in a servlet container (rdagent.jsp): it starts the server in servlet
 * mode, and hands each call to a new RDDBAgent over the server's connection pools. A POST runs
 * the opcode a report client sends; a GET shows the server information page.
 */
public class RDAgentServlet extends HttpServlet {

	static final long serialVersionUID = 1L;

	public void init() throws ServletException {
		AgentProcess.start(false);
	}

	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// the parameters are read in the server charset
		String charset = Message.get("RDUtil_CharSet");
		req.setCharacterEncoding(charset);
		res.setContentType("text/plain; charset=" + charset);
		Server.setPort(req.getLocalPort());
		// the session exists before the headers go out, as in a page: UC keeps the RDID in it afterwards
		req.getSession(true);
		RDOutputStream o = new RDOutputStream(res.getOutputStream());
		// no input or output conversion (the driver hands over Java strings), no compressed replies
		try {
			new RDDBAgent(AgentProcess.getConnectionManager()).requestService(o, new RDServletResponse(res),
					new RDServletRequest(req), false, false, false);
		} catch (Throwable t) {
			RdLog.Log(getClass().getName(), "service()", t, 0);
		}
	}
}
