/*
 * Runs a report export, either through SSEAdapter in the same process or by posting form fields to
 * a report server page over HTTP, and can mail the exported file afterwards. The constructor
 * chosen fixes the mode: those taking a server address use HTTP, the others use the adapter.
 * doExport, which doMail delegates to, builds the request from ExportInfo and the optional
 * EMailInfo, then hands the text reply to setExportResultCode. That parser fills resultCode,
 * errorMessage and the output URL, which callers read through the getters after doExport returns
 * or throws ServerExportException.
 */
package m2soft.rdsystem.server.core.rddbagent.util.serverexport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.Properties;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.rddbagent.util.ParamCodec;
import m2soft.rdsystem.server.core.rddbagent.util.HttpResource;
import m2soft.rdsystem.server.core.rddbagent.util.HttpResult;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rdscheduler.RdMail;
import m2soft.rdsystem.server.core.rdscheduler.RdScheduleTask;

public class RDExportAgent
{
    /**
     * Default page path, used whenever setServerUrl has not supplied one (cumstom_request_url is
     * null).
     */
    private static final String EXPORT_SERVER_URL     = "/RDServer/rdserverexport.jsp";
    private static final String REQUEST_USER_AGENT    = "ReportDesignerExportAgent";
    private static final String METHOD                = "POST";
    private String serverip;
    /**
     * Stays 80 only for agents built by the constructors without an address; the HTTP constructors
     * always overwrite it.
     */
    private int port = 80;
    private ExportInfo exportinfo;
    /**
     * Null means no mail step: the adapter path skips sending and the HTTP path omits every mail
     * field.
     */
    private EMailInfo mailinfo = null;

    /**
     * Null selects EXPORT_SERVER_URL in both doExport branches; set through setServerUrl.
     */
    private String cumstom_request_url = null;
    /**
     * Set only when the reply parses as a success, so it keeps any earlier value after a failed
     * export.
     */
    private String reulst_export_url = null;

    /**
     * Form field names posted in HTTP mode; every value except KEY_ENCTYPE's goes through
     * getEncString first.
     */
    private final String KEY_MRDPATH      = "mrdpath";
    private final String KEY_FILE         = "export_filename";
    private final String KEY_TYPE         = "export_type";
    private final String KEY_PARAM        = "param";
    private final String KEY_ENCTYPE      = "enc_type";
    private final String KEY_SMTPHOST     = "smtphost";
    private final String KEY_FROMNAME     = "sender_name";
    private final String KEY_FROM         = "sender";
    private final String KEY_TO           = "receiver";
    private final String KEY_SUBJECT      = "subject";
    private final String KEY_CONTENT      = "content";
    private final String KEY_DELTEFILE    = "delete_file";
    private final String KEY_ETC          = "etc";

    /**
     * doExport returns SUCCESS or throws; every path that does not reach SUCCESS ends in a
     * ServerExportException.
     */
    public static final int SUCCESS = 0;
    public static final int FAILD = 1;
    /**
     * Starts as SUCCESS and is overwritten by setExportResultCode or by the catch blocks in
     * doExport.
     */
    private int resultCode = SUCCESS;
    private String errorMessage = "";

    public static boolean debug = false;

    /**
     * Codes a server reply of the form 1|code|message can carry; main maps them to messages, and
     * ERROR_EXPORT and ERROR_RDSERVER_INTERNAL are also set locally.
     */
    public static final int ERROR_RDSERVER_CONNECT  = 9;
    public static final int ERROR_DATAFILE_NOTFOUND = 1;
    public static final int ERROR_REPORTFILE_NOTFOUND = 2;
    public static final int ERROR_OUTPUT_FILE       = 3;
    public static final int ERROR_DBCONNECT         = 4;
    public static final int ERROR_LICENSE           = 5;
    public static final int ERROR_CONNECTION_OVER   = 6;
    public static final int ERROR_PARAMETER         = 7;
    public static final int ERROR_EXPORT            = 9999;
    public static final int ERROR_OS                = 10;
    public static final int ERROR_RDSERVER_INTERNAL           = 11;

