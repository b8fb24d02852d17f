/*
 * Stand-in for the report viewer executable (rd.properties file.viewerexepath) that the report server starts
 * for a print on the server (RDServerPrint, opcode 114) and for a server export (RDServerExport, SSEAdapter);
 * the real viewer is a Windows renderer that can't be had here. Started by stubs/src/main/sh/rdviewer with the
 * server's arguments: /p <report file> <viewer options>. With "/rexport [type,file]" among the options it
 * exports: it writes the file with the report file's name, the type, the other options and the report file's
 * content. Otherwise it prints: it appends one line (time, report file, options) to print.log in the folder of
 * the report file. It answers on standard output as the viewer does: "1" when done; "-1|message" (and the
 * message on standard error) when the report file can't be read or the file can't be written.
 */
package stubs.viewer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RdViewer {

	public static void main(String[] args) {
		if (args.length < 2 || !args[0].equalsIgnoreCase("/p")) {
			fail("-104|usage: rdviewer /p <report file> [options]");
			return;
		}
		File report = new File(args[1]);
		StringBuilder options = new StringBuilder();
		for (int i = 2; i < args.length; i++)
			options.append(i == 2 ? "" : " ").append(args[i]);
		Matcher export = Pattern.compile("/rexport \\[([^,\\]]*),([^\\]]*)\\]").matcher(options);
		try {
			byte[] mrd = Files.readAllBytes(report.toPath());
			if (export.find()) {
				String rest = (options.substring(0, export.start()) + options.substring(export.end())).trim();
				FileOutputStream out = new FileOutputStream(export.group(2));
				out.write(("report: " + report.getAbsolutePath() + "\ntype: " + export.group(1) + "\noptions: " + rest + "\n").getBytes("UTF-8"));
				out.write(mrd);
				out.close();
			} else {
				FileOutputStream log = new FileOutputStream(new File(report.getAbsoluteFile().getParentFile(), "print.log"), true);
				log.write((new Date() + " print " + report.getAbsolutePath() + " " + options + "\n").getBytes("UTF-8"));
				log.close();
			}
			System.out.println("1");
		} catch (Exception e) {
			fail("-1|" + e);
		}
	}

	static void fail(String reply) {
		System.out.println(reply);
		System.err.println(reply);
	}
}
