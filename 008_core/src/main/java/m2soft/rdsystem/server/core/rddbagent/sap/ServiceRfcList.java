/*
 * Lists remote functions matching the funcname parameter, optionally within a group, by calling
 * the RFC_FUNCTION_SEARCH function on the SAP system. process reads the parameters into fields,
 * borrows a connection, sets FUNCNAME and GROUPNAME, and executes the call. writeData then writes
 * SUCCESS, the row count of the FUNCTIONS table, and one 'name|short text' line per row. Errors
 * become a FAIL line, and the connection is released in finally.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * 어떤 회원이 DBAgent를 사용하는 사용자가 사용가능한 함수목록을 파라미터에 함수명을 넣어
 * RFC 이름으로 보여주거나, 그룹명을 넣어 RFC Function을 리스팅한다.
 *
 */
public class ServiceRfcList extends SapService implements ISapService {

    private String service;
    private String funcname;
    private String groupname;

    public void process(RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request) throws Exception {

        JCO.Client client = null;

        try {

            this.getReqParam(request);
            client = RDSAPConManager.getInstance().getConnection(service);
            JCO.Repository mRepository = new JCO.Repository("SAPRDAgent", client);

            IFunctionTemplate ftemplete = mRepository.getFunctionTemplate("RFC_FUNCTION_SEARCH");
            // If the search function is not found, getFunction on the null template throws and the
            // request ends with a FAIL line.
            JCO.Function function = ftemplete.getFunction();

            this.setFuncParam(function);
            client.execute(function);

            this.writeData(out, function);

        } catch (Exception e) {
            logger.log(e, e.getMessage());
            out.println(FAIL + e.getMessage());
        } finally {
            if (client != null) {
                RDSAPConManager.getInstance().releaseConnection(client);
            }
        }
    }


    /**
     * This method get a request Parameters
     *
     * @param request
     * @throws Exception
     */
    private void getReqParam(RDHttpRequest request) throws Exception {


        //set Service Name
        this.service = request.getParameter("service");
        if (this.service == null || this.service.equals("")) throw new Exception("Not found request parameter [service]");


        //set Function Name
        this.funcname = request.getParameter("funcname");
        // funcname is required, while groupname is optional.
        if (this.funcname == null || this.funcname.equals("")) throw new Exception("Not found request parameter [funcname]");


        //set Group Name
        this.groupname = request.getParameter("groupname");

    }


    private void setFuncParam(JCO.Function function) throws Exception {

        // SET INPUT DATA to ParameterList
        function.getImportParameterList().setValue(funcname, "FUNCNAME");
        // GROUPNAME is set only when it is non-empty; otherwise that import parameter stays unset.
        if (groupname != null && !groupname.equals("")) {
            function.getImportParameterList().setValue(groupname, "GROUPNAME");
        }
    }


    /**
     * RFC Function 리스트를 Client 한테 전송한다.
     *
     * @param out
     * @param function
     * @throws Exception
     */
    private void writeData(RDOutputStreamWriter out, JCO.Function function) throws Exception {

        JCO.ParameterList tableparam = function.getTableParameterList();
        JCO.Table table = tableparam.getTable("FUNCTIONS");

        out.println(SUCCESS);    // Return Message
        // This count is the table's full row count, but rows with an empty FUNCNAME are left out
        // below, so fewer lines than this number can follow.
        out.println(table.getNumRows());
        for (int i = 0; i < table.getNumRows(); i++) {
            table.setRow(i);
            String tableName = table.getString("FUNCNAME");
            if (tableName != null && !tableName.equals("")) {
                out.print(tableName);
                out.print(TABLE_COLUMN_DELIMETER);
                // A null short text leaves the field after the delimiter empty.
                if (table.getString("STEXT") != null) {
                    out.print(table.getString("STEXT"));
                }
                out.println("");
            }
        }
    }


}
