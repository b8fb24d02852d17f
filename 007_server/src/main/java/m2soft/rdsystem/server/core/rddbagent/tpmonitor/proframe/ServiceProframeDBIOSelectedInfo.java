/*
 * Describes the result columns of one DBIO module. The constructor requires a non-empty dbioname,
 * so a bad request fails before process ends the response header. dbIoSelectedInfo then asks
 * ProFrameDBIOPlugin for the module's result metadata. It writes a fixed header line, the column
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


public class ServiceProframeDBIOSelectedInfo extends AbstractService 
{
    public static boolean debug = false;

    String dbioname = null;

    public ServiceProframeDBIOSelectedInfo(RDOutputStream o, RDOutputStreamWriter out,
                        RDHttpResponse response, RDHttpRequest request,
                        boolean iencoding, boolean oencoding, boolean compress) throws Exception
    {
        super(o, out, response, request, iencoding, oencoding, compress);
	
	getParameter();
    }

    public void process() throws Exception
    {
	response.endHeader();

	dbIoSelectedInfo();
    }
	
    private void getParameter() throws Exception
    {
	dbioname  = request.getParameter("dbioname");
	if (dbioname == null || dbioname.equals(""))
	{
	    throw new Exception("Not found request parameter [dbioname]");			
	}
    }

    private void dbIoSelectedInfo() throws Exception 
    {
	ProFrameDBIOPlugin service = new ProFrameDBIOPlugin();
	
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
	    throw new Exception("Not Found DBIO Module Name [" + dbioname + "]");			
	}
    }
}
