/*
 * Exposes a ProFrame DBIO library through the plugin interface. It lists module names, describes
 * each module's input parameters and output columns as RD parameter and column info, and runs a
 * module while writing a pipe-delimited text reply. The IDBIOInfo set up in init is the state
 * every method reads, and each lookup returns null when it is absent. service validates the
 * argument count, writes a status line, the column count and one line per column, then executes
 * the module and streams each row's values escaped by writeData. Replies that begin with "0|"
 * report an error, and nothing else is written after them.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import com.tmax.proframe.interaction.rd.DBIOInfoFactory;
import com.tmax.proframe.interaction.rd.IDBIOInfo;
import com.tmax.proframe.interaction.rd.InParam;
import com.tmax.proframe.interaction.rd.MetaInfo;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfoSource;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.plugin.ParamInfo;
import m2soft.rdsystem.server.core.plugin.Plugin;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/** 
 * ProFrame  제품 호환을 위한 DBIO Module 정보 수집에 필요 Plugin 
 */
public class ProFrameDBIOPlugin extends Plugin implements DesignMetaInfoSource {
	
	/**
	 * Status line that starts every successful reply; service writes it again just before real row
	 * data begins.
	 */
	static final String SUCCESS  = "1|1008|0";
	
	/**
	 * Filled by init, which the constructor calls, so every lookup after construction sees the
	 * same factory instance.
	 */
	IDBIOInfo info = null;
	public static boolean debug = false;
	
	public ProFrameDBIOPlugin() throws Exception {
		init();
	}
	
	public void init() throws Exception {
		info = DBIOInfoFactory.getInstance();
	}
	
	public String[] getServiceList() throws Exception {
		// getServiceUnit ignores its argument, so the list and unit lookups both return the full
		// array of DBIO names.
		return getServiceUnit("");
	}
	
	/** 
	 * DBIO 라이브러리 리스트를 얻어온다.
	 */
	public String[] getServiceUnit(String serviceName) throws Exception {
		String[] serviceUnit = null;
		if (info != null) {
			serviceUnit = info.getNames();
		}
		return serviceUnit;
	}
	
	/** 
	 * DBIO 라이브러리 Parameter List를 얻어온다.
	 */
	public DesignParamInfo getDesignParamInfo(String serviceName, String unitName) throws Exception {
		// unitName is not used; parameters are looked up by the DBIO module name alone.
		return getDesignParamInfo(serviceName);
	}
	
	/** 
	 * DBIO 라이브러리 Parameter List를 얻어온다.
	 */
	public DesignParamInfo getDesignParamInfo(String serviceName) throws Exception {
		DesignParamInfo paraminfo = null;
		if (info != null) {
			// DBIO InputParam 배열
			MetaInfo[] inputMeta = info.getInputParams(serviceName);
			if (inputMeta != null) {
				// Parameters keep the library's order; callers later pair request values and
				// InParam indexes with them by position.
				ParamInfo[] params = new ParamInfo[inputMeta.length];
				int count = inputMeta.length;
				for (int i=0;i<count;i++) {
					params[i] = new ParamInfo(inputMeta[i].getName(), getTypeToRd(inputMeta[i].getType()), inputMeta[i].getMaxLength());
				}
				paraminfo = new DesignParamInfo(params);
			}
		}
		return paraminfo;
	}

	/**
	 * DBIO 필드 타입 코드를 RD 타입 코드로 변환한다.
	 */
	private byte getTypeToRd(int dbioFieldType) {
		// Codes that no case lists, such as 8 or 9, fall back to VARCHAR; for example code 7 maps
		// to NUMERIC and code 13 maps to LONGVARBINARY.
		byte rdtype = java.sql.Types.VARCHAR;
		
		switch (dbioFieldType) {
		case 1 :
			rdtype = java.sql.Types.VARCHAR;
			break;
		case 2 :
			rdtype = java.sql.Types.INTEGER;
			break;
		case 3 :
			rdtype = java.sql.Types.FLOAT;
			break;
		case 4 :
			rdtype = java.sql.Types.DOUBLE;
			break;
		case 5 :
			rdtype = java.sql.Types.BIGINT;
			break;
		case 6 :
		case 7 :
			rdtype = java.sql.Types.NUMERIC;
			break;
		case 10 :
			rdtype = java.sql.Types.CHAR;
			break;
		case 11 :
		case 12 :
			rdtype = java.sql.Types.VARCHAR;
			break;
		case 13 :
			rdtype = java.sql.Types.LONGVARBINARY;
			break;
		case 14 :
			rdtype = java.sql.Types.LONGVARCHAR;
			break;
		case 15 :
			rdtype = java.sql.Types.LONGVARBINARY;
			break;
		case 16 :
			rdtype = 11;
			break;
		case 17 :
			rdtype = 9;
			break;
		default :
			break;
		}

		return rdtype;
	}
	
