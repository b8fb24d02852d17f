/*
 * Runs one SAP RFC call per HTTP request through JCo and writes the result as pipe- and
 * "~|~"-delimited text to the response writer. The constructor does all the work. It reads the
 * opcode and service name, then collects opcode-specific parameters into instance fields: 303
 * reads a table through RFC_READ_TABLE and 306 calls a function named in the request. It then
 * borrows a client from the shared connection manager, builds a repository, fills import and table
 * parameters, executes, and streams column headers and cell values back. Failures are kept in
 * lasterrmsg and reported as "0|" lines. Several public helpers only print metadata to standard
 * output.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

public class RDSAPAgent {
	
	/**
	 * Status line written before each header block. Error replies start with FAIL's "0|" prefix
	 * followed by a message instead.
	 */
	static final String SUCCESS = "1|1008|0";
	static final String SUCCESS_COMP = "1|1008|1";
	static final String FAIL = "0|";
    static final String VERSION = "1008";
	
	
	static final String FIELDS_INFO_START_SEPERATOR = "{";
	static final String FIELDS_INFO_END_SEPERATOR = "{";
    static final String TABLE_COLUMN_DELIMETER = "|";
	/**
	 * Written after every cell, including the last cell of a row, so two values A and B come out
	 * as "A~|~B~|~".
	 */
	public static final String TABLE_DATA_DELIMETER = "~|~";
		
	/**
	 * Set by executeFunction and by the catch blocks to the function or opcode plus a full stack
	 * trace, then read back through getLastErrMsg when building "0|" replies.
	 */
	String lasterrmsg  = "";     //Last Error Message 
	
	/**
	 * Static, so every agent shares one manager. connect borrows a client from it and disconnect
	 * hands the client back.
	 */
	static RDSAPConManager rdConmanager = RDSAPConManager.getInstance();
	
	private RdFileLogger logger = RdLogManager.getInstance().getSapLog();
	
	/**
	 * When true, the field, options, importparam, itable and idata values are passed through
	 * RDUtil.toHangleDecode before use.
	 */
	boolean iencodingFlag = false;
	boolean encodingFlag = false;
	
	//RD Connection Information
	boolean connectionSuccess = false;
	/**
	 * Stays -1 unless the opcode parameter parses as an int, and -1 makes requestService answer
	 * with a service code error.
	 */
	int serviceType   = -1;
	int reqService    = -1;
	String  dbName    = null;
	
	
	RDHttpRequest req = null;
	RDHttpResponse  res = null;
	RDOutputStreamWriter out = null;
	
	//RD DB Connection Object
	JCO.Client rdconn = null;
	JCO.Repository mRepository ;
	
	//Common Parameter
	String tblname;
	/**
	 * fields, options, rowcount and rowskips are filled only for opcode 303; rowcount and rowskips
	 * become 0 when absent or empty.
	 */
	String[] fields;
	String[] options;
	int rowcount  = -1;
	int rowskips  = -1;
	
	String funcname;
	/**
	 * funcname through otable are filled only for opcode 306. Each importparam entry has the form
	 * "NAME|TYPE|VALUE" and is parsed by getColInfoImportParam.
	 */
	String[] importparams;
	String[] exportparams;
	String[] itables;
	String[] idatas;
	
	/**
	 * Name of the table parameter whose rows are returned for opcode 306. When it is null or
	 * empty, only export parameters are written.
	 */
	String otable;
	
	/**
	 * Constructing the agent processes the whole request and writes the reply, because
	 * requestService is called from here.
	 */
	public  RDSAPAgent(RDOutputStreamWriter out, RDHttpResponse response,RDHttpRequest request,boolean iencoding, boolean oencoding)throws Throwable{

		this.iencodingFlag = iencoding;
		this.encodingFlag = oencoding;
		
		req    = request;	
        res    = response;
		this.out = out;
        
        requestService();
        
	}

	/*
	 * Check Service Type
	 */
	private int checkServiceType(){
		// With opcode "303" and service "ERP", serviceType becomes 303 and dbName becomes "ERP". A
		// missing, empty or non-numeric opcode leaves serviceType at -1.
		String service = req.getParameter("opcode");

		if (service == null || service.equals(""))
		{
			
		}
		else
		{
			try
			{
				setServiceType(Integer.parseInt(service));
				// Runs only after parseInt succeeds, so a bad opcode also leaves dbName null.
				setdbName (req.getParameter("service"));
			}
			catch (NumberFormatException numberformatexception)
			{
				numberformatexception.printStackTrace();
			}
		}
		return serviceType;
	}

	private void setServiceType(int opcode){
		this.serviceType = opcode;
    }
	
	private int getServiceType() {
		return this.serviceType;
	}
	
	private void setdbName(String service){
		this.dbName = service;
	}
	

	/**
	 * Treats null and the empty string alike as an absent value.
	 */
	private boolean isNull(String object){
		if (object == null || object.equals(""))
				return true;
		return false;
	}
	
	
	/**
	 * Returns 1 for opcodes 303 and 306 and 0 for any other. requestService turns 0 into a
	 * parameter error reply.
	 */
	private byte getParameters(){
		byte ret = 1;
		switch (getServiceType())
		{
		case 303:
			// The table name is used as given; only fields and options are decoded.
			tblname = req.getParameter("tblname");
			fields  = req.getParameterValues("field");
			
			if(iencodingFlag && fields != null){
				for(int i = 0 ;i < fields.length;i++)
					fields[i] = RDUtil.toHangleDecode(fields[i]);
			}
			
			// A non-numeric rowcount or rowskips throws NumberFormatException, which reaches the
			// outer catch in requestService and is answered as "0|" plus its message.
			String tmp1 = req.getParameter("rowcount");
			if(!isNull(tmp1))
				rowcount  = Integer.parseInt(tmp1);
			else {
				rowcount = 0;
			}
			
			String tmp2 = req.getParameter("rowskips");
			if(!isNull(tmp2))
				rowskips = Integer.parseInt(tmp2);
			else {
				rowskips = 0;
			}
			
			options = req.getParameterValues("options");
			
			if(iencodingFlag && options != null){
				for(int i = 0 ;i < options.length;i++)
					options[i] = RDUtil.toHangleDecode(options[i]);
			}
			break;
			
		case 306:
			funcname      = req.getParameter("funcname");
			importparams  = req.getParameterValues("importparam");
			
			if(iencodingFlag && importparams != null){
				for(int i = 0 ;i < importparams.length;i++)
					importparams[i] = RDUtil.toHangleDecode(importparams[i]);
			}
			
			itables       = req.getParameterValues("itable");
			if(iencodingFlag && itables != null){
				for(int i = 0 ;i < itables.length;i++)
					itables[i] = RDUtil.toHangleDecode(itables[i]);
			}
			
			idatas        = req.getParameterValues("idata");
			if(iencodingFlag && idatas != null){
				for(int i = 0 ;i < idatas.length;i++)
					idatas[i] = RDUtil.toHangleDecode(idatas[i]);
				}	
				
			otable        = req.getParameter("otable");
			// Export parameter names are stored without decoding.
			exportparams  = req.getParameterValues("exportparam");
			
			break;
			
		default:
			ret = 0;
                break;
		}
		
		return ret;
	}

	
	/*
	 * Request Service
	 */
	public void requestService() throws Throwable{
		// The order matters: the opcode must be known before getParameters can pick its case, and
		// connect must succeed before any function template can be looked up.
		checkServiceType();
		byte ret = 0;
		
		try{
			
			if(getServiceType() == -1){
				out.println("0" + "|SAP Service Code Error(O)");				
				disconnect();	
				return;
			}
			
			if(getParameters() == 0){
				out.println("0" + "|SAP Service Parameters Error(O)");				
				disconnect();
				return;
			}
			
			
			// connect returns 1 only when the manager supplied a client; it then also builds
			// mRepository.
			ret = connect();
			if(ret == 1){
				IFunctionTemplate ftemplete = null;
				JCO.Function ft = null;
		
				try {

					switch (getServiceType()) {
						case 303 :
							// Opcode 303 always uses the fixed RFC_READ_TABLE function, whatever
							// tblname says.
							ftemplete = getFunctionInstance("RFC_READ_TABLE");
	
							break;
						
						case 306:
							ftemplete = getFunctionInstance(funcname);
							// An unknown function name yields a null template. The early return
							// still passes through the finally below, so the client is released.
							if(ftemplete == null){
								out.println("0|Does not exist function (" + funcname + ")");
								return;
							}
							break;
						default:
							out.println("0" + "|Does not yet support service");				
					}
					
					ft = createFunction(ftemplete);
					
					// Returns false on any failure and leaves the cause in lasterrmsg, which is
					// then written with tblname in parentheses.
					boolean sucess = executeFunction(ft);
		
					if (sucess) {
						fetchFunction(ft);
					} else {
						out.println("0|" + getLastErrMsg() + "(" + tblname + ")");
					}
		
				} catch (Throwable me) {
					// Any Throwable from template lookup, function creation or result writing is
					// logged as a full stack trace and answered with the opcode appended.
					me.printStackTrace();
					lasterrmsg = getStackTraceAsString(me) + " (opcode="+getServiceType()+")";
					logger.log(lasterrmsg);
					out.println("0|" + getLastErrMsg() + " (opcode="+getServiceType()+")");
				} finally {
					// Hands the client back to the manager on every path once connect has
					// succeeded, including the early return above.
					disconnect();
				}
			}else{
				// Reached when the manager returned no client for dbName.
				out.println("0|Dose not exist servicename (" + dbName + ")");
			}
		}
		catch (Exception e){
			e.printStackTrace();
			out.println("0|" + e.getMessage());
		}
	}

	private byte connect() throws Throwable
    {
       	
       	// The client is looked up by the service name taken from the "service" request parameter.
       	rdconn = rdConmanager.getConnection(this.dbName);
        
        if(rdconn == null){
        	connectionSuccess = false;
        	return 0;
        }
        connectionSuccess = true;
        // Must run before getFunctionInstance, which reads mRepository.
        createRepository();
        
        return 1;
    }


	/**
	 * Also called on the early error paths in requestService, before connect has run, so rdconn
	 * may still be null at that point.
	 */
	public void disconnect()
    {
        
    	rdConmanager.releaseConnection(rdconn);
    	connectionSuccess = false;
    }
    
    
	
	
	private void createRepository(){
		// Function templates are fetched through this repository, so it is bound to the borrowed
		// client.
		mRepository = new JCO.Repository("SAPRDAgent", rdconn);
		
	}

	private IFunctionTemplate getFunctionInstance(String name){
		IFunctionTemplate template = mRepository.getFunctionTemplate(name);
		
		return template;
	}

	/**
	 * Returns null for a null template; otherwise it returns a fresh function instance from the
	 * template.
	 */
	public JCO.Function createFunction(IFunctionTemplate ft) {
        JCO.Function result = null;
        
        if(ft == null)
            return null;
        
        result = ft.getFunction();
        return result;
    }

	/*
	 * Executes the SAP function; returns true on success
	 */
	private boolean executeFunction(JCO.Function ft ) {
		boolean ret = false;
	
		try{
			
			switch(getServiceType())
			{
				default:
				break;
				
				case 303://RFC_READ_TABLE	
					// The table name, row limit and skip count go into RFC_READ_TABLE's import
					// parameters; a rowcount of 0 is passed through as 0.
					ft.getImportParameterList().setValue(tblname, "QUERY_TABLE");
					ft.getImportParameterList().setValue(rowcount, "ROWCOUNT");
					ft.getImportParameterList().setValue(rowskips, "ROWSKIPS");
					JCO.ParameterList tparams = ft.getTableParameterList();
					
					// Each options string becomes one row of OPTIONS in the TEXT column, in
					// request order.
					if(options != null && options.length > 0){
						JCO.Table paramtbl = tparams.getTable("OPTIONS");
						for (int i = 0; i < options.length; i++) {
							paramtbl.appendRow();
							paramtbl.setValue(options[i], "TEXT");
						}
					}
					
					// Each requested field becomes one FIELDNAME row of FIELDS; with fields
					// ["MATNR","MTART"], two rows are appended.
					if(fields != null && fields.length > 0){
						JCO.Table paramtbl= tparams.getTable("FIELDS");
						for (int i = 0; i < fields.length; i++) {				
							paramtbl.appendRow();
							paramtbl.setValue(fields[i], "FIELDNAME");
						}
					}
					
					ft.setTableParameterList(tparams);
					break;
					

					
				case 306:
					if(importparams != null && importparams.length > 0){
						// Blank-valued entries are skipped by setValues. A malformed entry throws,
						// which is caught below and makes this method return false.
						SapColInfo[] cols = getColInfoImportParam(importparams);
						setValues(ft,cols);						
					}
					
					if(itables != null && idatas != null)
					{
						tparams = ft.getTableParameterList();
						// Maps each input table name to a TableParam built from its itable
						// description and its matching idata entry. Unmatched tables are absent
						// from the map.
						Hashtable h = getColInfoImportTableParam(itables, idatas);
						if(h != null){
							Enumeration tblnames = h.keys();
							
							while(tblnames.hasMoreElements()){
								String tmp_tblname = (String)tblnames.nextElement();
								TableParam tblparam = (TableParam)h.get(tmp_tblname);
								
								// Tables with no data rows are left untouched.
								if(tblparam != null && tblparam.getNumRows() > 0){
									
									JCO.Table paramtbl2= tparams.getTable(tmp_tblname);
									JCO.Structure v;
									
									Vector datas = tblparam.getRows();
									for (int i = 0; i < tblparam.getNumRows(); i++) {				
										paramtbl2.appendRow();
										// For each appended row, every field string is converted
										// by its type code: "42" with type 'I' becomes
										// setValue(42, name), and 'P' values become a BigDecimal.
										// A non-numeric string throws and ends the call with
										// false.
										SapColInfo[] cols = tblparam.getColumnInfos();
										String[] fielddata  = (String[])datas.get(i);
										
										for(int j = 0;j < tblparam.getNumFields();j++){
									
										    switch (cols[j].getColType()) {
									                case 'C' :
									                case 'N' :
									                case 'g' : //long text.. 
									                	paramtbl2.setValue(fielddata[j], cols[j].getColName());
									                    break;
									                case 'D' :
									                	paramtbl2.setValue(fielddata[j], cols[j].getColName());
									                    break;
									                case 'F' :
									                	paramtbl2.setValue(new Double(fielddata[j]).doubleValue(), cols[j].getColName());
									                    break;
									                case 'I' :
									                case 'b' :
									                case 's' :
									                	paramtbl2.setValue(new Integer(fielddata[j]).intValue(), cols[j].getColName());
									                    break;
									                case 'P' :
									                	paramtbl2.setValue(new BigDecimal(fielddata[j]), cols[j].getColName());
									                    break;
									                case 'T' :
									                	paramtbl2.setValue(fielddata[j], cols[j].getColName());
									                    break;
									                case 'X' :
									                case 'y' :
									                	// getBytes uses the platform default charset.
									                	paramtbl2.setValue(fielddata[j].getBytes(), cols[j].getColName());
									                    break;
									                case 'u' : //structure
									                	// For a structure column, the whole string goes into
									                	// the structure's first field (index 0) before the
									                	// structure is written back to the row.
									                	v = paramtbl2.getStructure(cols[j].getColName());
									                	v.setValue(fielddata[j],0);
									                	paramtbl2.setValue(v,cols[j].getColName());
									                    break;
									                default :
									                	// Any other type code aborts filling; the Throwable
									                	// catch below turns this into a false result.
									                	throw new Exception("Not Supported fieldType-->" + cols[j].getColType() + "," + cols[j].getColName());
										    
										    }
									
										}
										
									}
								}

							}
						}
						
					}
						
					break;
				
		
			}
			
			// Runs only after every parameter is set; ret becomes true only if execution returns
			// without an exception.
			rdconn.execute(ft);
			
			ret = true;
		
		}catch(JCO.AbapException jcoex){			
			// All three handlers store the function name plus the stack trace and log them; only
			// the last one also prints to standard error.
			lasterrmsg = ft.getName() + " Execution --> " + getStackTraceAsString(jcoex);
			logger.log(jcoex,jcoex.getMessage()+" -->" + ft.getName());
		}
		catch(JCO.Exception jcoex){			
			lasterrmsg = ft.getName() + " Execution --> " + getStackTraceAsString(jcoex);
			logger.log(jcoex,jcoex.getMessage()+" -->" + ft.getName());			
			
		}
		catch(Throwable e){			
			e.printStackTrace();
			lasterrmsg = ft.getName() + " Execution --> " + getStackTraceAsString(e);
			logger.log(e,e.getMessage()+ " -->" + ft.getName());
			
		}

		return ret;
	}

	/**
	 * Writes each parsed import parameter into the function's import list with the same type
	 * conversions used for table rows. Entries whose value is null or empty are left unset.
	 */
	private void setValues(JCO.Function ft,SapColInfo[] cols) throws Exception{
		JCO.Structure v;
		
		for (int i = 0; i < cols.length; i++) {				
			if(cols[i].getParamValue() == null || cols[i].getParamValue().equals("")){
				//ignore	
			}else{
				
			    switch (cols[i].getColType()) {
		        case 'C' :
		        case 'N' :
		        case 'g' : //long text.. 
		        	ft.getImportParameterList().setValue(cols[i].getParamValue(), cols[i].getColName());
		            break;
		        case 'D' :
		        	ft.getImportParameterList().setValue(cols[i].getParamValue(), cols[i].getColName());
		            break;
		        case 'F' :
		        	ft.getImportParameterList().setValue(new Double(cols[i].getParamValue()).doubleValue(), cols[i].getColName());
		            break;
		        case 'I' :
		        case 'b' :
		        case 's' :
		        	ft.getImportParameterList().setValue(new Integer(cols[i].getParamValue()).intValue(), cols[i].getColName());
		            break;
		        case 'P' :
		        	ft.getImportParameterList().setValue(new BigDecimal(cols[i].getParamValue()), cols[i].getColName());
		            break;
		        case 'T' :
		        	ft.getImportParameterList().setValue(cols[i].getParamValue(), cols[i].getColName());
		            break;
		        case 'X' :
		        case 'y' :
		        	ft.getImportParameterList().setValue(cols[i].getParamValue().getBytes(), cols[i].getColName());
		            break;
		        case 'u' : //structure
		        	// Structure parameters take the whole value into field 0 and are then stored
		        	// back under the same name.
		        	v = ft.getImportParameterList().getStructure(cols[i].getColName());
						v.setValue(cols[i].getParamValue(),0);
					
		        	ft.getImportParameterList().setValue(v,cols[i].getColName());
		            break;
		        default :
		        	throw new Exception("Not Supported fieldType-->" + cols[i].getColType() + "," + cols[i].getColName());
			    
			    }
			}
		}
	}
	
	/**
	 * Splits each entry on "|". "I_BUKRS|C|1000" gives name I_BUKRS, type 'C' and value "1000",
	 * and "I_FLAG|C" gives value "". StringTokenizer drops empty tokens, so "A||X" gives type 'X'
	 * with value "". An entry with no type token throws NoSuchElementException.
	 */
	private SapColInfo[] getColInfoImportParam(String[] importParams){
		
		
		if(importParams == null || importParams.length ==  0)
			return null;
		int importCount = importParams.length;
		
		SapColInfo[] retCols = new SapColInfo[importCount];
		for (int i = 0; i < importCount; i++) {
			StringTokenizer tokens  = new StringTokenizer(importParams[i],"|");
			
			String f = tokens.nextToken();
			char t = tokens.nextToken().charAt(0);
			String v = "";
			
			if(tokens.hasMoreTokens()){
				v = tokens.nextToken();
			}
			retCols[i] = new SapColInfo(f,t,v);
		}
		
		return retCols;
	}
	
	/**
	 * Returns the text before the first delimiter, or null if the delimiter is absent; "ITAB|..."
	 * gives "ITAB".
	 */
	private String getTableName(String parseStr,char tbl_delmiter){
		String tblname = null;
		int tindex = parseStr.indexOf(tbl_delmiter);
		
		if(tindex != -1){
			tblname = parseStr.substring(0,tindex);
		}
		return tblname;
	}

	/**
	 * Pairs each itable entry with the first idata entry whose text before '{' equals the itable's
	 * text before '|'. An itable with no match, or with no '|', is left out. A repeated table name
	 * replaces the earlier entry in the Hashtable. Returns an empty map when nothing pairs.
	 */
	Hashtable getColInfoImportTableParam(String[] itables,String[] idatas){
		
		
		if(itables == null || idatas == null)
			return null;
		
		int importTCount = itables.length;
		Hashtable ret = new Hashtable();
		
		for (int i = 0; i < importTCount; i++) {
			
			String tmp_tblname = getTableName(itables[i],'|');
			
			int j = 0;
			for(j = 0 ;j < idatas.length;j++){
				if(tmp_tblname != null && tmp_tblname.equals(getTableName(idatas[j],'{'))){// sap_tablename + "{"
					break;
				}
			}
			
			if(j < idatas.length)
				ret.put(tmp_tblname, new TableParam(tmp_tblname,itables[i],idatas[j]));
		}
		
		return ret;
	}
	
	
	

	/**
	 * Writes the reply for a successful call. Any exception while writing is caught here and
	 * appended as a "0|" line after whatever output was already sent.
	 */
	public void fetchFunction(JCO.Function ft) throws Exception {
		
		JCO.ParameterList tableparam = ft.getTableParameterList();
		JCO.ParameterList exportparam = ft.getExportParameterList();
		
		
		try{
		
			if(tableparam != null){
						JCO.Table table = null;
						JCO.Table fieldinfo_table = null;
						int colCount = 0;
						
						switch(getServiceType())
						{	
						default :
							System.out.println("nothing use select table");
							break;
							
						case 303://RFC_READ_TABLE
							byte[] datas = null;
							byte[] field_data = null;
		
							
							// FIELDS now describes the returned columns, one row per column, and
							// each DATA row holds the whole record in its first field.
							fieldinfo_table = tableparam.getTable("FIELDS");		
							table = tableparam.getTable("DATA");
					
							// printFetchColumnInfo already writes SUCCESS, the column count and
							// one line per column, so the reply reads: SUCCESS, count, column
							// lines, SUCCESS, then the cells.
							int columns_Lengths[] = printFetchColumnInfo(fieldinfo_table);
		
							out.println(SUCCESS);
		
							for(int i = 0 ;i < table.getNumRows();i++){
								table.setRow(i);
								
								// Each record is read as raw bytes and cut by the column lengths
								// in order: with lengths [4,10], bytes 0–3 are the first cell and
								// 4–13 the second. No line break is written between records.
								datas = table.getByteArray(0);
								
								if(datas != null){
									ByteArrayInputStream instream = new ByteArrayInputStream(datas);
									for (int j = 0; j < columns_Lengths.length; j++) {
										field_data = new  byte[columns_Lengths[j]];
										// If the record is shorter than the summed lengths, the
										// remaining buffers keep their zero bytes.
										instream.read(field_data);        			
										out.print(field_data);
										out.print(TABLE_DATA_DELIMETER);
									}
								}
								
							}
							break;
							
					
						case 306://
							// For opcode 306, the export parameter section (header and values)
							// always comes first, followed by either the otable section or an
							// empty header.
							exportParamColumnInfo(exportparam);
		
							if(otable == null || otable.equals("")){
								printRfcExportPramColumnInfo(null);
								
							}else{
								// otable must name one of the function's table parameters.
								table = tableparam.getTable(otable);
								colCount = printRfcFetchColumnInfo(table);
								out.println(SUCCESS);
								
								int numrow =  table.getNumRows();
								int j = 0;
		        				
								for(int i = 0 ;i < numrow;i ++){
									table.setRow(i);   
									
									for(j = 0;j < colCount ;j++){
										// A null cell writes nothing, but its delimiter is still
										// written, so column positions are kept.
										writeData(out,table.getString(j));
										out.write(TABLE_DATA_DELIMETER);	
									}
		        					
		        				
								}
							}
							break;
					}
				}else{
					// Functions without table parameters still get the export section followed by
					// an empty "SUCCESS" and "0" header.
					exportParamColumnInfo(exportparam);
					printRfcExportPramColumnInfo(null);
				}
		}catch(Exception e){
			e.printStackTrace();
			lasterrmsg = getStackTraceAsString(e);
			logger.log(e,e.getMessage());
			out.println("0|" + getLastErrMsg() + "(" + tblname + ")");
		}


}

