package m2soft.rdsystem.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.lordara.inisafenet.HandShakeManager;
import com.lordara.inisafenet.exception.INISAFENetException;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.crypto.CipherManager;
import m2soft.rdsystem.server.crypto.InisafeAdapter;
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
		if (req.getParameter("handshake") != null && CipherManager.getCipherType().equals(CipherManager.LORDARA_INISAFE)) {
			handShake(req, res, o);
			return;
		}
		// no input or output conversion (the driver hands over Java strings), no compressed replies
		try {
			new RDDBAgent(AgentProcess.getConnectionManager()).requestService(o, new RDServletResponse(res),
					new RDServletRequest(req), false, false, false);
		} catch (Throwable t) {
			RdLog.Log(getClass().getName(), "service()", t, 0);
			// the agent's own failures answer 0|<message>; so does one it throws
			o.write(("0|" + t.getMessage() + "\n").getBytes(charset));
			o.flush();
		}
	}

	/**
	 * Data encryption type 2: one step of the client's INISAFENet handshake (parameter handshake
	 * 1, 2 or 3, the client's message in hsdata) with 003's manager over the settings file
	 * rd.properties lordara.iniplugin_config. The servlet session keeps the manager, and once the
	 * handshake ends, under InisafeAdapter.SESSION_ATTRIBUTE, where the agent's cipher finds it.
	 * A refusal answers 0|message (HTTP 503 when the manager's licence check refuses).
	 */
	private void handShake(HttpServletRequest req, HttpServletResponse res, RDOutputStream o) throws IOException {
		HttpSession session = req.getSession();
		String pending = InisafeAdapter.SESSION_ATTRIBUTE + ".handshake";
		String step = req.getParameter("handshake");
		try {
			byte[] data = req.getParameter("hsdata").getBytes();
			if (step.equals("1")) {
				session.removeAttribute(InisafeAdapter.SESSION_ATTRIBUTE);
				HandShakeManager m = handShakeManager(CipherManager.getCipherProperties().getProperty("lordara.iniplugin_config"));
				session.setAttribute(pending, m);
				o.write(m.initHandShake(data));
			} else if (step.equals("2")) {
				o.write(((HandShakeManager) session.getAttribute(pending)).updateHandShake(data));
			} else if (((HandShakeManager) session.getAttribute(pending)).finalHandShake(data) == 1) {
				session.setAttribute(InisafeAdapter.SESSION_ATTRIBUTE, session.getAttribute(pending));
				o.println(RDDBAgent.SUCCESS);
			} else
				o.println("0|INISAFENet handshake failed");
		} catch (Exception e) {
			RdLog.Log(getClass().getName(), "handShake()", e, 0);
			if (e instanceof INISAFENetException && "503".equals(((INISAFENetException) e).getErrorCode()))
				res.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			o.println("0|" + e.getMessage());
		}
		o.flush();
	}

	/** 003's handshake manager over the INISAFENet settings file (its licence check included). */
	protected HandShakeManager handShakeManager(String propPath) throws INISAFENetException {
		return new HandShakeManager(propPath);
	}
}