	/** 
	 * DBIO 라이브러리 Return Column List를 얻어온다.
	 */
	public DesignMetaInfo getDesignMetaInfo(String serviceName, String unitName) throws Exception {
		return getDesignMetaInfo(serviceName);
	}
	
	/** 
	 * DBIO 라이브러리 Return Column List를 얻어온다.
	 */
	public DesignMetaInfo getDesignMetaInfo(String serviceName) throws Exception {
		DesignMetaInfo returninfo =null;
		if (info != null) {
			MetaInfo[] outputMeta = info.getOutputColumns(serviceName);
			if (outputMeta != null) {
				ColumnInfo[] retcolumns = new ColumnInfo[outputMeta.length];
				int count = outputMeta.length;
				for (int i=0;i<count;i++) {
					retcolumns[i] = new ColumnInfo(outputMeta[i].getName(), getTypeToRd(outputMeta[i].getType()), outputMeta[i].getMaxLength());
				}
				returninfo = new DesignMetaInfo(retcolumns);
			}
		}
		return returninfo;
	}
	
	/** 
	 * DBIO 라이브러리 실행과 동시에 결과 리스팅
	 */
	public void service(RDOutputStreamWriter out, String serviceName, String unitName, ArgumentInfo[] argumentInfos) throws Exception {
		service(null, out, serviceName, unitName, argumentInfos);
	}
	
	/** 
	 * DBIO 라이브러리 실행과 동시에 결과 리스팅
	 */
	public void service(RDOutputStream outputStream, RDOutputStreamWriter out, String serviceName, String unitName, ArgumentInfo[] argumentInfos) throws Exception {
		// Parameter info is fetched first so an unknown module is rejected before any output
		// header is written.
		DesignParamInfo paraminfo = getDesignParamInfo(serviceName, unitName);
		if (paraminfo == null) {
			out.println("0|Not found " + serviceName + "(" + unitName + ") parameter information");
			return;
		}
		
		int paramcount = paraminfo.getParamCount();
		// The count must match exactly: for 3 declared parameters, 2 or 4 arguments both stop here
		// without executing.
		if (argumentInfos.length != paramcount) {
			/** Error */
			out.println("0|Service Error(P) " + serviceName + "(" + unitName + ") invalid parameter count ");
			return;
		}
		InParam[] input = new InParam[paramcount];
		for (int i=0;i<paramcount;i++) {
			// Argument i becomes InParam index i, so argumentInfos must follow the declared
			// parameter order.
			input[i] = new InParam(i, argumentInfos[i].getColumnName(), argumentInfos[i].getType(), argumentInfos[i].getValue());
		}
		// The column header is written before execution, so the client gets metadata even when the
		// query returns no rows.
		DesignMetaInfo rinfo = getDesignMetaInfo(serviceName);
		if (rinfo != null) {
			out.println(SUCCESS);
			out.println(rinfo.getColumnCount());
			for (int i=0;i<rinfo.getColumnCount();i++) {
				ColumnInfo cinfo = rinfo.getColumnInfo(i);
				out.println(cinfo.getColumnName() + "|" + cinfo.getTypeOfJavaSqlTypes() + "|" + cinfo.getMaxLength());
				if (debug) System.out.println(cinfo.getColumnName() + "|" + cinfo.getTypeOfJavaSqlTypes() + "|" + cinfo.getMaxLength());
			}
		} else {
			out.println("0|Not Found DBIO Module Name(" + serviceName + ")");
			return;
		}
		
		// info is non-null here, because a non-null rinfo can only come from a non-null info.
		List list = info.execute(serviceName, input);

		if (debug) System.out.println("4) Start processDBIOExecute call after time=" + System.currentTimeMillis());
		// A null result still ends with a status line, which tells the client that no rows follow.
		if (list == null) {
			out.println("1|1008|0");
			return;
		}
		
		Map row = null;
		Object colObj = null;
		// An empty list writes nothing after the header, so no second status line is sent.
		int size = list.size();
		for (int j=0;j<size;j++) {
			row = (Map)list.get(j);
			
			// Only the first row is checked: metadata with 3 columns and a row map with 4 keys
			// gives an error after the header is already out.
			if (j == 0) { // Metadata ColumnCount, RealDataColumnCount Compare
				if (rinfo.getColumnCount() != row.size()) {
					out.println("0|메타 데이터(필드수)와 실제 데이터가 일치하지 않습니다.");
					return;
				}else {
					out.println(SUCCESS); // 실제 데이터가 리턴된다는 의미
				}
			}
			
			// Values are read by metadata column name in metadata order, not in map order; a
			// missing or null value leaves an empty field, and each field ends with "|", so the
			// values a and b become a|b|.
			int columnCount = row.size();
			for (int k=0;k<columnCount;k++) {
				colObj = row.get(rinfo.getColumnInfo(k).getColumnName());
				if (colObj != null) {
					writeData(out, colObj.toString());
				}
				out.print("|");
			}
		}
	}
	