    /**
     * This flag is static, so every agent shares it. Each constructor overwrites it, but doExport
     * uses the mode each agent recorded when it was built.
     */
    public static boolean enable_local_mode = true;
    /**
     * Per-instance copy of the mode; it defaults to true, so only the HTTP constructors have to
     * change it.
     */
    private boolean local_mode = true;
    /**
     * Read only when mailinfo is set: the adapter path deletes the local file after mailing, and
     * the HTTP path sends it as the delete_file field.
     */
    private boolean delete_exportfile_after_mailsend = true;

    /**
     * Any constructor that takes a server address puts this agent in HTTP mode.
     */
    public RDExportAgent( String serverip, int port, ExportInfo exportinfo )
    {
        this.serverip = serverip;
        this.port = port;
        this.exportinfo = exportinfo;
        L.li();
        setDisableLocalMode();
        this.local_mode = false;

    }

    /**
     * Same as the three-argument HTTP constructor, but also keeps the mail settings so the export
     * is mailed.
     */
    public RDExportAgent(  String serverip, int port, ExportInfo exportinfo, EMailInfo emailinfo )
    {
        this.serverip = serverip;
        this.port = port;
        this.exportinfo = exportinfo;
        this.mailinfo = emailinfo;
        L.li();
        setDisableLocalMode();
        this.local_mode = false;
    }

    /**
     * Puts this agent in local mode.
     */
    public RDExportAgent(  ExportInfo exportinfo )
    {
        this.exportinfo = exportinfo;
        setEnableLocalMode();
    }

    /**
     * Local mode with a mail step; the file named by the export file name is attached and then
     * deleted by default.
     */
    public RDExportAgent(  ExportInfo exportinfo, EMailInfo mailinfo )
    {
        this.exportinfo = exportinfo;
        this.mailinfo = mailinfo;
        setEnableLocalMode();
    }

    /**
     * Affects only exports that have mail settings; without mailinfo the exported file is never
     * deleted here.
     */
    public void setDeleteExportFile( boolean flag )
    {
        this.delete_exportfile_after_mailsend = flag;
    }


    public ExportInfo getExportInfo()
    {
        return this.exportinfo;
    }

    public String getServerIp()
    {
        return this.serverip;
    }

