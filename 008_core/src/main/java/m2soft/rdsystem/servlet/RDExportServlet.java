package m2soft.rdsystem.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RDServerExportServlet;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * The server export's web front (rdserverexport.jsp): the export client (RDExportAgent) posts the
 * export request, RDServerExportServlet runs it with the viewer of rd.properties file.viewerexepath
 * and answers "0|<url>" or "1|<code>|<message>" (a browser gets the page's script line).
 */
public class RDExportServlet extends HttpServlet {

	static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String charset = Message.get("RDUtil_CharSet");
		req.setCharacterEncoding(charset);
		res.setContentType("text/html; charset=" + charset);
		RdPropertyManager rp = RdPropertyManager.getInstance();
		PageWriter out = new PageWriter(res.getWriter());
		try {
			newExport(rp.getProperty("file.viewerexepath"), rp.getProperty("server.cabpath", ""))
					.execute_exportFile(out, new RDServletResponse(res), new RDServletRequest(req));
		} catch (Throwable t) {
			RdLog.Log(getClass().getName(), "service()", t, 0);
		}
		out.flush();
	}

	/** The export engine of one request. */
	protected RDServerExportServlet newExport(String viewer, String cabpath) {
		return new RDServerExportServlet(viewer, cabpath);
	}

	/** The page writer the export writes to, over the response's writer. */
	static class PageWriter extends JspWriter {
		private PrintWriter w;

		PageWriter(PrintWriter w) {
			super(NO_BUFFER, true);
			this.w = w;
		}

		public void write(char[] b, int off, int len) { w.write(b, off, len); }
		public void newLine() { w.println(); }
		public void print(boolean v) { w.print(v); }
		public void print(char v) { w.print(v); }
		public void print(int v) { w.print(v); }
		public void print(long v) { w.print(v); }
		public void print(float v) { w.print(v); }
		public void print(double v) { w.print(v); }
		public void print(char[] v) { w.print(v); }
		public void print(String v) { w.print(v); }
		public void print(Object v) { w.print(v); }
		public void println() { w.println(); }
		public void println(boolean v) { w.println(v); }
		public void println(char v) { w.println(v); }
		public void println(int v) { w.println(v); }
		public void println(long v) { w.println(v); }
		public void println(float v) { w.println(v); }
		public void println(double v) { w.println(v); }
		public void println(char[] v) { w.println(v); }
		public void println(String v) { w.println(v); }
		public void println(Object v) { w.println(v); }
		public void clear() {}
		public void clearBuffer() {}
		public void flush() { w.flush(); }
		public void close() { w.close(); }
		public int getRemaining() { return 0; }
	}
}
