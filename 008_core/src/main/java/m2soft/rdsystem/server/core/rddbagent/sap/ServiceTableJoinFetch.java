/*
 * Runs a join query through the Z_M2S_RFC_INTERFACE function and streams the result as text.
 * process reads the clause strings into the instance fields, borrows a connection, and fills the
 * import values and the SELECTFIELD table from tabcollist. It then executes the function and, when
 * STATUS is "S", writes a column block named by aliaslist followed by fixed-width data cut from
 * the RETURN rows. Otherwise it writes the returned message, and any exception or OutOfMemoryError
 * becomes a "0|" line.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * Table Join에 대한 조회를 요청하고 결과를 송신한다.
 */
public class ServiceTableJoinFetch extends SapService implements ISapService{
	private String service;					//Sap 서비스 명
	private String select;					//Select Cloumn 명
	private String from;					//FROM 될 테이블명 a,b... SELECT 필드명 으로 표시(<테이블명>.<컬럼명>)
	private String where;					//where 조건문(생략가능)
	private String orderby;					//order by 컬럼명(생략가능)
	private String groupby;					//group by 컬럼명(생략가능)
	private String having;					//having 조건문(생략가능)
	private String tabcollist;				//JOIN될 컬럼 리스트 표시 방법<테이블명>.<컬럼명>|<테이블명>.<컬럼명>|...
	private String aliaslist;				//JOIN될 컬럼 리스트와 갯수가 일치해야 하며 select column의 alias를 표시
											//순서대로 해야한다. |로 구분한다. 누락시 오류가 발생한다.
	private int lines;						//결과로 리턴되어야 할 라인수

	/**
	 * The parameters must be read before the connection, since service chooses it. writeData then
	 * depends on SELECTFIELD and RETURN as filled by the executed function.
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
			IFunctionTemplate ftemplete = mRepository.getFunctionTemplate("Z_M2S_RFC_INTERFACE");
			// The early return still passes through finally, so the connection is released.
			if(ftemplete == null){
				out.println("0|[RFC Error] Not found function (Z_M2S_RFC_INTERFACE)");
				return;
			}
			JCO.Function function = ftemplete.getFunction();

			//parameter 설정
			setFuncParam(function);

			client.execute(function);
			//결과를 출력한다.
			writeData(out, function);
		}
		catch(java.lang.OutOfMemoryError me){
			logger.log(me, me.getClass().toString());
			out.println("0|[SAP]OutOfMemoryError: ReturnTable is too big");
		}
		catch(Exception e){
			logger.log(e, e.getMessage());
			out.println("0|" + e.getMessage());
		}
		finally{
			//Connection 해제
			if(client != null) RDSAPConManager.getInstance().releaseConnection(client);
		}
	}

	/**
	 * service, select and from must be non-empty. tabcollist must only be non-null, so an empty
	 * value yields no SELECTFIELD rows. where, orderby, groupby, having and aliaslist are not
	 * checked, and a non-numeric lines throws NumberFormatException.
	 */
	private void getReqParam(RDHttpRequest request)throws Exception{
		service = request.getParameter("service");
		if(service == null || service.equals("")) throw new Exception("Not found request parameter [service]");

		select = request.getParameter("select");
		if(select == null || select.equals("")) throw new Exception("Not found request parameter [select]");

		from = request.getParameter("from");
		if(from == null || from.equals("")) throw new Exception("Not found request parameter [from]");

		where = request.getParameter("where");
		orderby = request.getParameter("orderby");
		groupby = request.getParameter("groupby");
		having = request.getParameter("having");
		tabcollist = request.getParameter("tabcollist");
		if(tabcollist == null) throw new Exception("Not found request parameter [tabcollist]");
		aliaslist = request.getParameter("aliaslist");

		// When lines is absent or empty, the field keeps its current value, which starts at 0.
		if(request.getParameter("lines") != null 	&&
		   !request.getParameter("lines").equals(""))
		   	lines = Integer.parseInt(request.getParameter("lines"));
	}//End of getReqParam

