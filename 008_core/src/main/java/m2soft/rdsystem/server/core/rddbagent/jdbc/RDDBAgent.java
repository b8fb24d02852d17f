/*
 * Serves one report-client request over HTTP. requestService checks the config file, the license,
 * the client key and editor access, then sends the opcode either to a plug-in agent or to this
 * class's JDBC handlers. Those handlers list tables, columns and procedures, run queries,
 * procedures and blocks, and stream the rows back as pipe-separated text or as compressed blocks.
 * Instance fields carry one request's state: checkServiceType and getParameters fill them, and
 * connect, the fetch methods and the procedure methods read them. endProcess and disconnect finish
 * the request. Static fields (editor access rules, catalog manager, id counter) are shared and
 * loaded by the first constructor call.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

import m2soft.rdsystem.server.MasterBase;
import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDHttpSession;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.cache3.CacheManager;
import m2soft.rdsystem.server.core.ejb.EJBMiddleWare;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.plugin.PluginMiddleWare;
import m2soft.rdsystem.server.core.plugin.WebServicePluginMiddleWare;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.DummyDataManager;
import m2soft.rdsystem.server.core.rddbagent.UC;
import m2soft.rdsystem.server.core.rddbagent.banking.BankingAgent;
import m2soft.rdsystem.server.core.rddbagent.catalog.Catalog;
import m2soft.rdsystem.server.core.rddbagent.catalog.RdCatalogManager;
import m2soft.rdsystem.server.core.rddbagent.cert.BcqreAgent;
import m2soft.rdsystem.server.core.rddbagent.cert.ExtendBcqreAgent;
import m2soft.rdsystem.server.core.rddbagent.cert.ExtendTalsaraAgent;
import m2soft.rdsystem.server.core.rddbagent.cert.TalsaraAgent;
import m2soft.rdsystem.server.core.rddbagent.ibk.SqlStatementCheck;
import m2soft.rdsystem.server.core.rddbagent.lordara.LordaraDBDecryptForkdb;
import m2soft.rdsystem.server.core.rddbagent.lordara.LordaraDBDecryptForshinhan;
import m2soft.rdsystem.server.core.rddbagent.innorules.InnoRulesAgent;
import m2soft.rdsystem.server.core.rddbagent.nonghyup.RDNHAgent;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RDServerPrint;
import m2soft.rdsystem.server.core.rddbagent.role.RoleFile;
import m2soft.rdsystem.server.core.rddbagent.sap.ISapService;
import m2soft.rdsystem.server.core.rddbagent.sap.SapServiceFactory;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ProFrameDBIOService;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ProFrameService;
import m2soft.rdsystem.server.core.rddbagent.util.ParamCodec;
import m2soft.rdsystem.server.core.rddbagent.util.Compress;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.crypto.CipherManager;
import m2soft.rdsystem.server.crypto.M2Cipher;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.log.report.ReportLogManager;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.repository.doc.RepositoryAgent;
import m2soft.rdsystem.server.session.SessionServerManager;
import m2soft.rdsystem.server.session.client.SessionItem;
import m2soft.rdsystem.servlet.filter.BitShift;
import m2soft.rdsystem.servlet.filter.SequenceSecureOutputStream;

public class RDDBAgent {
	/**
	 * PWKEY is the User-Agent value that marks a report client. The three keys below are the only
	 * pwkey values checkServiceType accepts; the agent and viewer keys set isviewer, and the agent
	 * key also triggers the cipher and session checks.
	 */
	public final String PWKEY = "ReportDesigner";
	public final static String PWKEY_AGENT = "M2-S20040515-RDAGENT";
	public final String PWKEY_EDITOR = "M2-S20040515-RDEDITOR";
	public final String PWKEY_VIEWER = "M2-S20040515-RDVIEWER";
	

	/**
	 * Status lines that open most replies. SUCCESS starts a plain reply. SUCCESS_COMP starts the
	 * header that writeCompressData puts before a compressed block, followed by its byte length.
	 * FAIL is a bare failure line.
	 */
	public static final String SUCCESS = "1|1008|0";
	
	public static final String SUCCESS_COMP = "1|1008|1";
	
	public static final String FAIL = "0";

	/**
	 * Splits ppstparam into alternating type and value tokens in fetch and blobFetch.
	 */
	public static final String SEPERATOR = "|";
		
	/**
	 * Taken from the compress argument of requestService. Together with isviewer it chooses the
	 * temp-file-and-compress path in the fetch and procedure methods.
	 */
	private boolean iscompress=false;
	
	/**
	 * Hands out and takes back pooled connections by service name. rdconn holds this request's
	 * connection, found first in the client's session and only then in the pool.
	 */
	private ConnectionManager rdConmanager;
	private Connection rdconn = null;
	private String dbName = null;

	/**
	 * Selectors passed to getRDColumnInfo: column names only, one column's name/type/size line, or
	 * name/type/size lines for every column.
	 */
	private static final byte ONLY_COLUMN_NAME = 1;
	private static final byte ONE_COLUMN_INFO = 2;
	private static final byte COLUMN_INFO = 3;
	
	/**
	 * True between a successful connect and disconnect or stopFetch. The compressed row loops, the
	 * sub-fetch loops and the procedure loops test it before each row, so clearing it ends them at
	 * the next row.
	 */
	private boolean connectionSuccess = false;
	private DatabaseMetaData dbinfo;
	/**
	 * Created lazily by the rules opcodes 130 to 133 on the current connection and the byte stream
	 * o, then reused for the rest of this instance.
	 */
	private InnoRulesAgent iragent = null;
	
	public RDDBAgent() {}
	
	private String tableName = null;
	private String colName = null;
	private String query = null;
	private String sqlid = null;
	/**
	 * Opcode parsed by checkServiceType. The values 254 and 255 mark a rejected client key, and
	 * requestService refuses both before any routing.
	 */
	private int serviceType = 0;
	/**
	 * Row bounds for opcode 108. They stay strings until requestService parses them for the ranged
	 * fetch.
	 */
	private String startrownum = "0";
	private String endrownum = "0";
	private boolean queryinfo = false;
	/**
	 * encodingFlag converts outgoing values between the database charset and request_charset in
	 * writeData. iencodingFlag re-reads incoming names, queries and values as RDUtil_CharSet bytes
	 * in the database charset inside getParameters.
	 */
	private boolean encodingFlag = false;
	private boolean iencodingFlag = false;
	private String spname = null;
	private String innorulesname = null;
	private String innorulesparam = null;
	private String innorulesfetchinfo = null;
	
	/**
	 * Argument count and values for a procedure call (colval). getParameters makes sure the count
	 * never exceeds the number of values it received.
	 */
	private int spvcount = 0;
	private String[] spvalue = null; 
		
	/**
	 * Static and shared by all instances. They are set only when the usecatalog property is 1, and
	 * rdCatalog then holds the catalog for this request's service and connection.
	 */
	private static RdCatalogManager catalogMan = null;
	private static boolean useCatalogMan = false;
	private Catalog rdCatalog;
	private static UC uc=null;
	/**
	 * Registry that the query and procedure methods put the byte stream o into under this client
	 * id while a statement runs; they remove it again afterwards, including in the error paths.
	 */
	private DummyDataManager dummy = null;
	private String dirverName = null;
	
	/**
	 * Set by connect from the lowercased driver name. At most one flag is raised per connection,
	 * and these flags steer the metadata queries, procedure parameter positions, LOB handling and
	 * the temp-file CLOB path.
	 */
	private boolean isIbmAs400Lib=false;
	private boolean isOracleDriver = false;
	private boolean isMysqlDriver = false;
	private boolean isOdbcDriver =false;
	private boolean isDb2Driver =false;
	private boolean isInformix =false;
	
	/**
	 * Server-print arguments for opcode 114 (report file and parameter string), plus the client
	 * key sent in pwkey.
	 */
	private String pmrd = "";
	private String pparam = "";
	private String pwKey = "";
	private boolean isviewer=false;
	/**
	 * Cache parameters. Each defaults to "0", and checkcache "1" makes fetch hand the whole reply
	 * to CacheManager.
	 */
	private String checkcache = "";
	private String checkcachedate = "";
	private String cachedate = "";
	/**
	 * Static and read from the oraerp property by the first constructor call. A nonzero value
	 * makes setModName label the session before each statement.
	 */
	private static int isOraErp = 0;
	private String mrdfname ="";
	private String plsql=null;
	/**
	 * Number of out parameters of the block in plsql. Positions 1 to nHostVar are all registered
	 * as character outputs.
	 */
	private int nHostVar =0;
	private static String waskind = "";
	
	//prepared statement
	private String presql = "0";
	private String ppstno = null;
	private String ppstparam = null;
	
	/**
	 * Set by endProcess and disconnect. Once it is true, disconnect returns nothing to the pool,
	 * so disconnect has to run before endProcess for the connection to go back.
	 */
	private boolean retok=false;
	/**
	 * Static source of server-made client ids. It is shared by every instance, which is why
	 * getNextNumber locks the class.
	 */
	private static int count =1;
	/**
	 * "1" forces spParamInfo to reload procedure metadata even when SpMetaInfoCacheManager already
	 * holds it.
	 */
	private String sp_meta_refresh_info ="";
	
	/**
	 * Kept in fields rather than locals so that stopFetch can close the statement a running fetch
	 * is using.
	 */
	private PreparedStatement pstmt = null;
	private CallableStatement cstmt =null;
	
	/**
	 * Charset named by the charset parameter, defaulting to the RDUtil_CharSet message. It is used
	 * for the reply writer and as the target of the writeData conversions.
	 */
	private String request_charset = "";
	
	/**
	 * out is the text writer and o the byte stream. requestService points both at filterOut when
	 * one is in use, so text and raw bytes pass through the same filter.
	 */
	private RDOutputStreamWriter out = null;
	private RDOutputStream o = null;
	/**
	 * Procedure helper for spParamInfo and spSelectedInfo. It is kept in a field so stopFetch can
	 * abort it mid-call; both methods close it and set it to null when they finish.
	 */
	private RDJDBCCallableStatementHelper sphelper = null;
	private ReportLogManager reportLogManager = null; 
	private RdPropertyManager rp = null;
	private DbPropertyManager dp = null;
	/**
	 * Set only when server.filteroption is "1" and the request header encsql is "1". It wraps the
	 * response stream with a random shift and a key string.
	 */
	private SequenceSecureOutputStream filterOut = null;
	/**
	 * Taken from the SESSIONID parameter of a PWKEY client. On a session server it is renewed by
	 * opcode 88, destroyed by opcode 99 and validated before database work.
	 */
	private String report_onetime_sessionid = null;
	/**
	 * Taken from the request when cipher_type is non-empty. It decrypts the incoming query, block
	 * and procedure name and encrypts each value writeData sends.
	 */
	private M2Cipher cipher = null;
		
	/**
	 * True when the encsql header is "1"; selectquery then arrives encoded and getParameters
	 * decodes it with ParamCodec.
	 */
	private boolean encsql=false;
	
	/**
	 * Static editor access rules from rdeditor.connect and rdeditor.connectip. accept_ips holds
	 * the comma-separated entries, lowercased, that checkClientIP matches.
	 */
	private static boolean rdeditor_connect = true;
	private static String rdeditor_connectip = "*";
	private static Vector accept_ips = null;

	private String lordaraDBDecryptForshinhan = null;
	private String lordaraDBDecryptForkdb = null;
	/**
	 * filterSqlStatement "1" turns on the data-changing statement filter. sqlCheck becomes true
	 * when the filter has handled a query, and the fetch path then answers with an update count
	 * instead of rows.
	 */
	private String filterSqlStatement = null;
	private boolean sqlCheck = false;
	private int fetchsize = 0;
	
	public static boolean debug=false;
	
	/**
	 * Client id taken from the session or the RDID value. It stays 0 until then, and
	 * requestService replaces 0 with a server-made number before database work.
	 */
	public long id=0;
	/**
	 * True when the id came from getNextNumber. Nothing is stored in SessionConManager for such an
	 * id, and prepared and callable statements are closed after use.
	 */
	private boolean sessionless=false;

	public void stopFetch() throws Exception {
		// Clearing the flag stops the loops that test it. Closing the statements makes pending
		// JDBC calls on them fail, and the helper is aborted and dropped. The connection itself is
		// returned only by disconnect.
		connectionSuccess =false;
		
		if (pstmt != null){
			pstmt.close();
		}
		if (cstmt != null) 
			cstmt.close();
		if (sphelper != null) {
			sphelper.abortclose();
			sphelper = null;
		}
	}
		
	public RDDBAgent(ConnectionManager rdConmanager) {
		// Only the first call, while uc is still null, loads the static settings. Later instances
		// just keep the manager and the DummyDataManager instance.
		if(uc ==null) {
			uc = new UC(rdConmanager);
			DbPropertyManager dbProps = DbPropertyManager.getInstance();
			
			// Oracle E-Business Suite module name support
			this.isOraErp = dbProps.getInt("oraerp");
			RdPropertyManager rp = RdPropertyManager.getInstance();
			String rdeditor_connectmode = rp.getProperty("rdeditor.connect","true");
			
			// Any value other than "false" (case-insensitive) leaves editor connections allowed.
			if(rdeditor_connectmode!=null && rdeditor_connectmode.toLowerCase().equals("false"))
				this.rdeditor_connect = false;
						
			String tmp_rdeditor_connectip = rp.getProperty("rdeditor.connectip","*");
			if(tmp_rdeditor_connectip!=null && !tmp_rdeditor_connectip.equals("")){
				this.rdeditor_connectip = tmp_rdeditor_connectip.toLowerCase();

				// parse the accepted ips
			    StringTokenizer ips = new StringTokenizer(this.rdeditor_connectip,",");
				accept_ips = new Vector();
			    while( ips.hasMoreTokens() ){
					String tmp = ips.nextToken();
			    	accept_ips.add(tmp);
			    }				
			} 
			
			// A value of 1 turns on the shared catalog manager for every later connect and column
			// or procedure lookup.
			int iscatalog = dbProps.getInt("usecatalog");
			if(iscatalog==1) {
				catalogMan = RdCatalogManager.getInstance();
				useCatalogMan=true;
			}
		}
		
		this.rdConmanager = rdConmanager;
		dummy = DummyDataManager.getInstance();
	}
	
	public static void setWaskind(String wasname){
		waskind = wasname;
	}
	public static String getWaskind(){
		return waskind;
	}
	
	/**
	 * Returns 254 when User-Agent equals PWKEY but pwkey is none of the three known keys. Returns
	 * 255 when User-Agent is absent or different, or pwkey is empty. Returns 0 when the opcode is
	 * missing, or when it needs a database and service is empty. Otherwise it returns the opcode.
	 * Along the way it sets encsql, cipher, mrdfname, pwKey, isviewer, the session id and dbName.
	 */
	int checkServiceType(RDHttpRequest request) {
		String etype = request.getParameter("cipher_type");
		
		String esql = request.getHeader("encsql");
		
		if ((esql!=null)&&esql.equals("1"))
			encsql = true;
		
		if(etype!=null && !etype.equals(""))
			cipher = request.getCipher(); 
			
		String service = request.getParameter("opcode");
		// User-Agent is looked up as a request parameter first and as the header only when that
		// parameter is absent.
		String pwType = request.getParameter("User-Agent");
		if (pwType == null) 
			pwType = request.getHeader("User-Agent");
		
		
		// The RDFile header wins over the parameter. The name only feeds the module label that
		// setModName builds.
		this.mrdfname = request.getHeader("RDFile");
		if(this.mrdfname ==null)
			this.mrdfname = request.getParameter("RDFile");
		
		pwKey = request.getParameter("pwkey");
		if (pwType != null) {
			if ((pwType.equals(PWKEY)) &&
				(pwKey != null && !pwKey.equals(""))) {
				
				this.report_onetime_sessionid = request.getParameter("SESSIONID");
				
				if (
						(pwType.equals(PWKEY)) 
						&& 
						(
								!pwKey.equals(PWKEY_AGENT) 
								&& 
								!pwKey.equals(PWKEY_EDITOR) 
								&& 
								!pwKey.equals(PWKEY_VIEWER)
						) 
				){
					return 254;
				}
				else if (
						pwKey.equals(PWKEY_AGENT)
						|| 
						pwKey.equals(PWKEY_VIEWER)
						)
					isviewer = true;
				else
					isviewer = false;
				
				
				// With no opcode the result is 0, and the default branch of requestService answers
				// with a parameter error.
				if (service == null)
						return 0;
				
				try {
					serviceType = Integer.parseInt(service);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}

					
				dbName = request.getParameter("service");
				if (dbName == null || dbName.equals("")) {
					// Opcodes 150, 151, 88, 160, 161 and 308 work without a service name. Any
					// other opcode sent without one gets 0.
					int type = Integer.parseInt(service);
					// services that need no database
					if (type != 150 
						&& 
						type != 151 
						&& 
						type != 88 
						&&
						type != 160
						&&
						type != 161
						&&
						type != 308){			
						return 0;
					}
				}
									
				return serviceType;
			}
		}
		// Every request that is not a report client with a non-empty key ends here. With debug on,
		// the received and expected values are printed.
		serviceType = 255;
		if (debug) {
			System.out.println("pwType=" + pwType + ",length=" + pwType.length());
			System.out.println("pwKey=" + pwKey + ",length=" + pwKey.length());
			System.out.println("PWKEY="+PWKEY+",");
			System.out.println(">> Service Error(P)");
		}
		return 255;
	}

	int getServiceType() {
		return serviceType;
	}

	/**
	 * Copies the current opcode's parameters into fields. Returns 1 when they are usable, 0 when a
	 * required value is missing or inconsistent, and -1 when the agent key is used with data
	 * encryption on but no cipher. Later checks overwrite earlier ones. Cases fall through on
	 * purpose: 108 adds row bounds to the query parameters, 112 adds queryinfo to 111's values,
	 * and 111 continues into 110's procedure name.
	 */
	byte getParameters(RDHttpRequest request) throws Exception {
		String tmpqueryinfo;
		byte ret=1; 
		switch (serviceType) {
			case 102 :
			case 104 :
			tableName = request.getParameter("tablename");
			if (tableName == null || tableName.equals("")) ret=0; 
			// When input re-decoding or the AS/400 flag is on and the service has a charset, the
			// name's RDUtil_CharSet bytes are read again in the database charset.
			if ((iencodingFlag || isIbmAs400Lib) && rdConmanager.getCharSet(dbName)!=null) tableName =new String(tableName.getBytes(Message.get("RDUtil_CharSet")),rdConmanager.getCharSet(dbName));
			break;
			case 103 :
			tableName = request.getParameter("tablename");
		  	colName=request.getParameter("columnname");
						
			if (colName == null || colName.equals("")) ret=0;
			if ((iencodingFlag || isIbmAs400Lib) && rdConmanager.getCharSet(dbName)!=null) colName =new String(colName.getBytes(Message.get("RDUtil_CharSet")),rdConmanager.getCharSet(dbName));
			break;
			case 108 :
				startrownum = "0";
				endrownum = "0";
				startrownum = request.getParameter("srownum");
				endrownum = request.getParameter("erownum");
				if (startrownum == null || startrownum.equals("") || endrownum == null || endrownum.equals("")) ret=0;
				// continues with the query parameters
			case 105 :
			case 106 : 
			case 107 : 
			case 140 :
			// A non-empty sqlid takes the query stored earlier by opcode 113 and removes it from
			// SqlVector, so each stored query serves one fetch.
			sqlid =request.getParameter("sqlid");
			if (sqlid==null)
				sqlid = "";
				
			if (!sqlid.equals("")) {
					query = SqlVector.getInstance().getSql(sqlid);
					SqlVector.getInstance().deleteSql(sqlid);
			}
			else {
					query = request.getParameter("selectquery");
					if(this.encsql){
						if(debug) System.out.println(">>>Encrypt: selectquery="+query);
						
						// The decoded bytes are read as UTF-8 on a unicode server and with the
						// platform default charset otherwise.
						ServerInformation serverinfo = AgentProcess.getMasterBase().getMasterManager().getServerInfoManager().getServerInformation();
				
						if(serverinfo.isUnicodeVersion()) 
			  				query= new String(ParamCodec.unprocess(query,11),"utf-8");
			  			else
			  				query= new String(ParamCodec.unprocess(query,11));
						if(debug) System.out.println(">>>Decrypt: selectquery="+query);

					}

										
					// With a cipher the query is block-decrypted. Without one, a client using the
					// agent key while data encryption is on gets -1, which requestService reports
					// as a missing cipher session key.
					if(cipher!=null){
						query = cipher.blockDecrypt(query);
						if(debug) System.out.println(">>>blockDecrypt: selectquery="+query);
					}else{
						if (this.pwKey.equals(PWKEY_AGENT) && CipherManager.isDataEncryption())
							ret=-1;
						if(debug) System.out.println("RDDBAgent cipher is null");
					}
					if (query == null || query.equals("")) ret=0;
					if ((iencodingFlag) && rdConmanager.getCharSet(dbName)!=null) query =new String(query.getBytes(Message.get("RDUtil_CharSet")),rdConmanager.getCharSet(dbName));
			}
			
			tmpqueryinfo = request.getParameter("queryinfo");
			// Column information is sent ahead of the rows only when queryinfo is exactly "1".
			if (tmpqueryinfo == null || tmpqueryinfo.equals("") || !tmpqueryinfo.equals("1"))
				queryinfo = false;
			else
				queryinfo = true;
			
			
			//prepared statement
			this.ppstno = request.getParameter("ppstno");
			this.ppstparam = request.getParameter("ppstparam");

			// statement block executed before the query
			this.presql = request.getParameter("presql");
	  		// With presql "1" the block is read, decrypted and re-decoded like the query, and
	  		// nHostVar is taken when present. ret is then set to 1 whatever the earlier checks
	  		// gave.
	  		if ( this.presql != null && this.presql.equals("1")){
	  			this.plsql=request.getParameter("plsqlblock");
	  			if(cipher!=null)
		  			this.plsql = cipher.blockDecrypt(this.plsql); 
	  			else{
					if (this.pwKey.equals(PWKEY_AGENT) && CipherManager.isDataEncryption())
						ret=-1;
	  			}
	  			
				if ((iencodingFlag) && this.plsql!=null &&  rdConmanager.getCharSet(dbName)!=null) this.plsql =new String(this.plsql.getBytes(Message.get("RDUtil_CharSet")),rdConmanager.getCharSet(dbName));
								
				String hostvar= request.getParameter("nHostVar");
				if(hostvar!=null && !hostvar.equals("")){
				this.nHostVar = Integer.parseInt(hostvar);
				}				
				ret = 1;	
			}
			
			// cache parameters
			this.checkcache = request.getParameter("checkcache");
			this.checkcachedate = request.getParameter("checkcachedate");
			this.cachedate = request.getParameter("cachedate");
			if(this.checkcache==null) this.checkcache="0";
			if(this.checkcachedate==null) this.checkcachedate="0";
			if(this.cachedate==null) this.cachedate="0";
			
			// A positive fetchsize overrides the per-service property that fetch reads when this
			// stays 0; a non-numeric value makes parseInt throw to the caller.
			String tmpfetchsize = request.getParameter("fetchsize");
			if(tmpfetchsize!=null && !tmpfetchsize.equals("")){
				fetchsize = Integer.parseInt(tmpfetchsize);
			}
			
			break;
		case 112 :
			tmpqueryinfo = request.getParameter("queryinfo");
			if (tmpqueryinfo != null && !tmpqueryinfo.equals("") && tmpqueryinfo.equals("1"))
				queryinfo = true;
			else
				queryinfo = false;
			// continues with the parameter values
		case 111 :
			tmpqueryinfo = request.getParameter("vcount");
			// vcount is required, and an empty value counts as 0. With 0, exactly one colval must
			// come; otherwise vcount may not exceed the values sent. For example, vcount 3 with
			// two values gives 0.
			if (tmpqueryinfo == null){
				ret=0;
				break;
			}
			if (tmpqueryinfo.equals("")) tmpqueryinfo = "0";
			spvcount = Integer.parseInt(tmpqueryinfo);
			spvalue = request.getParameterValues("colval");
			if (spvalue == null) {
				ret=0;
				break;
			}
			if (spvcount == 0 && spvalue.length != 1 || spvcount > spvalue.length) {
				ret=0;
				break;
			}
			if ((iencodingFlag) ){
				for (int i = 0; i < spvalue.length; i++) {
					if (rdConmanager.getCharSet(dbName)!=null)
						spvalue[i] =new String(spvalue[i].getBytes(Message.get("RDUtil_CharSet")),rdConmanager.getCharSet(dbName));
				}
			}
			// continues with the procedure name
		case 110 :
			// The procedure name is decrypted like the query, and the same -1 rule applies when no
			// cipher exists.
			spname = request.getParameter("spname");
    		if (cipher != null){
	  			spname = cipher.blockDecrypt(spname); 
    		}else{
				if (this.pwKey.equals(PWKEY_AGENT) && CipherManager.isDataEncryption())
					ret=-1;
				if(debug) System.out.println("Cipher is null");
    		}
			
			
			if (spname == null || spname.equals("")) ret=0;
			
			// refresh the cached stored procedure meta info
			this.sp_meta_refresh_info = request.getParameter("updatemetainfo");
			if (this.sp_meta_refresh_info == null || this.sp_meta_refresh_info.equals("")){
				this.sp_meta_refresh_info = "0";
			}
			break;
		case 113 :
			// Opcode 113 only records sqlid and its query for a later fetch; both are required.
			sqlid = request.getParameter("sqlid");
			query = request.getParameter("selectquery");
			if (sqlid == null || sqlid.equals("") || query == null || query.equals("")) ret=0;
			if ((iencodingFlag) && rdConmanager.getCharSet(dbName)!=null) query =new String(query.getBytes(Message.get("RDUtil_CharSet")),rdConmanager.getCharSet(dbName));
			break;
		case 114 :
  				// The server-print parameters get " /rop /rserverprn" appended, and both strings
  				// go through RDUtil.toHangleDecode when input re-decoding is on.
  				this.pmrd = request.getParameter("mrd");
				this.pparam = request.getParameter("param");
				if(this.pparam==null) pparam = "";
				if ((iencodingFlag)) pparam =RDUtil.toHangleDecode(pparam);
				pparam = pparam+" /rop /rserverprn";
				if (this.pmrd == null) pmrd = "";
				if ((iencodingFlag)) pmrd =RDUtil.toHangleDecode(pmrd);
				break;
		case 121 :
			this.plsql=request.getParameter("plsqlblock");
			if(cipher!=null)
				this.plsql = cipher.blockDecrypt(this.plsql); 
			else if (this.pwKey.equals(PWKEY_AGENT) && CipherManager.isDataEncryption())
				ret=-1;
			if ((iencodingFlag) && this.plsql!=null &&  rdConmanager.getCharSet(dbName)!=null) this.plsql =new String(this.plsql.getBytes(Message.get("RDUtil_CharSet")),rdConmanager.getCharSet(dbName));
			// Opcode 121 needs nHostVar; parseInt throws on a missing or non-numeric value, and
			// the exception propagates out of requestService.
			this.nHostVar = Integer.parseInt(request.getParameter("nHostVar"));
			break;
		case 131:
			// Opcodes 131 to 133 each store one raw string for the rules agent, decoded with
			// RDUtil.toHangleDecode when input re-decoding is on.
			innorulesname = request.getParameter("spname");
			if ((iencodingFlag)) { 
				innorulesname = RDUtil.toHangleDecode(innorulesname);
			}
			break;
		case 132 :
			innorulesparam = request.getParameter("colval");
			if ((iencodingFlag)) { 
				innorulesparam = RDUtil.toHangleDecode(innorulesparam);
			}
			break;
		case 133:
			innorulesfetchinfo = request.getParameter("colval");
			if ((iencodingFlag)) { 
				innorulesfetchinfo = RDUtil.toHangleDecode(innorulesfetchinfo);
			
			}
			break;
		default :
			break;
		}
		return ret;
	}

	/**
	 * Handles one client request from start to end. Output streams are built before anything is
	 * written. Then come, in order: the config file check, the license check, the GET info page,
	 * the lite check, the client key and editor access, and the opcode routing. Headers are set
	 * before response.endHeader, and every branch ends with endProcess, which flushes and closes
	 * the writer.
	 */
	public void requestService(RDOutputStream o,RDHttpResponse response, RDHttpRequest request,boolean iencoding, boolean oencoding, boolean compress) throws Throwable {
		
		rp = RdPropertyManager.getInstance();
		dp = DbPropertyManager.getInstance();		
		// These properties are read on every request, so changes to them apply to the next
		// request.
		String filterOption = rp.getProperty("server.filteroption");
		this.lordaraDBDecryptForkdb = rp.getProperty("server.initechdbdecryptforkdb");
		this.filterSqlStatement = rp.getProperty("server.filtersqlstatement");	
	 	
		this.dbName=request.getParameter("service");
		
		
		if (this.dbName!=null && !this.dbName.equals("")) {
			// The per-service decrypt property is read only when a service name is present; it
			// selects the first decrypting row path in fetch.
			if(debug) System.out.println("the database need to be decrypted is "+dp.getProperty(this.dbName+".initechdbdecrypt"));
			this.lordaraDBDecryptForshinhan = dp.getProperty(this.dbName+".initechdbdecrypt");			
		}
		
		// bit shifted output stream for clients sending an encrypted query
		if(filterOption!=null && filterOption.equals("1")){
			
			String encsql = request.getHeader("encsql");
		 	if ((encsql!=null)&&encsql.equals("1")){
				// Gives a shift from 1 to 7. For example, Math.random() 0.57 gives (int)5.7 = 5,
				// and 5 % 8 = 5. A result of 0 is replaced by 3. The key string, with the shift
				// digit after "98", is returned in the SS header.
				int left_shift = (int)(Math.random()*10)%8;

				if (left_shift==0) left_shift=3; 
				String keyString = BitShift.getRandomNumberString()+"98"+left_shift+BitShift.getRandomNumberString();
				this.filterOut = new SequenceSecureOutputStream(o,left_shift,false,keyString);
			 	response.setHeader("SS",keyString);
			}
		}
		// o wraps the filter when there is one, so raw byte writes are shifted like the text
		// writer's output.
		if (this.filterOut !=null)
			this.o = new RDOutputStream(this.filterOut);
		else
			this.o =o; 

		boolean pass=false;
		
		this.iencodingFlag = iencoding;
		this.encodingFlag = oencoding;
		this.iscompress = compress;
				
		this.request_charset = request.getParameter("charset");
		if (this.request_charset==null||this.request_charset.equals(""))
			this.request_charset = Message.get("RDUtil_CharSet");
		
		// The request charset is applied only when input is not re-decoded and the response
		// charset contains "UTF". A failure there is ignored.
		if (!this.iencodingFlag && response.getCharacterEncoding()!=null && response.getCharacterEncoding().indexOf("UTF")!=-1){
			try{
				request.setCharacterEncoding(this.request_charset);
			}catch(Throwable t){
			}
		}
			
		if (this.filterOut != null){
			out = new RDOutputStreamWriter(this.filterOut,this.request_charset);
		}else{
			out = new RDOutputStreamWriter(o,this.request_charset);		
		}

		// The report log manager gets the stream passed in, not the filtered one. The
		// WriteReportLog header tells the client whether a log manager exists.
		MasterBase masterBase = AgentProcess.getMasterBase();
		this.reportLogManager = masterBase.getReportLogManager();		
		String logManagerHeader="WriteReportLog";
		if (this.reportLogManager != null){	
			response.setHeader(logManagerHeader,"TRUE");
			this.reportLogManager.requestService(o,response,request,iencoding,oencoding);
		}else{
			response.setHeader(logManagerHeader,"FALSE");
		}
				
		// Without the config file the reply is a single error line and nothing else runs.
		if(!RDUtil.isExistConfigFile()){
			response.endHeader();
			out.println("0|Unable to start RDServer service - config file not found (" + RDUtil.getRDServerSetupConfig()+")");
			endProcess();
			return;
		}
		
		// When L.li() holds and L.isValidLicense() does not, the reply is only
		// L.getUnableServiceMsg(), which is also logged.
		if(L.li() && !L.isValidLicense()){
			response.endHeader();
			out.println("0|" +L.getUnableServiceMsg());
			RdLog.Log(getClass().getName(), "requestService()", L.getUnableServiceMsg() , 0);
			endProcess();
			return;
		}
		
		// a browser request shows the server information
		if (request.getMethod().equals("GET")) {
			response.setContentType("text/html");
			try
			{	
				response.endHeader();
				disPlayServerInfo();
			}
			catch(Throwable ex)
			{
				RdLog.Log("RDDBAgent", "requestService() - GET ", ex, 0);
				out.println(Message.get("RDDBAgent_requestService_01"));
			}
			finally
			{
				endProcess();
			}
			return;
		}
				
		// Compressed requests are refused on a lite server before the client key is even checked.
		if (iscompress) {
			if (L.isLiteVersion()) {
				response.endHeader();
				out.println("0|" +
							Message.get("RDDBAgent_sendLiteVersionMessage_02"));
				endProcess();
				return;
			}		
		}
		
		// The editor rules apply to any request whose key is present and is not the agent key. The
		// rules are checked before the 254/255 result is acted on, so an unknown key from a
		// blocked address gets the access message.
		int chkcode = checkServiceType(request);
		if (!request.getMethod().equals("GET") && this.pwKey!=null && !this.pwKey.equals(PWKEY_AGENT) ) {
			if (!this.rdeditor_connect){
				response.endHeader();
				out.println("0|Access denied (Report Designer Editor)");
				endProcess();
				return;
			}
			// The address check runs only when the configured list is not "*"; the constructor
			// built accept_ips from that same value.
			if (this.rdeditor_connectip !=null && !this.rdeditor_connectip.equals("*")){
				boolean ret = this.checkClientIP(request.getRemoteAddr());
				if( !ret ){
					response.endHeader();
					out.println("0|Access denied (your ip address)");
					endProcess();
					return;
				}
			}
		}
		
		if (chkcode == 255 || chkcode == 254) {
			response.endHeader();
			if(chkcode == 254)
				out.println(Message.get("RDDBAgent_requestService_12"));
			else
				out.println(Message.get("RDDBAgent_requestService_02"));

			endProcess();
			return;
		}
		
		int reqService = getServiceType();
		// streaming services send their header first
		switch( reqService ) {
			case 106:
			case 107:
			case 108:
			case 111:
			case 112:
			case 140:
				if (iscompress) {
					response.setHeader("Data-Type", "Stream");
				}
				break;
			case 170:
			case 171:
			case 175:
			case 176:
				response.setHeader("Data-Type", "Stream");
				break;
			case 180:
				// Opcode 180 first needs a non-lite server and then shares 210's reply: SUCCESS
				// followed by the export license line.
				if (!checkLiteVersion(out)) {
					reportLogManager.log();
					endProcess(); return;
				}
			case 210:
				response.endHeader();
				out.println(SUCCESS);
				out.println(L.getExportLicense());
				endProcess(); return;
			case 190:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
				// Repository opcodes 190 to 201 are handled entirely by RepositoryAgent, with
				// SUCCESS as its status text, and only on a non-lite server.
				if (!checkLiteVersion(out)) { 
					RepositoryAgent rAgent = new RepositoryAgent(SUCCESS);
					response.endHeader();
					rAgent.process(request,out,o);
				}
				else {
					sendLiteVersionMessage(out);
				}
				endProcess(); return;
			default	: break;
		}
		
		// uc.process runs for every remaining opcode except 160 and 161. Its result, pass, decides
		// further down whether database work may go on.
		if(uc!= null && reqService != 160 && reqService != 161){
			pass = uc.process(request,response,this);
		}
		
		// alive message
		if (reqService == 88) {
			out.println(SUCCESS);
			
			String serverip = request.getParameter("SERVERIP");
			String port = request.getParameter("PORT");
			String rdClient = request.getParameter("RDClient");
			String tid = request.getHeader("RDID");
			if(tid ==null)
				tid = request.getParameter("RDID");
			
			if(debug) {
				System.out.println(">>>>>>>Opcode.SERVICE_ALIVEMSG: \n SERVERIP(88)="+serverip);
				System.out.println(" PORT(88)="+port);
				System.out.println(" rdClient(88)="+rdClient);
				System.out.println(" RDID="+tid);
			}
			
			if(AgentProcess.isSessionServer() && report_onetime_sessionid!=null){
				SessionItem item = new SessionItem(report_onetime_sessionid,"@");
				SessionServerManager.renewSessionItems(item);	
			}

			if(tid != null && serverip!=null && port!=null){
				AgentProcess.sendAliveSignal(request.getRequestURI(), tid);
			}
			 
			endProcess(); return;
		}

		RDHttpSession session = request.getSession(true);
		
		// The id comes from the session's RDID value, or failing that from the RDID header or
		// parameter. Opcode 99 skips this step because it parses its own id. A non-numeric RDID
		// makes parseLong throw.
		if(session != null && reqService != 99){
			Long sid =(Long) session.getValue("RDID");
			if(sid!=null)
				this.id=sid;
			else{
				String tid = request.getHeader("RDID");
				if(tid ==null)
					tid = request.getParameter("RDID");
				if(tid !=null && !tid.equals(""))
					this.id = Long.parseLong(tid);
			}			
		}	
		
		// Every handler below writes only after the headers have ended here.
		response.endHeader();
		
		
		
		// Role opcodes are served by RoleFile without a database connection.
		if(reqService == 150 || reqService == 151 || reqService == 160 || reqService == 161 || reqService == 308){
			RoleFile.process(response,request,reqService,out,iencoding,oencoding);
			
			endProcess(); return;
		}
		
		if(!pass ||reqService==99) {
			String tid = request.getHeader("RDID");
			// stop message
			if(reqService==99&&tid!=null&&!tid.equals("")){
				String serverip = request.getParameter("SERVERIP");
				String port = request.getParameter("PORT");
				String rdClient = request.getParameter("RDClient");
				
				this.id = Long.parseLong(tid.trim().substring(1));
				SessionConManager.getInstance().removeSessionClient(this.id);
				if(AgentProcess.isSessionServer() && this.report_onetime_sessionid != null){
					SessionItem item = new SessionItem(this.report_onetime_sessionid,"@");
					SessionServerManager.destroySessionItems(item);
				}
				try{
					if(serverip!=null && port!=null &&!"RD.ClusterClient".equals(rdClient)){
				    	AgentProcess.sendReportDoneSignal(request.getRequestURI(), tid);
					}
				}catch(Exception ex){}
				out.println(SUCCESS);
			} 
			else if (!pass) out.println("0|Server user license limit exceeded"); 
			else 
				out.println(SUCCESS);
			
			endProcess(); return;
		}
		
		if (reqService == 113) {
			// Opcode 113 stores the query under sqlid for a later fetch. It writes nothing on
			// success and a parameter error otherwise.
			if (getParameters(request) < 1)
				out.println(Message.get("RDDBAgent_requestService_05"));
			else
				SqlVector.getInstance().addSql(sqlid, query);
			endProcess(); return;
		}
		
		switch(reqService) {	
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
				// Plug-in opcodes 116 to 120 are refused when the server runs as a daemon.
				if (AgentProcess.isDemon()) {
					try {
						out.println("0|"+Message.get("RDDBAgent_sendDemonVersionMessage"));
					} catch (Exception e) {
						RdLog.Log(getClass().getName(), "requestService", e, 2);
					}
					endProcess();
					return;
				}
				if (!checkLiteVersion(out)) {
					ejbProcess(response,request,reqService);
					endProcess();
					return;
				}
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
				if (!checkLiteVersion(out)) {
					webserviceProcess(response,request,reqService);
					endProcess();
					return;
				}
			case 300:
			case 301:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 309:
				if (!checkLiteVersion(out)) {
					ISapService service = SapServiceFactory.getService(reqService);
					service.process(out, response, request);
					endProcess();
					return;
				}
				break;
			case 162:
			case 163:
			case 164:
				if (!checkLiteVersion(out)) {
					new RDNHAgent(o, response, request, iencoding, oencoding);
					endProcess();
					return;
				}
			case 170:
			case 171:
				if (!checkLiteVersion(out)) {
					rp = RdPropertyManager.getInstance();
					String isDaemon = rp.getProperty("bcqre.isDaemon");
					// A missing, empty or "false" bcqre.isDaemon selects BcqreAgent; any other
					// value selects ExtendBcqreAgent.
					if ( isDaemon == null || isDaemon.equalsIgnoreCase("false") || isDaemon.equals("") ) {
						BcqreAgent bcqre = new BcqreAgent(o, response, request, iencoding, oencoding);
						bcqre.process();
					} else {
						ExtendBcqreAgent extendbcqre = new ExtendBcqreAgent(o, response, request, iencoding, oencoding);
						extendbcqre.process();
					}
					
					endProcess();
					return;
				}
			case 175:
			case 176:
				if (!checkLiteVersion(out)) {
					// A request that carries both xsldata and base64data goes to
					// ExtendTalsaraAgent; all others go to TalsaraAgent.
					if(request.getParameter("xsldata") != null && request.getParameter("base64data") != null) {
						ExtendTalsaraAgent talsara = new ExtendTalsaraAgent(o, response, request, iencoding, oencoding);
						talsara.process();
					}
					else {
						TalsaraAgent talsara = new TalsaraAgent(o, response, request, iencoding, oencoding);
						talsara.process();
					}
					endProcess();
					return;
				}
			case 400:
			case 401:
			case 402:
			case 403:
				if (!checkLiteVersion(out)) {
					
					ProFrameDBIOService dbio_service = new ProFrameDBIOService(o, out, response, request);
					dbio_service.process(reqService);
					endProcess(); 
					return;
					
				}
			case 404:
			case 405:
			case 406:
			case 407:
			case 408:
				if (!checkLiteVersion(out)) {

					ProFrameService proframe_service = new ProFrameService(o, out, response, request);
					proframe_service.process(reqService);
					endProcess(); 
					return;
					
				}
			case 310:
			case 311:
			case 312:
				if(!checkLiteVersion(out)){
					BankingAgent banking = new BankingAgent(o, response, request, iencoding, oencoding);
					banking.process();
					endProcess();
					return;
				}
			default : {
				// All database opcodes land here. A checkServiceType result of 0, or a parameter
				// result below 1, ends the request. A parameter result of -1 adds the cipher key
				// note to the message.
				int param_chkcode = getParameters(request);
				if (chkcode == 0 || param_chkcode < 1) {
					if (param_chkcode==-1){
						out.println(Message.get("RDDBAgent_requestService_05")+" - Client Cipher Session Key Not Found");
					}else
						out.println(Message.get("RDDBAgent_requestService_05"));
						
					endProcess(); return; 
				}

				// print on the server
				if (reqService == 114) { 
					new RDServerPrint(o,null,this.pmrd,this.pparam);
					endProcess(); return;
				}
				
				// On a session server an agent-key request must carry a SESSIONID that
				// SessionServerManager still knows. A missing or unknown one gets "0|Invalid
				// report session".
				if(AgentProcess.isSessionServer() && pwKey.equals(PWKEY_AGENT)){
					if(report_onetime_sessionid!=null){
						SessionItem item = new SessionItem(report_onetime_sessionid,"@");	
						boolean haveSession = SessionServerManager.isValidSession(item);
						if(!haveSession){
							out.println("0|Invalid report session");
							endProcess();
							return;
						}
					}else{
						out.println("0|Invalid report session");
						endProcess();
						return;
					}
				}		

				
				// connect returns 1 with a connection or 0 without one. The 0 case is reported
				// using the manager's last error message for this service.
				byte ret = connect();
				
				// connection test
				if (reqService == 100) { 
					if (ret == 1) out.println(SUCCESS); 
					else {
						out.println(ret+Message.get("RDDBAgent_requestService_06")+dbName+Message.get("RDDBAgent_requestService_07"));
					}
					disconnect();
					endProcess(); return; 
				}
				// With the AS/400 flag and a catalog, library names in the query are rewritten by
				// the catalog before anything runs.
				if (this.isIbmAs400Lib){
					if (this.rdCatalog!=null && this.query!=null){
						this.query=this.rdCatalog.parseSqlToRealLibname(this.query);
					}
				}
				
				
				if (ret == 1) {
					// a server-made id: no client can come back for it, so a PL/SQL call (121) keeps nothing
					if (this.id==0) { this.id=getNextNumber(); sessionless=true; }
					try {
						// Each database opcode maps to one handler. Every handler writes its own
						// status line, and any exception here becomes a generic error line.
						switch(reqService) {
							case 101 :
								tableList(out);
								break;
							case 102 :
								columnList(tableName,out);
								break;
							case 103 :
								columnInfo(tableName,colName,out);
								break;
							case 104 :
								columnsInfo(tableName,out);
								break;
							case 105 :
								selectQueryInfo(query,out);
								break;
							case 106 :
							case 140 :
								fetch(query,queryinfo,out, response);
								break;
							case 107 :
								blobFetch(query, response, o);
								break;
							case 108 :
								fetch(query,Integer.parseInt(startrownum),Integer.parseInt(endrownum),queryinfo,out, response);
								break;
							case 109 : 
								spList(rdconn,out); 
								break;
							case 110 : 
								spParamInfo(rdconn,out, spname);
								break;
							case 111 : 
								spSelectedInfo(rdconn,out, spname, spvalue,false, response); 
								break;
							case 112 :
								spSelectedInfo(rdconn,out, spname, spvalue,true, response);
								break;
							case 121 :
								execPLSQL(plsql, nHostVar, out);
								break;
							case 130 :
								if (!checkLiteVersion(out)) { 
									// The rules agent is created once per instance and then reused
									// by the other rules opcodes of the same request.
									if (iragent == null){
										iragent = new InnoRulesAgent(rdconn,o);
									}
									iragent.InnoRulesList();
									break;
								}
							case 131 :
								if (!checkLiteVersion(out)) {
									if (iragent == null){
										iragent = new InnoRulesAgent(rdconn,o);
									}
									iragent.InnoRulesParamInfo(innorulesname);
									break;
								}
							case 132 :
								if (!checkLiteVersion(out)) {
									if (iragent == null){
										iragent = new InnoRulesAgent(rdconn,o);
									}
									iragent.InnoRulesSelectedInfo(innorulesparam);
									break;
								}
							case 133 : 
								if (!checkLiteVersion(out)) {
									if (iragent == null){
										iragent = new InnoRulesAgent(rdconn,o);
									}
									iragent.InnoRulesFetch(innorulesfetchinfo,this.pwKey);
									break;
								}
								execPLSQL(plsql, nHostVar, out);
								break;
							default :
								break;
						}
					}
					catch (Exception me)	{out.println(Message.get("RDDBAgent_requestService_09"));
						RdLog.Log(getClass().getName(), "requestService()", me, 0);}
					finally {
						// disconnect runs before endProcess, because endProcess sets retok and a
						// later disconnect would then keep the connection out of the pool.
						disconnect();
						endProcess();
					}
				}
				else {
					out.println("0|"+rdConmanager.getLastErrMsg(dbName));
				}
				endProcess(); return;
			}
			// Opcode 165, and the plug-in cases that break out of the switch, reach only the final
			// SUCCESS line.
			case 165 :
				break;
		}
		out.println(SUCCESS);
		endProcess(); return;
		
	}
		
	/**
	 * Writes the HTML page for GET requests: the server version, daemon or servlet mode, the
	 * unicode mark and the license line. A license user count of 0 shows as Unlimited. A license
	 * error is shown without its first two characters.
	 */
	private void disPlayServerInfo() throws Exception {

		ServerInformation serverinfo = AgentProcess.getMasterBase().getMasterManager().getServerInfoManager().getServerInformation();
		
		out.println("<html>");
		out.println("<head>");
		out.println("<title>" +  "Example Report Designer Server" + "</title>");
		out.println("</head>");

		out.println("<body>");

		out.println("<table>");
		out.println("<td"  +  " bgcolor=#4682B4 " + " width=600 height=2></td><tr>");
		out.println("<td"  +  " bgcolor=#E6E6FA  width=600 align=center><font face=\"Verdana\" size=2>" + "RDServer Product Information" + "</font></td><tr>");
		out.println("<td"  +  " bgcolor=#4682B4 " + " width=600 height=2></td><tr>");
		out.println("</table><br>");
				
		out.println("<font face=\"Verdana\" size=2>");		
		out.print("<li>Server version : " + serverinfo.getServerVersion());

		if (AgentProcess.isDemon()) {
			out.print(" (Daemon)");
		}
		else {
			out.print(" (Servlet)");
		}
		if(serverinfo.isUnicodeVersion()) {
			out.print(" - Unicode");
		}
		out.println("</li>");

		if(L.li()){
			out.print("<li>Server license : "); 
			if(serverinfo.getLicenseUser() == 0)
				out.print("Unlimited");
			else
				out.print(serverinfo.getLicenseUser() + " Users");
			
			if (serverinfo.isLiteVersion())
				out.print(" (Lite)");
		
			if(L.IsDemo())
				out.print(" - Demo (" + L.getDemoTerm() + ")");
			
			out.println("</li>");	
		}
		else{
			out.println("<li>Server license : <font color=#FF0033>" + L.getLicenseErrorMessage().substring(2) + "</font></li>");
		}
		out.println("</font>");

		out.println("</body>");
		out.println("</html>");
	}
	/**
	 * Returns true, after sending the lite message, when the server is a lite version. Callers
	 * therefore run their handler only when the result is false.
	 */
	private boolean checkLiteVersion(RDOutputStreamWriter out) {
		boolean ret = false;
		if (L.isLiteVersion()) {
			sendLiteVersionMessage(out);
			ret = true;
		}

		return ret;
	}
	
	private void sendLiteVersionMessage(RDOutputStreamWriter out) {
		try {
			out.println("0|" +Message.get("RDDBAgent_sendLiteVersionMessage_01") );
		} catch (Exception e) {
			RdLog.Log(getClass().getName(), "sendLiteVersionMessage", e, 2);
		}
	}

	public boolean wasReturn() { return retok; }
	
	byte connect() throws Exception {
		
		// A connection kept in SessionConManager for this id comes first, so statements stored for
		// the client keep running on the same connection. The pool is used only when there is
		// none.
		rdconn = SessionConManager.getInstance().getConnection(id);
		if(rdconn == null)
			rdconn = rdConmanager.getConnection(dbName);
		
		if(rdconn == null){
			connectionSuccess =false;
			return 0;
		}else{
			connectionSuccess =true;
		}
		
		if (useCatalogMan ) {
			if(catalogMan!=null) this.rdCatalog = catalogMan.getCatalog(dbName,rdconn);
		}
		this.dirverName = rdconn.getMetaData().getDriverName().toLowerCase();
		// Only the first matching substring raises a flag. For example, a driver name containing
		// both "odbc" and "db2" sets only isOdbcDriver.
		if ( this.dirverName.indexOf("as/400") != -1 || this.dirverName.indexOf("as400") != -1) 
			this.isIbmAs400Lib=true;
		else if ( this.dirverName.indexOf("oracle") != -1) 
			this.isOracleDriver=true;
		else if ( this.dirverName.indexOf("mysql") != -1) 
			this.isMysqlDriver=true;
		else if ( this.dirverName.indexOf("odbc") != -1) 
			this.isOdbcDriver=true;
		else if ( this.dirverName.indexOf("db2") != -1) 
			this.isDb2Driver=true;
		else if ( this.dirverName.indexOf("informix") != -1) 
			this.isInformix=true;
		
		
		return 1;
	}
		
	public synchronized void disconnect() {
		// Runs its body at most once per request because it sets retok. A connection that belongs
		// to a session client stays open for that client. Otherwise pending work is committed when
		// autocommit is off and the connection goes back to the pool, even if the commit failed.
		if (rdconn != null && !this.retok) {
			if(!SessionConManager.getInstance().isExist(id)) {
				try{
					if(!rdconn.getAutoCommit()){
						rdconn.commit();
					}			
				}catch (SQLException e){
				    e.printStackTrace();
					RdLog.Log(getClass().getName(), "disconnect()", "Commit is impossible:"+e.getMessage(), 2);
				}
				rdConmanager.freeConnection(dbName,rdconn);
			}
			connectionSuccess =false;
			this.retok=true;
		}
		
	}

	/**
	 * Writes SUCCESS and then one table name per line. With isOracleDriver the names come from the
	 * query in the RDDBAgent_01 message, column 1. Otherwise they come from JDBC getTables for
	 * TABLE and VIEW types, column 3, which is TABLE_NAME. Because SUCCESS is written first, an
	 * error line may follow it.
	 */
	void tableList(RDOutputStreamWriter out) throws Exception {
		this.dbinfo = null;
		String[] tableType={"TABLE","VIEW"};
		ResultSet tbls =null;
		PreparedStatement pstmt = null;
		if(connectionSuccess){
			try {
				dbinfo = rdconn.getMetaData();
	
				out.println(SUCCESS); 
				if(this.isOracleDriver){
					pstmt = rdconn.prepareStatement(Message.get("RDDBAgent_01"));	
					tbls =pstmt.executeQuery();
					while (tbls.next()) {
						out.println(tbls.getString(1));
					}
				}else{
					String connectingUser = null;
					
					tbls = dbinfo.getTables(null, connectingUser, null, tableType);
					while (tbls.next()) {
						out.println(tbls.getString(3));
					}
				}
			} catch (Exception e) {
				String errmsg =e.getMessage().toLowerCase();
				e.printStackTrace();
				// An error whose message mentions the connection closes rdconn, so disconnect
				// later hands a closed connection back to the pool instead of a possibly broken
				// one.
				if(errmsg.indexOf("connection")!=-1 || errmsg.indexOf("broken")!=-1 || errmsg.indexOf("scoket")!=-1 ){
					rdconn.close();
				}					
				out.println(Message.get("RDDBAgent_tableList_03")+e.getMessage());
				RdLog.Log(getClass().getName(), "tableList", e, 0);
			}
			finally{
				try{
					if (tbls != null) 
						tbls.close();
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

		}else{
			out.println(FAIL);
		}
	}
	
	void columnList(String tableName ,RDOutputStreamWriter out) throws IOException {
		// The three column opcodes differ only in the selector they pass to getRDColumnInfo.
		getRDColumnInfo(tableName, null ,ONLY_COLUMN_NAME, out);
	}
	void columnInfo(String tableName, String colName, RDOutputStreamWriter out) throws IOException {
		getRDColumnInfo(tableName, colName, ONE_COLUMN_INFO , out);
	}
	void columnsInfo(String tableName, RDOutputStreamWriter out) throws IOException {
		getRDColumnInfo(tableName, null, COLUMN_INFO , out);
	}	

	/**
	 * Prepares the query without the fetch options. When the filter is on and the query changes
	 * data, an approved query runs as an update and gets SUCCESS, the count, "EXECUTEUPDATE|" and
	 * two "1|" lines. A query the filter does not approve gets the security line and "0". Any
	 * other query runs and answers only with column information.
	 */
	void selectQueryInfo(String query, RDOutputStreamWriter out) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet retsQuery = null;
		
		if(connectionSuccess){
			
			try {
				
				String errmsg = "";
				pstmt = rdconn.prepareStatement(query);
	
				if (pstmt == null) { 
					out.println(Message.get("RDDBAgent_selectQueryInfo_01")+" ("+errmsg+")"); return; 
				}
				
				// filter data changing statements
				boolean tempCheck = false;
				boolean sqlTempCheck = false;
				if(filterSqlStatement!=null && filterSqlStatement.equals("1")){
					String checkQuery = query.toUpperCase();
					if(changesData(checkQuery)) {
						SqlStatementCheck sqlStatementCheckInstance  = SqlStatementCheck.getInstance();
						sqlTempCheck = sqlStatementCheckInstance.CompareSqlStatement(checkQuery);
						if(debug){
							RdLog.Log(getClass().getName(), "fetch", "The check value is >>>>>>>>>>>" + String.valueOf(sqlTempCheck), 0);
							System.out.println("The check value is >>>>>>>>>>>>" + String.valueOf(sqlTempCheck));
						}
	  										
  						if(sqlTempCheck!=true){
  							if(changesData(checkQuery)){
  								out.println("0|This document or voucher cannot be printed due to security reasons. If you any have further questions, please contact to IT team.");
	  							tempCheck = true;
	  							sqlTempCheck = true;
  							}
	  					}
				    }
				}
				
				
				if(sqlTempCheck){
					if(tempCheck)
						out.println("0");
					else{
						int process_count = pstmt.executeUpdate();
						out.println(SUCCESS);
						out.println(process_count);
						out.println("EXECUTEUPDATE|");
						out.println("1|"); out.println("1|");
					}
				} else {
					// o is registered under the client id only while the query executes, and
					// removed after it or in the catch.
					dummy.addOutputStram(id,o);
					retsQuery =  pstmt.executeQuery();
					dummy.removeOutputStram(id);
					printFetchColumnInfo(retsQuery, out, false);
				}
				
			}  catch(Exception e) {
				dummy.removeOutputStram(id);
				String errmsg = e.getMessage().toLowerCase();
				RdLog.Log(this.getClass().getName(),"selectQueryInfo()",e,0);
				
				if(e instanceof SQLException &&
					(errmsg.indexOf("connection") != -1 
					|| errmsg.indexOf("broken") != -1 || errmsg.indexOf("scoket") != -1)){
						rdconn.close();
				}

				out.println(Message.get("RDDBAgent_selectQueryInfo_04")+e.getMessage());
			}
			finally{
				try{
				if(retsQuery != null)retsQuery.close();
				if(pstmt != null)pstmt.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}else{
			out.println(FAIL);
		}
	}
	

	/**
	 * Streams a query's rows and returns the number written; the cache, update and filter paths
	 * return 0. The steps run in order: headers end, the cache handoff, the pre-block once per
	 * session, the module label, the statement (kept in the session or fresh), the bindings, the
	 * filter or execution, the optional column information, and finally the rows.
	 */
	long fetch(String query, boolean queryinfo,RDOutputStreamWriter out, RDHttpResponse response) throws Exception {
		int outcount = 0;
		int datalen=0;
		String tmpdata = null;
		String tmpname;
		long i=0;
		boolean blob=false;
		ResultSet retsQuery = null;
		
		File tempf = null;
		FileOutputStream outf = null;
		FileInputStream inf = null;
		
		response.endHeader();
		if(connectionSuccess){

		try{
			
			
			// With checkcache "1" CacheManager writes the whole reply and no rows are sent from
			// here; on a lite server only the lite message is sent.
			if(this.checkcache.equals("1")){
				if(!this.checkLiteVersion(out)){
					CacheManager cacheManager = new CacheManager(this.cachedate,this.checkcachedate,query,rdconn,out,this,this.rdConmanager,this.dbName);
					cacheManager.startCache();
				}
				return 0;
			}
			
			// The pre-block runs only while the session has no callable statement stored, so a
			// client's block runs once per session and not on every fetch.
			if ( this.presql != null && this.presql.equals("1") && !SessionConManager.getInstance().wasSetCallableStatement(id)){
				this.cstmt = this.rdconn.prepareCall(this.plsql);
				this.execPLSQL(this.nHostVar,this.cstmt);
			}
  		
			setModName();
	    	
			// A named statement is stored in the client's session the first time and reused
			// afterwards with new bindings. A sessionless id always gets a fresh statement, and
			// finally closes it.
			if(ppstno!=null){		
				if(!sessionless && !SessionConManager.getInstance().isExist(id)){	
					SessionConManager.getInstance().addSessionClient(id,this.rdConmanager,this.rdconn,this.dbName);
				}
				if(sessionless || !SessionConManager.getInstance().wasSetPreparedStatement(id,ppstno)){
					pstmt = rdconn.prepareStatement(query);
					if(!sessionless) SessionConManager.getInstance().setPreparedStatement(id,ppstno,pstmt);
				}else{					
					pstmt = SessionConManager.getInstance().getPreparedStatement(id,ppstno);					
				}
	
	
				// parameters come as type|value pairs
				if (this.ppstparam!=null){
					// Tokens are taken in type|value pairs. For example, "1|abc|2|42" binds
					// setString(1,"abc") and setInt(2,42). The codes are 1 string, 2 int, 3 float,
					// 4 timestamp and 5 date; any other code leaves that position unbound. An odd
					// token count makes nextToken throw NoSuchElementException.
					Vector v_datatype = new Vector();
					Vector v_data = new Vector();
					
					String s_datatype = null;
					String s_data = null;
					
			
					StringTokenizer st = new StringTokenizer(this.ppstparam,RDDBAgent.SEPERATOR);
					while(st.hasMoreTokens()){				
						v_datatype.addElement(st.nextToken(RDDBAgent.SEPERATOR));
						v_data.addElement(st.nextToken(RDDBAgent.SEPERATOR));
					}
					
					if (v_datatype.size()>0){
						Enumeration e1 = v_datatype.elements();
						Enumeration e2 = v_data.elements();
						for(int ii=0;e1.hasMoreElements();ii++){
							s_datatype = (String)e1.nextElement();
							s_data= (String)e2.nextElement();
							if (s_datatype.equals("1")){
								pstmt.setString(ii+1,s_data);
							}else if (s_datatype.equals("2")){ 
								pstmt.setInt(ii+1,Integer.parseInt(s_data));
							}else if (s_datatype.equals("3")){
								pstmt.setFloat(ii+1,Float.parseFloat(s_data));
							}else if (s_datatype.equals("4")){
								pstmt.setObject(ii+1,Timestamp.valueOf(s_data));
							}else if (s_datatype.equals("5")){
								pstmt.setObject(ii+1,Date.valueOf(s_data));
							}
						}
					}
				}
				
			}else{
				pstmt = rdconn.prepareStatement(query);
			}
			
			
			// Opcode 140 always runs as an update and answers SUCCESS and the count. A
			// data-changing query the filter does not approve gets the security line instead.
			if (this.getServiceType() == 140) {
				String checkQuery = query.toUpperCase();
				if(filterSqlStatement!=null && filterSqlStatement.equals("1") && changesData(checkQuery)
						&& !SqlStatementCheck.getInstance().CompareSqlStatement(checkQuery)){
					out.println("0|This document or voucher cannot be printed due to security reasons. If you any have further questions, please contact to IT team.");
					return 0;
				}
				int count = pstmt.executeUpdate();
				out.println(SUCCESS);
				out.println(count);
			} 
			else {
			
				boolean tempCheck = false;
				if(filterSqlStatement!=null && filterSqlStatement.equals("1")){
					String checkQuery = query.toUpperCase();
  					
					if(changesData(checkQuery)) {
  						
  						SqlStatementCheck sqlStatementCheckInstance  = SqlStatementCheck.getInstance();
  						sqlCheck = sqlStatementCheckInstance.CompareSqlStatement(checkQuery);
  						if(debug){
  							RdLog.Log(getClass().getName(), "fetch", "The check value is >>>>>>>>>>>" + String.valueOf(sqlCheck), 0);
  							System.out.println("The check value is >>>>>>>>>>>>" + String.valueOf(sqlCheck));
  						}
  						
  						//sqlCheck = false: the statement must not run
  						if(sqlCheck!=true){
  							if(changesData(checkQuery)){
  								out.println("0|This document or voucher cannot be printed due to security reasons. If you any have further questions, please contact to IT team.");
  								tempCheck = true;
  								sqlCheck = true;
  							}
  						}
    				}
				}
				
				// An approved data-changing query runs as an update and gets the same reply as in
				// selectQueryInfo. A refused one gets "0" after the security line.
				if(sqlCheck){
					if(tempCheck)
						out.println("0");
					else{
						int process_count = pstmt.executeUpdate();
						out.println(SUCCESS);
						out.println(process_count);
						out.println("EXECUTEUPDATE|");
						out.println("1|"); out.println("1|");
					}
				} else {
					dummy.addOutputStram(id,o);	
					// A request with no fetch size uses the "<service>.fetchsize" property. The
					// value is applied to the result set only when it is above 0.
					if(fetchsize==0){
						DbPropertyManager dbProps = DbPropertyManager.getInstance();
						String fs = dbProps.getProperty(dbName+".fetchsize");
						if (fs != null && !fs.equals("")) {
							fetchsize = Integer.parseInt(fs);
						}						
					}
						
					retsQuery =  pstmt.executeQuery();
					if (fetchsize > 0)
						retsQuery.setFetchSize(fetchsize);
					
					dummy.removeOutputStram(id);
				}
			}
				
			// blob is true when any column maps to the long or LOB codes; then this method sends
			// no rows.
			if (queryinfo && this.getServiceType() != 140) {
				blob = printFetchColumnInfo(retsQuery, out, false);
			}
			
			if (!blob && this.getServiceType() != 140){  
				// The update path already answered, so only a closing SUCCESS line follows.
				if (sqlCheck){
					out.println(SUCCESS);
				}else if (iscompress && isviewer) {
					// rows are written to a temp file and sent compressed
	  				ResultSetMetaData retmt = retsQuery.getMetaData();
					outcount = retmt.getColumnCount();
	  				
					try {
						tempf = File.createTempFile("FETCH", ".tmp");
					} catch(Throwable t) {}
		  				outf = new FileOutputStream(tempf);
		  				tmpname = tempf.getAbsolutePath();
	  				while(connectionSuccess && retsQuery.next()) { 
		  				i++;
		  				if (tempf !=null) {
			  				for(int ci=1; ci<=outcount;ci++) {
								tmpdata = retsQuery.getString(ci);
			  				
								if (tmpdata!=null){
									tmpdata = RDUtil.replace(tmpdata,"`","``");
									tmpdata = RDUtil.replace(tmpdata,"|","`|");
									outf.write(tmpdata.getBytes());
									tmpdata = null;
								}
			  					outf.write("|".getBytes());
			  				}
		  				}
	  				} 
					outf.close();
	
					if (i>0) {
						File readf = new File(tmpname);
						inf = new FileInputStream(readf);
						datalen=0;
						datalen = inf.available();
						byte[] outbuf = new byte[datalen];
					
				
						inf.read(outbuf);
						if (debug) System.out.println("| original data size = "+readf.length());
						
						this.writeCompressData(o, outbuf, datalen);
						inf.close();
					}
					else out.println("1|1008|0");
					if (debug) System.out.println("Fetch temp file : "+tmpname);
					else {if ((new File(tmpname)).delete()) {}	}
	
				} 
				else {	
	  				// The plain path sends SUCCESS and then each value through writeData, each
	  				// followed by "|". Rows are not delimited, so the column count is what splits
	  				// them.
	  				ResultSetMetaData retmt = retsQuery.getMetaData();
					outcount = retmt.getColumnCount();
					
					// With the per-service decrypt property "true", the decryptor must log in
					// first; a failed login gets an error line and no rows. A column whose name
					// maps to a table name is decrypted, and a failed decryption is logged while
					// the fetched value is sent unchanged.
					if (lordaraDBDecryptForshinhan!=null && lordaraDBDecryptForshinhan.equals("true")){
						
						LordaraDBDecryptForshinhan lordaraDBDecryptInstance  = LordaraDBDecryptForshinhan.getInstance();
						
						if(lordaraDBDecryptInstance.login()==true){					
			  				out.println(SUCCESS);
			  				
			  				String columnName = null;
			  				String tableName = null;
			  			    byte[] decryptedData = null;
			  				
			  				while (retsQuery.next()) {
			  					i++;
			  					for(int ci=1;ci<=outcount;ci++) {
			  						
			  						columnName = retmt.getColumnName(ci);			  						
			  						tableName = lordaraDBDecryptInstance.getTableName(columnName);
			  						
			  						if(debug){
			  							RdLog.Log(getClass().getName(), "fetch", "tableName is>>>>>>>>>>>>>>> " + tableName, 0);
			  							RdLog.Log(getClass().getName(), "fetch", "columnName is>>>>>>>>>>>>> " + columnName, 0);
			  						}			  						
			  						if(tableName!=null) {		
			  							try {
						  					tmpdata = retsQuery.getString(ci);			  							
						  					if(debug) RdLog.Log(getClass().getName(), "fetch", "encrypt data is>>>>>>>>>>>>>>> " + tmpdata, 0);					  						
						  					if(tmpdata != null){
						  						decryptedData = lordaraDBDecryptInstance.decrypt("shlsafe", tableName, columnName, tmpdata.getBytes());
							  					tmpdata = new String (decryptedData);
							  					if(debug) RdLog.Log(getClass().getName(), "fetch", "decrypt data is>>>>>>>>>>>>>>> " + tmpdata, 0);	
						  					}
			  							}catch (Exception e){
			  								if(debug) e.printStackTrace();
			  								RdLog.Log(getClass().getName(), "requestService", e, 2);
			  							}
		  							} else{
		  								tmpdata = retsQuery.getString(ci);
		  							}
			  						
			  						if(tmpdata!=null)
			  							writeData(tmpdata);
			  						out.write("|");		
			  					}
			  				}
						}else
							out.println("0|Failure to Login Lordara Certification Server");
					}else if (lordaraDBDecryptForkdb!=null && lordaraDBDecryptForkdb.equals("1")){
						
						LordaraDBDecryptForkdb lordaraDBDecryptInstance  = LordaraDBDecryptForkdb.getInstance();
						
						out.println(SUCCESS);
				    		  				
		  				String columnName = null;
		  				String tableName = null;
		  			    byte[] decryptedData = null;
		  				
		  				while (retsQuery.next()) {
		  					i++;	  					
		  					for(int ci=1;ci<=outcount;ci++) {
		  						
		  						columnName = retmt.getColumnName(ci);
					
		  						if(debug)System.out.println("the columnName is >>>>" + columnName);
		  						tableName = lordaraDBDecryptInstance.getTableName(columnName);
		  						if(debug)System.out.println("the tableName is >>>>" + tableName);
		  						
		  						if(tableName!=null) {
		  							try {
					  					tmpdata = retsQuery.getString(ci);			  							
					  					if(debug) { 
					  						System.out.println("encrypt data is>>>>>>>>>>>>>>> " + tmpdata);		
					  						RdLog.Log(getClass().getName(), "fetch", "encrypt data is>>>>>>>>>>>>>>> " + tmpdata, 0);
					  					}
					  					
					  					if(tmpdata != null){
					  						decryptedData = lordaraDBDecryptInstance.decrypt( tmpdata.getBytes());
						  					tmpdata = new String (decryptedData);
						  					if(debug) { 
						  						System.out.println("decrypt data is>>>>>>>>>>>>>>>  " + tmpdata);
						  						RdLog.Log(getClass().getName(), "fetch", "decrypt data is>>>>>>>>>>>>>>> " + tmpdata, 0);	
						  					}
					  					}
		  							}catch (Exception e){
		  								if(debug) e.printStackTrace();
		  								RdLog.Log(getClass().getName(), "requestService", e, 2);
		  							}
	  							} else{
		  							tmpdata = retsQuery.getString(ci);
		  						}		  						
		  						if(tmpdata!=null)
		  							writeData(tmpdata);
		  						out.write("|");		
		  					}
		  				}
					}else{
						out.println(SUCCESS);
				    		  				
		  				while (retsQuery.next()) {
		  					i++;
		  					for(int ci=1;ci<=outcount;ci++) {
		  						tmpdata = retsQuery.getString(ci);
		  						if(tmpdata!=null)
		  							writeData(tmpdata);		  								
		  						out.write("|");		
		  					}
		  				}
					}
				}
			}
		}
		catch (Exception e) {
			dummy.removeOutputStram(id);
			if (debug) e.printStackTrace();
			RdLog.Log(getClass().getName(), "fetch()", e, 0);
			// Only an SQLException whose message mentions the connection closes rdconn. The error
			// line carries the exception's toString text.
			if (e.getMessage() != null && e instanceof SQLException){
				String errmsg = e.getMessage().toLowerCase();
				if(errmsg.indexOf("connection") != -1 || errmsg.indexOf("broken") != -1 || errmsg.indexOf("scoket") != -1){
					rdconn.close();
				}
			}
			out.println(Message.get("RDDBAgent_fetch_02")+e.toString());
		}	
		finally {
			// The statement is closed only when it is not kept in the session, that is with no
			// ppstno or with a sessionless id. Kept statements stay open for the client's next
			// request.
			if (retsQuery != null) try {	retsQuery.close();} catch (Exception d) {d.printStackTrace();}
			if (outf != null) try { outf.close(); } catch (Exception d) {}
			if (inf != null) try { inf.close(); } catch (Exception d) {}
			if (tempf != null && !debug) tempf.delete();
			if ((ppstno==null || sessionless) && pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception dd) {
					dd.printStackTrace();
				}
			}
		}
		
		
		}
		else{
			out.println("0|"+Message.get("RDDBAgent_fetch_05"));
			return 0;
		}
		return i;
	}
	
	/**
	 * Fetches rows startRownum to endRownum for opcode 108. The query is wrapped by
	 * makeSubfetchQuery and the two bounds are bound as parameters 1 and 2, so the wrapper text
	 * must place the start placeholder first. In the result the first column carries the row
	 * number.
	 */
	long fetch(String query, int startRownum, int endRownum, boolean queryinfo, RDOutputStreamWriter out, RDHttpResponse response) throws Exception {
		int outcount = 0;
		int datalen=0;
		String tmpdata = null;
		String tmpname;
		boolean blob=false;
		long i=0;
		ResultSet retsQuery = null;
		RDOutputStream sout = this.o;
		
		File tempf = null;
		FileOutputStream outf = null;
		FileInputStream inf = null;

		response.endHeader();
		if(connectionSuccess){

		try {
			if ( this.presql != null && this.presql.equals("1") && !SessionConManager.getInstance().wasSetCallableStatement(id)){
				this.cstmt = this.rdconn.prepareCall(this.plsql);
				this.execPLSQL(this.nHostVar,this.cstmt);
			}

				
			// Without a query the reply is the RDDBAgent_fetch_06 message and no rows.
			if ( query == null) {out.println(Message.get("RDDBAgent_fetch_06"));return 0;}
			setModName();
			// wraps the query to select the requested row range
			query = makeSubfetchQuery(query);

			if( query == null) return 0;
			
			
			pstmt = rdconn.prepareStatement(query);
			pstmt.setInt(1, startRownum);
			pstmt.setInt(2, endRownum);

			dummy.addOutputStram(id,o);
			retsQuery =  pstmt.executeQuery();
			dummy.removeOutputStram(id);
			
			if (queryinfo) 
				blob = printFetchColumnInfo(retsQuery, out, true);				
			if (!blob) {
				if (iscompress && isviewer) {
				ResultSetMetaData retmt = retsQuery.getMetaData();
				outcount = retmt.getColumnCount();

					try {
						tempf = File.createTempFile("FETCH", ".tmp");
					} catch(Throwable t) {}
				outf = new FileOutputStream(tempf);
				tmpname = tempf.getAbsolutePath();

				while (retsQuery.next() && connectionSuccess) { 
	  				i++;
	  				if (tempf !=null) {
		  				for(int ci=1; ci<=outcount;ci++) {
							tmpdata = retsQuery.getString(ci);
							if (tmpdata!=null){
								tmpdata = RDUtil.replace(tmpdata,"`","``");
								tmpdata = RDUtil.replace(tmpdata,"|","`|");
								outf.write(tmpdata.getBytes());
								tmpdata = null;
							}

		  					outf.write("|".getBytes());
		  				}
	  				}
	  			}
				outf.close();

				if (i>0) {
					File readf = new File(tmpname);
					inf = new FileInputStream(readf);
					datalen=0;
					datalen = inf.available();
					byte[] outbuf = new byte[datalen];
					
					inf.read(outbuf);
					
					this.writeCompressData(sout, outbuf, datalen);
					inf.close();
				}
				else out.println("1|1008|0");
				if ((new File(tmpname)).delete()) {}
			} else {	
	  			// The plain path writes "1|1008|0" and then the values from column 2 on, because
	  			// column 1 carries the row number.
	  			out.println("1|1008|0");
	  			ResultSetMetaData retmt = retsQuery.getMetaData();
				outcount = retmt.getColumnCount();
				
				// the first column is the row number
				while (connectionSuccess && retsQuery.next()) {
					i++;
	  				for(int ci=2;ci<=outcount;ci++) {

						tmpdata = retsQuery.getString(ci);

						if(tmpdata != null) 
							writeData(tmpdata);
						
						out.write("|");
					}
				}
			}
			}
		}
		catch (Exception e) {
			
			dummy.removeOutputStram(id);
			// The connection is closed when the message mentions it, and the row count becomes 0
			// so the caller sees no data.
			String errmsg =e.getMessage().toLowerCase();
			if(errmsg.indexOf("connection") != -1 || errmsg.indexOf("broken") != -1 || errmsg.indexOf("scoket") != -1){
				rdconn.close();
				System.out.println(Message.get("RDDBAgent_fetch_04"));
			}
			out.println(Message.get("RDDBAgent_fetch_08") + e.getMessage());
			i = 0;
		}	
		finally {
			if (retsQuery != null) try {retsQuery.close(); retsQuery=null;} catch (Exception d) {} 
			if (outf != null) try { outf.close(); } catch (Exception d) {}
			if (inf != null) try { inf.close(); } catch (Exception d) {}
			if (tempf != null) tempf.delete();
			if (pstmt != null) try {pstmt.close(); pstmt = null;} catch (Exception dd) {}
		}
		}
		else{
			out.println(FAIL);
			 
		}
		return i;
	}

	// stored procedure list
	void spList(Connection conn, RDOutputStreamWriter out) throws IOException {

		if (conn==null) {
			out.println(FAIL);
			return;
		}
		Vector procList = null;
		
		RDJDBCCallableStatementHelper sphelper = new RDJDBCCallableStatementHelper(conn);

		try {
			if (sphelper != null) {
				if(useCatalogMan && rdCatalog!=null && !this.isOracleDriver ) {
					procList = sphelper.getStoredProcedures(this.rdCatalog.getDbShemaNames());
				}
				else if (this.isOracleDriver){
					String user = conn.getMetaData().getUserName().toUpperCase();
					if(this.rdConmanager.isSearchAllSpMetaInfo(this.dbName))
						user =null;
					procList = sphelper.getStoredProcedures(user);
				}
				else if (isIbmAs400Lib){
					procList = sphelper.getStoredProceduresAs400();
				}
				else {
					procList = sphelper.getStoredProcedures();
				}
			}
			out.println(SUCCESS); 
			out.println(procList.size());
			Enumeration e = procList.elements();
			SpColsInfo tmpSp ;
			while (e.hasMoreElements()) {
				tmpSp = (SpColsInfo) e.nextElement();
				out.println(tmpSp.getSpName() + "|" + tmpSp.getSpType());
			}
		} catch (IOException se) {
			// An IOException means the client stream failed, so it is only logged and no error
			// line is attempted.
			RdLog.Log(getClass().getName(), "fetch()", "client socket closed: "+se.getMessage(), 0);
		} catch (Exception e) {
			String errmsg =e.getMessage().toLowerCase();
			if(errmsg.indexOf("connection") != -1 || errmsg.indexOf("broken") != -1 || errmsg.indexOf("scoket") != -1
			|| errmsg.indexOf("there is no process to read data written to a pipe") !=-1){
				try{rdconn.close();} catch (Exception d) {}
				System.out.println(Message.get("RDDBAgent_spList_01"));
			}
			
			out.println("0|" + e.getMessage());
		}
		finally{
			try{if(sphelper != null)sphelper.close();}catch (Exception e){e.printStackTrace();}	
		}
	}

	/**
	 * Sends a procedure's parameters as SUCCESS, the count, then "name|type|length|kind|nullable"
	 * lines, with nullable written as 1 or 0. "HR.GET_EMP" splits into user HR and procedure
	 * GET_EMP. The cache key joins the service, user and procedure names, so "sales" with a null
	 * user gives "salesnullGET_EMP".
	 */
	void spParamInfo(Connection conn, RDOutputStreamWriter out, String spname) throws Exception {

		if (conn==null) {
			out.println(FAIL);
			return;
		}
		Vector procList = null;
		Vector procColList = null;
		SpColsInfo proc = null;
		SpColInfo colinfo = null;

		
		String userName=null;
		String procedureName=null;

		if(useCatalogMan && rdCatalog!=null){
			int inx= spname.lastIndexOf(".");
			if(inx!=-1){
				// With a catalog and the AS/400 flag, a '}' just before the last dot marks a
				// library placeholder. That part is rewritten by the catalog into the real library
				// name.
				if ( isIbmAs400Lib && spname.charAt(inx-1)=='}' ){
					procedureName=spname.substring(inx+1);
					spname=spname.substring(0, inx);
					userName = this.rdCatalog.parseSqlToRealLibname(spname);
					
				}else{
					userName=spname.substring(0, inx);
					procedureName=spname.substring(inx+1);	
				}	
			}
			else{
				// With a catalog but no dot, the catalog's database user, uppercased, is taken as
				// the owner.
				userName=this.rdCatalog.getDbUserName().toUpperCase();
				procedureName=spname;
			}
		}
		else{
			int inx= spname.lastIndexOf(".");
			if( this.isIbmAs400Lib && inx != -1 ){
				userName=spname.substring(0, inx);
				procedureName=spname.substring(inx+1);
			}else if (this.isOracleDriver && !this.rdConmanager.isSearchAllSpMetaInfo(this.dbName)){
				userName=conn.getMetaData().getUserName().toUpperCase();
				procedureName=spname;
			}else{
				userName=null;
				procedureName=spname;
			}
			
		}

		sphelper = new RDJDBCCallableStatementHelper(conn);
		
		boolean ret = false;
		try {
			proc = SpMetaInfoCacheManager.getMetaInfo(this.dbName+userName+procedureName);
			
			// Metadata is loaded when the cache has none or a refresh was asked for, and stored
			// only when the column lookup succeeded. An empty procedure list gets the not-found
			// message before SUCCESS.
			if ( proc == null || this.sp_meta_refresh_info.equals("1") ) {
				
				if (sphelper != null) {
					dummy.addOutputStram(id,o);
					procList = sphelper.getStoredProcedures(userName,procedureName);
					dummy.removeOutputStram(id);
				}
				
				if (procList.size() == 0) {
					out.println(Message.get("RDDBAgent_spParamInfo_01")); return;
				}
				out.println(SUCCESS);	
				Enumeration e = procList.elements();
				proc = (SpColsInfo) e.nextElement();
				
				dummy.addOutputStram(id,o);
				ret = sphelper.getProcedureColumns(proc, userName);
				dummy.removeOutputStram(id);
				
				if(ret)	// store in the meta info cache
					SpMetaInfoCacheManager.addMetaInfo(this.dbName+userName+procedureName,proc);
				
			}else{
				out.println(SUCCESS);
				ret = true;
			}
			
			if(ret){
				procColList = proc.getSpParamInfo();
				
				StringBuffer buffer = new StringBuffer();
				
				out.println(procColList.size());
				Enumeration c = procColList.elements();
				while (c.hasMoreElements()) {
					colinfo= (SpColInfo) c.nextElement();

					buffer.append(colinfo.getColName()).append("|").append(this.getRDColumnType(colinfo.getDataType())).append("|");
					
					buffer.append(colinfo.getLength()).append("|").append(colinfo.getSpColtype()).append("|");
					
					if (colinfo.getNullAllow())
						buffer.append("1");
					else 
						buffer.append("0");

					out.println(buffer);
					buffer.delete(0,buffer.length());
				}
			} else out.println(0);
		} catch (Exception e) {
			out.println("0|"+e.getMessage());
			dummy.removeOutputStram(id);
		}
		finally{
			try {
				if(sphelper != null){
					sphelper.close();
					sphelper = null;
				}
			}catch (Exception e){e.printStackTrace();}				
		}
	}

	/**
	 * Runs a procedure for opcode 111 (column information only) or 112 (with rows). If it has
	 * parameters and exactly one value per parameter, it binds, executes and describes the result
	 * set, or else the cursor or out parameters. Any other case calls it by name only. The header
	 * ends first, and names are split as in spParamInfo.
	 */
	void spSelectedInfo(Connection conn, RDOutputStreamWriter out, String spname, String[] invalues, boolean isFetch, RDHttpResponse response) throws Exception {
		
		if (conn==null) {
			out.println(FAIL);
			return;
		}
		
		int datalen=0;
		long fetchedNum=0;
		Vector procList = null;
		Vector procColList = null;
		SpColsInfo proc = null;
		SpColInfo colinfo = null;
		
		RDOutputStream sout = this.o;
		File tempf = null;
		FileOutputStream outf = null;
		FileInputStream inf = null;
		String tmpname = null;

		String userName=null;
		String procedureName=null;

		response.endHeader();
		if(useCatalogMan && rdCatalog!=null){
			int inx= spname.lastIndexOf(".");
			if(inx!=-1){
				if ( isIbmAs400Lib && spname.charAt(inx-1)=='}' ){
					procedureName=spname.substring(inx+1);
					spname=spname.substring(0, inx);
					userName = this.rdCatalog.parseSqlToRealLibname(spname);
					
				}else{
					userName=spname.substring(0, inx);
					procedureName=spname.substring(inx+1);	
				}
			}
			else{
				userName=this.rdCatalog.getDbUserName().toUpperCase();
				procedureName=spname;
			}
		}
		else{
			int inx= spname.lastIndexOf(".");
			if( this.isIbmAs400Lib && inx != -1 ){
				userName=spname.substring(0, inx);
				procedureName=spname.substring(inx+1);

			}else if (this.isOracleDriver && !this.rdConmanager.isSearchAllSpMetaInfo(this.dbName)){
				userName=conn.getMetaData().getUserName().toUpperCase();
				procedureName=spname;			
			}else{
				userName=null;
				procedureName=spname;			
			}
			
		}

		sphelper = new RDJDBCCallableStatementHelper(conn);

		try {

			// meta info cache key: service + user name + procedure name
			proc = SpMetaInfoCacheManager.getMetaInfo(this.dbName+userName+procedureName);

			boolean ret = false;
			if ( proc == null) { 
				if (sphelper != null) {
					dummy.addOutputStram(id,o);
					procList = sphelper.getStoredProcedures(userName,procedureName);
					dummy.removeOutputStram(id);
				}
	
				if (procList.size() == 0) {
					out.println(Message.get("RDDBAgent_spSelectedInfo_01")); return;
				}
				
				Enumeration e = procList.elements();
				proc = (SpColsInfo) e.nextElement();
				
				ret = sphelper.getProcedureColumns(proc, userName);
				
				if(ret)
					SpMetaInfoCacheManager.addMetaInfo(this.dbName+userName+procedureName,proc);

			}else 
				ret = true;

			if(ret)
				procColList = proc.getSpParamInfo();
			
			// The value count must equal the parameter count including out parameters; values at
			// out positions are ignored. For example, (IN a, OUT b) needs two colval values, and
			// only the first is bound.
			if ( procColList.size() > 0 && invalues.length == procColList.size()) {
				
				// With the AS/400 flag the procedure name is qualified with its library before the
				// call is built.
				if (this.isIbmAs400Lib && userName !=null ){
					proc.setSpName(userName + "." + proc.getSpName());
				}

				sphelper.select(proc,this.isIbmAs400Lib);
				procColList = proc.getSpParamInfo();
				int colcount = procColList.size();
				int paraminx=1;
				Vector outinx = new Vector();
				int oracleCursorIndex=-1;
			
				for (int i=0;i<colcount;i++){
					// For every driver but Informix a parameter's position is its declared
					// position. For Informix the counter counts only inputs. For example, with
					// (OUT a, IN b), b is bound at 2 normally and at 1 for Informix.
					if ( !this.isInformix )
						paraminx=i+1;

					colinfo = (SpColInfo)procColList.get(i);
					int coltype = colinfo.getSpColtype();
					// Indexes of in-out, out and result parameters are kept, so their values can
					// be read back later at index + 1.
					if ( coltype == DatabaseMetaData.procedureColumnInOut  || coltype == DatabaseMetaData.procedureColumnOut || coltype== DatabaseMetaData.procedureColumnResult  )
						outinx.add(new Integer(i));
					
					// Oracle cursor type
					if(oracleCursorIndex==-1 && colinfo.getType() == -10){
							oracleCursorIndex=i+1;
					}
					
					if (coltype == DatabaseMetaData.procedureColumnIn || coltype == DatabaseMetaData.procedureColumnInOut){
						int sqldatatype = colinfo.getDataType();
						// An empty or null value for a nullable parameter is bound as SQL NULL. An
						// empty value for a parameter that is not nullable goes through the
						// conversion below, where an integer, for example, makes parseInt throw.
						if ((invalues[i] == null || invalues[i].equals("")) && colinfo.getNullAllow())
							sphelper.setNull(paraminx, sqldatatype);
						else {
							// Text values are converted by the declared type: whole numbers with
							// parseInt, DECIMAL and NUMERIC as BigDecimal, floating types as
							// Double, and DATE, TIME and TIMESTAMP through their valueOf formats.
							// Every other type is passed as a string object.
							switch(sqldatatype) {
								case java.sql.Types.BIT	  :	
								case java.sql.Types.TINYINT :
								case java.sql.Types.SMALLINT :
								case java.sql.Types.INTEGER :sphelper.setInt(paraminx, Integer.parseInt(invalues[i]));break;
								case java.sql.Types.DECIMAL :
								case java.sql.Types.NUMERIC :sphelper.setObject(paraminx, new java.math.BigDecimal(invalues[i]));break;
								case java.sql.Types.REAL :
								case java.sql.Types.FLOAT :
								case java.sql.Types.DOUBLE :sphelper.setObject(paraminx, Double.valueOf(invalues[i]));break;
								case java.sql.Types.CHAR :
								case java.sql.Types.VARCHAR :sphelper.setString(paraminx, invalues[i].toString());break;
								case java.sql.Types.DATE :sphelper.setObject(paraminx, Date.valueOf(invalues[i]));break;
								case java.sql.Types.TIME : sphelper.setObject(paraminx, Time.valueOf(invalues[i]));break;
								case java.sql.Types.TIMESTAMP :sphelper.setObject(paraminx, Timestamp.valueOf(invalues[i]));break;
								case java.sql.Types.NULL : sphelper.setNull(paraminx, sqldatatype);break;
								case java.sql.Types.BINARY :
								case java.sql.Types.VARBINARY :
								case java.sql.Types.LONGVARBINARY :
								case java.sql.Types.LONGVARCHAR : sphelper.setObject(paraminx, invalues[i].toString());break;
									
								default :
									sphelper.setObject(paraminx, invalues[i].toString());break;
								}
						}
						paraminx++;
					} 
				}

				
				
				
				// With the AS/400 flag a procedure of type 2 is run with execute and any other
				// type with executeUpdate.
				if (this.isIbmAs400Lib){
					int spType = proc.getSpType();
					if(spType==2)
						sphelper.execute();
					else
						sphelper.executeUpdate();
				}
				else
					sphelper.execute();
				
				
				Vector retVec = sphelper.getSelectColumninfoAgent();
				boolean isblob=false;
				out.println(SUCCESS);
				
				int resultOutcount = retVec.size();
				// With no result set columns, an isOracleDriver procedure that has a cursor reads
				// its rows from the cursor parameter. Otherwise the out parameters are described
				// as "name|type|length" lines, and long or LOB types set isblob.
				if(resultOutcount==0){ 
					
					// in Oracle the result set comes back as a cursor
					if(this.isOracleDriver && proc.isExistOracleCursor()) {
						java.sql.ResultSet rset = (ResultSet)sphelper.getReturnObject(oracleCursorIndex);
						sphelper.setResutSet(rset);
						retVec = sphelper.getSelectColumninfoAgent();
						resultOutcount = retVec.size();
						isblob = sphelper.printSelectColumninfo(retVec, out);
					}
					else{	
						out.println(outinx.size());
						for (int i=0;i<outinx.size();i++){
							colinfo = (SpColInfo)procColList.get( ((Integer)outinx.get(i)).intValue() );
							if ( colinfo.getDataType() ==  java.sql.Types.LONGVARCHAR || colinfo.getDataType() ==  java.sql.Types.LONGVARBINARY || colinfo.getDataType() ==  java.sql.Types.BLOB || colinfo.getDataType() ==  java.sql.Types.CLOB )
								isblob = true;
								
							out.println(colinfo.getColName()+"|"+this.getRDColumnType(colinfo.getDataType())+"|"+colinfo.getLength()); 
						}
					}
				}else{
					isblob = sphelper.printSelectColumninfo(retVec, out);
				}
				
				// The column information is flushed before any rows are fetched.
				out.flush();
				
				if (isFetch) {
					String tmpdata = null;
					Object tmpobj=null;
					this.setModName();
					// Out-parameter values follow a second SUCCESS line. With the AS/400 flag or
					// isOracleDriver, LOB values are streamed raw: Blob through
					// RDUtil.oracleCBlobFetch, Clob in 4096-char chunks converted to the database
					// charset when encoding is on. The "|" separators are left out whenever any
					// out column is long or LOB.
					if (resultOutcount ==0){
						out.println(SUCCESS);
						out.flush();
						if( this.isIbmAs400Lib || this.isOracleDriver){
							int ii =0;
							for (int ci=0;ci<outinx.size();ci++){
								ii =((Integer)outinx.get(ci)).intValue()+1;
								tmpobj = sphelper.getReturnObject(ii);  
								if(tmpobj==null){
									out.write("");
								}else if (isblob && tmpobj instanceof Blob){
									BufferedInputStream reader = new BufferedInputStream(((Blob)tmpobj).getBinaryStream());
									try {
										RDUtil.oracleCBlobFetch(reader,this.o);
									} finally {
										if (reader !=null)
											reader.close();
									}
								}else if (isblob && tmpobj instanceof Clob){
									BufferedReader reader = new BufferedReader(((Clob)tmpobj).getCharacterStream());
									try {
									int rsize =-1;
									char[] buff = new char[4096]; 
									while ((rsize = reader.read(buff))!=-1){
										String data = String.copyValueOf(buff,0,rsize);
										if( this.encodingFlag && rdConmanager.getCharSet(dbName)!=null) 
											out.print(RDUtil.toEncodeBytes(data,rdConmanager.getCharSet(dbName)));
										else
											out.print(data);
										data =null;
									}
									} finally {
										if (reader !=null)
											reader.close();
									}
								}else	
									writeData(tmpobj.toString());
								
								if(!isblob)
									out.write("|");
								
							}
						}else{
							for (int ci=0;ci<outinx.size();ci++){
								tmpobj = sphelper.getReturnObject(((Integer)outinx.get(ci)).intValue()+1);
								if(tmpobj!=null)
									writeData(tmpobj.toString());
								out.write("|");
							}
						}
						
					
					}				
					else  if (iscompress && isviewer) {
						// rows are written to a temp file and sent compressed
						tempf = File.createTempFile("SPFETCH", ".tmp");
						outf = new FileOutputStream(tempf);
						tmpname = tempf.getAbsolutePath();

						while (connectionSuccess && sphelper.next()) {
							for( int ci=1; ci<=resultOutcount;ci++) {
								tmpdata = sphelper.getString(ci);
								if(tmpdata !=null){
									tmpdata = RDUtil.replace(tmpdata,"`","``");
									tmpdata = RDUtil.replace(tmpdata,"|","`|");
									outf.write(tmpdata.getBytes());
								}	
								outf.write("|".getBytes());
							}
						}
						
						
						outf.close();

						if(resultOutcount>0){
							File readf = new File(tmpname);
							inf = new FileInputStream(readf);
							datalen=0;
							datalen = inf.available();
							byte[] outbuf = new byte[datalen];
							inf.read(outbuf);
					
							this.writeCompressData(sout, outbuf, datalen);
							inf.close();
						}
						if ((new File(tmpname)).delete()) {}
						sout.flush();
					} else {
						out.println(SUCCESS);
						while (connectionSuccess && sphelper.next()) {
							for( int ci=1; ci<=resultOutcount;ci++) {
								tmpdata = sphelper.getString(ci);
								if(tmpdata !=null)
									writeData(tmpdata);
								out.write("|");
							}
						} 
					}
				}
			}else{
				
				// Without a parameter match the procedure is called by name only, with the AS/400
				// library prefix when that flag is on, and the stream is registered during
				// execution.
				if (this.isIbmAs400Lib){
					proc.setSpName(userName + "." + proc.getSpName());
				}
			
				sphelper.select(proc.getSpName());
				
				
				

				if (this.isIbmAs400Lib){
					dummy.addOutputStram(id,o);
					int spType = proc.getSpType();
					if(spType==2)
						sphelper.execute();
					else
						sphelper.executeUpdate();
					dummy.removeOutputStram(id);
				}
				else{
					dummy.addOutputStram(id,o);
					sphelper.execute();
					dummy.removeOutputStram(id);
				}
				
				
				Vector retVec = sphelper.getSelectColumninfoAgent();

				out.println(SUCCESS); 
				sphelper.printSelectColumninfo(retVec, out);
			
				if (isFetch) {
					int outcount = retVec.size();
					String tmpdata = null;
					if (iscompress && isviewer) {
						if(outcount>0){							
		
							tempf = File.createTempFile("SPFETCH", ".tmp");
							outf = new FileOutputStream(tempf);
							tmpname = tempf.getAbsolutePath();
		
							ColInfo values = null;
							while (connectionSuccess && sphelper.next()) { 
								fetchedNum++;
								for(int ci=1;ci<=outcount;ci++) {
									values = (ColInfo)retVec.get(ci-1);
									// LONGVARBINARY columns are sent as empty values on this path,
									// while the other columns are read as strings.
									if (values.rdTypeToString.equals("LONGVARBINARY"))
										tmpdata = "";
									else
										tmpdata = sphelper.getString(ci);
									
									if(tmpdata == null) tmpdata ="";
									tmpdata = RDUtil.replace(tmpdata,"`","``");
									tmpdata = RDUtil.replace(tmpdata,"|","`|");
									
									if(tmpdata !=null)
										outf.write(tmpdata.getBytes());
									outf.write("|".getBytes());	
								}
							} 
							outf.close();
		
							// No fetched rows gives "1|1008|0", the same text as SUCCESS.
							if (fetchedNum>0) {
								File readf = new File(tmpname);
								inf = new FileInputStream(readf);
								datalen=0;
								datalen = inf.available();
								byte[] outbuf = new byte[datalen];
								inf.read(outbuf);
								
								this.writeCompressData(sout, outbuf, datalen);			
								inf.close();
		
								
							}
							else out.println("1|1008|0");	
							if ((new File(tmpname)).delete()) {}
						}
					}
					else{
						out.println(SUCCESS); 
						if(outcount > 0){
							ColInfo values = null;
							while (connectionSuccess && sphelper.next()) { 
								for(int ci=1;ci<=outcount;ci++) {
									values = (ColInfo)retVec.get(ci-1);
									if (values.rdTypeToString.equals("LONGVARBINARY"))
										tmpdata = "";
									else
										tmpdata = sphelper.getString(ci);
	
	        						if(tmpdata !=null)
	        							writeData(tmpdata);
	        						out.write("|");
								}
							} 
						}
							
					}
				}
			}
			
		} catch (Exception e) {
			dummy.removeOutputStram(id);			
			e.printStackTrace();
			String errmsg = e.getMessage().toLowerCase();			
			if( errmsg.indexOf("io") != -1 || errmsg.indexOf("connection") != -1  || errmsg.indexOf("broken") != -1 || 
					errmsg.indexOf("scoket") != -1  || errmsg.indexOf("there is no process to read data written to a pipe") !=-1){
				rdconn.close();
			}
			
			
			out.println(Message.get("RDDBAgent_spSelectedInfo_04")+e.toString());

		} 
		finally{
			try {
				// The helper is closed and the field cleared, so a later stopFetch finds nothing
				// to abort.
				if(sphelper != null){
					sphelper.close();
					sphelper = null;
				}
			}catch (Exception e){e.printStackTrace();}
		}
	}
	
	// fetches a single BLOB/CLOB column
	void blobFetch(String blobQuery, RDHttpResponse response, RDOutputStream strout) throws Exception{
		response.endHeader();
		CallableStatement cstmt = null;
		int i = -1;
		if(connectionSuccess){
			Statement stmt = null;
	
			ResultSet retsblob = null;
			ResultSetMetaData retmt;
			InputStream instream;
			
			try {
				if ( this.presql != null && this.presql.equals("1") && !SessionConManager.getInstance().wasSetCallableStatement(id)){
					cstmt = this.rdconn.prepareCall(this.plsql);
					this.execPLSQL(this.nHostVar,cstmt);
				}
				
				
				dbinfo = rdconn.getMetaData();

				this.setModName();
		
				if(ppstno!=null){				
					if(!sessionless && !SessionConManager.getInstance().isExist(id)){	
						SessionConManager.getInstance().addSessionClient(id,this.rdConmanager,this.rdconn,this.dbName);
					}
					if(sessionless || !SessionConManager.getInstance().wasSetPreparedStatement(id,ppstno)){
						pstmt = rdconn.prepareStatement(query);
						if(!sessionless) SessionConManager.getInstance().setPreparedStatement(id,ppstno,pstmt);
					}else{					
						pstmt = SessionConManager.getInstance().getPreparedStatement(id,ppstno);					
					}
		
		
					if (this.ppstparam!=null){
						Vector v_datatype = new Vector();
						Vector v_data = new Vector();
						
						
						String s_datatype = null;
						String s_data = null;
						
						StringTokenizer st = new StringTokenizer(this.ppstparam, RDDBAgent.SEPERATOR);
						while(st.hasMoreTokens()){				
							v_datatype.addElement(st.nextToken(RDDBAgent.SEPERATOR));
							v_data.addElement(st.nextToken(RDDBAgent.SEPERATOR));
						}
						
						if (v_datatype.size()>0){
							Enumeration e1 = v_datatype.elements();
							Enumeration e2 = v_data.elements();
							for(int ii=0;e1.hasMoreElements();ii++){
								s_datatype = (String)e1.nextElement();
								s_data= (String)e2.nextElement();
								if (s_datatype.equals("1")){
									pstmt.setString(ii+1,s_data);
								}else if (s_datatype.equals("2")){ 
									pstmt.setInt(ii+1,Integer.parseInt(s_data));
								}else if (s_datatype.equals("3")){
									pstmt.setFloat(ii+1,Float.parseFloat(s_data));
								}else if (s_datatype.equals("4")){
									pstmt.setObject(ii+1,Timestamp.valueOf(s_data));
								}else if (s_datatype.equals("5")){
									pstmt.setObject(ii+1,Date.valueOf(s_data));
								}
							}
						}
					}
					retsblob =  pstmt.executeQuery();
				}else{
					stmt = rdconn.createStatement();
					retsblob = stmt.executeQuery(blobQuery);
				}
				
				
				retmt = retsblob.getMetaData();

				int colType, tmpcolType;
				String strcolType;
				colType = retmt.getColumnType(1);
				strcolType = getRDColumnType(colType);
				// The mapped code equals the java.sql.Types constant for the long types. For
				// example, BLOB maps to "-4", which equals LONGVARBINARY, and CLOB to "-1", which
				// equals LONGVARCHAR.
				tmpcolType = Integer.parseInt(strcolType);
				if (tmpcolType == java.sql.Types.LONGVARBINARY){
					if(connectionSuccess && retsblob.next()) {
						o.println(SUCCESS);
						
						// With isOracleDriver the bytes are copied from the binary stream by
						// RDUtil.oracleBlobFetch; other drivers read the whole value with
						// getBytes.
						if ( isOracleDriver ) {
							instream = retsblob.getBinaryStream(1);
							if (instream !=null){
								BufferedInputStream reader = new BufferedInputStream(instream);
								RDUtil.oracleBlobFetch(reader,this.o);
								if (reader!=null)reader.close();
							}
						}else{
							byte[] fileBytes = retsblob.getBytes(1); 
							o.write(fileBytes);
						}
					}
				}else if (tmpcolType == java.sql.Types.LONGVARCHAR){
					if(connectionSuccess){
						if(retsblob.next()){
							// With the ODBC, DB2 or MySQL flag the character stream is first
							// copied to a temp file, written in the platform charset and read back
							// in the service's charset. When compressing, the file's raw bytes go
							// out as one block.
							if(this.isOdbcDriver || this.isDb2Driver || this.isMysqlDriver){
								// the character stream is buffered in a temp file first
								BufferedReader reader = new BufferedReader(retsblob.getCharacterStream(1));
								File tempf=null;
								
								try {
									tempf = File.createTempFile("OLECLOB", ".tmp");
								} catch(Throwable t) {}
								
								if (tempf!=null){
									String tmpname = tempf.getAbsolutePath();
									FileWriter f = new FileWriter(tempf); 
									char buffer[] = new char[1024]; 
									int size; 
									while ((size = reader.read(buffer)) != -1) { 
										f.write(buffer, 0, size); 
									} 
									f.close();                                        
									FileInputStream inn = new FileInputStream(new File(tmpname));
									InputStreamReader r = new InputStreamReader(inn,rdConmanager.getCharSet(dbName)); 
									if (iscompress && isviewer) {
										int datalen=0;
										datalen = inn.available();
										byte[] outbuf = new byte[datalen];
										int retdatalen=0;
										retdatalen=inn.read(outbuf);
										if(retdatalen>0)
											writeCompressData(o, outbuf, datalen);
									} else {
										out.println(SUCCESS);
										while ((i = r.read()) != -1){
											out.write(i);
										}
									}
									inn.close();
									r.close();
									if ((new File(tmpname)).delete()) {}
								} else {
									// If no temp file could be created, the characters are copied
									// straight to the writer one by one.
									while ((i = reader.read()) != -1) {
										out.write(i);
									} 				
								}
								reader.close();
								
							}else{
								Reader r = retsblob.getCharacterStream(1);
								if (r != null){
									BufferedReader reader = new BufferedReader(r);
									int rsize=-1;
									char[] buff = new char[4096]; 
									// On this path each 4096-char chunk becomes its own compressed
									// block, with its own header, through writeCompressData.
									if (iscompress && isviewer){
										while ((rsize = reader.read(buff))!=-1){
											String data = String.copyValueOf(buff,0,rsize);
											if (iscompress && isviewer) {
												byte[] outbuf = new byte[rsize];
												outbuf = data.getBytes();
												writeCompressData(o, outbuf, rsize);
											}
											data =null;
										}
									}else {
										strout.println(SUCCESS);
										while ((rsize = reader.read(buff))!=-1){
											String data = String.copyValueOf(buff,0,rsize);
											writeData(data);
											data = null;
										}
									}
									reader.close();	
								}
							}
						}
					}
				}			
			} catch (IOException se) {
				RdLog.Log(getClass().getName(), "fetch()", "client socket closed: "+se.getMessage(), 0);
			} catch(Exception e) {
				e.printStackTrace();
				if(out!=null)
					out.println(Message.get("RDDBAgent_blobFetch_01")+e.getMessage());
				else
					strout.println(Message.get("RDDBAgent_blobFetch_02")+e.getMessage());
				String errmsg =e.getMessage().toLowerCase();
				if(errmsg.indexOf("io") != -1 || errmsg.indexOf("connection") != -1  || errmsg.indexOf("broken") != -1 ||
						errmsg.indexOf("scoket") != -1) {
					try{
						rdconn.close();
					} catch (Exception d) {}
				}
				RdLog.Log(getClass().getName(), "blobfetch()", blobQuery, 2);
				RdLog.Log(getClass().getName(), "blobfetch()", e, 2);
			} 
			finally {
				if(retsblob != null) try {	retsblob.close();} catch (Exception e) {}
				if(stmt != null) try { stmt.close(); } catch (Exception e) {}
				
				// The statement is closed under the same rule as in fetch, so a statement kept for
				// the session survives.
				if ((ppstno==null || sessionless) && pstmt != null) {
					try {
						pstmt.close();
						pstmt = null;
					} catch (Exception dd) {}
				}
			}
		}else{
			strout.println("0");
		}
		
		
		
		if (debug) System.out.println("BLOB Query fetch complete(opcode: 107) >> "+query);
	}

	/**
	 * With a catalog, "HR.EMP" is split into schema HR and table EMP; otherwise the schema is null
	 * and the whole name is the table pattern. The lines use the JDBC getColumns fields 4
	 * (COLUMN_NAME), 5 (DATA_TYPE) and 7 (COLUMN_SIZE). SUCCESS is written once, before the first
	 * line.
	 */
	void getRDColumnInfo(String tableName, String colName, byte infoType, RDOutputStreamWriter out) throws IOException {
		this.dbinfo = null;
		if(connectionSuccess){
			ResultSet tbls=null;
			boolean found= false;
			try {
				String schema=null;
				if (useCatalogMan) {
					int inx = tableName.indexOf(".");
					if (inx!=-1) {
						schema = tableName.substring(0,inx);
						tableName = tableName.substring(inx+1);
					} 
				}
				dbinfo = rdconn.getMetaData();
				if (dbinfo == null) {
					out.println(FAIL); return;
				}

				switch(infoType) {
					case ONLY_COLUMN_NAME :
						if (encodingFlag)
							{
							tbls = dbinfo.getColumns(null,schema, tableName, "%");
							while (tbls.next()) {
								if (!found) {out.println(SUCCESS); found=true;}
								out.println(tbls.getString(4));
								}
							}else{
							tbls = dbinfo.getColumns(null,schema, tableName, "%");
							while (tbls.next()) {
								if (!found) {out.println(SUCCESS); found=true;}
								out.println(tbls.getString(4));
							}
						}

							if (!found) out.println(FAIL); 
							break;
					case ONE_COLUMN_INFO :
						// getColumns treats the names as patterns, so each row's table and column
						// names are compared to the requested ones without case before a line is
						// sent.
						tbls = dbinfo.getColumns(null,schema, tableName, colName);
						while (tbls.next()) {
							if (!found) {out.println(SUCCESS); found=true;}
							String tmpstr1 = tableName.toLowerCase();
							String tmpstr2 = colName.toLowerCase();
							if (!tbls.getString(3).toLowerCase().equals(tmpstr1) || !tbls.getString(4).toLowerCase().equals(tmpstr2))
								continue;
							// only the first matching column is sent
							out.println(tbls.getString(4)+"|"+ getRDColumnType(tbls.getShort(5))+"|"+tbls.getString(7));
							break;
							}
						if (!found) out.println(Message.get("RDDBAgent_getRDColumnInfo_01")); 
							break;
					case COLUMN_INFO :
						tbls = dbinfo.getColumns(null,schema, tableName, "%");
						while (tbls.next()) {
							if (!found) {out.println(SUCCESS); found=true;}
							out.println(tbls.getString(4)+"|"+getRDColumnType(tbls.getShort(5))+"|"+tbls.getString(7));
							
						}
						if (!found) out.println(Message.get("RDDBAgent_getRDColumnInfo_02")); 
							break;
					default: break;
				}
			}
			catch(IOException se) {
				RdLog.Log(getClass().getName(), "fetch()", "client socket closed: "+se.getMessage(), 0);

			}catch (SQLException e) {
				String errmsg =e.getMessage().toLowerCase();
				if (errmsg.indexOf("connection") != -1 || errmsg.indexOf("broken") != -1 || errmsg.indexOf("scoket") != -1){
					try{
					rdconn.close();
					}catch (Exception d){}
					System.out.println(Message.get("RDDBAgent_getRDColumnInfo_03"));
				}
				out.println("0|"+e.getMessage());
			} finally {
				try{if (tbls!= null) tbls.close();} catch(Exception e){}
			}
		}else{
			out.println(FAIL);
		}
	}

	// maps a java.sql.Types value to the column type code of the client
	public static String getRDColumnType(int javaColType) {
		// Most codes equal the matching java.sql.Types value. BLOB and CLOB take the long binary
		// and long character codes, DATE, TIME and TIMESTAMP become 9, 10 and 11, and unknown
		// types such as BIGINT become 1. For example, TIMESTAMP (93) gives "11". The code is
		// returned as a string, and callers parse it back.
		byte retColType = 1;

		switch(javaColType) {
			case java.sql.Types.BIT		: retColType = -7; break;
			case java.sql.Types.TINYINT         : retColType = -6; break;
			case java.sql.Types.LONGVARBINARY :
			case java.sql.Types.BLOB : retColType = -4; break;
			case java.sql.Types.VARBINARY : retColType = -3; break;
			case java.sql.Types.BINARY	    : retColType = -2; break;
			case java.sql.Types.LONGVARCHAR :
			case java.sql.Types.CLOB	    : retColType = -1; break;
			case java.sql.Types.CHAR	    : retColType = 1; break;
			case java.sql.Types.NUMERIC      : retColType = 2; break;
			case java.sql.Types.DECIMAL	    : retColType = 3; break;
			case java.sql.Types.INTEGER		: retColType = 4; break;
			case java.sql.Types.SMALLINT	 : retColType = 5; break;
			case java.sql.Types.FLOAT		: retColType = 6; break;
			case java.sql.Types.REAL		: retColType = 7; break;
			case java.sql.Types.DOUBLE	    : retColType = 8; break;
            case java.sql.Types.VARCHAR	  : retColType = 12; break;
			case java.sql.Types.DATE	    : retColType = 9; break;
			case java.sql.Types.TIME		 : retColType = 10; break;
			case java.sql.Types.TIMESTAMP   : retColType = 11; break;		
            default : retColType = 1; break;
        }
        return Integer.toString(retColType);
	}
 
	public void writeData(String compData) throws Exception {
		// Backticks are doubled before pipes are escaped; otherwise the backtick added for a pipe
		// would be doubled too. For example, "a|b`c" becomes "a|b``c" and then "a`|b``c". Each
		// value is converted to the request charset when encoding is on and encrypted on its own
		// when there is a cipher.
		compData = RDUtil.replace(compData,"`","``");
		
		if (compData.indexOf("|") != -1)
			compData = RDUtil.replace(compData,"|","`|");
		
        if (encodingFlag) {
        	if (cipher == null)
                out.print(RDUtil.toEncodeString(compData,rdConmanager.getCharSet(dbName), this.request_charset));
	        	else 	//encryption
	        		out.print(cipher.blockEncrypt(RDUtil.toEncodeString(compData,rdConmanager.getCharSet(dbName), this.request_charset)));	
        }else {
        	if (cipher == null)
        		out.print(compData);
        	else
        		out.print(cipher.blockEncrypt(compData));
        	
        }
	}
	
	public void writeData(RDOutputStream out, String compData) throws Exception {
		compData = RDUtil.replace(compData,"`","``");
        
		if (compData.indexOf("|") != -1)
			compData = RDUtil.replace(compData,"|","`|");
		
        // When the database charset name contains "UTF" only the request charset is applied.
        // Otherwise the bytes are converted from the database charset to the request charset, and
        // the result is written to the given byte stream.
        if (this.encodingFlag) {
        	if (rdConmanager.getCharSet(dbName).indexOf("UTF")!=-1){
	        	if (cipher == null){
	        		out.print(RDUtil.toEncodeBytes(compData,this.request_charset));
	        	}
	        	else{	//encryption
	        		out.print(cipher.blockEncrypt(new String(RDUtil.toEncodeBytes(compData,this.request_charset))));
	        	}
        	}else{
	        	if (cipher == null){
	        		out.print(RDUtil.toEncodeBytes(compData, rdConmanager.getCharSet(dbName) ,this.request_charset));
	        	}
	        	else{	//encryption
	        		out.print(cipher.blockEncrypt(new String(RDUtil.toEncodeBytes(compData, rdConmanager.getCharSet(dbName),this.request_charset))));	
	        	}
        	}
		}else {
			if (cipher == null)
        		out.print(compData);
        	else
        		out.print(cipher.blockEncrypt(compData));
        	
        }
	}

	
	/**
	 * Compresses the whole buffer and writes the header SUCCESS_COMP, "|", the compressed length
	 * and a newline, then the compressed bytes, then flushes. For example, 1000 bytes compressed
	 * to 240 give "1|1008|1|240\n". The datalen argument is replaced by the compressed length. An
	 * IOException is printed and not passed on.
	 */
	public void writeCompressData(RDOutputStream out, byte[] compData, int datalen) throws Exception {
		
		String outhead = "";    
		BufferedInputStream cin = null;

		cin = new BufferedInputStream(new ByteArrayInputStream(compData));
		
		try {
	
			Compress comp = new Compress();
			byte[] compressedbytes;
			compressedbytes = comp.CompressData(cin);
	
			datalen = compressedbytes.length;
			// compress header
			outhead = RDDBAgent.SUCCESS_COMP+"|"+datalen+"\n";
			
			out.write(outhead.getBytes());
			out.write(compressedbytes);
			out.flush();
			
		} catch (IOException ioe) {
			ioe.printStackTrace(System.out);
		} finally{
			if (cin != null) cin.close();

		}

	}


	public ReportLogManager getReportLogManager(){
		return this.reportLogManager;
	}

	
	String makeSubfetchQuery(String query) {
		StringBuffer subfetchQuery = new StringBuffer();
		String paramquery = query;
		
		// The lowercase copy is used only for searching; the text appended keeps the query's
		// original case.
		paramquery = paramquery.toLowerCase();
		boolean findgroupby=true;
		int startinx = paramquery.indexOf("group");
		while (startinx !=-1){
			int nextinx = paramquery.indexOf("by",startinx+5);
			if (nextinx != -1) {
				int i=(startinx+5);
				while (true) {
					if (i==nextinx) { findgroupby=true; break; }
					if (paramquery.indexOf(' ',i)==-1) { break; }
					i++;
				}
				if (i == nextinx) break;
			}
			startinx = paramquery.indexOf("group",startinx+5);
		}
		
		if(findgroupby){
			return makeSubfetchGroupbyQuery(query);
		}
		
		startinx = paramquery.indexOf("select");
		if( startinx == -1) return null;
		
		subfetchQuery.append(Message.get("RDDBAgent_makeSubfetchQuery_01"));
		subfetchQuery.append(Message.get("RDDBAgent_makeSubfetchQuery_02"));
		subfetchQuery.append(Message.get("RDDBAgent_makeSubfetchQuery_03"));
		subfetchQuery.append(query.substring(startinx+6)) ;
		subfetchQuery.append(Message.get("RDDBAgent_makeSubfetchQuery_04"));
		subfetchQuery.append(Message.get("RDDBAgent_makeSubfetchQuery_05"));
		
		return subfetchQuery.toString();
	}
	
	/**
	 * Places the whole query, unchanged, between the two RDDBAgent_makeSubfetchGroupbyQuery
	 * message texts.
	 */
	private String makeSubfetchGroupbyQuery(String query) {
		StringBuffer groupbyQuery = new StringBuffer();
		String def_rowNum_s = Message.get("RDDBAgent_makeSubfetchGroupbyQuery_01");
		String def_rowNum_e = Message.get("RDDBAgent_makeSubfetchGroupbyQuery_02");
		groupbyQuery.append(def_rowNum_s);
		groupbyQuery.append(query);
		groupbyQuery.append(def_rowNum_e);
		
		return groupbyQuery.toString();
	}
	
	/**
	 * Writes SUCCESS, the column count, then one "name|code|size" line per column. A sub-fetch
	 * skips column 1 and reports one column fewer. A null result set writes nothing and returns
	 * false. The return value tells the caller whether a long or LOB column is present.
	 */
	private boolean printFetchColumnInfo(ResultSet rsFetch, RDOutputStreamWriter out, boolean subfetch) throws Exception{
		
		StringBuffer retColinfo = new StringBuffer();
		boolean blob = false;
		int coltype = 0;
		int collength = 0;
				
		if(rsFetch != null) {
			ResultSetMetaData retmt = rsFetch.getMetaData();
			out.println(SUCCESS);
			
			int colCount = retmt.getColumnCount();
			int i = 1;
			// a sub fetch skips the row number column
			if (subfetch) {
				i = 2;
				out.println(colCount-1);	
			} else{
				out.println(colCount);	
			}
			
			for( ; i <= colCount; i++) {					
				retColinfo.append(retmt.getColumnName(i));
				retColinfo.append('|');
				coltype = Integer.parseInt(getRDColumnType(retmt.getColumnType(i)));
				if ( coltype == java.sql.Types.LONGVARCHAR || coltype == java.sql.Types.LONGVARBINARY ) 
					blob = true;
				
				retColinfo.append(coltype);
				retColinfo.append('|');
				
				// With a jconnect driver a long character column, code -1, reports 16384 as its
				// size instead of the driver's display size.
				if (this.dirverName.indexOf("jconnect") != -1 && coltype==-1)
					collength = 16384;
				else{
					collength = retmt.getColumnDisplaySize(i);
				}
				
				// date and time columns get a wider display size
				if(coltype ==9 || coltype ==10 || coltype==11){
										collength = collength+20;
				}
				
				
				retColinfo.append(collength);	
				collength=0;
				coltype =0;
				out.println(retColinfo);
				retColinfo.delete(0,retColinfo.length());
			} 
			
			out.flush();
		}
		return blob;
	}
	
	// sets the Oracle module name of the session
	public void setModName() {
		// The label is the last 15 characters of the report file name, ":", and the first 15
		// characters of the procedure name, or of the query when no procedure name is set. For
		// example, "reports/monthly_sales.mrd" with "SELECT * FROM orders" gives
		// "nthly_sales.mrd:SELECT * FROM o".
		if(this.isOraErp!=0 && this.mrdfname!=null && !this.mrdfname.equals("")){
			String mName ="";
			if(this.mrdfname.length()>15)
				mName = this.mrdfname.substring(this.mrdfname.length()-15);
			else
				mName = this.mrdfname;
			
			mName = mName+":";
			
			if (this.spname!=null){
				if(this.spname.length()>15)
					mName = mName+this.spname.substring(0,15);
				else
					mName = mName+this.spname;
			}else{
				if(this.query.length()>15)
					mName = mName+this.query.substring(0,15);
				else
					mName = mName+this.query;
			}

			CallableStatement cstmt = null;
			try{
				cstmt = rdconn.prepareCall("{call setmodule(?) }");
				cstmt.setString(1,mName);
				cstmt.executeUpdate();
			}catch(SQLException e){
				RdLog.Log(getClass().getName(), "setModName", e, 0);
				// the procedure does not exist yet
				if(e.getErrorCode()==6550){
					String createProcedure = "create or replace procedure setmodule (moduleName in varchar) IS BEGIN DBMS_APPLICATION_INFO.SET_MODULE(moduleName,''); END setmodule;";

					Statement stmt = null;
					try{
						stmt = rdconn.createStatement();
						stmt.executeUpdate(createProcedure);
						RdLog.Log(getClass().getName(), "setModName", "created stored procedure (setmodule)", 0);
						try{ if(cstmt != null) cstmt.close(); }catch(Exception ce){}
						cstmt = rdconn.prepareCall("{call setmodule(?) }");
						cstmt.setString(1,mName);
						cstmt.executeUpdate();
					}catch(Exception ee){
						ee.printStackTrace();
						RdLog.Log(getClass().getName(), "setModName", "created stored procedure (setmodule)"+ee.getMessage(), 0);
					}finally{
						try{
							stmt.close();
						}catch(Exception ee){
						}
					}

				}				
			}finally{
				try{
					if(cstmt != null) cstmt.close();
				}catch(Exception ee){
				}
			}
		}
	}
	
	/**
	 * When a plug-in is found, it serves the EJB opcodes. Otherwise EJBMiddleWare looks up the
	 * beans through a JNDI InitialContext. For 119 and 120 a vcount of 0 sends no values. A
	 * missing vcount makes parseInt throw, and the exception is reported as "0|" plus its message.
	 */
	private void ejbProcess(RDHttpResponse response,RDHttpRequest request, int serviceType) {
		try {
			String ejbname = "";
			String method = "";
			String rdmethod = "";
			String vcount = "0";
			String values[] = null;
			PluginMiddleWare pmw = new PluginMiddleWare(out);
			pmw.loadPlugin();
			if(pmw.isExistPlugin()){
				
				response.endHeader();
				switch(serviceType) {
					case 116 : 
						pmw.getEJBList();
						break;
					case 117 :
						ejbname = request.getParameter("ejbname");
						pmw.getEJBMethod(ejbname);
						break;
					case 118 : 
						ejbname = request.getParameter("ejbname");
						method = request.getParameter("method");
						rdmethod = request.getParameter("rdmethod");
						pmw.getEJBMethodParamInfo(ejbname,method,rdmethod);
						
						break;
					case 119 : 
						case 120 :
						ejbname = request.getParameter("ejbname");
						method = request.getParameter("method");
						rdmethod = request.getParameter("rdmethod");
						vcount = request.getParameter("vcount");
						values = request.getParameterValues("values");
						if (Integer.parseInt(vcount)==0)
							values=null;
						if (serviceType==119)
							pmw.getSelectEJBMethodInfo(ejbname,method,rdmethod,values);
						else
							pmw.getEJBMethodFetch(ejbname,method,rdmethod,values);
						
						break;
					default : 
					break;
				}
			}else{
				Context context = new InitialContext();
				EJBMiddleWare mid = new EJBMiddleWare(context,out,this.encodingFlag);
				
				response.endHeader();
				switch(serviceType) {
					case 116 : 
						mid.getEJBList();
						break;
					case 117 :
						ejbname = request.getParameter("ejbname");
						mid.getEJBMethod(ejbname);
						break;
					case 118 : 
						ejbname = request.getParameter("ejbname");
						method = request.getParameter("method");
						rdmethod = request.getParameter("rdmethod");
						mid.getEJBMethodParamInfo(ejbname,method,rdmethod);
						
						break;
					case 119 : 
						case 120 :
						ejbname = request.getParameter("ejbname");
						method = request.getParameter("method");
						rdmethod = request.getParameter("rdmethod");
						vcount = request.getParameter("vcount");
						values = request.getParameterValues("values");
						if (Integer.parseInt(vcount)==0)
							values=null;
						if (serviceType==119)
							mid.getSelectEJBMethodInfo(ejbname,method,rdmethod,values);
						else
							mid.getEJBMethodFetch(ejbname,method,rdmethod,values);
						
						break;
					default : 
					break;
				}
			}
		} catch (Exception e) {
	    	try{
				out.println("0|"+e.getMessage());
			}catch (Exception ee){
				RdLog.Log("RDAgent", "ejbProcess()", ee, 0);
			}
			RdLog.Log("RDAgent", "ejbProcess()", e, 0);
		}
	}
	
	
	/**
	 * Serves the web service opcodes through WebServicePluginMiddleWare after ending the headers.
	 * A missing required parameter gets the RDDBAgent_requestService_02 text followed by an opcode
	 * number. For 219 and 220 a vcount of 0 sends no values.
	 */
	private void webserviceProcess(RDHttpResponse response,RDHttpRequest request, int serviceType) {
		try {
			String webservicename = "";
			String method = "";
			String rdmethod = "";
			String vcount = "0";
			String values[] = null;
			WebServicePluginMiddleWare pmw = new WebServicePluginMiddleWare(out);
				
			response.endHeader();
			switch(serviceType) {
				case 216 : 
					pmw.getServcieList();
					break;
				case 217 :
					webservicename = request.getParameter("webservicename"); 
					if(webservicename ==null){
						out.println("0|"+Message.get("RDDBAgent_requestService_02")+217);
	
						return;
					
					}
					pmw.getServiceMethod(webservicename);
					break;
				case 218 : 
					webservicename = request.getParameter("webservicename"); 
					method = request.getParameter("method");
					rdmethod = request.getParameter("rdmethod");
					if(webservicename ==null || method ==null||rdmethod==null){
						out.println("0|"+Message.get("RDDBAgent_requestService_02")+218);
						return;
					}
					pmw.getServiceMethodParamInfo(webservicename,method,rdmethod);
					
					break;
				case 219 : 
				case 220 :
					webservicename = request.getParameter("webservicename"); 
					method = request.getParameter("method");
					rdmethod = request.getParameter("rdmethod");
					vcount = request.getParameter("vcount");
					values = request.getParameterValues("values");
					if(webservicename ==null || method ==null || rdmethod ==null || vcount == null){
					out.println("0|"+Message.get("RDDBAgent_requestService_02")+220);
					return;
					}
					if (Integer.parseInt(vcount)==0)
						values=null;
					if (serviceType==219)
						pmw.getSelectServiceMethodInfo(webservicename,method,rdmethod,values);
					else
						pmw.getServiceMethodFetch(webservicename,method,rdmethod,values);
					
					break;
				default : 
				break;
			}
				
		}catch (Throwable e) {
	    	try{
				out.println("0|"+e.getMessage());
			}catch (Exception ee){
				RdLog.Log("RDDBAgent", "webserviceProcess()", ee, 0);
			}
			RdLog.Log("RDDBAgent", "webserviceProcess()", e, 0);
		}
	}
	
	/**
	 * Registers positions 1 to nHostVar as CHAR outputs, executes, and sends SUCCESS plus one line
	 * of escaped values, each followed by "|". For example, the outputs "A", null, "x|y" give
	 * "A||x`|y|". On success with a client id the statement is kept in the session; otherwise it
	 * is closed.
	 */
	void execPLSQL(String plsql, int nHostVar ,RDOutputStreamWriter out) throws Exception {
		CallableStatement cstmt = null;
		boolean exesuccess = true;
		if(connectionSuccess){
			try{
				
				cstmt = rdconn.prepareCall(plsql);
				if (cstmt == null) { 
					out.println(Message.get("RDDBAgent_selectQueryInfo_01"));
					return; 
				} 
				int j=0;

				// all host variables are registered as CHAR
				for(int i=1;i<=nHostVar;i++){
					j=i;
					cstmt.registerOutParameter(j,java.sql.Types.CHAR);
				}
				cstmt.execute();
				out.println(SUCCESS); 
				String outBuf ="";
				String tmpBuf ="";
				for (int i=1;i<=nHostVar;i++){
					
					tmpBuf = cstmt.getString(i);
					
			    	if(tmpBuf !=null){
						tmpBuf = RDUtil.replace(tmpBuf,"`","``");
						tmpBuf = RDUtil.replace(tmpBuf,"|","`|");
						outBuf = outBuf +tmpBuf;
			    	}
					outBuf = outBuf +"|";

				}
				if (this.encodingFlag && rdConmanager.getCharSet(dbName)!=null){
					out.println(RDUtil.toEncodeBytes(outBuf, rdConmanager.getCharSet(dbName)));
				}else{
					out.println(outBuf);
				}
				
			}catch (Exception e) {
				RdLog.Log("", "", "Excute PLSQL: "+plsql, 0);
				RdLog.Log(getClass().getName(), "execPLSQL()", e, 0);
				out.println("0|"+e.getMessage());
				exesuccess = false;
			}finally{
				if(exesuccess && !sessionless){
					// the statement is kept in the client's session until its logout (99)
					if(!SessionConManager.getInstance().isExist(id)){	
						SessionConManager.getInstance().addSessionClient(id,this.rdConmanager,this.rdconn,this.dbName);
					}
					SessionConManager.getInstance().setCallableStatement(id,cstmt);
				}else{
					try{
						if(cstmt!=null)cstmt.close();
					}catch(Exception e){
						RdLog.Log("RDAgent", "execPLSQL()", e, 0);
					}
					cstmt=null;
				}
				
			}	
		}else{
			out.println(FAIL);			
		}
	}
	
	/**
	 * Runs the pre-block ahead of a query with type code 1, the value of java.sql.Types.CHAR, for
	 * each output. Nothing is written to the client. It returns false on failure and keeps the
	 * statement in the session under the same rule as the opcode 121 variant.
	 */
	boolean execPLSQL(int nHostVar, CallableStatement cstmt) throws Exception {
		
		boolean ret = true;
		String outBuf ="";
		String tmpBuf ="";
		try{
			if(cstmt == null){
				return ret;
			}
			// all host variables are registered as CHAR
			for(int i=1;i<=nHostVar;i++){  
				cstmt.registerOutParameter(i,1);
			}
			
			
			cstmt.execute();
										
			for (int i=1;i<=nHostVar;i++){
				
				tmpBuf = cstmt.getString(i);
				
		    	if(tmpBuf !=null){
					tmpBuf = RDUtil.replace(tmpBuf,"`","``");
					tmpBuf = RDUtil.replace(tmpBuf,"|","`|");
					outBuf = outBuf +tmpBuf;
		    	}
				outBuf = outBuf +"|";
			}
			
		}catch (Exception e) {
			e.printStackTrace();			
			ret = false;

			RdLog.Log(getClass().getName(), "execprePLSQL()", e, 0);
		}finally{
			// the statement is kept in the session
			if(ret && !sessionless){
				if(!SessionConManager.getInstance().isExist(id)){	
					SessionConManager.getInstance().addSessionClient(id,this.rdConmanager,this.rdconn,this.dbName);
				}
				SessionConManager.getInstance().setCallableStatement(id,cstmt);
			}else{
				try{
					if(cstmt!=null)cstmt.close();
				}catch(Exception e){
					RdLog.Log("RDAgent", "execPLSQL()", e, 0);
				}
				cstmt=null;
			}
			
		}	
		return ret;
	}
	
	
	/** Whether the upper-cased query updates, inserts, deletes, truncates, drops or alters: what the SQL statement filter checks. */
	private static boolean changesData(String checkQuery) {
		// The matches are plain substrings anywhere in the text. So "SELECT LAST_UPDATE FROM T"
		// counts as data-changing, while "SELECT UPDATED FROM T" does not.
		return checkQuery.indexOf("UPDATE ")!= -1 || checkQuery.indexOf("INSERT INTO") !=-1 || checkQuery.indexOf("DELETE FROM") !=-1 ||
				checkQuery.indexOf("TRUNCATE ")!=-1 || checkQuery.indexOf("DROP TABLE ")!=-1 || checkQuery.indexOf("ALTER TABLE ") !=-1;
	}

	private long getNextNumber() {
		// Locks the class because count is static. Values run from 1 to 1999999998: after
		// 1999999998 is returned, count holds 1999999999, which resets it to 1 on the next call.
		synchronized (RDDBAgent.class) {
			if(count>1999999998) count=1;
			return count++;
		}
	}
	
	private void endProcess(){
		
		// Marks the request as finished, which also stops any later disconnect from returning the
		// connection, then flushes and closes the writer. Close failures are ignored.
		this.retok=true;
		if (out != null) {	out.flush(); 
			try{out.close();}catch(Exception e){}
		}
	}
	
	private static boolean checkClientIP(String clientip){
		boolean ret = false;
		int inx=-1;
		Enumeration enu = accept_ips.elements();
		while(enu.hasMoreElements()){
			String check_ip = (String)enu.nextElement();
			inx = check_ip.lastIndexOf("*");
			if(inx != -1){
				if(clientip.startsWith(check_ip.substring(0,inx))){
					ret = true;
					break;
				}
			}else{
				if(clientip.equals(check_ip)){
					ret = true;
					break;
				}
			}
		}			
		return ret;
	}
	
	public String getReport_onetime_sessionid(){
		return report_onetime_sessionid;
	}
}