/**
 * Prints SUCCESS, the number of FIELDS rows and one "FIELDNAME|TYPE|LENGTH" line per row, and
 * returns the lengths in row order for slicing DATA records. A null table prints nothing and
 * returns an empty array, so no cells are written.
 */
private int[] printFetchColumnInfo(JCO.Table table) throws Exception{
	StringBuffer retColinfo = new StringBuffer();
	int collength = 0;
	int colCount = 0;
	int[] column_Lengths = new int[0];  
	
	if(table != null){
		out.println(SUCCESS);
		colCount = table.getNumRows();
		out.println(colCount);
		        	
		column_Lengths = new int[colCount];  
		
		for (int i = 0; i < colCount; i++) {
			table.setRow(i);
			retColinfo.append(table.getString("FIELDNAME"));
			retColinfo.append('|');
			char coltype = table.getChar("TYPE");
			retColinfo.append(coltype);
			retColinfo.append('|');
			
			// The length stored here decides how many bytes each cell takes from the record;
			// header and slicing share the same values.
			collength = table.getInt("LENGTH");
			column_Lengths[i] = collength;
			retColinfo.append(collength);
			collength = 0;
			coltype =0;
			
			out.println(retColinfo);
			retColinfo.delete(0,retColinfo.length());
		}        	
	}
	
	return column_Lengths;
}

