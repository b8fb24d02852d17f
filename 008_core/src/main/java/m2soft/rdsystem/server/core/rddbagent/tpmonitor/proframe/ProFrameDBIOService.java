/*
 * Dispatches ProFrame DBIO requests by opcode: 400 lists modules, 401 describes parameters, 402
 * describes output columns and 403 executes a module. Each call builds a fresh ProFrameDBIOPlugin,
 * reads the module name and any values from the request, and writes pipe-delimited lines to out.
 * Every Throwable is logged and turned into a "0|" reply line. NoClassDefFoundError, which the JVM
 * raises when a needed class cannot be loaded, gets a fixed "not supported" message instead.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * ProFRame DBIO 지원을 위한 Service  
 */
public class ProFrameDBIOService {
	private RDOutputStreamWriter out;
	private RDOutputStream outputStream;
	private RDHttpRequest request;
	public static boolean debug = false;
	
	/**
	 * Request parameter that names the DBIO module for opcodes 401 to 403.
	 */
	private static String DBIOKEYNAME = "dbioname";
	/**
	 * The response is accepted but not kept; all output goes through out and outputStream.
	 */
	public ProFrameDBIOService(RDOutputStream outputStream, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request) {
		this.out = out;
		this.outputStream = outputStream;
		this.request = request;
	}
	
	/**
	 * 1. Service 헤더값을 구분하여 서브 서비스 처리 호출
	 */
	public void process(int opcode) throws Throwable {
		try {
			// Created inside try so that a failure in the constructor or in class loading reaches
			// the catch and becomes an error line.
			ProFrameDBIOPlugin service = new ProFrameDBIOPlugin();
			switch (opcode) {
				case 400 : 
					processDBIOList(service); break;
				case 401 : 
					processDBIOParamInfo(service); break;
				case 402 :
					processDBIOSelectedInfo(service); break;
				case 403 :
					processDBIOExecute(service); break;
				default : 
					out.println("0|Service Error(O) - ProFrame DBIO");
					break;
			}
		} catch (Throwable ex) {
			if (debug) ex.printStackTrace();
			RdLog.Log("ProFrameDBIOService", "process()", ex, 0);
			if (ex instanceof NoClassDefFoundError) {
				out.println("0|ProFrame DBIO Not Supported On Current Configuraton!!");	
			}else {
				out.println("0|" + ex.toString());
			}
		}
	}
	
	
	
	/* ******************************************************************** 
	 * 								공통
	 ********************************************************************  */
	
	/**
	 * (400) 2. DBIO LIST 추출 
	 * Input : None
	 */
	private void processDBIOList(ProFrameDBIOPlugin service) throws Throwable {
		if (debug) System.out.println("\n1) Start processDBIOList, time=" + System.currentTimeMillis());
		String[] dbionames = service.getServiceList();
		if (debug) System.out.println("\n1) Start processDBIOList, call after time=" + System.currentTimeMillis());
		out.println(ProFrameDBIOPlugin.SUCCESS);
		out.println(dbionames.length);
		for (int i=0;i<dbionames.length;i++) {
			// Each name is followed by a fixed type field of 2.
			out.println(dbionames[i] + "|" + 2);
		}
		if (debug) System.out.println("\n1) End processDBIOList, time=" + System.currentTimeMillis());
	}
	
