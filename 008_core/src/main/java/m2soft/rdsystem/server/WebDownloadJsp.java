package m2soft.rdsystem.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * download.jsp, where the log pages point the viewer for its report and its data: the bytes of the
 * file the parameter filename names. With abspath=1 the name is an absolute path, taken only under the
 * server folder (rdserver.dir, where the logs are); else it is read under server.webpath.
 */
public class WebDownloadJsp {

	private RDHttpRequest request;
	private RDHttpResponse response;

	public WebDownloadJsp(RDHttpRequest request, RDHttpResponse response) {
		this.request = request;
		this.response = response;
	}

	/** Sends the file; false, and nothing sent, when it is missing or outside its folder (the front answers 404). */
	public boolean process() throws IOException {
		String name = request.getParameter("filename");
		boolean abspath = "1".equals(request.getParameter("abspath"));
		File dir = new File(abspath ? RDUtil.getRDSERVER_DIR() : RdPropertyManager.getInstance().getProperty("server.webpath", ".")).getCanonicalFile();
		File file = name == null ? null : (abspath ? new File(name) : new File(dir, name)).getCanonicalFile();
		if (file == null || !file.isFile() || !file.getPath().startsWith(dir.getPath() + File.separator))
			return false;
		response.setContentType("application/octet-stream");
		response.endHeader();
		Files.copy(file.toPath(), response.getOutputStream());
		return true;
	}
}
