/*
 * Describes the input parameters of one DBIO module. The constructor requires a non-empty
 * dbioname, so a missing name fails before process ends the response header. dbIoParamInfo then
 * asks ProFrameDBIOPlugin for the module's parameter metadata. It writes a fixed header line, the
 * parameter count and one pipe-separated line per parameter.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;


public class ServiceProframeDBIOParamInfo extends AbstractService 
{
    public static boolean debug = false;

    String dbioname = null;

    public ServiceProframeDBIOParamInfo(RDOutputStream o, RDOutputStreamWriter out,
                        RDHttpResponse response, RDHttpRequest request,
                        boolean iencoding, boolean oencoding, boolean compress) throws Exception
    {
        super(o, out, response, request, iencoding, oencoding, compress);
	
	getParameter();
    }

    public void process() throws Exception
    {
	response.endHeader();

	dbIoParamInfo();
    }
	
    private void getParameter() throws Exception
    {
	dbioname  = request.getParameter("dbioname");
	if (dbioname == null || dbioname.equals(""))
	{
	    throw new Exception("Not found request parameter [dbioname]");			
	}
    }

    private void dbIoParamInfo() throws Exception 
    {
	ProFrameDBIOPlugin service = new ProFrameDBIOPlugin();
	
	DesignParamInfo dinfo = service.getDesignParamInfo(dbioname);
	// A null result means the module name is not known. The exception is thrown after the header
	// has been ended, so no count or parameter lines are written.
	if ( dinfo != null ) {
	    out.println("1|1008|0");
	    out.println(dinfo.getParamCount());
	    for (int i=0; i < dinfo.getParamCount(); i++) {
		// Each line is name, type and maximum length followed by two constant 1 fields, in the
		// form name|type|maxLength|1|1, in parameter order.
		out.println(dinfo.getParamInfos()[i].getParamName() + "|" + dinfo.getParamInfos()[i].getType() 
			+ "|" + dinfo.getParamInfos()[i].getMaxLength() + "|1|" + (1));
	    }
	} else {
	    throw new Exception("Not Found DBIO Module Name [" + dbioname + "]");			
	}
    }
}