/**
 * Describes the output table from its metadata rather than its rows: SUCCESS, the field count,
 * then "NAME|type|length" per field, with the type mapped by getDataTypeToChar. Returns the field
 * count used to read cells by index. A null table prints nothing and returns 0.
 */
private int  printRfcFetchColumnInfo(JCO.Table table) throws Exception{
	StringBuffer retColinfo = new StringBuffer();
	int collength = 0;
	int colCount = 0;

	if(table != null){
		IMetaData retmt = table.getMetaData();
		out.println(SUCCESS);
		colCount = retmt.getFieldCount();
		out.println(colCount);
		       	
		for (int i = 0; i < colCount; i++) {
			// Moves the row cursor only while i is below the row count; the header itself comes
			// from metadata alone.
			if(i < table.getNumRows())
				table.setRow(i);
			retColinfo.append(retmt.getName(i));
			retColinfo.append('|');
			char coltype = getDataTypeToChar(retmt.getType(i));
			retColinfo.append(coltype);
			retColinfo.append('|');            			
			collength =retmt.getLength(i);
			retColinfo.append(collength);
			collength = 0;
			coltype =0;
			out.println(retColinfo);
			retColinfo.delete(0,retColinfo.length());
		}        	
	}
	
	return colCount;
}

	/**
	 * Writes SUCCESS, the field count and one line per field, flattening structures to
	 * "STRUCT.FIELD|type|length". A scalar E_RC plus a structure ES with fields A and B gives
	 * three lines and returns 3. Null metadata writes SUCCESS and 0 and returns 0.
	 */
	public int printRfcExportPramColumnInfo(IMetaData meta) 
		throws IOException
	{
		String structurename = "";
		int totalcount = 0;
		StringBuffer retColinfo = new StringBuffer();
		
		if(meta == null){
			out.println(SUCCESS);
			out.println(totalcount);
			return 0;
		}
		   
		int size = meta.getFieldCount();
		
		for (int i = 0; i < size; i++) {
			
			if (meta.isStructure(i)) {
				structurename = meta.getName(i);
				
				JCO.Structure str = new JCO.Structure(meta.getMetaData(i));
			    JCO.FieldIterator fieldIterator = str.fields();
			    while (fieldIterator.hasMoreFields()) {
			      JCO.Field elem = fieldIterator.nextField();
			      retColinfo.append(structurename + "." + elem.getName() + "|" + getDataTypeToChar(elem.getType()) + "|" + elem.getLength() + "\n");
			      totalcount++;
			    }
			}else{
				retColinfo.append(meta.getName(i) + "|" + getDataTypeToChar(meta.getType(i)) + "|" + meta.getLength(i) + "\n");
				totalcount++;
			}
		}
		out.println(SUCCESS);
		out.println(totalcount);
		// Each entry already ends in "\n", and println adds one more line break after the block.
		if(totalcount != 0)
			out.println(retColinfo.toString());
		
		out.flush();
		
		return totalcount;
	}

	/**
	 * Same layout written to a PrintStream, except that null metadata produces a FAIL line instead
	 * of an empty header, and nothing is flushed.
	 */
	public void printRfcExportPramColumnInfo(IMetaData meta, PrintStream out) {
		String structurename = "";
		int totalcount = 0;
		StringBuffer retColinfo = new StringBuffer();
		
		if (meta == null) {
			out.println(FAIL + "Not found Information Export Parameters");
			return;
		}
		   
		int size = meta.getFieldCount();
		
		for (int i = 0; i < size; i++) {
			
			if (meta.isStructure(i)) {
				structurename = meta.getName(i);
				
				JCO.Structure str = new JCO.Structure(meta.getMetaData(i));
			    JCO.FieldIterator fieldIterator = str.fields();
			    while (fieldIterator.hasMoreFields()) {
			      JCO.Field elem = fieldIterator.nextField();
			      retColinfo.append(structurename + "." + elem.getName() + "|" + getDataTypeToChar(elem.getType()) + "|" + elem.getLength() + "\n");
			      totalcount++;
			    }
			}else{
				retColinfo.append(meta.getName(i) + "|" + getDataTypeToChar(meta.getType(i)) + "|" + meta.getLength(i) + "\n");
				totalcount++;
			}
		}
		out.println(SUCCESS);
		out.println(totalcount);
		if(totalcount != 0)
			out.println(retColinfo.toString());
	}
	
	/**
	 * Null values print nothing; callers still write the delimiter themselves.
	 */
	public void writeData(RDOutputStreamWriter out,String compData) throws Exception{
		if(compData == null) return;
		
		out.print(compData);
		
	}
	
	

    /**
     * Prints each field's import, export, optional, structure and table flags and its description
     * to standard output. mRepository must already exist, so this works only after connect. A
     * lookup exception leaves meta null and nothing is printed.
     */
    public void getFunctionInfo(String functionName ){

        IMetaData meta = null;
        
        try{

            meta = mRepository.getFunctionInterface(functionName);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        if(meta != null)
        {
            System.out.println("function info start " + functionName);
            
            System.out.println("export parameter number: " + 2);
            System.out.println("import parameter number: " + 1);
            
            
            int fcount = meta.getFieldCount();
            
            for (int j = 0; j < fcount; j++)
            {
                if(meta.isExport(j))
                {
                    System.out.print("export param ");
                }
                if(meta.isImport(j))
                {
                    System.out.print("import param ");
                }
                if(meta.isOptional(j))
                {
                    System.out.print("isOptional param ");
                }
                if(meta.isStructure(j))
                {
                    System.out.print("structure param ");
                }
                if(meta.isTable(j))
                {
                    System.out.print("table param ");
                    meta.getMetaData(j);
                }
                System.out.println("name:" + meta.getName(j) + " length:" + meta.getLength(j) + " type:" + meta.getType(j) +"("+ meta.getTypeAsString(j) + ")" + " desc:" + meta.getDescription(j));
            }

            System.out.println("function info end " + functionName);
            
        }

    }

    /**
     * The name is upper-cased before lookup. Any exception, including one from a null name, is
     * printed and null is returned.
     */
    public IFunctionTemplate getTemplateFunction(String name){
    	System.out.println("get IFunctionTemplate:-->" + name);
    	
    	IFunctionTemplate ft = null;
    	try{
    		ft = mRepository.getFunctionTemplate(name.toUpperCase());    		
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    	return ft;
    }
    
    /**
     * Same upper-casing and null-on-exception behaviour as getTemplateFunction, but it returns a
     * table definition.
     */
    public IMetaData getTableInformation(String name){
    	System.out.println("get TableInformation:");

    	IMetaData meta = null;
    	
    	try{
    		meta = mRepository.getTableDefinition(name.toUpperCase());    		
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return meta;
    }
    
    
    /**
     * Prints the import, export and table parameter metadata of a template in that order through
     * getFunctionIMetaInfo.
     */
    public void getFunctionIMetaInfos(IFunctionTemplate fft){
    	if(fft != null)
    	{
    		IMetaData mimport = fft.getImportParameterList();
    		
    		System.out.println("import parameter info");
    		getFunctionIMetaInfo(mimport);
    		
    		IMetaData mexport = fft.getExportParameterList();
    		
    		System.out.println("export parameter info");
    		if(mexport != null)
    			getFunctionIMetaInfo(mexport);
    		else
    			System.out.println("export parameter info is null");

    		IMetaData mtable = fft.getTableParameterList();
    		
    		System.out.println("table parameter info");
    		if(mtable != null)
    			getFunctionIMetaInfo(mtable);
    		else
    			System.out.println("table parameter info is null");
    		
    	}
    	else
    	{
    		System.out.println("IfunctionTemplete is null");
    	}
    }

    /**
     * Static, so its value is shared by every agent. It holds the name of the table or structure
     * currently being printed and is cleared at the end of each getFunctionIMetaInfo call.
     */
    static String parent = "";
    
    /**
     * Recurses into table and structure fields. Plain fields print as
     * "NAME|length|description|default|type", prefixed with "PARENT." while parent is set.
     */
    public void getFunctionIMetaInfo(IMetaData meta)
    {
    	int size = 0;
    	size = meta.getFieldCount();	
    	
        System.out.println(":" + size);
        
        for(int i =0; i < size; i++){
        	if(meta.isTable(i)){
        		parent = meta.getName(i);
        		
        		System.out.println("-----------sub table---------("+ meta.getName(i) +")" + getDataTypeToChar(meta.getType(i)));
        		
        		IMetaData mt = meta.getMetaData(i);
        		getFunctionIMetaInfo(mt);
        	}else if(meta.isStructure(i)){
        		parent = meta.getName(i);
        		
        		System.out.println("-----------sub structure---------("+ meta.getName(i) +")" + getDataTypeToChar(meta.getType(i)));        		
        		IMetaData mt = meta.getMetaData(i);
        		getFunctionIMetaInfo(mt);
        	}else{
        		
        		if(size > 0 && !parent.equals("")){
        			System.out.println(parent + "." + meta.getName(i)
                        + "|" + meta.getLength(i) 
                        + "|" + meta .getDescription(i)
                        + "|" + meta.getDefault(i) 
                        + "|" + getDataTypeToChar(meta.getType(i)));
        		}else{
            		System.out.println( meta.getName(i)
                        + "|" + meta.getLength(i) 
                        + "|" + meta .getDescription(i)
                        + "|" + meta.getDefault(i) 
                        + "|" + getDataTypeToChar(meta.getType(i)));        			
        		}
        	}
        }
        
        parent = "";
    }

    /**
     * Prints the table's field metadata and then the first field of every row as a string; a null
     * table prints nothing.
     */
    public void getTableParamInfo(JCO.Table tbl)
    {
    	if(tbl == null)
    		return;
    		
    	IMetaData tblmeta = tbl.getMetaData();
    	
    	if(tblmeta != null)
    	{
				getFunctionIMetaInfo(tblmeta);
    	}

    	for(int i = 0;i < tbl.getNumRows(); i++){
    		tbl.setRow(i);
    		System.out.println(tbl.getString(0));
    	}
    }
    
    
	// Maps a JCo field type code to its one-letter type name
	private char getDataTypeToChar(int type){
		// Codes not listed, including -1, give 'i'; for example, 7 gives 'F' and 12 gives 'i'.
		char charTypeName = 'i';

		switch (type) {
			case -1 	:										charTypeName = 'i'; break;
			case 0 		:										charTypeName = 'C'; break;
			case 1 		: 										charTypeName = 'D'; break;
			case 2 		: 										charTypeName = 'P'; break;
			case 3 		: 										charTypeName = 'T'; break;
			case 4 		: 										charTypeName = 'X'; break;
			case 5 		: 										charTypeName = 'd'; break;
			case 6 		: 										charTypeName = 'N'; break;
			case 7 		: 										charTypeName = 'F'; break;
			case 8 		: 										charTypeName = 'I'; break;
			case 9 		: 										charTypeName = 's'; break;
			case 10 	: 										charTypeName = 'b'; break;
			case 17 	: 										charTypeName = 'u'; break;
			case 29 	: 										charTypeName = 'g'; break;
			case 30 	: 										charTypeName = 'y'; break;
			case 99 	: 										charTypeName = 'h'; break;
			default 	: 										break; 
		}

	  	return charTypeName;
	}
	  


	  /**
	   * Captures the full printed trace, including the exception class and message, so it can be
	   * stored in lasterrmsg and written into replies.
	   */
	  private static String getStackTraceAsString(Throwable e) { 
		StringWriter stringWriter = new StringWriter(); 
		PrintWriter printWriter = new PrintWriter(stringWriter); 
		e.printStackTrace(printWriter); 
		return stringWriter.getBuffer().toString(); 
	  }

	  
	  private String getLastErrMsg(){
	  	return lasterrmsg ;
	  }

	/**
	 * Writes the export header through printRfcExportPramColumnInfo. When that header has fields,
	 * it then writes SUCCESS and one line of values in the same order, with structures expanded
	 * field by field and each value followed by "~|~". For the E_RC and ES example, this gives
	 * something like "0~|~a~|~b~|~". A null list writes only an empty header.
	 */
	private void exportParamColumnInfo(JCO.ParameterList exportparam) throws Exception{
		int colCount = 0;
		if(exportparam != null && !exportparam.equals("")){
			IMetaData meta = exportparam.getMetaData();
			int tcount = printRfcExportPramColumnInfo(meta);
			
			// Values are written only when the header counted at least one field, so an empty
			// export list adds no value line.
			if(tcount > 0){
				out.println(SUCCESS);
				colCount = exportparam.getFieldCount();
				
				for(int i = 0;i<colCount;i++){
					if(exportparam.isStructure(i)){
						JCO.Structure struc = exportparam.getStructure(i);
						int sfield_count = struc.getNumFields();
						
						for(int j = 0 ;j < sfield_count;j++){
							writeData(out,struc.getString(j));
							out.write(TABLE_DATA_DELIMETER);	
						}
					}
					else{
						writeData(out,exportparam.getString(i));
						out.write(TABLE_DATA_DELIMETER);
					}
				}
				
				out.println("");
			}
		}else{
			printRfcExportPramColumnInfo(null);
		}
	}
	
    public final String PWKEY = "<PWKEY>";	
    public final String PWKEY_AGENT = "<PWKEY_AGENT>";
	public final String PWKEY_EDITOR = "<PWKEY_EDITOR>";
	public final String PWKEY_VIEWER = "<PWKEY_VIEWER>";
}
