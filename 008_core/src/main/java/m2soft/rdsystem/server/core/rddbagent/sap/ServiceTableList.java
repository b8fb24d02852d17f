package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.StringTokenizer;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;

public class ServiceTableList extends SapService implements ISapService{

	private String service;					//Sap 서비스 명
	private String findName;				//검색할 테이블명 패턴, ;로 구분한다.
	private int tabclass;					//TABL에 있는 TABCLASS 필드에 대한 검색 플래그 1(Transparent)+2(View)+4(Cluster)+8(Summarizing)+16(Pool)

	public void process(RDOutputStreamWriter out,
						RDHttpResponse response,
						RDHttpRequest request) throws Exception {
		JCO.Client client = null;
		try {
			//Request Data 설정
			getReqParam(request);

			client = RDSAPConManager.getInstance().getConnection(service);
			JCO.Repository mRepository = new JCO.Repository("SAPRDAgent", client);
			IFunctionTemplate ftemplete = mRepository.getFunctionTemplate("Z_M2S_TABLELIST");
			if(ftemplete == null){
				out.println("0|[RFC Error] Not found function (Z_M2S_TABLELIST)");
				return;
			}
			JCO.Function function = ftemplete.getFunction();

			//parameter 설정
			setFuncParam(function);

			client.execute(function);
			//결과를 출력한다.
			writeData(out, function);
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

	private void setFuncParam(JCO.Function function)throws Exception{
		JCO.ParameterList tableparam = function.getTableParameterList();
		//ZT_CLA(Table Type)에 테이블 인터페이스 형식을 입력, F_NAME에 테이블 명 패턴을 입력
		JCO.Table zt_cla = tableparam.getTable("ZT_CLA");
		if((tabclass & 1) != 0){//Transparent Table
			zt_cla.appendRow();
			zt_cla.setValue("I", 0);//Sign
			zt_cla.setValue("EQ", 1);//Option(Equal)
			zt_cla.setValue("TRANSP", 2);//From Table(Low)
			zt_cla.setValue("", 3);//To Table(High)
		}
		if((tabclass & 2) != 0){//View
			zt_cla.appendRow();
			zt_cla.setValue("I", 0);//Sign
			zt_cla.setValue("EQ", 1);//Option(Equal)
			zt_cla.setValue("VIEW", 2);//From Table(Low)
			zt_cla.setValue("", 3);//To Table(High)
		}
		if((tabclass & 4) != 0){//Cluster
			zt_cla.appendRow();
			zt_cla.setValue("I", 0);//Sign
			zt_cla.setValue("EQ", 1);//Option(Equal)
			zt_cla.setValue("CLUSTER", 2);//From Table(Low)
			zt_cla.setValue("", 3);//To Table(High)
		}
		if((tabclass & 8) != 0){//Summarizing
			zt_cla.appendRow();
			zt_cla.setValue("I", 0);//Sign
			zt_cla.setValue("EQ", 1);//Option(Equal)
			zt_cla.setValue("INTTAB", 2);//From Table(Low)
			zt_cla.setValue("", 3);//To Table(High)
		}
		if((tabclass & 16) != 0){//Pool
			zt_cla.appendRow();
			zt_cla.setValue("I", 0);//Sign
			zt_cla.setValue("EQ", 1);//Option(Equal)
			zt_cla.setValue("POOL", 2);//From Table(Low)
			zt_cla.setValue("", 3);//To Table(High)
		}

		//검색대상테이블명 설정
		JCO.Table f_name = tableparam.getTable("F_NAME");
		StringTokenizer tok = new StringTokenizer(findName, ";");
		while(tok.hasMoreTokens()){
			String token = tok.nextToken().trim();
			f_name.appendRow();
			f_name.setValue("I",	0);//Sign
			f_name.setValue("CP",	1);//Option
			f_name.setValue(token,	2);//Table Name(Low)
			f_name.setValue("",				3);//Table Name(High)
		}
	}

	private void writeData(RDOutputStreamWriter out, JCO.Function function)throws Exception{
		JCO.ParameterList tableparam = function.getTableParameterList();
		JCO.Table table = tableparam.getTable("OUTTAB");
		out.println("1|1008|0");
		out.println(table.getNumRows());
		String tableName = null;
		for(int i = 0; i < table.getNumRows(); i++){
			table.setRow(i);
			tableName = table.getString("TABNAME");
			if(tableName != null){
				//테이블명, 설명(공백)
				out.print(tableName);
				out.print("|");
				out.print("");
				out.println("");
			}
		}
	}

	private void getReqParam(RDHttpRequest request)throws Exception{
		service = request.getParameter("service");
		if(service == null || service.equals("")) throw new Exception("Not found request parameter [service]");

		findName = request.getParameter("findname");
		if(findName == null || findName.equals("")) throw new Exception("Not found request parameter [findname]");

		String tabClassText = request.getParameter("tabclass");
		if(tabClassText != null && !tabClassText.equals("")) tabclass = Integer.parseInt(tabClassText);
		else throw new Exception("Not found request parameter [tabclass]");
	}
}
