/*
 * Handles one request by running the handler chosen by a numeric opcode through a
 * ProFrameServicePlugin built for that request, and writes the reply to the text writer as lines
 * of pipe-separated fields. Most handlers read the service name from the "dbioname" request
 * parameter. On success they write the header line "1|1008|0", then a count, then that many rows.
 * A lookup that finds nothing gets one line starting with "0|". The execute opcode hands both the
 * raw stream and the writer to the plugin, which then writes the whole reply itself.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.log.l.RdLog;

public class ProFrameService {
	private RDOutputStreamWriter out;
	private RDOutputStream o;
	private RDHttpRequest request;
	/**
	 * Static, so it is shared by every instance. When true, timings, parameter values and stack
	 * traces go to standard output.
	 */
	public static boolean debug = false;
	/**
	 * Request parameter that holds the service name for opcodes 405 to 408; the service list (404)
	 * reads no parameter.
	 */
	private static String SERVICEKEYNAME = "dbioname";
	/**
	 * Only the execute handler reads this function code, which the plugin places in the request
	 * header.
	 */
	private static String SERVICE_FUNCTION_CODE = "fncode";

	/**
	 * The response argument is accepted but not stored; all output goes through the two streams.
	 */
	public ProFrameService(RDOutputStream o, RDOutputStreamWriter out,
			RDHttpResponse response, RDHttpRequest request) {
		this.out = out;
		this.o = o;
		this.request = request;
	}

	/**
	 * Any Throwable raised by a handler is caught below and sent to the client as one "0|" line
	 * instead of being thrown to the caller.
	 */
	public void process(int opcode) throws Throwable {
		try {
			// A new plugin per call, so this path never shares the plugin's field lists between
			// requests.
			ProFrameServicePlugin service = new ProFrameServicePlugin();

			switch (opcode) {
			case 404: // service list
				processServiceList(service);
				break;

			case 405: // parameter info
				processServiceParamInfo(service);
				break;

			case 406: // selected column info
				processServiceSelectedInfo(service);
				break;

			case 407: // execute
				processServiceExecute(service);
				break;

			case 408: // function code list
				processFunctionCodeList(service);
				break;

			default:
				// An unmapped opcode, e.g. 409, gets this error line and no exception.
				out.println("0|Service Error(O) - ProFrame Service");
			}

		} catch (Throwable ex) {
			if (debug) {
				ex.printStackTrace();
			}
			RdLog.Log("ProFrameServiceService", "process()", ex, 0);
			// This error means a class could not be loaded at runtime, such as the engine classes
			// the plugin imports, so a fixed message replaces the class name.
			if(ex instanceof NoClassDefFoundError)
				out.println("0|ProFrame Service Not Supported On Current Configuraton!!");
			else 
				out.println("0|" + ex.toString());		
		}
	}

	private void processServiceList(ProFrameServicePlugin service)
			throws Throwable {
		if (debug) {
			System.out.println("\n1) Start processServiceList, time="
					+ System.currentTimeMillis());
		}

		String[] dbionames = service.getServiceList();

		if (debug) {
			System.out.println("\n1) Start processServiceList, call after time="
					+ System.currentTimeMillis());
		}
		// With services "A" and "B" the reply is "1|1008|0", "2", "A", "B"; an empty list writes
		// the count 0 and no rows.
		out.println("1|1008|0");
		out.println(dbionames.length);
		for (int i = 0; i < dbionames.length; i++) {
			out.println(dbionames[i]);
		}
	
		
		if (debug) {
			System.out.println("\n1) End processServiceList, time="
					+ System.currentTimeMillis());
		}
	}

	private void processFunctionCodeList(ProFrameServicePlugin service)
			throws Throwable {
		if (debug) {
			System.out.println("\n1) Start processFunctionCodeList, time="
					+ System.currentTimeMillis());
		}

		String txCode = request.getParameter(SERVICEKEYNAME);
		// The service name acts as the transaction code whose function codes are listed, in the
		// same count-then-rows form.
		String[] fnCodeList = service.getServiceUnit(txCode);
		if (debug) {
			System.out
					.println("\n1) Start processFunctionCodeList, call after time="
							+ System.currentTimeMillis());
		}
		out.println("1|1008|0");
		out.println(fnCodeList.length);
		for (int i = 0; i < fnCodeList.length; i++) {
			out.println(fnCodeList[i]);
		}
		if (debug) {
			System.out.println("\n1) End processFunctionCodeList, time="
					+ System.currentTimeMillis());
		}
	}

	private void processServiceParamInfo(ProFrameServicePlugin service)
			throws Throwable {
		if (debug) {
			System.out.println("\n2) Start processServiceParamInfo, time="
					+ System.currentTimeMillis());
		}

		String dbioname = request.getParameter(SERVICEKEYNAME);
		DesignParamInfo dinfo = service.getDesignParamInfo(dbioname);

		if (debug) {
			System.out
					.println("\n2) Start processServiceParamInfo, call after time="
							+ System.currentTimeMillis());
		}

		// Null means the plugin found no input map for this name.
		if (dinfo != null) {
			out.println("1|1008|0");
			out.println(dinfo.getParamCount());
			for (int jj = 0; jj < dinfo.getParamCount(); jj++) {
				// Each row is name|type|maxLength followed by the constant "|1|1"; a String field
				// of length 20 named "acct" gives "acct|12|20|1|1".
				out.println(dinfo.getParamInfos()[jj].getParamName() + "|"
						+ dinfo.getParamInfos()[jj].getType() + "|"
						+ dinfo.getParamInfos()[jj].getMaxLength() + "|1|1");
			}
		} else {
			out.println("0|Not Found Service Module Name(" + dbioname + ")");
		}

		if (debug) {
			System.out.println("\n2) End processServiceParamInfo, time="
					+ System.currentTimeMillis());
		}
	}

	private void processServiceSelectedInfo(ProFrameServicePlugin service)
			throws Throwable {
		if (debug) {
			System.out.println("\n3) Start processServiceSelectedInfo, time="
					+ System.currentTimeMillis());
		}

		String dbioname = request.getParameter(SERVICEKEYNAME);
		DesignMetaInfo rinfo = service.getDesignMetaInfo(dbioname);

		if (debug) {
			System.out
					.println("\n3) Start processServiceSelectedInfo, call after time="
							+ System.currentTimeMillis());
		}

		if (rinfo != null) {
			out.println("1|1008|0");
			out.println(rinfo.getColumnCount());
			for (int i = 0; i < rinfo.getColumnCount(); i++) {
				ColumnInfo cinfo = rinfo.getColumnInfo(i);
				
				// Column rows carry only three fields, without the "|1|1" suffix used for
				// parameters.
				out.println(cinfo.getColumnName() + "|"
						+ cinfo.getTypeOfJavaSqlTypes() + "|"
						+ cinfo.getMaxLength());
				
			}
		} else {
			out.println("0|Not Found Service Module Name(" + dbioname + ")");
		}

		if (debug) {
			System.out.println("\n3) End processServiceSelectedInfo, time="
					+ System.currentTimeMillis());
		}
	}

	private void processServiceExecute(ProFrameServicePlugin service)
			throws Throwable {
		if (debug) {
			System.out.println("\n4) Start processServiceExecute, time="
					+ System.currentTimeMillis());
		}

		String txcode = request.getParameter(SERVICEKEYNAME);
		String fncode = request.getParameter(SERVICE_FUNCTION_CODE);

		String tmp_count_str = request.getParameter("vcount");
		// A missing vcount parameter rejects the request before any lookup; an empty one is
		// treated as "0".
		if (tmp_count_str == null) {
			out.println("0|vcount is null");
			return;
		}
		if (tmp_count_str.equals("")) {
			tmp_count_str = "0";
		}
		// The input definitions are read again so the argument names match the fields that the
		// service's input map declares.
		DesignParamInfo dinfo = service.getDesignParamInfo(txcode);
		if (dinfo == null) {
			out.println("0|Not Found Service Module Name(" + txcode + ")");
			return;
		}

		ArgumentInfo[] ainfos = new ArgumentInfo[dinfo.getParamCount()];

		for (int i = 0; i < dinfo.getParamCount(); i++) {
			String paramName = dinfo.getParamInfo(i).getParamName();
			// Each argument takes its value from the request parameter named after the field,
			// which can be dotted such as "hdr.acct". A parameter that was not sent gives a null
			// value.
			ainfos[i] = new ArgumentInfo(i, paramName,
					request.getParameter(paramName));
			if (debug) {
				System.out.println(paramName + "="
						+ request.getParameter(paramName));
			}
		}
		// The plugin writes the whole reply from here on, including its own success header.
		service.service(o, out, txcode, fncode, ainfos);

		if (debug) {
			System.out.println("\n4) End processServiceExecute, time="
					+ System.currentTimeMillis());
		}
	}

}
