package m2soft.rdsystem.server.repository.doc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * The report document repository (opcodes 190-201): a folder tree under rd.properties
 * repository.path (default <server folder>/repository); the parameter "path" names a document or
 * folder in it. 190 lists a folder ("name|D" or "name|F|size|modified" lines after the count),
 * 191 sends a document (the status line, then its bytes), 192 stores a document (parameter
 * "data", Base64), 193 deletes one, 194 makes a folder. 195 checks a document out to the
 * parameter "user" and sends it as 191 does (refused while another user has it checked out), 196
 * checks it in: its user stores the new content as 192 does and frees it. The check-outs are kept
 * in the records of DocumentManagerImpl. 197-201 answer "0|Unsupported repository opcode".
 */
public class RepositoryAgent {

	private String success;

	public RepositoryAgent(String success) {
		this.success = success;
	}

	public void process(RDHttpRequest request, RDOutputStreamWriter out, RDOutputStream o) throws Exception {
		int opcode = Integer.parseInt(request.getParameter("opcode"));
		File root = DocumentManagerImpl.root();
		String path = request.getParameter("path");
		File f = new File(root, path == null ? "" : path).getCanonicalFile();
		if (!f.equals(root) && !f.getPath().startsWith(root.getPath() + File.separator)) {
			out.println("0|Invalid path: " + path);
			return;
		}
		switch (opcode) {
		case 190:
			if (!f.isDirectory()) {
				out.println("0|Folder not found: " + path);
				return;
			}
			File[] files = f.listFiles();
			Arrays.sort(files);
			out.println(success);
			out.println(files.length);
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					out.println(files[i].getName() + "|D");
				else
					out.println(files[i].getName() + "|F|" + files[i].length() + "|" + files[i].lastModified());
			}
			break;
		case 195:
			String user = request.getParameter("user");
			if (user == null) {
				out.println("0|Not found request parameter [user]");
				return;
			}
			String by = DocumentManagerImpl.checkOut(f, user);
			if (by != null) {
				out.println("0|Checked out by " + by + ": " + path);
				return;
			}
			// the document goes to its user as 191 sends it
		case 191:
			if (!f.isFile()) {
				out.println("0|Document not found: " + path);
				return;
			}
			out.println(success);
			out.flush();
			Files.copy(f.toPath(), o);
			o.flush();
			break;
		case 196:
			// the new content is stored as 192 stores it, its data decoded before the check-out is freed
		case 192:
			String data = request.getParameter("data");
			if (data == null) {
				out.println("0|Not found request parameter [data]");
				return;
			}
			byte[] bytes = Base64.getMimeDecoder().decode(data);
			if (opcode == 196 && !DocumentManagerImpl.checkIn(f, request.getParameter("user"))) {
				out.println("0|Not checked out by " + request.getParameter("user") + ": " + path);
				return;
			}
			f.getParentFile().mkdirs();
			OutputStream fout = new FileOutputStream(f);
			try {
				fout.write(bytes);
			} finally {
				fout.close();
			}
			out.println(success);
			break;
		case 193:
			out.println(f.isFile() && f.delete() ? success : "0|Unable to delete: " + path);
			break;
		case 194:
			out.println(f.isDirectory() || f.mkdirs() ? success : "0|Unable to make the folder: " + path);
			break;
		default:
			out.println("0|Unsupported repository opcode " + opcode);
		}
	}
}
