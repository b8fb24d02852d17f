package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;

public class ServiceTableInfo extends SapService implements ISapService{
	private String service;				//sap 접속 jco service 명
	private String tableName;			//Table 명

	/**
	 * Table의 Column 메타 정보를 수집하여 전송한다.
	 */
	public void process(RDOutputStreamWriter out,RDHttpResponse response, RDHttpRequest request)throws Exception {
		JCO.Client client = null;
		try{
			//Request Data 설정
			getReqParam(request);

			//Connection을 생성
			client = RDSAPConManager.getInstance().getConnection(service);
			JCO.Repository mRepository = new JCO.Repository("SAPRDAgent", client);

			columnInfoList(out, client, mRepository);
		}
		catch(Exception e){
			logger.log(e, e.getMessage());
			out.println("0|" + e.getMessage());
		}
		finally{
			//Connection 해제
			if(client != null) RDSAPConManager.getInstance().releaseConnection(client);
		}
	}//End of process

	private void getReqParam(RDHttpRequest request)throws Exception{
		service = request.getParameter("service");
		if(service == null || service.equals("")) throw new Exception("Not found request parameter [service]");

		tableName = request.getParameter("tablename");
		if(tableName == null || tableName.equals("")) throw new Exception("Not found request parameter [tablename]");
	}

	private void columnInfoList(RDOutputStreamWriter out, JCO.Client client, JCO.Repository mRepository)throws Exception{
		IMetaData meta_data = mRepository.queryTableDefinition(client, tableName);
		out.println("1|1008|0");
		out.println(meta_data.getFieldCount());
		int fieldCount = meta_data.getFieldCount();

		for(int i = 0 ; i < fieldCount; i++){
			//Table|Column|Allow NULL|Type|Decimal Places|Length|Description
			//테이블명|필드명|널허용|필드에대한 코드(c|p|b|x)|소수점자리수|필드길이|코멘트

			if(meta_data.getTabName(i) != null) 	out.print(meta_data.getTabName(i));//Tabel Name
			out.print("|");
			if(meta_data.getName(i) != null) 	out.print(meta_data.getName(i));//Field Name
			out.print("|");
			out.print("|"); //Not Allow NULL Yes/No
			out.print(getDataTypeToChar(meta_data.getType(i))); //데이터 타입 코드
			out.print("|");
			out.print(meta_data.getDecimals(i));//소수자리수
			out.print("|");
			out.print(meta_data.getLength(i));//필드 길이
			out.print("|");
			out.print(meta_data.getDescription(i));//comment
			out.println("");//라인 종료
		}
	}
}// End of ServiceTableInfo Class
