/*
 * Prints a report on the server by running the viewer executable set in the property
 * file.file.viewerexepath, with "/p", the report path and the option tokens as arguments. The
 * constructor does all the work: it checks that the viewer and the report file exist, runs the
 * process, and reads the first character from its output and error streams. It then writes "1" or
 * "0" to the given stream. viewerCommand builds the argument array. isparamServerPrint tells
 * whether a parameter string, or the file it refers to, asks for server printing.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.URLData;
import m2soft.rdsystem.server.log.l.RdLog;

public class RDServerPrint {
	/*
	 * rdpath : flex나 클라이언트에서 서버로 연결하는 실행파일 경로 mrdpath : 타겟이 되는 mrd경로 param : 타겟 mrd에서
	 * 사용되는 파라미터
	 */
	public RDServerPrint(RDOutputStream out, String rdpath, String mrdpath,
			String param) throws Exception {

		String rdexepath = "";
		String exemrdpath = "";

		// 환경설정(properties파일) 정보 로딩
		RdPropertyManager rp = RdPropertyManager.getInstance();
		// The configured viewer path is the default; a caller-supplied rdpath is used only if it
		// resolves to this same file.
		rdexepath = rp.getProperty("file.viewerexepath", null);

		File viewerf = new File(rdexepath);
		if (!viewerf.exists()) {
			System.out.println(Message.get("RDServerPrint_RDServerPrint_02")
					+ rdexepath + Message.get("RDServerPrint_RDServerPrint_03"));
			out.println("0");
			return;
		}

		if (!new File(mrdpath).exists()) {
			String errmsg=mrdpath+Message.get("RDServerPrint_RDServerPrint_04");
			System.out.println(errmsg);
			out.println(Message.get("RDServerPrint_RDServerPrint_05")+errmsg);
			return;
		}

		// Canonical files are compared, so a different spelling of the same viewer path, such as
		// one with ".." segments, is still accepted, while any other executable is ignored.
		if (rdpath != null && new File(rdpath).getCanonicalFile().equals(viewerf.getCanonicalFile()))
			rdexepath = rdpath;
		if (mrdpath != null)
			exemrdpath = mrdpath;

		String[] cmd = viewerCommand(rdexepath, exemrdpath, param);

		InputStream standardOutput = null;
		InputStream standardError = null;
		Process process = null;
		char retchar = '0';

		try {

			int c;
			Runtime rt = Runtime.getRuntime();
			process = rt.exec(cmd);

			standardOutput = process.getInputStream();
			standardError = process.getErrorStream();
			// Only the first byte of the viewer's output is read, and it becomes the result
			// character, so an output starting with '0' also counts as failure.
			if ((c = standardOutput.read()) != -1) {
				retchar = (char) c;
				System.out.println("RDServer Print >> " + exemrdpath + " "
						+ Message.get("RDServerPrint_RDServerPrint_07") + (char) c);
			}
			// Any byte on the error stream forces failure, even if the output stream gave a
			// success character.
			if ((c = standardError.read()) != -1) {
				retchar = (char) c;
				System.out.println("RDServer Print >> " + exemrdpath + " "
						+ Message.get("RDServerPrint_RDServerPrint_08") + (char) c);
				retchar = '0';
			}

		} catch (Exception e) {
			if (e instanceof IOException) {
				System.out.println(Message.get("RDServerPrint_RDServerPrint_09"));
			} else {
				System.out.println(Message.get("RDServerPrint_RDServerPrint_10") + e.getMessage());
			}
			retchar = '0';

		} finally { // Stream 닫기 처리
			if (standardOutput != null) {
				try {
					standardOutput.close();
				} catch (Exception e) {
				}
			}
			if (standardError != null) {
				try {
					standardError.close();
				} catch (Exception e) {
				}
			}
			if (process != null) {
				try {
					process.getOutputStream().close();
				} catch (Exception e) {
				}
				process.destroy();
			}

			// Written inside finally, so exactly one status line, "1" or "0", is sent and flushed
			// on every path after the process was attempted.
			if (retchar == '0') {
				out.println("0");
			} else {
				out.println("1");
			}
			out.flush();

		}
	}

	/** The viewer's arguments as an array (so a path with spaces stays one argument): exe /p mrd, then the options. */
	public static String[] viewerCommand(String exe, String mrd, String options) {
		// Options are split on whitespace only. For example, "a b" gives {exe, "/p", mrd, "a",
		// "b"}.
		StringTokenizer st = new StringTokenizer(options);
		String[] cmd = new String[3 + st.countTokens()];
		cmd[0] = exe;
		cmd[1] = "/p";
		cmd[2] = mrd;
		for (int i = 3; i < cmd.length; i++)
			cmd[i] = st.nextToken();
		return cmd;
	}

	public static boolean isparamServerPrint(String paramJsp) {
		String rserverprn_param = "/rserverprn";
		String paramString = null;
		boolean ret = false;
		
		URLData mrdData = new URLData();
		// When URLData treats the argument as a downloadable file, its fetched contents are
		// scanned; if fetching fails, the string stays null and the result is false.
		if (mrdData.isDownloadfile(paramJsp)) {
			try {
				paramString = mrdData.get(paramJsp);
			} catch (Exception e) {
				RdLog.Log("RDSrverPrint","isparamServerPrint()",e,0);
			}
		} else {
			paramString = paramJsp;
		}

		if (paramString != null) {
			// StringTokenizer treats '^' and '@' each as a separator, not the three-character
			// sequence. Tokens are lowercased, so "/RServerPrn" anywhere in a token also counts.
			StringTokenizer st = new StringTokenizer(paramString, "^@^");
			while (st.hasMoreTokens()) {
				String tok = st.nextToken().toLowerCase();
				if (tok.indexOf(rserverprn_param) != -1) {
					ret = true;
				}
			}
		}
		return ret;
	}

}
