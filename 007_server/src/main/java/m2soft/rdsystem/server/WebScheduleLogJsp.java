/*
 * Serves the scheduler log page: a viewer object that opens sclog.mrd against the scheduler log
 * file, plus a Backup link that posts opcode=backup back to JLogScheduleview.jsp. Settings and the
 * log path are read once, in the static initializer, and shared by all instances. process sends
 * the header first, runs the backup if requested, and measures the log file in KB. It then builds
 * the page and writes and flushes it on the output stream.
 */
package m2soft.rdsystem.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.UtilFile;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * <p>Description:</p>
 * scheduler log
 *
 */

public class WebScheduleLogJsp {
  public static boolean debug = false;
  RDHttpRequest request = null;
  String host = null;
  String ua = null;
  OutputStream out = null;
  RDHttpResponse response = null;
  /**
   * These static values are set once when the class initializes and are not re-read per request.
   */
  static String cabpath = "";
  static String logpath = "";
  static String serverip = "";
  static String cabversion = "";
  static String unicodecab = "false";
  static String language = null;

  static RdPropertyManager rp;
  static {
    // On any exception the trace is printed and the fields keep their initial values; language
    // then stays null.
    try {
      rp = RdPropertyManager.getInstance();
      if(rp.getProperty("server.webpath") == null ) {
        RdPropertyManager.decodeInstance();
        rp = RdPropertyManager.getInstance();
      }
      cabpath = rp.getProperty("server.cabpath","");
      serverip = rp.getProperty("server.serverip","localhost");
      cabversion = rp.getProperty("server.cabversion","");
      unicodecab = rp.getProperty("cab.unicode", "FALSE");
      unicodecab = rp.getProperty("cab.unicode","FALSE");
      language = rp.getProperty("server.language","korean");

      // The scheduler log file that the page displays, measures and backs up.
      logpath = RdLogManager.getInstance().getScheduleLog().getLogPath();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /** Constructor */
  public WebScheduleLogJsp( RDHttpRequest request, String host, String ua,OutputStream out ) {
   this.request = request;
   this.host = host;
   this.ua = ua;
   this.out = out;
  }

  /** In a servlet container: the page goes out through the container's response. */
  public WebScheduleLogJsp( RDHttpRequest request, RDHttpResponse response, OutputStream out ) {
   this.request = request;
   this.response = response;
   this.out = out;
  }

  public void process() throws IOException {
    // Without a container response, a Response wraps the raw stream, so the header bytes go to out
    // ahead of the body.
    RDHttpResponse response = this.response != null ? this.response : new Response( out );
    try {
      response.setContentType("text/html; charset=euc-kr");
      response.endHeader();

      StringBuffer htmlstr = new StringBuffer();
      htmlstr.append("<html>\n");
      // opcode is only set by the page's own Backup link. The alert is added only when
      // UtilFile.copy returns true; a failed copy shows nothing.
      if(request.getParameter("opcode") != null &&
         request.getParameter("opcode").equals("backup")) {
        boolean ret = UtilFile.copy(logpath,true);
        if( ret ) htmlstr.append("<script>alert('Backup Success !!');</script>");
      }
      // Measured after any backup has run.
      long fsize = (new File(logpath)).length();
      long kbsize = fsize / 1024;
      long remain = fsize % 1024;
      // Sizes are rounded down to whole KB, except that a non-empty file under 1 KB shows as 1.
      // Examples: 500 bytes gives 1, 2049 bytes gives 2, and 0 bytes gives 0.
      if( kbsize == 0 && remain > 0 ) kbsize = 1;
      // The literal brackets are part of the pattern, so param2 already reads [yyyy-MM-dd].
      SimpleDateFormat d = new SimpleDateFormat("'['yyyy-MM-dd']'");


      String mrd = cabpath + "/download.jsp?filename=RDServer/manager/mrd/sclog.mrd";
      // Encodes the escaped text to euc-kr bytes and decodes it back with the same charset.
      String param1 = new String("\ubaa8\ub450".getBytes("euc-kr"),"euc-kr");
      String param2 = d.format(new Date());
      String param = "";

      // /rp passes two bracketed parameters. Because param2 carries its own brackets, the date is
      // wrapped twice here.
      param = "/rp [" + param1 + "] "+
              "[" + param2 + "] " +
              "/rcombononullstr ";
      // /rfn points the form's data source at download.jsp with abspath=1 and the absolute log
      // path.
      param += "/rfn [" + cabpath + "/download.jsp?&abspath=1&filename=" + logpath + "]";
      htmlstr.append("<SCRIPT>");
      htmlstr.append("function rdOpen()\n");
      htmlstr.append("{\n");
      htmlstr.append("Rdviewer.SetBackgroundColor(255,255,255);\n");
      htmlstr.append("Rdviewer.SetPageLineColor(255,255,255);\n");
      htmlstr.append("Rdviewer.SetPageColor(255,255,255);\n");
      htmlstr.append("Rdviewer.HideStatusBar();\n");
      htmlstr.append("Rdviewer.AutoAdjust=0;\n");
      htmlstr.append("Rdviewer.FileOpen(\""+mrd+"\",\""+param+"\");\n");
      htmlstr.append("}\n");

      htmlstr.append("function setRequestOpcode(opcode)\n");
      htmlstr.append("{\n");
      // Fills the hidden opcode field and posts form req back to the same page.
      htmlstr.append("document.req.opcode.value = opcode;\n");
      htmlstr.append("document.req.submit();\n");
      htmlstr.append("}\n");

      htmlstr.append("</SCRIPT>\n");

      htmlstr.append("<title>RDServer Schedule Log</title><body leftmargin=0 rightMargin=0 topmargin=0  onLoad=\"javascript:rdOpen()\">\n");
      htmlstr.append("<table cellpadding =0 cellspacing=0 border=0 height=10 align=bottom>\n");
      // form - request
      htmlstr.append("<td>\n");
      htmlstr.append("<form action=\"JLogScheduleview.jsp\" method=\"post\" name=\"req\">\n");
      htmlstr.append("<input type=hidden name=\"opcode\">\n");
      htmlstr.append("<font size=2><a href=\"javascript:setRequestOpcode('backup')\" nobr>Backup(File size: " + kbsize + " KB)</a>\n");
      htmlstr.append("</form>\n");
      htmlstr.append("</td>\n");
      // form - request
      htmlstr.append("</table>\n");
      // Only a value of "true", in any case, selects a Unicode cab; "japanese" gets the j cab and
      // any other language gets the u cab.
      if(this.unicodecab != null && unicodecab.toLowerCase().equals("true"))
      {
        if(language.toLowerCase().equals("japanese")) //japanese
           htmlstr.append("<OBJECT id=Rdviewer classid=\"clsid:3A5EEA8A-850F-4928-B86D-4F4432FAC2CE\" codebase=\""+
           this.cabpath+"/rdviewer50j.cab#version="+this.cabversion+"\"\n");   
        else
           htmlstr.append("<OBJECT id=Rdviewer classid=\"clsid:5A7B56B3-603D-4953-9909-1247D41967F8\" codebase=\""+
           this.cabpath+"/rdviewer50u.cab#version="+this.cabversion+"\"\n");
      }
      else		  
       htmlstr.append("<OBJECT id=Rdviewer classid=\"clsid:ADB6D20D-80A1-4aa4-88AE-B2DC820DA076\" codebase=\""+
        this.cabpath + "/rdviewer50.cab#version=" + this.cabversion + "\"\n");
      htmlstr.append(" name=Rdviewer width=95% height=95%>\n");
      htmlstr.append("</OBJECT>\n");
      htmlstr.append("</body></html>\n");
      // The body uses the RDUtil_CharSet encoding and is flushed.
      out.write(htmlstr.toString().getBytes(Message.get("RDUtil_CharSet")));
      out.flush();
    }
    catch( IOException e ) {
      // IOException is rethrown to the caller unchanged.
      throw e;
    }
  }
}
