/*
 * Runs a server-side report export: it reads and decodes request parameters, produces an export
 * file from an MRD either through an SSE adapter or by launching the viewer executable as a child
 * process, optionally mails the file, then answers the client with an error, a link line or the
 * file itself. execute_exportFile is the HTTP entry point; it fills the request fields, calls
 * execute, then reads the outcome through getErrorCode, getLastErrMsg and getExportAbsPath, which
 * execute sets as instance state. Each call overwrites those fields, so an instance holds the
 * state of the most recent request. Static helpers map numeric export type codes to extensions and
 * extensions to licence types for the licence check.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.cert.CertAgent;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.util.ParamCodec;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.serverexport.SSEAdapter;
import m2soft.rdsystem.server.core.rdscheduler.RdMail;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.requestservice.RDServerExportDaemonManager;
import m2soft.rdsystem.server.requestservice.RDServerExportServletManager;

/**
 * server side export engine<br>
 * [실행] execute(..) <br>
 * [마지막에러] getErrorCode(),getLastErrMsg()
 */
public class RDServerExport {
    
    /**
     * Viewer executable path given to RDServerPrint.viewerCommand when the viewer branch of
     * execute builds its command line.
     */
    private String viewer_abs_exepath  = null;   

    /**
     * 요청 파라미터 
     */
    int enc_type=0;
    /**
     * Raw enc_type text; geEncTypeStringToInteger turns it into enc_type, which selects the
     * ParamCodec decoding for every other parameter.
     */
    String senc_type;
    String export_type;
    String mrdname         = "";
    String exportname      = "";
    String params          = "";
    /**
     * 메일 파라미터 
     */    
    String smtphost;
    String sender_name;
    String sender;
    String receiver;
    String subject;
    String content;
    
    String etc;
    /**
     * export 후 생성파일 삭제 
     */
    String delete_file  = "1";
    
    
    /**
     * Absolute paths resolved by execute; export_file_abspath is what getExportAbsPath returns to
     * callers after execute.
     */
    String export_mrd_abspath = null;
    String export_file_abspath = null;
    
    /**
     * Static, so it applies to every instance: it enables stdout tracing and a ".log" file beside
     * the export, and makes execute_exportFile reply "export ok" instead of streaming the file.
     */
    public static boolean debug=false;
    
    ErrorLogger errlogger = RdLogManager.getInstance().getErrorLog();
    /**
     * 마지막 에러 메시지. 
     */
    String lastErrMsg = "";
    String linkUrl;;
    /**
     * Prefix of the "0|" link line sent back to ReportDesignerExportAgent clients.
     */
    String linkUrlForApp;
    /**
     * Set only through setErrorCode: 1 on success, 2 missing MRD, 3 bad output path or directory,
     * 5 licence refused, or codes mapped from the export engine's reply.
     */
    int errCode;
    
    /**
     * Timestamp prefix for debug log lines: date in brackets, AM/PM marker and time, each followed
     * by the literal "^@^" separator.
     */
    SimpleDateFormat d = new SimpleDateFormat( "'['yyyy-MM-dd']^@^'a'^@^' hh:mm:ss.SS'^@^'" );

    /**
     * A missing viewer path does not throw; it only logs and stores lastErrMsg, so the problem
     * surfaces later when execute tries to run the viewer.
     */
    public RDServerExport (String viewer_abs_exepath, String cabpath)
    {
        this.viewer_abs_exepath = viewer_abs_exepath;
        if (viewer_abs_exepath==null||!new File(viewer_abs_exepath).exists()) {
            if (debug) System.out.println("Dose not exist rdviewr_u.exe path : "+viewer_abs_exepath);
            RdLog.Log("RDServerExport", "RDServerExport()", "Dose not exist rdviewr_u.exe path",0);
            lastErrMsg = "Dose not exist rdviewr_u.exe path : "+viewer_abs_exepath;
        }
        linkUrl="<script>document.URL='"+cabpath;
        linkUrlForApp=cabpath;
    }
    
