package m2soft.rdsystem.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import m2soft.rdsystem.server.WebDownloadJsp;
import m2soft.rdsystem.server.WebLogManagerJsp;
import m2soft.rdsystem.server.WebScheduleLogJsp;
import m2soft.rdsystem.server.core.install.Message;

/**
 * The log pages the manager's buttons open: m2soft/LogManager_View.jsp (the report log the manager
 * searched, WebLogManagerJsp) and m2soft/JLogScheduleview.jsp (the schedule log and its backup,
 * WebScheduleLogJsp), and download.jsp, where both point the viewer for its report and data
 * (WebDownloadJsp).
 */
public class RDLogPageServlet extends HttpServlet {

	static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String charset = Message.get("RDUtil_CharSet");
		req.setCharacterEncoding(charset);
		if (req.getServletPath().endsWith("JLogScheduleview.jsp")) {
			new WebScheduleLogJsp(new RDServletRequest(req), new RDServletResponse(res), res.getOutputStream()).process();
		} else if (req.getServletPath().endsWith("download.jsp")) {
			if (!new WebDownloadJsp(new RDServletRequest(req), new RDServletResponse(res)).process())
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else {
			res.setContentType("text/html; charset=" + charset);
			new WebLogManagerJsp(new RDServletRequest(req), res.getOutputStream()).process();
		}
	}
}
