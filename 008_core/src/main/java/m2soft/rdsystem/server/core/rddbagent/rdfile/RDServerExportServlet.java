/*
 * Handles a server-side report export request: it reads the request parameters into fields
 * inherited from RDServerExport, decodes them with ParamCodec, runs the superclass execute(), and
 * writes the result to the JSP output. On failure, RDServerExportServletManager.errorOutput
 * reports the error code and message. On success, a ReportDesignerExportAgent client gets a plain
 * "0|" line with a link. Any other client gets a quoted, JavaScript-escaped link followed by
 * "';</script>". The parameters are stored in instance fields, so the values from one call stay on
 * the object until the next call overwrites them.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import javax.servlet.jsp.JspWriter;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.core.rddbagent.util.ParamCodec;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.requestservice.RDServerExportServletManager;

public class RDServerExportServlet extends RDServerExport {
	/**
	 * When true, decoded parameters and progress go to standard output, and a successful export
	 * prints "export ok" instead of the download link.
	 */
	public static boolean debug = false;
	static ErrorLogger errloger = null;

	static String serverip = null;
	static int port;
	ErrorLogger errlogger;
	
	
	public RDServerExportServlet(String rdexepath, String cabpath) {
		super(rdexepath, cabpath);
		errlogger = RdLogManager.getInstance().getErrorLog();
	}

	private static String jsEscape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public void execute_exportFile(JspWriter out, RDHttpResponse response,
			RDHttpRequest request) throws Throwable {

		if (debug)
			System.out.println(">>>>>>>>>>>>>Start server side export");

		String user_agent = request.getHeader("User-Agent");
		

		// Read first because decoding below cannot start until it is known to be present and is
		// turned into an integer.
		senc_type=request.getParameter("enc_type");
		
		export_type = request.getParameter("export_type");
		mrdname = request.getParameter("mrdpath");
		exportname = request.getParameter("export_filename");
		params = request.getParameter("param");
		smtphost = request.getParameter("smtphost");	
		sender_name = request.getParameter("sender_name");
		sender = request.getParameter("sender");
		receiver = request.getParameter("receiver");
		subject = request.getParameter("subject");
		content = request.getParameter("content");
		etc = request.getParameter("etc");
		delete_file = request.getParameter("delete_file");		
		
		//이메일 기본값 null이면 공백으로 설정
		smtphost=request.getParameter("smtphost");
		// The e-mail fields are optional, so each null becomes "" and can still be passed to
		// ParamCodec.unprocess below.
		if(smtphost==null)smtphost="";
		sender_name = request.getParameter("sender_name");
		if(sender_name==null)sender_name="";
		sender = request.getParameter("sender");
		if(sender==null)sender="";
		receiver = request.getParameter("receiver");
		if(receiver==null)receiver="";
		subject = request.getParameter("subject");
		if(subject==null)subject="";
		content = request.getParameter("content");
		if(content==null)content="";
		etc = request.getParameter("etc");
		if(etc==null)etc="";
		delete_file = request.getParameter("delete_file");
		if(delete_file==null)delete_file="";
		
		// Only these five parameters are required; if any is missing, the header is ended before
		// error code 7 is written, and nothing is exported.
		if (isNull(senc_type) || isNull(export_type)
				|| isNull(mrdname) || isNull(exportname)
				|| isNull(params)) {
			response.endHeader();
			RDServerExportServletManager.errorOutput(out, 7,
					"Not enough parameters(server)", user_agent);
			return;
		}

		// Every parameter, including the optional e-mail ones, is decoded with this same integer
		// encoding.
		enc_type=geEncTypeStringToInteger(senc_type);
		export_type = new String(ParamCodec.unprocess(export_type, enc_type));
		mrdname = new String(ParamCodec.unprocess(mrdname, enc_type));
		exportname = new String(ParamCodec.unprocess(exportname, enc_type));
		params = new String(ParamCodec.unprocess(params, enc_type));
		
		smtphost = new String(ParamCodec.unprocess(smtphost, enc_type));
		sender_name = new String(ParamCodec.unprocess(sender_name, enc_type));
		sender = new String(ParamCodec.unprocess(sender, enc_type));
		receiver = new String(ParamCodec.unprocess(receiver, enc_type));
		subject = new String(ParamCodec.unprocess(subject, enc_type));
		content = new String(ParamCodec.unprocess(content, enc_type));
		if(etc!=null) etc = new String(ParamCodec.unprocess(etc, enc_type));
		delete_file = new String(ParamCodec.unprocess(delete_file, enc_type));
		
		
		
		if (debug) {
			System.out.println("--------------------------------------------");
			System.out.println("<<enc type: " + enc_type);
			System.out.println("<<export type: " + export_type);
			System.out.println("<<mrdname: " + mrdname);
			System.out.println("<<exportname: " + exportname);
			System.out.println("<<params: " + params);
			System.out.println("<<smtphost: " + smtphost);
			System.out.println("<<sender_name: " + sender_name);
			System.out.println("<<sender: " + sender);
			System.out.println("<<receiver: " + receiver);
			System.out.println("<<subject: " + subject);
			System.out.println("<<content: " + content);
			System.out.println("<<etc: " + etc);
			System.out.println("<<delete_file: " + delete_file);
			System.out.println("--------------------------------------------");
		}

		// Runs the export with the decoded values; a false result leaves the cause in
		// getErrorCode() and getLastErrMsg().
		boolean ret = execute(mrdname, exportname, export_type, params);

		// The header must be ended before anything is written to out, whether the export succeeded
		// or failed.
		response.endHeader();

		if (!ret)
		{
			RDServerExportServletManager.errorOutput(out,
					getErrorCode(), getLastErrMsg(), user_agent);
			if (debug) {
				out.println("export fail :<font color=red> "
						+ getErrorCode()
						+ getLastErrMsg() +"</font>");
				System.out.println("export fail :<font color=red> "
						+ getErrorCode()
						+ getLastErrMsg() +"</font>");
			}
		}
		else
		{
			// The leading-slash check decides whether a "/" must be inserted between the base link
			// and the name, so the joined URL has exactly one separator.
			if (exportname.startsWith("/")) {
				// The designer agent receives a plain "0|" status line with the app link, without
				// any script wrapping.
				if("ReportDesignerExportAgent".equals(user_agent)) {
					out.println("0|" + linkUrlForApp+exportname);					
				}
				else{
					if (debug)
						out.println("export ok");
					else {
						// When the path contains "RDServer", only the part after its 8 characters
						// is linked. For example, "/x/RDServer/out/a.pdf" links "/out/a.pdf".
						int tmp_inx = exportname.indexOf("RDServer");
						if (tmp_inx != -1)
							out.println("'" + linkUrl
									+ jsEscape(exportname.substring(tmp_inx + 8))
									+ "';</script>");
						else
							out.println("'" + linkUrl + jsEscape(exportname)
									+ "';</script>");
					}
				}
			} else {
				if("ReportDesignerExportAgent".equals(user_agent)) {
					out.println("0|" + linkUrlForApp+"/"+ exportname);
				}else {
					if (debug)
						out.println("export ok");
					else {
						// Same trimming as in the leading-slash branch, but a "/" is added after
						// linkUrl because the name does not start with one.
						int tmp_inx = exportname.indexOf("RDServer");
						if (tmp_inx != -1)
							out.println("'" + linkUrl + "/"
									+ jsEscape(exportname.substring(tmp_inx + 8))
									+ "';</script>");
						else
							out.println("'" + linkUrl + "/" + jsEscape(exportname)
									+ "';</script>");
					}
				}
			}
		}
	}
}