    public int getServerPort()
    {
        return this.port;
    }
    /**
     * Maps the export type code to a license index and returns the answer of
     * L.isSupportedExportLicense for it. For example "7" maps to 3 and "10" to 9; any unlisted
     * code such as "12" passes -1. An exception, for instance from a null type, is printed and the
     * method returns false.
     */
    public boolean hasExportLicense(String exportType)
    {
        boolean ret = false;
        try
        {
            String type = exportType;
            int export_license_type = -1;

            if(type.equals("1"))
            {
                export_license_type = 0;
            }
            else if(type.equals("2"))
            {
                export_license_type = 1;
            }
            else if(type.equals("5"))
            {
                export_license_type = 2;
            }
            else if(type.equals("7")||type.equals("8")||type.equals("9")||type.equals("6"))
            {
                export_license_type = 3;
            }
            else if(type.equals("11"))
            {
                export_license_type = 4;
            }
            else if(type.equals("15"))
            {
                export_license_type = 5;
            }
            else if(type.equals("16"))
            {
                export_license_type = 6;
            }
            else if(type.equals("3"))
            {
                export_license_type = 7;
            }
            else if(type.equals("4"))
            {
                export_license_type = 8;
            }
            else if(type.equals("10"))
            {
                export_license_type = 9;
            }
            ret = L.isSupportedExportLicense(export_license_type);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return ret;
    }

    public void setServerUrl( String requestUrl )
    {
        this.cumstom_request_url = requestUrl;
    }

    private String getServerUrl()
    {
        return this.cumstom_request_url;
    }

    public String getOutPutUrl()
    {
        return this.reulst_export_url;
    }

    public int getErrorCode()
    {
        return this.resultCode;
    }

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    /**
     * Encodes one field with ParamCodec under the given enc type; if encoding throws, the original
     * string is returned as is, so that field is posted unencoded.
     */
    private String getEncString( String originStr, int encType )
    {
        String ret = originStr;

        try
        {
            ret = new String(ParamCodec.process(originStr, encType));
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        return ret;
    }

    private void setErrorCode( int errCode )
    {
        this.resultCode = errCode;
    }

    private void setErrorMessage( String errMsg )
    {
        this.errorMessage = errMsg;
    }

    private void setOutPutUrl( String reulst_export_url )
    {
        this.reulst_export_url = reulst_export_url;
    }

    public static void setEnableLocalMode()
    {
        enable_local_mode = true;
    }

    public static void setDisableLocalMode()
    {
        enable_local_mode = false;
    }

    /**
     * Mailing is the same run as an export; whether mail is sent depends only on whether mailinfo
     * was given at construction.
     */
    public int doMail() throws ServerExportException
    {
        return doExport();
    }

    public int doExport() throws ServerExportException
    {
        int ret = FAILD;
        // Local mode sends the mail itself; the HTTP path sends mailinfo and
        // delete_exportfile_after_mailsend as form fields.
        if( local_mode )
        {
            // Adapter path: runs the export in process and parses its reply string the same way as
            // an HTTP reply.
            SSEAdapter sadapater = new SSEAdapter();
            String retString = "";
            if(getServerUrl()==null)
            {
                // Prints the request settings to standard output whether or not debug is set.
                System.out.println(serverip+":"+port+":"+getServerUrl()+":"+exportinfo.getReportFilePath()+":"+exportinfo.getReportParameters()+":"+exportinfo.getReportData()+":"+exportinfo.getExportType()+":"+exportinfo.getExportFileName()+":"+exportinfo.getEncType());
                // Non-empty report data selects S_Export2, which also passes the data; null or ""
                // uses S_Export without it.
                if( exportinfo.getReportData() != null && !exportinfo.getReportData().equals("") )
                {
                    retString = sadapater.S_Export2(serverip, new Integer(port).toString(), ""+EXPORT_SERVER_URL+"",
                    exportinfo.getReportFilePath(), exportinfo.getReportParameters(), exportinfo.getReportData(), exportinfo.getExportType(),
                    exportinfo.getExportFileName(), exportinfo.getEncType());
                }
                else
                {
                    retString = sadapater.S_Export(serverip, new Integer(port).toString(), ""+EXPORT_SERVER_URL+"",
                    exportinfo.getReportFilePath(), exportinfo.getReportParameters(), exportinfo.getExportType(),
                    exportinfo.getExportFileName(), exportinfo.getEncType());
                }
            }
            else
            {
                System.out.println(serverip+":"+port+":"+getServerUrl()+":"+exportinfo.getReportFilePath()+":"+exportinfo.getReportParameters()+":"+exportinfo.getReportData()+":"+exportinfo.getExportType()+":"+exportinfo.getExportFileName()+":"+exportinfo.getEncType());
                if( exportinfo.getReportData() != null && !exportinfo.getReportData().equals("") )
                {
                    retString = sadapater.S_Export2(serverip, new Integer(port).toString(), getServerUrl(),
                    exportinfo.getReportFilePath(), exportinfo.getReportParameters(), exportinfo.getReportData(), exportinfo.getExportType(),
                    exportinfo.getExportFileName(), exportinfo.getEncType());
                }
                else
                {
                    retString = sadapater.S_Export(serverip, new Integer(port).toString(), getServerUrl(),
                    exportinfo.getReportFilePath(), exportinfo.getReportParameters(), exportinfo.getExportType(),
                    exportinfo.getExportFileName(), exportinfo.getEncType());
                }
            }
            // Must run before the error check below, since it is what sets resultCode from the
            // reply.
            setExportResultCode( retString );

            if( getErrorCode() != 0 )
            {
                throw new ServerExportException( getErrorMessage(), getErrorCode() );
            }
            if( mailinfo != null )
            {
                // Resolves the export file name to the path the adapter wrote, so the same path is
                // attached and later deleted.
                String file = SSEAdapter.absolute(exportinfo.getExportFileName()).getPath();
                try
                {
                    RdMail m = new RdMail();
                    m.setSMTP(mailinfo.getSMTP(), null, null);
                    m.setFrom(mailinfo.getSender(), mailinfo.getSenderName());
                    // The receiver string is split into addresses by RdScheduleTask.addresses, so
                    // several recipients go in one field.
                    m.setTo(RdScheduleTask.addresses(mailinfo.getReceiver()));
                    m.setSubject(mailinfo.getSubject());
                    m.setAttacheFile(file, mailinfo.getBodyContent());
                    m.send();
                }
                catch( Throwable te )
                {
                    setErrorCode(RDExportAgent.ERROR_EXPORT);
                    setErrorMessage(RDUtil.getStackTraceAsCauseByString(te));
                    throw new ServerExportException( getErrorMessage(), getErrorCode() );
                }
                finally
                {
                    // Runs in finally, so the file is removed even when sending failed, unless
                    // setDeleteExportFile(false) was called.
                    if( delete_exportfile_after_mailsend )
                    {
                        new File(file).delete();
                    }
                }
            }
            ret = SUCCESS;
        }
        else
        {

            // Stays 0 when the enc type string is not a number; the catch also rewrites exportinfo
            // to "0", so the enc_type field matches the encoding actually used.
            int enctype = 0;
            try
            {
                enctype = Integer.parseInt(exportinfo.getEncType());
            }
            catch(Throwable ex)
            {
                exportinfo.setEncType("0");
            }

            // The charset has to be set before any getEncString call below, because ParamCodec.process runs
            // with it.
            ParamCodec.setCharset( exportinfo.getCharSet() );

            // Form body for the POST; values are added in the order built here.
            Properties params = new Properties();

            params.put(KEY_MRDPATH, getEncString(exportinfo.getReportFilePath(), enctype));
            params.put(KEY_FILE, getEncString(exportinfo.getExportFileName(), enctype));
            params.put(KEY_TYPE, getEncString(exportinfo.getExportType(), enctype));
            params.put(KEY_PARAM, getEncString(exportinfo.getReportParameters(),enctype));
            // Sent unencoded so the server can learn how to decode the other fields.
            params.put(KEY_ENCTYPE, exportinfo.getEncType());


            if( mailinfo != null )
            {
                params.put(KEY_SMTPHOST, getEncString(mailinfo.getSMTP(), enctype));
                params.put(KEY_FROMNAME, getEncString(mailinfo.getSenderName(), enctype));
                params.put(KEY_FROM, getEncString(mailinfo.getSender(), enctype));
                params.put(KEY_TO, getEncString(mailinfo.getReceiver(), enctype));
                params.put(KEY_SUBJECT, getEncString(mailinfo.getSubject(), enctype));
                params.put(KEY_CONTENT, getEncString(mailinfo.getBodyContent(), enctype));
                if( mailinfo.getEtc() != null )
                {
                    params.put(KEY_ETC, getEncString(mailinfo.getEtc(), enctype));
                }

                // Encoded like every other field, so the flag is "1" or "0" only after ParamCodec
                // has processed it.
                if(delete_exportfile_after_mailsend)
                {
                    params.put(KEY_DELTEFILE, getEncString("1", enctype));
                }
                else
                {
                    params.put(KEY_DELTEFILE, getEncString("0", enctype));
                }
            }

           HttpResource http = null;
           try
           {
               if(getServerUrl()==null)
               {

                   // Default page path.
                   http = new HttpResource(serverip, port, METHOD, EXPORT_SERVER_URL, params);
               }
               else
               {
                   http = new HttpResource(serverip, port, METHOD, getServerUrl(), params);

               }
               http.setUserAgent(REQUEST_USER_AGENT);

               HttpResult result = http.getHttpResult();


               // READ RESULT
               BufferedReader br = null;

               // Only an OK response is read as an export reply; anything else fails before
               // reading the body.
               if (result.isOk())
               {
                   InputStream in = result.getInputStream();

                   br = new BufferedReader(new InputStreamReader(in));


                   String line = null;
                   String retString = "";
                   // Lines are joined with no separator, so a reply split across lines is parsed
                   // as one string.
                   while((line = br.readLine())!= null)
                   {
                       retString = retString + line;

                   }

                   setExportResultCode( retString );

                   if( getErrorCode() != 0 )
                   {
                       throw new ServerExportException( getErrorMessage(), getErrorCode() );
                   }
                   ret = SUCCESS;
               }
               else
               {
                   // getErrorCode() then returns the HTTP status, while the thrown exception
                   // carries ERROR_RDSERVER_INTERNAL and prefixes the page path to the message.
                   this.setErrorCode(result.getResponseCode());
                   this.setErrorMessage(result.getResponseMessage());
                   if( debug )
                   {
                       System.out.println(result.getResponseCode());
                       System.out.println(result.getResponseMessage());
                   }


                   throw new ServerExportException("(" + ""+EXPORT_SERVER_URL+"" +") " + getErrorMessage(), ERROR_RDSERVER_INTERNAL);
               }

            }
          catch (ConnectException ne )
          {
              setErrorCode(RDExportAgent.ERROR_RDSERVER_CONNECT);
              setErrorMessage(RDUtil.getStackTraceAsCauseByString(ne));
              throw new ServerExportException( getErrorMessage(), getErrorCode() );

          }
           catch( ServerExportException se )
          {
              throw se;
          }
          catch (Throwable te )
          {
              if( debug )
              {
                  te.printStackTrace();
              }
              setErrorCode(RDExportAgent.ERROR_RDSERVER_INTERNAL);
              setErrorMessage(RDUtil.getStackTraceAsCauseByString(te));
              throw new ServerExportException( getErrorMessage(), getErrorCode() );

          }
          finally
          {
              // Closes the connection on every path, whether the call succeeded or threw.
              if( http != null )
              {
                  http.close();
              }
          }
        }
        return ret;
    }


    // Parses the server reply: status|url, or status|code|message
    private void setExportResultCode( String resultMsg )
    {
        if(resultMsg!=null)
        {
            if( resultMsg.equals("") )
            {
                setErrorCode(RDExportAgent.ERROR_RDSERVER_INTERNAL);
                setErrorMessage("check you rdserver configure or status or not found request url");
            }
            else
            {
                StringTokenizer tokens = new StringTokenizer(resultMsg, "|");

                int count = tokens.countTokens();

                // A single token, for example "failed", is taken as the whole error message with
                // ERROR_EXPORT.
                if( count == 1 )
                {
                    setErrorCode(RDExportAgent.ERROR_EXPORT);
                    setErrorMessage(tokens.nextToken());
                }
                else if( count == 2 )
                {
                    String success = tokens.nextToken();
                    String outputurl = tokens.nextToken();

                    if( success.equals("0") )
                    {
                        setErrorCode(RDExportAgent.SUCCESS);
                        setOutPutUrl(outputurl);

                    }
                    else
                    {
                        setErrorCode(RDExportAgent.ERROR_EXPORT);
                        setErrorMessage("unknown error - " + success +"|"+ outputurl );

                    }
                }
                else if( count >= 3 )
                {
                    String success = tokens.nextToken();
                    String errCode = tokens.nextToken();
                    String errMsg = tokens.nextToken();

                    // Status "1" takes the server's numeric code directly, for example 5 for
                    // ERROR_LICENSE; other statuses fall back to ERROR_EXPORT with "code:message".
                    if( success.equals("1") )
                    {
                        setErrorCode(Integer.parseInt(errCode));
                        setErrorMessage(errMsg);
                    }
                    else
                    {
                        setErrorCode(RDExportAgent.ERROR_EXPORT);
                        setErrorMessage(errCode + ":" + errMsg );
                    }
                }
            }
        }
    }

    /**
     * Manual run of an HTTP-mode PDF export. The EMailInfo built here is not passed to the agent,
     * so no mail is sent.
     */
    public static void main( String[] args )
    {
        // PDF TEST CASE
        
        ExportInfo info = new ExportInfo("5","C:/Program Files/netbeans-5.5/enterprise3/apache-tomcat-5.5.17/webapps/ServerExport/report/mrd/report_agent.mrd","","5","C:/export/export.pdf");
        EMailInfo emailinfo = new EMailInfo("mail.example", "홍길동", "tester@mail.example","tester@mail.example", "테스트1", "테스트입니다");
        emailinfo.setEtc("ERP");

        RDExportAgent agent = new RDExportAgent( "192.168.2.106", 8080, info);

        try
        {
            int ret = agent.doExport();
            System.out.println("return value = " + ret);
            try
            {
                String default_dir = System.getProperty("user.home");
                String[] str = new String[2];
                // Takes the first two characters of user.home as the drive prefix, for example
                // "C:" from "C:\Users\me", and opens the output URL with the browser on that
                // drive.
                str[0]=""+default_dir.substring(0,2)+"\\Program Files\\Internet Explorer\\IEXPLORE.EXE";
                str[1]=agent.getOutPutUrl();

                Runtime.getRuntime().exec(str);
            }
            catch(Exception ee)
            {
                System.err.println("File not opened properly\n" + ee.toString());
            }
        }


        catch( ServerExportException ex )
        {
            int errorCode = ex.getErrorCode();
            ex.printStackTrace();
            // Prints a message for each known error code; any code not listed falls to the default
            // branch, which prints the code and message.
            switch( errorCode )
            {
                
                case RDExportAgent.ERROR_DATAFILE_NOTFOUND:
                    System.out.println("데이터 파일을 찾을 수 없는경우 (파일접속 문서) *");
                    break;
                case RDExportAgent.ERROR_REPORTFILE_NOTFOUND:
                    System.out.println("보고서 파일이 서버에 없는경우");
                    break;
                case RDExportAgent.ERROR_OUTPUT_FILE:
                    System.out.println("OutPut 디렉토리를 생성할수 없거나 (생성권한이 없음) 기타 O.S 오류의 경우로 파일을 생성할수 없을때");
                    break;
                case RDExportAgent.ERROR_DBCONNECT:
                    System.out.println("데이터베이스 연결에 실패한  경우 (RDAGENT접속 문서) *");
                    break;
                case RDExportAgent.ERROR_LICENSE:
                    System.out.println("라이센스 오류 ");
                    break;
                case RDExportAgent.ERROR_CONNECTION_OVER:
                    System.out.println("사용자 초과 오류 - maxuser ");
                    break;
                case RDExportAgent.ERROR_PARAMETER:
                    System.out.println("필수 파라미터값이 넘어오지 않는 경우 ");
                    break;
                case RDExportAgent.ERROR_RDSERVER_CONNECT:
                    System.out.println("서버 연결 에러: ");
                    break;

                default:
                    System.out.println(">>>>" + ex.getErrorCode() + ":" + ex.getErrorMessage());
                    break;


            }
        }
        

    }

}