	private void setFuncParam(JCO.Function function)throws Exception{

		function.getImportParameterList().setValue(select, "COLUMN_SYNTAX");
		function.getImportParameterList().setValue(from, "DBTAB_SYNTAX");
		// Optional clauses are sent only when non-null, so an empty string still reaches the
		// function.
		if(where != null) function.getImportParameterList().setValue(where, "WHERE_SYNTAX");
		if(orderby != null) function.getImportParameterList().setValue(orderby, "ORDER_BY_SYNTAX");
		if(groupby != null) function.getImportParameterList().setValue(groupby, "GROUP_BY_SYNTAX");
		if(having != null) function.getImportParameterList().setValue(having, "HAVING_SYNTAX");
		// LINES is left unset unless a positive count was given.
		if(lines > 0){
			function.getImportParameterList().setValue(lines, "LINES");
		}

		JCO.ParameterList jointableparams = function.getTableParameterList();
		//JOIN시킬 테이블 정보를 table에 구성 Select절에 표시된 것에 대한 정보
		//look up시 반환데이터 리턴 형식이나 길이에 대한 정보를 제공받기 위한 정보 입력
		JCO.Table selectfield = jointableparams.getTable("SELECTFIELD");
		// Each table.column pair becomes one SELECTFIELD row, in the same order as aliaslist.
		ArrayList list = getTableColumnList(tabcollist);
		for(int i = 0; i < list.size(); i++){
			String[] column = (String[])list.get(i);
			selectfield.appendRow();
			selectfield.setValue(column[0],	"TABNAME");
			selectfield.setValue(column[1],	"LFIELDNAME");
		}
	}

	private void writeData(RDOutputStreamWriter out, JCO.Function function)throws Exception{
		//Message 설정
		JCO.ParameterList tableparam = function.getTableParameterList();
		JCO.ParameterList exportparam = function.getExportParameterList();
		// Only "S" takes the data path. Any other status prints MSG instead.
		String status = (String)exportparam.getValue("STATUS");
		if(status.equals("S")){
			JCO.Table selectfield = tableparam.getTable("SELECTFIELD");
			//Selected Column의 정보를 확인후 반환되는 Data를 해석을 준비한다.
			//Column Info...
			out.println("1|1008|0");
			out.println(selectfield.getNumRows());
			ArrayList colSize = new ArrayList();
			ArrayList arrAlias = getAliasList(aliaslist);
			// The i-th alias names the i-th SELECTFIELD row, followed by that row's column 2
			// string and column 5 int. Column 3 gives the slice width.
			for(int i = 0; i < selectfield.getNumRows(); i++){
				//Column name, Data Type, Frieldlen
				selectfield.setRow(i);
				//Column명 = Alias동일하게...
				out.print((String)arrAlias.get(i));
				out.print("|");
				out.print(selectfield.getString(2));
				out.print("|");
				out.println(selectfield.getInt(5));
				colSize.add(new Integer(selectfield.getInt(3)));
			}

			//Column Data
			JCO.Table returnTable = tableparam.getTable("RETURN");
			out.println("1|1008|0");
			for(int i = 0; i < returnTable.getNumRows(); i++){
				returnTable.setRow(i);
				String result = returnTable.getString(0);
				int begin = 0, end = 0;
				for(int j = 0; j < colSize.size(); j++){
					// Widths 3, 5 and 4 with result "ABCDEFGH" give "ABC", then "DEFGH", then end
					// is clamped to 8, which equals begin, so an empty field is written.
					end	+= ((Integer)colSize.get(j)).intValue();
					//Data의 길이가 계산상의 길이보다 작을 시 해당 데이터까지 처리
					if(end > result.length()) end = result.length();
					if(begin == end)
						out.print("");
					else
						out.print(result.substring(begin, end));
					// Every field, the last included, ends with the separator, and rows carry no
					// line break.
					out.print("~|~");
					begin = end;
				}
			}
		}
		else{
			String msg = (String)exportparam.getValue("MSG");
			out.println("0|[MSG]" + msg);
		}
	}

	/**
	 * Splits on "|" and then at the first dot, so "A.X|B.Y" gives {A,X} and {B,Y}. A token without
	 * a dot makes substring throw, which process reports as an error line.
	 */
	private ArrayList getTableColumnList(String list)throws Exception{
		ArrayList ret = new ArrayList();
		StringTokenizer tok = new StringTokenizer(list, "|");
		while(tok.hasMoreTokens()){
			String token = tok.nextToken();
			int idx = token.indexOf(".");
			String[] pair = new String[2];
			pair[0] = token.substring(0, idx);	pair[1] = token.substring(idx + 1);
			ret.add(pair);
		}
		return ret;
	}

	/**
	 * StringTokenizer drops empty tokens, so "a||b" yields two aliases, and every later alias
	 * shifts to an earlier column.
	 */
	private ArrayList getAliasList(String list)throws Exception{
		ArrayList ret = new ArrayList();
		StringTokenizer tok = new StringTokenizer(list, "|");
		while(tok.hasMoreTokens()){
			String token = tok.nextToken();
			ret.add(token);
		}
		return ret;
	}
}
