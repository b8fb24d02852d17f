/*
 * Checks that a named SAP service can be reached. It reads the required service parameter, borrows
 * a pooled connection, builds a function repository on it and writes the success line. Any
 * exception becomes a FAIL line carrying the message.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.JCO;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;

public class ServiceConnect extends SapService implements ISapService {

    private String service;


    public void process(RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request) throws Exception {
        JCO.Client client = null;

        try {
            getReqParam(request);
            client = RDSAPConManager.getInstance().getConnection(service);
            // The repository object is not kept; if building it throws, the error is reported
            // through the catch block.
            new JCO.Repository("SAPRDAgent", client);
            out.println(SUCCESS);

        } catch (Exception e) {
            logger.log(e, e.getMessage());
            out.println(FAIL + e.getMessage());
        } finally {
            // The client is null when the parameter check or getConnection failed, so only a
            // connection that was actually obtained goes back to the pool.
            if (client != null) {
                RDSAPConManager.getInstance().releaseConnection(client);
            }
        }
    }


    /**
     * This method store the request parameter
     *
     * @param request
     * @throws Exception
     */
    private void getReqParam(RDHttpRequest request) throws Exception {

        //get Service Name
        this.service = request.getParameter("service");
        if (this.service == null || this.service.equals("")) throw new Exception("Not found request parameter [service]");

    }

}
