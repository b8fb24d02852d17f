package m2soft.rdsystem.server.log.report;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;

/**
 * The report log: what a client reports about a report it opened, printed or exported (the
 * request headers or parameters named by getKeys()), one record per log() call, kept by day in
 * the report log folder. The admin program searches it through getReportLogWriter().
 */
public class ReportLogManager {

	private static final String[] KEYS = { "RDID", "LoginID", "RDFile", "Action", "Time", "ComName",
			"PrinterName", "PrintCopies", "ExportFileName", "RDParam", "Query" };

	private ReportLogFileWriter writer;
	private ThreadLocal current = new ThreadLocal();

	public ReportLogManager(String dir) {
		writer = new ReportLogFileWriter(dir, KEYS);
	}

	public String[] getKeys() {
		return KEYS;
	}

	public ReportLogWriter getReportLogWriter() {
		return writer;
	}

	/** Takes the record of this request (each key from its header, else its parameter; the time as the statistics read it). */
	public void requestService(RDHttpRequest request) {
		Properties p = new Properties();
		for (int i = 0; i < KEYS.length; i++) {
			String v = request.getHeader(KEYS[i]);
			if (v == null)
				v = request.getParameter(KEYS[i]);
			if (v != null)
				p.setProperty(KEYS[i], v);
		}
		if (p.getProperty("Time") == null)
			p.setProperty("Time", new SimpleDateFormat("yyyy-MM-dd a HH:mm:ss", Locale.ENGLISH).format(new Date()));
		current.set(p);
	}

	public void requestService(RDOutputStream o, RDHttpResponse response, RDHttpRequest request,
			boolean iencoding, boolean oencoding) {
		requestService(request);
	}

	/** Writes the record taken from this thread's request, once. */
	public void log() {
		Properties p = (Properties) current.get();
		current.remove();
		if (p != null && p.size() > 1)
			writer.write(p);
	}
}
