/*
 * Lists the DBIO modules that ProFrameDBIOPlugin reports, as plain text written after the response
 * header is ended. The output is a fixed header line, the module count, then one line per module
 * name followed by "|2". No request parameters are read, so construction checks nothing.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;


public class ServiceProframeDBIOList extends AbstractService 
{
    public static boolean debug = false;

    public ServiceProframeDBIOList(RDOutputStream o, RDOutputStreamWriter out,
                        RDHttpResponse response, RDHttpRequest request,
                        boolean iencoding, boolean oencoding, boolean compress) throws Exception
    {
        super(o, out, response, request, iencoding, oencoding, compress);
	
    }

    public void process() throws Exception
    {
	response.endHeader();

	dbIoList();
    }

    private void dbIoList() throws Exception {
	ProFrameDBIOPlugin service = new ProFrameDBIOPlugin();
	
	String[] dbionames = service.getServiceList();
	out.println("1|1008|0");
	// The count line tells the reader how many name lines follow. An empty list gives a count of 0
	// and no further lines.
	out.println(dbionames.length);

	for (int i=0; i < dbionames.length; i++) {
	    out.println(dbionames[i] + "|2");
	}
    }
}
