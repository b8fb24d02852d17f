/*
 * Builds an HTML page that embeds a report viewer object and passes it the current report log
 * search results as a single delimited string. process() runs four steps in order: it loads the
 * property manager, reads the cab path, version, unicode and language settings from it, flattens
 * the log rows, and writes the page. makeData takes its column list and rows from the master's
 * report log manager. Each value is followed by '^', and each row ends with the two characters
 * backslash and n, which the page's JavaScript string turns into a line break.
 */
package m2soft.rdsystem.server;

import java.io.OutputStream;
import java.util.Properties;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;

/**
 * It displays Report Server's report log
 * 
 */
public class WebLogManagerJsp
{
   /**
    * Shared by all instances; when true, makeData echoes each row to stdout and the exception
    * handlers print stack traces.
    */
   public static boolean debug = false;
   private OutputStream out = null;
   private RdPropertyManager rp = null;
   /**
    * Set by setProperties and read by makeHtmlPage, so they only hold values after process has
    * reached setProperties.
    */
   private String cabpath = null;
   private String cabversion = null;
   private String unicode = null;
   private String language = null;

   /** Constructor */
   public WebLogManagerJsp( RDHttpRequest request, OutputStream out )
   {
      // The request is not kept; only the output stream is used later.
      this.out = out;
   }

   /**
    * getRDPropInstance must run before setProperties, which reads rp directly.
    */
   public void process()
   {
      String data = null;
      getRDPropInstance();
      setProperties();
      data = makeData();
      makeHtmlPage(data);
   }
   
   public void getRDPropInstance()
   {
      try
      {
         rp = RdPropertyManager.getInstance();
         // A missing server.webpath is taken to mean the properties are not loaded yet, so
         // decodeInstance is called and the instance fetched again.
         if( rp.getProperty("server.webpath") == null )
         {
            RdPropertyManager.decodeInstance();
            rp = RdPropertyManager.getInstance();
         }
      }
      catch( Exception e )
      {
         // Failures are printed and swallowed, leaving rp as it was before the call.
         System.out.println("WebLogManagerJsp: getRDPropInstance: "+
                             "Exception reported: " + e.getMessage());
         if(debug) e.printStackTrace();
      }
   }
   
   public void setProperties()
   {
      cabpath = rp.getProperty( "server.cabpath" );
      cabversion = rp.getProperty( "server.cabversion" );
      unicode = rp.getProperty("cab.unicode");
      // Fallback version string for the viewer cab's codebase when none is configured.
      if( cabversion == null )
      {
        cabversion = "5,0,0,100";
      }
      // Defaults to "korean"; it only matters when a Unicode cab is chosen in makeHtmlPage.
      language = rp.getProperty("server.language","korean");
   }
   
   public String makeData()
   {
      StringBuffer data = new StringBuffer();
      MasterBase masterBase = AgentProcess.getMasterBase();
      ReportLogWriter reportLogWriter = masterBase.getReportLogManager().getReportLogWriter();
      // keys fixes the column order: each row emits exactly keys.length fields in that order.
      String[] keys = masterBase.getReportLogManager().getKeys();
      Properties[] result = reportLogWriter.getCurrentSearchResult();
      Properties ins = null;
      String key = null;
      String value = null;
      
      if(debug) 
      {
         System.out.println("LogManager_View: debug flag is set to TRUE");
         System.out.println("LogManager_View: Size of current result: "+result.length);
         System.out.println("LogManager_View: "+result.toString());
      }
      
      if(debug) System.out.println("------------------------------------------------<br>");
      
      for( int i=0; i < result.length; i++ )
      {
         ins = result[i];
         if(debug) System.out.println("LogManager_View: "+ins.toString());
         for( int j=0; j < keys.length; j++ )
         {
            key = keys[j];
            // The "" default keeps a missing property as an empty field, so the columns stay
            // aligned.
            value = ins.getProperty(key,"");
            // Backslashes are doubled, line breaks become the two-character text \r or \n, and
            // double quotes become single quotes, so a value cannot close the JS string it is placed in.
            value = RDUtil.replace(value,"\\","\\\\");
            value = RDUtil.replace(value,"\r","\\r");
            value = RDUtil.replace(value,"\n","\\n");
            value = RDUtil.replace(value,"\"","'");
            // limit the length of the string to be displayed
            if( key.equals("Query") && value.length() > 150 )
               value = value.substring(0,150);
            else if( !key.equals("Query") && value.length() > 100 )
               value = value.substring(0,100);
            // '<' is written as \x3c so a value cannot end the script block.
            value = RDUtil.replace(value,"<","\\x3c");
               
            if(debug) System.out.println(key+"="+value+"<br>");
            // Truncation runs before the '<' replacement, so the limits count escaped text.
            // Example: with keys A and B and values "x" and "y", the row becomes x^y^ followed by
            // backslash-n.
            data.append(value+"^");
         }
         data.append("\\n");
         if(debug) System.out.println("------------------------------------------------<br>");
      }
      // With no search results this returns "", and the viewer gets an empty data string.
      return data.toString();
   }