    /**
     * Null or non-numeric input makes parseInt throw, which is logged and yields 0; for example
     * "2" gives 2 and "abc" gives 0.
     */
    public int geEncTypeStringToInteger(String senc_type){
        int enc_type=0;
        try {
            enc_type = Integer.parseInt(senc_type);
        } catch (Exception e) {
            enc_type = 0;
            errlogger.log("RDServerExport","geEncTypeStringToInteger()",e,0);
        }
        return enc_type;
    }
    
	public boolean isNull(String value)
	{
		if(value==null) return true;
		else return false;
	}
    
    /**    
     * 요청 파라미터: enc_type, export_type, mrdpath, param, export_filename, smtphost, sender_name,
     * sender, receiver, subject, content, etc, delete_file(생성파일삭제) <BR>
     * ReportDesignerExportAgent 에는 "0|" + 파일 위치를, 그 외에는 생성파일을 전송한다.
     */
    public void execute_exportFile(RDOutputStream out, RDHttpResponse response,RDHttpRequest request ) throws Throwable {
        if (debug) System.out.println(">>>>>>>>>>>>>Start server side export");
        String user_agent = request.getHeader("User-Agent");

        senc_type           =  request.getParameter("enc_type");
        export_type         =  request.getParameter("export_type");  
        mrdname             =  request.getParameter("mrdpath");
        exportname          =  request.getParameter("export_filename");        
        params              =  request.getParameter("param");
        
        smtphost            = request.getParameter("smtphost");
        // Absent mail parameters become "" so the decoding below and the equals("") checks in
        // execute never see null.
        if (smtphost==null) smtphost="";
        sender_name         = request.getParameter("sender_name");
        if (sender_name==null) sender_name="";
        sender              = request.getParameter("sender");
        if (sender==null) sender="";
        receiver            = request.getParameter("receiver");
        if (receiver==null) receiver="";
        subject             = request.getParameter("subject");
        if (subject==null) subject="";
		content             = request.getParameter("content");
        if (content==null) content="";
        etc                 = request.getParameter("etc");
        if (etc==null) etc="";
        delete_file         = request.getParameter("delete_file");
        if (delete_file==null) delete_file="";
        
        
        // The five core parameters are required; if any is absent the client gets error 7 and
        // nothing is decoded or exported.
        if (isNull(senc_type)||isNull(export_type)||isNull(mrdname)||isNull(exportname)||isNull(params)){
            response.endHeader();
            RDServerExportServletManager.errorOutput( out, 7,  "Not enough parameters (server)" ,user_agent);
            return;
        }
        
        enc_type=geEncTypeStringToInteger(senc_type);
        /*============================== Unprocess ==========================================*/
        export_type       = new String(ParamCodec.unprocess(export_type,enc_type));
        mrdname           = new String(ParamCodec.unprocess(mrdname,enc_type));
        exportname        = new String(ParamCodec.unprocess(exportname,enc_type));
        params            = new String(ParamCodec.unprocess(params,enc_type));
        
        smtphost            = new String(ParamCodec.unprocess(smtphost,enc_type));
        sender_name         = new String(ParamCodec.unprocess(sender_name,enc_type));
        sender              = new String(ParamCodec.unprocess(sender,enc_type));
        receiver            = new String(ParamCodec.unprocess(receiver,enc_type));
        subject             = new String(ParamCodec.unprocess(subject,enc_type));
		content             = new String(ParamCodec.unprocess(content,enc_type));
        
        if (etc!=null)
            etc                 = new String(ParamCodec.unprocess(etc,enc_type));
        
        delete_file         = new String(ParamCodec.unprocess(delete_file,enc_type));            
        /*===================================================================================*/
        
        if (debug) {
            System.out.println("--------------------------------------------");
            System.out.println("<<enc type: "+enc_type);
            System.out.println("<<export type: "+export_type);
            System.out.println("<<mrdname: "+mrdname);
            System.out.println("<<exportname: "+exportname);
            System.out.println("<<params: "+params);
            System.out.println("<<smtphost: "+smtphost);
            System.out.println("<<sender_name: "+sender_name);
            System.out.println("<<sender: "+sender);
            System.out.println("<<receiver: "+receiver);
            System.out.println("<<subject: "+subject);
            System.out.println("<<content: "+content);
            System.out.println("<<etc: "+etc);
            System.out.println("<<delete_file: "+delete_file);
            System.out.println("--------------------------------------------");
        }          
        boolean ret = false;
        
        // For clients other than ReportDesignerExportAgent (and with debug off) delete_file is
        // blanked during execute, so execute's mail branch keeps the file this method still has to
        // stream; the finally restores the requested value for the deletion after streaming.
        String keep_delete_file = delete_file;
        if (!"ReportDesignerExportAgent".equals(user_agent)&&!debug) delete_file = "";
        // The catch only rethrows; its purpose is that the finally restores delete_file even when
        // execute throws.
        try{
            ret = execute(mrdname,exportname,export_type,params);
        }catch(Throwable ex){
            throw ex;
        }finally{
            delete_file = keep_delete_file;
        }
        
        // Code and message come from whatever execute last set through setErrorCode and
        // lastErrMsg.
        if(!ret) {
            RDServerExportDaemonManager.errorOutput(out, getErrorCode(), getLastErrMsg()  ,user_agent);
            if (debug) out.println("export fail :<font color=red> "+getErrorCode()+getLastErrMsg()+"</font>");	

        }else{
            // A leading "/" means the name is appended directly; otherwise a "/" is inserted, e.g.
            // cabpath "base" and exportname "out/a.pdf" give "0|base/out/a.pdf".
            if (exportname.startsWith("/")) {
                if("ReportDesignerExportAgent".equals(user_agent)) {
                    out.println("0|"+linkUrlForApp+exportname);
                } else {
                    if (debug) {
                        out.println("export ok");
                    } else {
                        // Headers use the on-disk file length measured before streaming, and the
                        // header section is ended before the body is written.
                        File file = new File(getExportAbsPath());
                        response.setContentType("application/octet-stream");
                        response.setHeader("Content-Disposition", "filename="+file.getName()+";");
                        response.setHeader("Content-Length", ""+file.length());
                        response.endHeader();
                        boolean isSuccess = isTransported(new FileInputStream(file),response.getOutputStream());
                        //서버내 파일 삭제
                        if (ret&&isSuccess&&delete_file!=null&&delete_file.equals("1")){
                            new File(getExportAbsPath()).delete();
                        }
                    }
                } 
            }else{
                if("ReportDesignerExportAgent".equals(user_agent)) {
                    out.println("0|"+linkUrlForApp+"/"+exportname);
                } else {
                    if (debug) {
                        out.println("export ok");
                    } else {
                        File file = new File(getExportAbsPath());
                        response.setContentType("application/octet-stream");
                        response.setHeader("Content-Disposition", "filename="+file.getName()+";");
                        response.setHeader("Content-Length", ""+file.length());
                        response.endHeader();
                        boolean isSuccess = isTransported(new FileInputStream(file),response.getOutputStream());
                        //서버내 파일 삭제
                        if (ret&&isSuccess&&delete_file!=null&&delete_file.equals("1")){
                            new File(getExportAbsPath()).delete();
                        }
                    }
                }                
            }  
        }
    }
    
