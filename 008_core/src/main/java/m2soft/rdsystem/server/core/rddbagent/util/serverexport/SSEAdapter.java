package m2soft.rdsystem.server.core.rddbagent.util.serverexport;

import java.io.File;
import java.io.InputStream;

import m2soft.rdsystem.server.core.rddbagent.rdfile.RDServerExport;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RDServerPrint;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * The server-side export on this machine (server.useSSEmanager=true): the report viewer
 * (rd.properties file.viewerexepath) exports the report into the file without showing itself.
 * The export licence of the server (L) covers each type, through RDServerExport's mapping of types to
 * licences. Replies "0|<file>" when the file was made, else "1|<code>|<message>" (2 report not found, 4 viewer failed,
 * 5 not permitted by license).
 */
public class SSEAdapter {

	/** The first three arguments (server, port, url) only name who asks; they are not needed here. */
	public String S_Export(String serverip, String port, String url, String mrdPath, String params,
			String exportType, String exportFile, String encType) {
		return export(mrdPath, params, null, exportType, exportFile);
	}

	public String S_Export2(String serverip, String port, String url, String mrdPath, String params,
			String reportData, String exportType, String exportFile, String encType) {
		return export(mrdPath, params, reportData, exportType, exportFile);
	}

	private String export(String mrdPath, String params, String data, String exportType, String exportFile) {
		try {
			L.li();
			String type = RDServerExport.getExportType(exportType);
			if (!L.isSupportedExportLicense(RDServerExport.exportLicenseType(type)))
				return "1|5|" + type + " exporting is not permitted by license";
		} catch (Exception e) {
			return "1|5|" + e;
		}
		String exe = RdPropertyManager.getInstance().getProperty("file.viewerexepath");
		File mrd = absolute(mrdPath);
		if (!mrd.exists())
			return "1|2|FileNotFound - \"" + mrd + "\"";
		File out = absolute(exportFile);
		out.getParentFile().mkdirs();
		StringBuffer cmd = new StringBuffer("/rmessageboxshow [0] ").append(params == null ? "" : params);
		if (data != null)
			cmd.append(" /rdata [").append(data).append("]");
		cmd.append(" /rserverrpt /rexport [").append(exportType).append(",").append(out).append("]");
		try {
			Process p = Runtime.getRuntime().exec(RDServerPrint.viewerCommand(exe, mrd.getPath(), cmd.toString()));
			InputStream in = p.getInputStream();
			while (in.read() != -1)
				;
			p.waitFor();
		} catch (Exception e) {
			return "1|4|" + e;
		}
		return out.exists() ? "0|" + exportFile : "1|4|export failed: " + out;
	}

	static File absolute(String path) {
		File f = new File(path);
		return f.isAbsolute() || (path.length() > 1 && path.charAt(1) == ':') ? f
				: new File(RDUtil.getRDSERVER_DIR(), path);
	}
}