   public void makeHtmlPage(String data)
   {
      try {
       StringBuffer htmlValue = new StringBuffer();
       String mrdPath = cabpath;
       // The data goes inside a double-quoted JS string literal, which is why makeData escapes
       // backslashes, line breaks and quotes.
       String rData = 
         new StringBuffer("Rdviewer.setRData(")
             .append('"').append(data).append('"')
             .append(");\r\n").toString();
       
       htmlValue.append("<HTML>\r\n");
       htmlValue.append("<HEAD><TITLE></TITLE></HEAD>\r\n");
       // rdOpen runs on load, after the OBJECT element below has been created, because the script
       // calls Rdviewer by id.
       htmlValue.append("<BODY onLoad=\"javascript:rdOpen()\">\r\n");
       htmlValue.append("\r\n");
       htmlValue.append("<SCRIPT>\r\n");
       htmlValue.append("function rdOpen()\r\n");
       htmlValue.append("{\r\n");
       htmlValue.append("   Rdviewer.SetBackgroundColor(255,255,255);\r\n");
       htmlValue.append("   Rdviewer.SetPageLineColor(255,255,255);\r\n");
       htmlValue.append("   Rdviewer.SetPageColor(255,255,255);\r\n");
       htmlValue.append("   Rdviewer.AutoAdjust=0;\r\n");
       // The rows are handed over before FileOpen loads the form file that displays them.
       htmlValue.append("   ").append(rData);
       htmlValue.append("   Rdviewer.FileOpen(");
       htmlValue.append('"');
       
       // A null value, or "false" in any case with surrounding spaces, picks LogManager.mrd; any
       // other value picks LogManager_u.mrd.
       if(unicode == null || unicode.toLowerCase().trim().equals("false"))
          mrdPath += "/download.jsp?filename=/RDServer/manager/mrd/LogManager.mrd";
       else
          mrdPath += "/download.jsp?filename=/RDServer/manager/mrd/LogManager_u.mrd";
       htmlValue.append(mrdPath);
       htmlValue.append('"');
       htmlValue.append(',');
       // These two appends close the first argument and add an empty second argument, giving
       // FileOpen("path","").
       htmlValue.append('"');
       htmlValue.append("\");\r\n");
       htmlValue.append("}\r\n");
       htmlValue.append("</SCRIPT>\r\n");
       
       // The same values that pick LogManager_u.mrd pick a Unicode viewer. "japanese" gets the j
       // cab and every other language the u cab.
       if(this.unicode != null && !unicode.toLowerCase().trim().equals("false"))
       {
          if(language.toLowerCase().equals("japanese")) //japanese
             htmlValue.append("<OBJECT id=Rdviewer classid=\"clsid:3A5EEA8A-850F-4928-B86D-4F4432FAC2CE\" codebase=\""+
             this.cabpath+"/rdviewer50j.cab#version="+this.cabversion+"\"\n");   
          else
             htmlValue.append("<OBJECT id=Rdviewer classid=\"clsid:5A7B56B3-603D-4953-9909-1247D41967F8\" codebase=\""+
             this.cabpath+"/rdviewer50u.cab#version="+this.cabversion+"\"\n");
       }
       else
        htmlValue.append("<OBJECT id=Rdviewer classid=\"clsid:ADB6D20D-80A1-4aa4-88AE-B2DC820DA076\" codebase=\""+
                this.cabpath+"/rdviewer50.cab#version="+this.cabversion+"\"\n");
       htmlValue.append(" name=Rdviewer width=95% height=95%>\n");
       htmlValue.append("</OBJECT>\n");
       htmlValue.append("</BODY>\r\n");
       htmlValue.append("</HTML>");
       // The page is encoded with the charset stored under RDUtil_CharSet. The stream is neither
       // flushed nor closed here.
       out.write(htmlValue.toString().getBytes(Message.get("RDUtil_CharSet")));
      }
      catch(Exception e)
      {
         // The page is written in one call at the end, so an earlier failure sends nothing, and
         // the caller gets no error.
         System.out.println("WebLogManagerJsp: makeHtmlPage: "+
                             "Exception reported: " + e.getMessage());
         if(debug) e.printStackTrace();
      }
   }
}