	/** 
	 * (401) 3. DBIO PARAM LIST 추출
	 * Input : DBIO Module Name
	 */
	private void processDBIOParamInfo(ProFrameDBIOPlugin service) throws Throwable {
		if (debug) System.out.println("\n2) Start processDBIOParamInfo, time=" + System.currentTimeMillis());
		String dbioname = request.getParameter(DBIOKEYNAME);
		DesignParamInfo dinfo = service.getDesignParamInfo(dbioname);
		if (debug) System.out.println("\n2) Start processDBIOParamInfo, call after time=" + System.currentTimeMillis());
		if (dinfo != null) {
			out.println(ProFrameDBIOPlugin.SUCCESS);
			out.println(dinfo.getParamCount()); 
			for (int jj=0;jj<dinfo.getParamCount();jj++) {
				// Each parameter line ends with two fixed fields, 1 and 1.
				out.println(dinfo.getParamInfos()[jj].getParamName() + "|" +dinfo.getParamInfos()[jj].getType() + "|" + dinfo.getParamInfos()[jj].getMaxLength() + "|1|1");
			}
		}else {
			out.println("0|Not Found DBIO Module Name(" + dbioname + ")");
		}
		if (debug) System.out.println("\n2) End processDBIOParamInfo, time=" + System.currentTimeMillis());
	}
	
	
	/** 
	 * (402) 4. DBIO PARAM SELECTED LIST 추출
	 * Input : DBIO Module Name
	 */
	private void processDBIOSelectedInfo(ProFrameDBIOPlugin service) throws Throwable {
		if (debug) System.out.println("\n3) Start processDBIOSelectedInfo, time=" + System.currentTimeMillis());
		String dbioname = request.getParameter(DBIOKEYNAME);
		DesignMetaInfo rinfo = service.getDesignMetaInfo(dbioname);
		if (debug) System.out.println("\n3) Start processDBIOSelectedInfo, call after time=" + System.currentTimeMillis());
		if (rinfo != null) {
			out.println(ProFrameDBIOPlugin.SUCCESS);
			out.println(rinfo.getColumnCount());
			for (int i=0;i<rinfo.getColumnCount();i++) {
				ColumnInfo cinfo = rinfo.getColumnInfo(i);
				out.println(cinfo.getColumnName() + "|" + cinfo.getTypeOfJavaSqlTypes() + "|" + cinfo.getMaxLength());
			}
		}else {
			out.println("0|Not Found DBIO Module Name(" + dbioname + ")");
		}
		if (debug) System.out.println("\n3) End processDBIOSelectedInfo, time=" + System.currentTimeMillis());
	}
	
	/** 
	 * (403) 5. DBIO Execute
	 */
	private void processDBIOExecute(ProFrameDBIOPlugin service) throws Throwable {
		if (debug) System.out.println("\n4) Start processDBIOExecute, time=" + System.currentTimeMillis());
		String dbioname = request.getParameter(DBIOKEYNAME);
		int vcount = 0;
		String[] values = null;
		String tmpqueryinfo = request.getParameter("vcount");
		if (tmpqueryinfo == null) {
			out.println("0|vcount is null"); 
			return;
		}
		// An empty vcount counts as 0; a non-numeric value throws NumberFormatException, which
		// process turns into an error line.
		if (tmpqueryinfo.equals("")) tmpqueryinfo = "0";

		vcount = Integer.parseInt(tmpqueryinfo);
		values = request.getParameterValues("colval");
		if (values == null) {
			out.println("0|colval(s) is null");
			return;
		}
		// && binds tighter than ||: vcount 0 is rejected unless exactly one colval was sent, and
		// any vcount above the number of values is rejected; for example vcount 2 with 3 values
		// passes.
		if (vcount == 0 && values.length != 1 || vcount > values.length) {
			out.println("0|colvalues not matched count");
			return;
		}
		DesignParamInfo dinfo = service.getDesignParamInfo(dbioname);
		if (dinfo == null) {
			out.println("0|Not Found DBIO Module Name(" + dbioname + ")");
			return;
		}
		// Extra values are ignored, but fewer values than declared parameters are rejected; for
		// example 2 parameters with 3 values use the first two.
		if (dinfo.getParamCount() > values.length) {
			out.println("0|colvalues not matched count");
			return;
		}
		ArgumentInfo[] ainfos = new ArgumentInfo[dinfo.getParamCount()];
		for (int i=0;i<dinfo.getParamCount();i++) {
			// Values are matched to parameters by position, and the names come from the module's
			// parameter info rather than from the request.
			ainfos[i] = new ArgumentInfo(i, dinfo.getParamInfo(i).getParamName(), values[i]);
			if (debug) System.out.println(dinfo.getParamInfo(i).getParamName() + "=" + values[i]);
		}
		// dbioname is passed as both the service name and the unit name; the plugin uses only the
		// service name.
		service.service(outputStream, out, dbioname, dbioname, ainfos);
		if (debug) System.out.println("\n4) End processDBIOExecute, time=" + System.currentTimeMillis());
	}
}
