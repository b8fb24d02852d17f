package m2soft.rdsystem.server.requestservice;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import m2soft.rdsystem.server.RDOutputStream;

/**
 * The error reply of the server export page (rdserverexport.jsp): "1|<code>|<message>" for the
 * export agent (User-Agent ReportDesignerExportAgent), a short HTML page for a browser.
 */
public class RDServerExportServletManager {

	public static final String EXPORT_AGENT = "ReportDesignerExportAgent";

	static String errorText(int code, String msg, String userAgent) {
		if (EXPORT_AGENT.equals(userAgent))
			return "1|" + code + "|" + msg;
		return "<html><body>Export error (" + code + ") : " + msg + "</body></html>";
	}

	public static void errorOutput(RDOutputStream out, int code, String msg, String userAgent) throws IOException {
		out.println(errorText(code, msg, userAgent));
		out.flush();
	}

	public static void errorOutput(JspWriter out, int code, String msg, String userAgent) throws IOException {
		out.println(errorText(code, msg, userAgent));
	}
}
