/*
 * Describes the parameters of a named remote function without running it. process reads service
 * and funcname, borrows a connection and looks up the function template. analyzeFunction then
 * writes a SUCCESS line, the total parameter count, and one line per parameter from the import,
 * export and table lists, in that order. An unknown function gets its own error line, other
 * exceptions become a FAIL line, and any connection obtained is released in finally.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * When select RFC Information, This Class act
 *
 */
public class ServiceRfcInfo extends SapService implements ISapService {

    private String service;
    private String funcname;

    public void process(RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request) throws Exception {

        JCO.Client client = null;

        try {
            this.getReqParam(request);
            client = RDSAPConManager.getInstance().getConnection(service);
            JCO.Repository mRepository = new JCO.Repository("SAPRDAgent", client);
            IFunctionTemplate ftemplete = mRepository.getFunctionTemplate(funcname);
            if (ftemplete == null) {
                out.println("0|[RFC Error] Not found function (" + funcname + ")");
                return;
            }
            JCO.Function function = ftemplete.getFunction();
            this.analyzeFunction(out, function);

        } catch (Exception e) {
            logger.log(e, e.getMessage());
            out.println(FAIL + e.getMessage());
        } finally {
            if (client != null) {
                RDSAPConManager.getInstance().releaseConnection(client);
            }
        }
    }


    private void getReqParam(RDHttpRequest request) throws Exception {

        //set Service Name
        this.service = request.getParameter("service");
        if (this.service == null || this.service.equals("")) throw new Exception("Not found request parameter [service]");

        //set function name
        this.funcname = request.getParameter("funcname");
        if (this.funcname == null || this.funcname.equals("")) throw new Exception("Not found request parameter [funcname]");

    }


    /**
     * This method analyze function about RFC(BAPI), Import, Export, Table Parameter Information is got by JCO Interface
     *
     * @param out
     * @param function
     * @throws Exception
     */
    private void analyzeFunction(RDOutputStreamWriter out, JCO.Function function) throws Exception {

        // A missing list adds nothing, so the count equals the number of lines that writePamamInfo
        // writes for the three lists.
        int paramCount = 0;
        // get the Parameter ParameterList
        JCO.ParameterList importParamList = function.getImportParameterList();
        JCO.ParameterList exportParamList = function.getExportParameterList();
        JCO.ParameterList tableParamList = function.getTableParameterList();

        if (importParamList != null)
            paramCount += importParamList.getFieldCount();
        if (exportParamList != null)
            paramCount += exportParamList.getFieldCount();
        if (tableParamList != null)
            paramCount += tableParamList.getFieldCount();

        out.println(SUCCESS);
        out.println(paramCount);

        writePamamInfo(out, importParamList);
        writePamamInfo(out, exportParamList);
        writePamamInfo(out, tableParamList);
    }


    /**
     * This method write information about parameters[I, E, T]을 전송
     *
     * @param out
     * @param paramList
     * @throws Exception
     */
    private void writePamamInfo(RDOutputStreamWriter out, JCO.ParameterList paramList) throws Exception {
        // A null list writes nothing, matching its zero share in the count.
        if (paramList != null) {
            //카운트 수만큼 루핑해서 각종 데이터를 클라이언트로 전송함
            for (int i = 0; i < paramList.getFieldCount(); i++) {
                // The kind letter is I, E or T; a parameter that is none of these gets an empty
                // first field.
                if (paramList.isImport(i)) {
                    out.print("I");    //1. 데이터 종류]I,E,T
                } else if (paramList.isExport(i)) {
                    out.print("E");
                } else if (paramList.isTable(i)) {
                    out.print("T");
                }
                out.print(TABLE_COLUMN_DELIMETER);
                // A null name, table name, default or description is written as an empty field, so
                // every line keeps the same field positions.
                if (paramList.getName(i) != null) {
                    out.print(paramList.getName(i));        //2. 파라미터명
                }
                out.print(TABLE_COLUMN_DELIMETER);
                if (paramList.getTabName(i) != null) {    //3. 관련 테이블
                    out.print(paramList.getTabName(i));
                }
                // The doubled delimiters here and after the type letter produce empty fields, so a
                // line reads kind|name|table||type||length|decimals|default|optional|description.
                // For example, I|FUNCNAME|||C||30|0||0| is a parameter with no table, default or
                // description.
                out.print(TABLE_COLUMN_DELIMETER);
                out.print(TABLE_COLUMN_DELIMETER);
                out.print(getDataTypeToChar(paramList.getType(i)));    //4. 타입 마크
                out.print(TABLE_COLUMN_DELIMETER);
                out.print(TABLE_COLUMN_DELIMETER);
                out.print(paramList.getLength(i));                //5. 길이
                out.print(TABLE_COLUMN_DELIMETER);
                out.print(paramList.getDecimals(i));            //6. decimals
                out.print(TABLE_COLUMN_DELIMETER);
                if (paramList.getDefault(i) != null) {
                    out.print(paramList.getDefault(i));        //7. Default 값
                }
                out.print(TABLE_COLUMN_DELIMETER);
                // Optional parameters print 1 and required ones print 0.
                if (paramList.isOptional(i)) {            //8. optional 여부
                    out.print("1");
                } else {
                    out.print("0");
                }
                out.print(TABLE_COLUMN_DELIMETER);
                if (paramList.getDescription(i) != null) {
                    out.print(paramList.getDescription(i));    //9. 파라미터 설명
                }
                out.println("");
            }
        }
    }

}
