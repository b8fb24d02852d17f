/*
 * Invokes one function code of a named module through ProFrameServicePlugin and streams its
 * result. The constructor checks that dbioname and fncode are both present and non-empty, so a bad
 * request fails before process ends the response header. serviceFetch then gets the module's
 * parameter list. For each declared parameter, it reads the request parameter of the same name as
 * the value, then calls service with the output streams.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;


public class ServiceProframeServiceFetch extends AbstractService implements LimitedService
{
    public static boolean debug = false;

    String dbioname = null;
    String fncode = null;

    public ServiceProframeServiceFetch(RDOutputStream o, RDOutputStreamWriter out,
                        RDHttpResponse response, RDHttpRequest request,
                        boolean iencoding, boolean oencoding, boolean compress) throws Exception
    {
        super(o, out, response, request, iencoding, oencoding, compress);
	
        getParameter();
    }

    public void process() throws Exception
    {
	response.endHeader();

	serviceFetch();
    }

    private void getParameter() throws Exception
    {
	dbioname  = request.getParameter("dbioname");
	if (dbioname == null || dbioname.equals(""))
	{
	    throw new Exception("Not found request parameter [dbioname]");
	}

	fncode  = request.getParameter("fncode");
	if (fncode == null || fncode.equals(""))
	{
	    throw new Exception("Not found request parameter [fncode]");
	}

    }

    private void serviceFetch() throws Exception {
	ProFrameServicePlugin service = new ProFrameServicePlugin();

	DesignParamInfo dinfo = service.getDesignParamInfo(dbioname);
	if (dinfo == null)
	{
	    throw new Exception("Not Found Service Module Name [" + dbioname + "]");
	}
	// Values are looked up by parameter name rather than taken from a positional colval list. For
	// example, a declared parameter ACCT takes its value from the request parameter ACCT.
	ArgumentInfo[] ainfos = new ArgumentInfo[dinfo.getParamCount()];

	for (int i=0;i<dinfo.getParamCount();i++) {
	    String paramName = dinfo.getParamInfo(i).getParamName();
	    ainfos[i] = new ArgumentInfo(i, paramName, request.getParameter(paramName));
	}
	
	// fncode goes in the second name slot, where the DBIO fetch repeats the module name.
	service.service(o, out, dbioname, fncode, ainfos);

    }
}