    /**
     * Copies in 2048-byte chunks; an exception during the copy returns false, but an IOException
     * raised while closing propagates to the caller.
     */
    private boolean isTransported(InputStream in, OutputStream out) throws IOException 
	{
		BufferedInputStream bin=null;
		BufferedOutputStream bos=null;
		
		try
		{
			bin=new BufferedInputStream(in);
			bos=new BufferedOutputStream(out);
			
			byte[] buf=new byte[2048];
			int read=0;
			while((read=bin.read(buf, 0, 2048))!=-1) {
				bos.write(buf, 0, read);
			}
		} 
		catch(Exception e) 
		{
			return false;
		}
		finally 
		{	
			// Closing the buffered output flushes the last partial chunk and also closes the
			// underlying response stream; the input file stream is closed through bin.
			bos.close();
			bin.close();
		}
		return true;
	}
    
    public String getParameters(){
        return params;
    }
    public String getMrdName(){
        return mrdname;
    }
    public String getExportType(){
        return getExportType(export_type);
    }
    /** The extension of an export type code ("5": PDF); "" for an unknown code. */
    public static String getExportType(String export_type){
        String ret="";
        if      (export_type.equals("1")) return "MRR";
        else if (export_type.equals("2")) return "XLS";
        else if (export_type.equals("3")) return "TXT";
        else if (export_type.equals("4")) return "MRRML";
        else if (export_type.equals("5")) return "PDF";
        else if (export_type.equals("6")) return "TIF";
        else if (export_type.equals("7")) return "BMP";
        else if (export_type.equals("8")) return "GIF";
        else if (export_type.equals("9")) return "JPG";
        else if (export_type.equals("10")) return "XML";
        else if (export_type.equals("11")) return "HWP";
        else if (export_type.equals("12")) return "HTML";
        else if (export_type.equals("13")) return "EMF";
        else if (export_type.equals("14")) return "RTF";
        else if (export_type.equals("15")) return "PPT";
        else if (export_type.equals("16")) return "DOC";
        else                              return ret;
    }
    /**
     * Maps the current export_type through getExportType and exportLicenseType; an unknown type
     * reaches L as -1. An exception from L gives false, and execute then replaces lastErrMsg with
     * its own licence message.
     */
    protected boolean checkExportLicense(){
        int export_license_type = exportLicenseType(getExportType());
        
        boolean ret=false;
        try {
            ret = L.isSupportedExportLicense(export_license_type);
        } catch (Exception ex) {
            lastErrMsg = ex.toString();
            if (debug) ex.printStackTrace();
        }
        return ret;
    }
    /** The export licence type (L.isSupportedExportLicense) of an extension; -1 for none. */
    public static int exportLicenseType(String extention){
        int export_license_type = -1;
        if        (extention.equals("MRR")) {  
            export_license_type = 0;
        } else if (extention.equals("XLS")) {
            export_license_type = 1;
        } else if (extention.equals("PDF")) {
            export_license_type = 2;
        } else if ( extention.equals("BMP")
                  ||extention.equals("GIF")
                  ||extention.equals("JPG")
                  ||extention.equals("TIF")
                  ||extention.equals("EMF")) {
            export_license_type = 3;
        } else if (extention.equals("HWP")) {
            export_license_type = 4;
        } else if (extention.equals("PPT")) {
            export_license_type = 5;
        } else if (extention.equals("DOC")) {
            export_license_type = 6;
        } else if (extention.equals("TXT")) {
            export_license_type = 7;
        } else if (extention.equals("MRRML")) {
            export_license_type = 8;
        } else if (extention.equals("XML")) {
            export_license_type = 9;
        }
        return export_license_type;
    }
    