	/** 
	 * 데이터 송신
	 */
	public void writeData(RDOutputStreamWriter out, String compData) throws Exception {
		// Backticks are doubled before pipes get a backtick prefix, so a`b|c becomes a``b`|c;
		// reversing the order would double the backtick added before each pipe.
		compData = RDUtil.replace(compData, "`", "``");
		// Fast path that skips the second replace when no pipe is present.
		if (compData.indexOf("|") == -1) { out.print(compData); return; }
		compData = RDUtil.replace(compData, "|", "`|");
		out.print(compData);
	}
	
	/**
	 * Test Method
	 */
	public static void main(String[] args) throws Throwable {
		// Manual driver: for each module it prints parameters and columns, then runs it with dummy
		// argument values, writing the reply to a local EUC_KR file.
		RDOutputStreamWriter out = new RDOutputStreamWriter(new FileOutputStream("C:/proframe.out"), "EUC_KR");
		try {
			ProFrameDBIOPlugin pin = new ProFrameDBIOPlugin();
			System.out.println(" > LIB LIST");
			
			String[] libList = pin.getServiceList();
			ArgumentInfo[] ainfos = null;
			// 1) 라이브러리 리스트 & 파라미터 정보 & 리턴컬럼 정보
			for (int ii=0;ii<libList.length;ii++) {
				System.out.println((ii+1) + ")  " + libList[ii]);
				System.out.println("   > PARAM LIST");
				DesignParamInfo dinfo = pin.getDesignParamInfo(libList[ii]);
				// This throws if a module has no parameter info, since dinfo is null in that case;
				// the catch below then records the message.
				ainfos = new ArgumentInfo[dinfo.getParamCount()];
				for (int jj=0;jj<dinfo.getParamCount();jj++) {
					System.out.println("     " + dinfo.getParamInfos()[jj].getParamName() + "|" +dinfo.getParamInfos()[jj].getType() + "|" + dinfo.getParamInfos()[jj].getMaxLength());
					ainfos[jj] = new ArgumentInfo(jj, "column" + (jj+1), "cccjjjj");
				}
				System.out.println("   > RETURN LIST");
				DesignMetaInfo rinfo = pin.getDesignMetaInfo(libList[ii]);
				for (int jjj=0;jjj<rinfo.getColumnCount();jjj++) {
					System.out.println("     " + rinfo.getColumnInfos()[jjj].getColumnName() + "|" + rinfo.getColumnInfos()[jjj].getTypeOfJavaSqlTypes() + "|" + rinfo.getColumnInfos()[jjj].getMaxLength());	
				}
				
				pin.service(out, libList[ii], libList[ii], ainfos);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The error goes into the same output file in the reply format, after any partial
			// output.
			out.println("0|" + ex.getMessage());
		}finally {
			// finally ensures the file is flushed and closed even when a module run fails.
			out.flush();
			out.close();
		}
		
	}
	
}
