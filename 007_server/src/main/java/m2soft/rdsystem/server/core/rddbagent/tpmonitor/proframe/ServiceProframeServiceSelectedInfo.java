/*
 * Describes the result columns of one module known to ProFrameServicePlugin. The constructor
 * requires a non-empty dbioname, so a bad request fails before process ends the response header.
 * serviceSelectedInfo then fetches the result metadata. It writes a fixed header line, the column
 * count and one line per column.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;


public class ServiceProframeServiceSelectedInfo extends AbstractService 
{
    public static boolean debug = false;

    String dbioname = null;

    public ServiceProframeServiceSelectedInfo(RDOutputStream o, RDOutputStreamWriter out,
                        RDHttpResponse response, RDHttpRequest request,
                        boolean iencoding, boolean oencoding, boolean compress) throws Exception
    {
        super(o, out, response, request, iencoding, oencoding, compress);
	
	getParameter();
    }

    public void process() throws Exception
    {
	response.endHeader();

	serviceSelectedInfo();
    }
	
    private void getParameter() throws Exception
    {
	dbioname  = request.getParameter("dbioname");
	if (dbioname == null || dbioname.equals(""))
	{
	    throw new Exception("Not found request parameter [dbioname]");			
	}
    }

    private void serviceSelectedInfo() throws Exception 
    {
	ProFrameServicePlugin service = new ProFrameServicePlugin();
	
	DesignMetaInfo rinfo = service.getDesignMetaInfo(dbioname);
	// A null result means the module name is not known. The exception comes after the header has
	// been ended and before any body lines are written.
	if ( rinfo != null ) {
	    out.println("1|1008|0");
	    out.println(rinfo.getColumnCount());
	    for (int i=0; i < rinfo.getColumnCount(); i++) {
		ColumnInfo cinfo = rinfo.getColumnInfo(i);
		// Each line holds the column name, its java.sql.Types code and its maximum length joined
		// by "|", in column order, e.g. name|code|length.
		out.println(cinfo.getColumnName() + "|" + cinfo.getTypeOfJavaSqlTypes() + "|" + cinfo.getMaxLength());
	    }
	} else {
	    throw new Exception("Not Found Service Module Name [" + dbioname + "]");			
	}
    }
}
