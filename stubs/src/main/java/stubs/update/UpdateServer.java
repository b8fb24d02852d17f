/*
 * Stand-in for the maker's update host that the manager's self-update (RdManagerUpgrade) downloads from; the real
 * host can't be had here. It serves a folder of this machine in the form RdManagerUpgrade reads, the folder holding
 * the update files under RDServer/ (as the host's UpdateFiles folder does):
 *   .../ClientCreateFileList.asp   "OK" (the list is made from the folder on each request)
 *   .../ClientFileSize.txt         the total size in bytes of the files under RDServer/
 *   .../ClientFileList.txt         their paths in the folder (containing /RDServer/), joined by '|'
 *   .../UpdateFiles/RDServer/...   a file of the folder
 * Anything else answers 404. The manager points its URLs here with -Drdmanager.updateurl=http://127.0.0.1:<port>.
 * Run: java -cp stubs/target/classes stubs.update.UpdateServer <port> <folder>
 * (the shared HTTP part: stubs.HttpStandIn)
 */
package stubs.update;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

import stubs.HttpStandIn;

public class UpdateServer extends HttpStandIn {

	final File folder;

	public UpdateServer(int port, File folder) throws IOException {
		super(port);
		this.folder = folder;
	}

	/** The update files, under folder/RDServer. */
	List<File> files(File dir, List<File> into) {
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].isDirectory()) files(list[i], into);
			else into.add(list[i]);
		}
		return into;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		List<File> files = files(new File(folder, "RDServer"), new ArrayList<File>());
		if (path.endsWith("/ClientCreateFileList.asp")) {
			reply(ex, 200, "text/plain", "OK");
		} else if (path.endsWith("/ClientFileSize.txt")) {
			long total = 0;
			for (File f : files) total += f.length();
			reply(ex, 200, "text/plain", String.valueOf(total));
		} else if (path.endsWith("/ClientFileList.txt")) {
			StringBuilder sb = new StringBuilder();
			for (File f : files) sb.append(sb.length() == 0 ? "" : "|").append(f.getAbsolutePath().replace('\\', '/'));
			reply(ex, 200, "text/plain", sb.toString());
		} else {
			File f = path.indexOf("/UpdateFiles/RDServer/") == -1 ? null
					: new File(folder, path.substring(path.indexOf("/UpdateFiles/") + "/UpdateFiles/".length()));
			if (f == null || !f.isFile() || !f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				reply(ex, 404, "text/plain", null);
				return;
			}
			byte[] body = Files.readAllBytes(f.toPath());
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) throws Exception {
		UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
		s.start();
		System.out.println("update server on 127.0.0.1:" + s.getPort() + " serving " + s.folder.getAbsolutePath());
	}
}
