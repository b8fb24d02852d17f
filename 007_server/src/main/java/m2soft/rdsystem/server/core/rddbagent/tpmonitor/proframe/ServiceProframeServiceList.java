/*
 * Lists the services that ProFrameServicePlugin reports, as plain text written after the response
 * header is ended. The output is a fixed header line, the count, then one name per line. No
 * request parameters are read, so construction does no checking.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;


public class ServiceProframeServiceList extends AbstractService 
{
    public static boolean debug = false;

    public ServiceProframeServiceList(RDOutputStream o, RDOutputStreamWriter out,
                        RDHttpResponse response, RDHttpRequest request,
                        boolean iencoding, boolean oencoding, boolean compress) throws Exception
    {
        super(o, out, response, request, iencoding, oencoding, compress);
	
    }

    public void process() throws Exception
    {
	response.endHeader();

	serviceList();
    }

    private void serviceList() throws Exception {
	ProFrameServicePlugin service = new ProFrameServicePlugin();
	
	String[] dbionames = service.getServiceList();
	out.println("1|1008|0");
	// An empty list gives a count of 0 followed by no name lines.
	out.println(dbionames.length);

	for (int i=0; i < dbionames.length; i++) {
	    // Names are written bare, without the "|2" suffix that the DBIO list adds.
	    out.println(dbionames[i]);
	}
    }
}