    protected String getLastErrMsg(){
        return lastErrMsg;
    }
    
    private void setErrorCode(int errCode){
        this.errCode = errCode;
    }
    protected int getErrorCode(){
        return errCode;
    }
    
    /**
     * mrd 를 export 하고, 메일 정보가 있으면 생성파일을 메일로 전송한다.
     */
     public boolean execute (String mrdname, String exportname, String export_type, String params)  throws Throwable{             
         
         RdPropertyManager rp=RdPropertyManager.getInstance();
         boolean enable_local_mode = "true".equals(rp.getProperty("server.useSSEmanager"))?true:false;
         boolean ret = false;

         if (enable_local_mode) {

            /***************************************************************************
             Start export via SSE
             **************************************************************************/    
            //<SSE>
            //Exportname = output_path/export_filename
            if (exportname.length()>1&&exportname.charAt(1)==':') {
                export_file_abspath = exportname;
            } else {
                export_file_abspath = RDUtil.getRDSERVER_DIR()+"/"+exportname;
            }
            // Whichever form was resolved, the result must lie inside the server directory;
            // otherwise the call fails with code 3 before any directory is created.
            if (!CertAgent.isInsideDir(RDUtil.getRDSERVER_DIR(), export_file_abspath)) {
                lastErrMsg = "Export file outside the server folder - \""+exportname+"\"";
                setErrorCode(3);
                return ret;
            }

            // mkdirs runs only when the parent is missing; a failure reports code 3 with the
            // directory shown using forward slashes.
            if(!(new File(export_file_abspath).getParentFile().exists())&&!(new File(export_file_abspath).getParentFile().mkdirs())){
                String pdir = new File(export_file_abspath).getParentFile().getAbsolutePath();
                pdir = RDUtil.replace(pdir,"\\","/");                    
                lastErrMsg = "Can't create directory ( \""+pdir+"\")";
                setErrorCode(3);
                errlogger.log("RDServerExport","execute(..)","Can't create directory - \""+pdir+"\"",0);
                return ret;
            }
            
            SSEAdapter sadapater = new SSEAdapter();
            // The SSE call gets only the MRD, parameters, type and absolute output path; the id
            // arguments are left empty.
            String retString = sadapater.S_Export("",    //fileIDs
                                                  "",    // export data id
                                                  "",    // export layout id
                                                  mrdname,
                                                  params,
                                                  export_type,
                                                  new File(export_file_abspath).getAbsolutePath(),
                                                  "");
            // A two-token reply with first token "0" means success; three or more tokens with
            // first "1" carry a code and message, e.g. "1|12|bad" sets code 12. Empty tokens are
            // skipped by StringTokenizer, and other shapes leave ret false with earlier error
            // state unchanged.
            StringTokenizer tokens = new StringTokenizer(retString,"|");
            int count = tokens.countTokens();

            if (count==2){ 
                 // success
                 String success = tokens.nextToken();
                 tokens.nextToken();
                 if (success.equals("0")) {
                     ret = true;
                     setErrorCode(1);                 
                 }
             } else if (count>=3){
                 // error
                 String success  = tokens.nextToken();
                 String errCode  = tokens.nextToken();              
                 String errMsg   = tokens.nextToken();              
                 if (success.equals("1")) {
                     // A non-numeric code token throws NumberFormatException out of execute.
                     setErrorCode( Integer.parseInt(errCode));
                     lastErrMsg = "export engine process error ("+errMsg+")"+errCode+":"+exportname;
                 }     
             }
             //</SSE>
         } else {


             // The licence check is made only in the viewer branch; the SSE branch above does not
             // call it.
             boolean license_check = checkExportLicense();
             if(!license_check){
                 lastErrMsg = getExportType()+" exporting is not premitted by license";
                 setErrorCode(5);  
                 if (debug) System.out.println("loastErrMsg="+lastErrMsg);
                 return ret;
             } 
              
             // mrd 파일 체크 
             if (mrdname.charAt(1)==':') {
                 export_mrd_abspath = mrdname;
             } else {
                 export_mrd_abspath = RDUtil.getRDSERVER_DIR()+"/"+mrdname;
             }
             // A missing MRD stops the export with code 2 before the output path is resolved.
             if (!new File(export_mrd_abspath).exists()) {
                 lastErrMsg = "FileNotFound - \""+export_mrd_abspath+"\"";
                 setErrorCode(2);                
                 errlogger.log("RDServerExport","execute(..)","FileNotFound (mrd)- \""+export_mrd_abspath+"\"",0);
                 return ret;
             }
 
             //Exportname = output_path/export_filename
             if (exportname.length()>1&&exportname.charAt(1)==':') {
                 export_file_abspath = exportname;
             } else {
                 export_file_abspath = RDUtil.getRDSERVER_DIR()+"/"+exportname;
             }
             if (!CertAgent.isInsideDir(RDUtil.getRDSERVER_DIR(), export_file_abspath)) {
                 lastErrMsg = "Export file outside the server folder - \""+exportname+"\"";
                 setErrorCode(3);
                 return ret;
             }
             
             if(!(new File(export_file_abspath).getParentFile().exists())&&!(new File(export_file_abspath).getParentFile().mkdirs())){
                 String pdir = new File(export_file_abspath).getParentFile().getAbsolutePath();
                 pdir = RDUtil.replace(pdir,"\\","/");                    
                 lastErrMsg = "Can't create directory ( \""+pdir+"\")";
                 setErrorCode(3);
                 errlogger.log("RDServerExport","execute(..)","Can't create directory - \""+pdir+"\"",0);
                 return ret;
             }
             
             FileOutputStream logfile = null; 
             
             // The debug log is written beside the export file with ".log" appended.
             if (debug)  logfile = new FileOutputStream(new File(export_file_abspath+".log"));
             
             // With export_type "5" this builds "/rmessageboxshow [0] <params> /rserverrpt
             // /rexport [5,<absolute output path>]".
             StringBuffer makeParams = new StringBuffer();
             makeParams.append("/rmessageboxshow [0] ");
             makeParams.append(params);
             makeParams.append(" /rserverrpt /rexport ");
             makeParams.append("[");
             makeParams.append(export_type);
             makeParams.append(",");
             makeParams.append(export_file_abspath);
             makeParams.append("]");
 
             if (debug)  log(">>START PARAMS: "+makeParams.toString(),logfile);
 
             String[] cmd = RDServerPrint.viewerCommand(viewer_abs_exepath, export_mrd_abspath, makeParams.toString());
             if (debug)  log(">>COMMAND LINE: "+java.util.Arrays.asList(cmd),logfile);
             
             String retValues    = "";
             String retErrors    = "";
             Process process   = null;
             BufferedReader err    = null;
             BufferedReader in       = null;
 
             try {
                 // launching viewer
                 Runtime rt = Runtime.getRuntime();            
                 process = rt.exec(cmd);        
                 
                 // Standard error is drained on its own thread while standard output is read here,
                 // so neither pipe can fill up and stall the viewer.
                 err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                 final BufferedReader errIn = err;
                 final StringBuffer errBuf = new StringBuffer();
                 Thread errReader = new Thread() {
                     public void run() {
                         try {
                             String line;
                             while ((line = errIn.readLine()) != null) errBuf.append(line);
                         } catch (IOException e) {}
                     }
                 };
                 errReader.start();
                 
                 // read messages from viewer
                 in = new BufferedReader(new InputStreamReader(process.getInputStream())) ;
                 String currentLine = null;
                 while ((currentLine = in.readLine()) != null) {
                     // Output lines are joined with no separator and then trimmed, so a reply of
                     // "1" followed by a newline still compares equal to "1".
                     retValues += currentLine;
                 }
                 retValues = retValues.trim();    
                 
                 // Joining after standard output ends ensures errBuf is complete before it is
                 // read.
                 errReader.join();
                 retErrors = errBuf.toString().trim();
                 if (debug)  System.out.println("Standard Output >> "+retValues);
                 if (debug)  System.out.println("Standard Error >> "+retErrors);
                
                   
             }catch(Throwable e){
                 lastErrMsg = e.toString();
                 errlogger.log("RDServerExport","execute(..)",e,0);
                 if (debug) e.printStackTrace();
                 throw e;
             } finally {
                 if (in!=null)  try { in.close(); } catch (Exception e) {}
                 if (err!=null) try { err.close(); } catch (Exception e) {}
                 
                 if (logfile!=null) {
                     log(">>EXPORT FINISHED: ret value="+retValues+", ret error="+retErrors,logfile);
                     logfile.close();
                 }
             }
             
             // A reply other than "1" is expected as "code|message". -101 and -103 map to code 1
             // although ret stays false, -102 to 4, -104 to 7, and anything else, including an
             // unparsable code left at 0, to 9999; "-102|no data" gives code 4 and "export engine
             // process error (no data)".
             if      (retValues.equals("1")) {
                 setErrorCode(1);
                 ret = true;
             } else {
                 int inx = retValues.indexOf("|"); 
                 if (inx != -1){
                     int tmp_errorcode=0;
                     try{
                        tmp_errorcode = Integer.parseInt(retValues.substring(0,inx));
                     }catch(Throwable ex){}

                     if (tmp_errorcode==-101) {
                         setErrorCode(1);
                     } else if (tmp_errorcode==-102) {
                         setErrorCode(4);                     
                     } else if (tmp_errorcode==-103) {
                         setErrorCode(1);
                     } else if (tmp_errorcode==-104) {                    
                         setErrorCode(7);
                     } else {
                         setErrorCode(9999);    
                     }
               
                     lastErrMsg = "export engine process error ("+retValues.substring(inx+1)+")";
                 } else {
                     lastErrMsg = "export engine process error ("+retErrors+":"+retErrors+")";
                 }
             } 
             
         }
         // export 및 mail send 
         if (ret&&!smtphost.equals("")&&!sender.equals("")&&!receiver.equals("")) {
             RdMail m = new RdMail();
             boolean mret = false;
             try {
                Vector v = new Vector();
                // Receivers are split on ";" and empty pieces are dropped, so "a;;b" yields two
                // addresses.
                StringTokenizer receiver_tokens = new StringTokenizer(receiver,";");
               
                String tmp;
                while (receiver_tokens.hasMoreTokens()) {
                    tmp = receiver_tokens.nextToken();
                    v.addElement(tmp);
                }


                m.setSMTP(smtphost, null, null);
                m.setFrom(sender, sender_name);
                m.setTo(v);
                m.setSubject(subject);
                m.setAttacheFile(getExportAbsPath(),  content); 
                mret = m.send();
                //서버내 파일 삭제
                if (ret&&delete_file!=null&&delete_file.equals("1")){
                    new File(getExportAbsPath()).delete();
                }
                if (debug)  Server.debugPrint(">>>>>RDServer Export mail send success "+smtphost+",from: "+sender+", to:"+receiver+":"+getExportAbsPath()+"send return value="+ret);


                // From here the overall result is the mail result, so a failed send turns a
                // successful export into false.
                ret = mret;

             } catch (Throwable e) {	
                 if (debug) e.printStackTrace();
                 errlogger.log("RDServerExport","execute-RdMail()",e,0);
                 mret = false;
                 //서버내 파일 삭제
                 if (ret&&delete_file!=null&&delete_file.equals("1")){
                     new File(getExportAbsPath()).delete();
                 }
                 ret = mret;
                 setErrorCode(9999);
                 lastErrMsg=e.getMessage();
             }
         }
         return ret;
     }
     /**
      * Writes nothing when the stream is null; each entry is timestamp, message, "^@^" and CRLF,
      * encoded with the platform default charset, and write errors are printed rather than thrown.
      */
     public void log(String msg, FileOutputStream log){
         if (log!=null) {       
             try {
                 log.write( new String( d.format( new Date() )+msg +"^@^\r\n").getBytes());
             } catch (Exception ex) {
                 ex.printStackTrace();
             }                
         }
     }
     
     /**
      * Null before any execute call; it is assigned before the inside-folder check, so after a
      * rejected path it still returns that rejected path.
      */
     public String getExportAbsPath(){
         return export_file_abspath;
     }
}
