package m2soft.rdsystem.server.core.rddbagent.role;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * The sign-gate role file: the text file rd.properties names under "role.file" (for the database
 * opcodes 150/151), "role.nhfile" (농협, 160/161) or "role.sapfile" (SAP, 308), one role entry a line.
 * 151 and 161 ask whether the gate is set: "1|1008|0" then 1 (file present) or 0. 150, 160 and 308
 * ask for the entries: "1|1008|0", their count, then one a line.
 */
public class RoleFile {

	public static void process(RDHttpResponse response, RDHttpRequest request, int opcode, RDOutputStreamWriter out,
			boolean iencoding, boolean oencoding) {
		try {
			String key = opcode == 160 || opcode == 161 ? "role.nhfile" : opcode == 308 ? "role.sapfile" : "role.file";
			String path = RdPropertyManager.getInstance().getProperty(key, "");
			File file = new File(path);
			if (opcode == 151 || opcode == 161) {
				out.println(RDDBAgent.SUCCESS);
				out.println(!path.equals("") && file.isFile() ? 1 : 0);
				return;
			}
			if (path.equals("") || !file.isFile()) {
				out.println("0|No role file (rd.properties " + key + ")");
				return;
			}
			Vector lines = new Vector();
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (!line.trim().equals("")) lines.add(line.trim());
				}
			} finally {
				in.close();
			}
			out.println(RDDBAgent.SUCCESS);
			out.println(lines.size());
			for (int i = 0; i < lines.size(); i++) out.println((String) lines.get(i));
		} catch (Exception e) {
			try {
				out.println("0|" + e.getMessage());
			} catch (Exception ignore) {
			}
		}
	}
}
