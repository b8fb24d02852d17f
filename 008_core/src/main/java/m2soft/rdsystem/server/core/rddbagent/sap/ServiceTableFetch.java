/*
 * Reads rows of one table through the RFC_READ_TABLE function and streams them back as text.
 * process copies the request parameters into the instance fields, borrows a connection for the
 * named service, and fills the function's import values and its OPTIONS and FIELDS tables. It then
 * runs the function and writes the column list, followed by the row data. Whenever a connection
 * was obtained it is handed back to the manager, and any exception becomes one line starting with
 * "0|".
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.io.ByteArrayInputStream;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;

public class ServiceTableFetch extends SapService implements ISapService{
	String service;					//Sap 서비스 명
	String tblname; 				//Table Name
	String[] fields;				//Fetch 하려하는 Field들
	String[] options;				//sap text format의 option list
	/**
	 * Keeps its current value, starting at 0, when the request omits rowcount. Whatever it holds
	 * is always sent as ROWCOUNT.
	 */
	int rowcount = 0;				//가져온다고 설정된 행수.
	int rowskips = 0;				//skip하려는 행의 수

	/**
	 * Steps must run in this order: the parameters are read before the connection is requested,
	 * because service picks the connection. The function is executed before writeData reads its
	 * FIELDS and DATA tables.
	 */
	public void process(RDOutputStreamWriter out,
						RDHttpResponse response,
						RDHttpRequest request) throws Exception {
		JCO.Client client = null;
		try {
			//Request Data 설정
			getReqParam(request);

			client = RDSAPConManager.getInstance().getConnection(service);
			JCO.Repository mRepository = new JCO.Repository("SAPRDAgent", client);
			IFunctionTemplate ftemplete = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			JCO.Function function = ftemplete.getFunction();

			//parameter 설정
			setFuncParam(function);

			client.execute(function);
			//결과를 출력한다.
			writeData(out, function);
		}
		catch(Exception e){
			logger.log(e, e.getMessage());
			// The client gets a single error line in place of the column and data blocks.
			out.println("0|" + e.getMessage());
		}
		finally{
			//Connection 해제
			if(client != null) RDSAPConManager.getInstance().releaseConnection(client);
		}
	}

	/**
	 * service and tblname are mandatory. field and options may be absent, and the resulting null
	 * arrays are skipped later. A non-numeric rowcount or rowskips makes Integer.parseInt throw,
	 * and process reports that as a "0|" line.
	 */
	private void getReqParam(RDHttpRequest request)throws Exception{
		service = request.getParameter("service");
		if(service == null || service.equals("")) throw new Exception("Not found request parameter [service]");

		tblname = request.getParameter("tblname");
		if(tblname == null || tblname.equals("")) throw new Exception("Not found request parameter [tblname]");

		fields = request.getParameterValues("field");
		options = request.getParameterValues("options");

		String rowCountText = request.getParameter("rowcount");
		if(rowCountText != null && !rowCountText.equals("")) rowcount = Integer.parseInt(rowCountText);

		String rowSkipsText = request.getParameter("rowskips");
		if(rowSkipsText != null && !rowSkipsText.equals("")) rowskips = Integer.parseInt(rowSkipsText);
	}

	private void setFuncParam(JCO.Function function)throws Exception{

		function.getImportParameterList().setValue(tblname, "QUERY_TABLE");
		function.getImportParameterList().setValue(rowcount, "ROWCOUNT");
		function.getImportParameterList().setValue(rowskips, "ROWSKIPS");

		JCO.ParameterList tparams = function.getTableParameterList();

		//where 설정
		if(options != null && options.length > 0){
			JCO.Table table = tparams.getTable("OPTIONS");
			for(int i = 0; i < options.length ; i++){
				table.appendRow();
				table.setValue(options[i],	"TEXT");
			}
		}

		//쿼리 대상 필드 설정
		if(fields != null && fields.length > 0){
			JCO.Table table = tparams.getTable("FIELDS");
			for(int i = 0; i < fields.length ; i++){
				table.appendRow();
				table.setValue(fields[i],	"FIELDNAME");
			}
		}
		function.setTableParameterList(tparams);
	}

	private void writeData(RDOutputStreamWriter out, JCO.Function function)throws Exception{
		JCO.ParameterList tableparam = function.getTableParameterList();
		JCO.Table fieldinfo_table = tableparam.getTable("FIELDS");
		JCO.Table table = tableparam.getTable("DATA");

		// FIELDS is read again after execution, and its TYPE and LENGTH columns give the width of
		// each field inside a DATA row.
		int[] columns_Lengths = printFetchColumnInfo(out, fieldinfo_table);

		out.println("1|1008|0");
		for(int i = 0; i < table.getNumRows(); i++){
			table.setRow(i);
			// The whole row comes from column 0 as bytes and is cut into fields by the lengths, in
			// FIELDS order.
			byte datas[] = table.getByteArray(0);

			if(datas == null) continue;

			byte field_data[] = null;
			ByteArrayInputStream instream = new ByteArrayInputStream(datas);
			for(int j = 0; j < columns_Lengths.length ; j++){
				// With lengths 4 and 10 and a 12-byte row, the first read gives 4 bytes and the
				// second gives 8, so the buffer is shortened to 8. Once the stream is exhausted,
				// read returns -1 and Math.max turns that into an empty field.
				field_data = new byte[columns_Lengths[j]];
				int readlen = instream.read(field_data);
				if(readlen < field_data.length){
					byte[] tmp = new byte[Math.max(readlen, 0)];
					System.arraycopy(field_data, 0, tmp, 0, tmp.length);
					field_data = tmp;
				}
				out.print(field_data);
				//데이터의 구분자 처리...다른방법?
				out.print("~|~");
			}
		}
	}

	/**
	 * Prints a status line, the column count, and one FIELDNAME|TYPE|LENGTH line per FIELDS row,
	 * then returns the lengths. For a null table nothing is printed and the empty array makes
	 * writeData emit no field values.
	 */
	private int [] printFetchColumnInfo(RDOutputStreamWriter out, JCO.Table table)throws Exception{
		StringBuffer retColinfo = new StringBuffer();
		int collength = 0;
		int colCount = 0;
		char coltype;
		int column_Lengths [] = new int[0];

		//Fetch할 Column 정보 정리
		if(table != null){
			out.println("1|1008|0");
			colCount = table.getNumRows();
			out.println(colCount);

			column_Lengths = new int[colCount];
			for(int i = 0; i < colCount; i++){
				table.setRow(i);
				retColinfo.append(table.getString("FIELDNAME")); retColinfo.append('|');
				coltype = table.getChar("TYPE");; retColinfo.append(coltype);  retColinfo.append('|');
				collength = table.getInt("LENGTH"); column_Lengths[i] = collength; retColinfo.append(collength);
				collength = 0; coltype = 0;
				out.println(retColinfo);
				// The buffer is reused for the next column's line, so it is cleared after each
				// print.
				retColinfo.delete(0, retColinfo.length());
			}
		}
		return column_Lengths;
	}
}
