/*
 * Runs a named DBIO module with column values supplied by the caller and streams its result. The
 * constructor reads and checks the dbioname, vcount and colval request parameters, so a bad
 * request fails before any output is written. process then ends the response header. dbIoFetch
 * builds one argument for each declared module parameter and passes them, with the output streams,
 * to a new ProFrameDBIOPlugin.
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


public class ServiceProframeDBIOFetch extends AbstractService implements LimitedService
{
    public static boolean debug = false;

    String dbioname = null;
    /**
     * Kept as text. An empty value becomes "0" so that parseInt later sees a number; non-numeric
     * text makes parseInt throw.
     */
    String vcount = null;
    String[] colval = null;

    public ServiceProframeDBIOFetch(RDOutputStream o, RDOutputStreamWriter out,
                        RDHttpResponse response, RDHttpRequest request,
                        boolean iencoding, boolean oencoding, boolean compress) throws Exception
    {
        super(o, out, response, request, iencoding, oencoding, compress);
	
        getParameter();
    }

    public void process() throws Exception
    {
	response.endHeader();

	dbIoFetch();
    }

    private void getParameter() throws Exception
    {
	dbioname  = request.getParameter("dbioname");
	if (dbioname == null || dbioname.equals(""))
	{
	    throw new Exception("Not found request parameter [dbioname]");
	}

	vcount = request.getParameter("vcount");
	if (vcount == null)
	{
	    throw new Exception("Not found request parameter [vcount]");
	}
	else if (vcount.equals(""))
	    vcount = "0";

	colval = request.getParameterValues("colval");
	if (colval == null)
	{
	    throw new Exception("Not found request parameter [colval]");
	}
    }

    private void dbIoFetch() throws Exception {
	ProFrameDBIOPlugin service = new ProFrameDBIOPlugin();

	int count = Integer.parseInt(vcount);
	// For example, vcount 0 needs exactly one colval. vcount 3 with two colvals fails, and vcount
	// 2 with three colvals passes.
	if ( ( count == 0 && colval.length != 1 )  || ( count  > colval.length) ) {
	    throw new Exception ("colvalues not matched count");
	}
	
	DesignParamInfo dinfo = service.getDesignParamInfo(dbioname);
	if (dinfo == null) {
	    throw new Exception("Not Found DBIO Module Name [" + dbioname + "]");
	}
	// Values are matched to parameters by position. Extra colvals past the parameter count are
	// ignored, and having too few is rejected here before the loop indexes colval.
	if (colval.length < dinfo.getParamCount()) {
	    throw new Exception ("colvalues not matched count");
	}
	ArgumentInfo[] ainfos = new ArgumentInfo[dinfo.getParamCount()];

	for (int i=0;i<dinfo.getParamCount();i++) {
	    ainfos[i] = new ArgumentInfo(i, dinfo.getParamInfo(i).getParamName(), colval[i]);
	}
	
	// The module name fills both name arguments, where the service fetch passes fncode as the
	// second one.
	service.service(o, out, dbioname, dbioname, ainfos);

    }
}
