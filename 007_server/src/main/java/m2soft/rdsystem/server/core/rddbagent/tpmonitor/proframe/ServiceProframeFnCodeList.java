/*
 * Lists the function codes that ProFrameServicePlugin reports for one named module. The
 * constructor requires a non-empty dbioname, so a missing name fails before process ends the
 * response header. fnCodeList then writes a fixed header line, the number of codes and one code
 * per line.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;


public class ServiceProframeFnCodeList extends AbstractService 
{
    public static boolean debug = false;

    /**
     * Filled from the dbioname request parameter and used as the key passed to getServiceUnit.
     */
    String dbioname = null;

    public ServiceProframeFnCodeList(RDOutputStream o, RDOutputStreamWriter out,
                        RDHttpResponse response, RDHttpRequest request,
                        boolean iencoding, boolean oencoding, boolean compress) throws Exception
    {
        super(o, out, response, request, iencoding, oencoding, compress);
	
	getParameter();
    }

    public void process() throws Exception
    {
	response.endHeader();

	fnCodeList();
    }
	
    private void getParameter() throws Exception
    {
	dbioname  = request.getParameter("dbioname");
	if (dbioname == null || dbioname.equals(""))
	{
	    throw new Exception("Not found request parameter [dbioname]");			
	}
    }

    private void fnCodeList() throws Exception 
    {
	ProFrameServicePlugin service = new ProFrameServicePlugin();
		
	String[] fnCodeList = service.getServiceUnit(dbioname);

	out.println("1|1008|0");
	// The count comes first so the reader knows how many code lines follow. An empty array yields
	// 0 and nothing else.
	out.println(fnCodeList.length);
	for (int i=0; i < fnCodeList.length; i++) {
	    out.println(fnCodeList[i]);
	}
    }
}
