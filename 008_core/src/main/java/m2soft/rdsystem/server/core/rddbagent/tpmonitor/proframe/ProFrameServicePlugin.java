/*
 * Reads service metadata through the engine's ResourceUtil and IOFormatterUtil and turns each
 * service's input and output map messages into parameter and column descriptions. It also runs a
 * service through ServiceBroker and writes the list result as pipe-delimited values. Both metadata
 * lookups reset a shared field list and walk every message the map references with getFields.
 * getFields recurses into included messages and keeps only fields whose comment starts with "<I>"
 * or "<O>", and the collected ParamInfo list becomes a DesignParamInfo or a DesignMetaInfo.
 * service first writes the column header taken from the output metadata. It then calls the broker
 * and writes the values of each row, escaped by writeData.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe;

import com.tmax.proframe.engine.ServiceBroker;
import com.tmax.proframe.engine.ServiceRequest;
import com.tmax.proframe.engine.ServiceResponse;
import com.tmax.proframe.object.SystemHeader;
import com.tmaxsoft.proframe.engine.interaction.common.ResourceUtil;
import com.tmaxsoft.proframe.engine.interaction.ioformatter.IOFormatterUtil;
import com.tmaxsoft.proframe.resourcemodels.Map;
import com.tmaxsoft.proframe.resourcemodels.MapType;
import com.tmaxsoft.proframe.resourcemodels.Message;
import com.tmaxsoft.proframe.resourcemodels.MessageType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfoSource;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.plugin.ParamInfo;
import m2soft.rdsystem.server.core.plugin.Plugin;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

public class ProFrameServicePlugin extends Plugin implements DesignMetaInfoSource {

	/**
	 * The same header line that ProFrameService writes on success.
	 */
	static final String SUCCESS = "1|1008|0";

	/**
	 * A field is collected only when its comment starts with one of these prefixes; a field with
	 * no comment or another prefix is skipped.
	 */
	static final String COMMENT_IN = "<I>";
	static final String COMMENT_OUT = "<O>";

	public static boolean debug = false;

	/**
	 * These lists are filled by getFields and reset at the start of each lookup, so a result is
	 * only valid until the next lookup on this instance; the lookups are synchronized, as one
	 * instance serves the server's requests (PluginMiddleWare).
	 */
	ArrayList in_paramlist, out_paramlist;

	/**
	 * Length used when a field's length is missing or is not an integer.
	 */
	static int MAX_LENGTH = 1024;
	/**
	 * Read in service for the "proframe.category" property.
	 */
	RdPropertyManager rp = null;
	
	public ProFrameServicePlugin() throws Exception {
		rp = RdPropertyManager.getInstance();
	}
	

	// Collects commented fields of the message (recursing into includes) into the in (type 1) or out (type 2) list
	 public void getFields(Message msg, String refName, int type){
		// refName is the dotted path of the enclosing includes, and "" at the top level.
		if(msg == null) return;

		
		
		// The list mixes Data fields and Include references; entries of any other type are
		// ignored.
		List tmp_plist = msg.getDataOrIncludeOrNested();
		
		Object obj = null;
		
		String pname = "";
		String ptype = "";
		String plength = "10";
		String comment = null;

		int tmpType  = 1;
		int tmpLength = MAX_LENGTH;
		for(int i=0; i< tmp_plist.size(); i++){
			obj = tmp_plist.get(i);
			
			if(obj instanceof MessageType.Data){
				MessageType.Data dobj = (MessageType.Data)obj;
				comment = dobj.getComment();

				if(comment != null){
					
					// A top-level field "acct" is named "acct". Inside an include named "hdr" it
					// becomes "hdr.acct", and one level deeper "hdr.sub.acct".
					if (refName.equals(""))
						pname = refName + dobj.getName();
					else
						pname = refName + "." + dobj.getName();

					
					ptype = dobj.getType();
					// Only these four type names are mapped. Any other type name gives code 1.
					if(ptype.equals("Integer"))
						tmpType = 2;
					else if(ptype.equals("String"))
						tmpType = 1;
					else if(ptype.equals("Number"))
						tmpType = 7;
					else if(ptype.equals("Container"))
						tmpType = 14;
					else
						tmpType = 1;
					
					// A null or non-numeric length such as "abc" makes parseInt throw, and the
					// catch falls back to 1024.
					plength = dobj.getLength();
					try {
						tmpLength = Integer.parseInt(plength);
					} catch (Throwable ex) {
						tmpLength = MAX_LENGTH;
					}
					
					// A pass with type 1 keeps only "<I>" fields and a pass with type 2 keeps only
					// "<O>" fields, so the same field walk serves both lookups.
					if(comment.startsWith(COMMENT_IN) && type == 1)
						in_paramlist.add(new ParamInfo(pname, getTypeToRd(tmpType), tmpLength));
					
					if(comment.startsWith(COMMENT_OUT) && type == 2)
						out_paramlist.add(new ParamInfo(pname, getTypeToRd(tmpType), tmpLength));
				}
				
			} else if(obj instanceof MessageType.Include){
				MessageType.Include iobj = (MessageType.Include)obj;

				// The included message is resolved by its ref and walked with the same type, so
				// its fields enter the list at the include's position in document order.
				if (refName.equals(""))
					getFields(IOFormatterUtil.getMessage(iobj.getRef()), refName + iobj.getName(), type);
				else
					getFields(IOFormatterUtil.getMessage(iobj.getRef()), refName + "." + iobj.getName(), type);
			}
		}
	}

	public String[] getServiceList() throws Exception {
		String[] serviceUnit = null;
		String node_list = null;

		List slist = ResourceUtil.getServiceList();

		// A null service list gives an empty array, so the caller writes a count of 0.
		if (slist == null)
			serviceUnit = new String[0]; //아무것도 리턴안함
		else {
			int list_count = slist.size();
			serviceUnit = new String[list_count];
			for (int i = 0; i < list_count; i++) {
				node_list = (String) slist.get(i);
				// A null entry leaves a null slot in the array.
				if (node_list != null) {
					serviceUnit[i] = node_list;
				}
			}
		}
		if (debug){
			for (int i = 0; i < serviceUnit.length; i++)
				System.out.println(serviceUnit[i]);
		}
		return serviceUnit;
	}

	public String[] getServiceUnit(String txCode) throws Exception {

		String[] fnCodeList = null;
		String node_list = null;

		// Unlike getServiceList, this result is used without a null check.
		List slist = ResourceUtil.getFunctionCodeList(txCode);

		int list_count = slist.size();
		fnCodeList = new String[list_count];
		for (int i = 0; i < list_count; i++) {
			node_list = (String) slist.get(i);
			if (node_list != null) {
				fnCodeList[i] = node_list;
			}
		}

		if (debug) {
			for (int i = 0; i < fnCodeList.length; i++)
				System.out.println(fnCodeList[i]);
		}
		return fnCodeList;
	}


	public DesignParamInfo getDesignParamInfo(String serviceName,
			String unitName) throws Exception {
		// unitName is ignored; the result is the same as the one-argument lookup.
		return getDesignParamInfo(serviceName);
	}

	
	public synchronized DesignParamInfo getDesignParamInfo(String serviceName) throws Exception {
		// The list is replaced before the walk, so results from an earlier lookup on this instance
		// do not carry over.
		in_paramlist = new ArrayList();
		String input_mapName;
		DesignParamInfo paraminfo = null;
		input_mapName = ResourceUtil.getInputMap(serviceName);

		Map input_map = IOFormatterUtil.getMap(input_mapName);

		// Null goes back to the caller, which reports the service as not found.
		if (input_map == null) {
			System.out.println("Not Found Prameter Information");
			return paraminfo;
		}
		MapType.Input[] ilist = IOFormatterUtil.getInputs(input_map);
		int icount = ilist.length;
		Message msg = null;
		for(int i=0;i<icount;i++){
			MapType.Input input = ilist[i];

			msg = IOFormatterUtil.getMessage(input.getRef());

			getFields(msg, "", 1);
		}
		
		if (in_paramlist != null) {
			int count = in_paramlist.size();
			// The parameter order follows the map's inputs and then the field order within each
			// message. That index is what ProFrameService gives each ArgumentInfo.
			paraminfo = new DesignParamInfo(
					(ParamInfo[]) in_paramlist.toArray(new ParamInfo[count]));
		}
		if (debug) {
			System.out.println("> " + serviceName + " parameter count :" + paraminfo.getParamCount());
			for (int i = 0; i < paraminfo.getParamCount(); i++) {
				ParamInfo info = paraminfo.getParamInfo(i);
				System.out.print(info.getParamName() + ":");
				System.out.print(info.getType() + ":");
				System.out.println(info.getMaxLength());
			}
		}

		return paraminfo;
	}

	public DesignMetaInfo getDesignMetaInfo(String serviceName, String unitName)
			throws Exception {

		return getDesignMetaInfo(serviceName);
	}
	

	
	public synchronized DesignMetaInfo getDesignMetaInfo(String serviceName) throws Exception {
		DesignMetaInfo returninfo = null;
		// The output list is reset here, so an earlier lookup's columns never carry over.
		out_paramlist = new ArrayList();
		String output_mapName;

		output_mapName = ResourceUtil.getOutputMap(serviceName);
		Map out_map = IOFormatterUtil.getMap(output_mapName);
		if (out_map == null) {
			System.out.println("Not Found Return Column Information");
			return returninfo;
		}
		
		MapType.Output[] ilist = IOFormatterUtil.getOutputs(out_map);
		int icount = ilist.length;
		Message msg = null;
		MapType.Output output = null;
		for(int i=0; i<icount; i++){
			output = ilist[i];
			
			msg = IOFormatterUtil.getMessage(output.getRef());
			
			getFields(msg, "", 2);
		}

		if (out_paramlist != null) {
			int count = out_paramlist.size();
			ColumnInfo[] retcolumns = new ColumnInfo[count];
			ParamInfo retinfo = null;
			for (int i = 0; i < count; i++) {
				retinfo = (ParamInfo) out_paramlist.get(i);
				// Each output ParamInfo becomes a column with the same name, type code and maximum
				// length.
				retcolumns[i] = new ColumnInfo(retinfo.getParamName(), retinfo
						.getType(), retinfo.getMaxLength());
			}
			returninfo = new DesignMetaInfo(retcolumns);
		}

		if (debug) {
			System.out.println(" >" + serviceName + " return column count :"
					+ returninfo.getColumnCount());
			for (int i = 0; i < returninfo.getColumnCount(); i++) {
				ColumnInfo info = returninfo.getColumnInfo(i);
				System.out.print(info.getColumnName() + ":");
				System.out.print(info.getTypeOfJavaSqlTypes() + ":");
				System.out.println(info.getMaxLength());
			}
		}

		return returninfo;
	}

	public void service(RDOutputStreamWriter out, String serviceName, String unitName, ArgumentInfo[] argumentInfos) throws Exception {
		service(null, out, serviceName, unitName, argumentInfos);	
	}

	/**
	 * Order of work: look up the output metadata, write the success header and the column rows,
	 * build and send the request, then write a second success line followed by the row data.
	 */
	public void service(RDOutputStream o, RDOutputStreamWriter out, String serviceName, String unitName,
			ArgumentInfo[] argumentInfos) throws Exception {
		DesignMetaInfo rinfo = getDesignMetaInfo(serviceName);
		if (rinfo != null) {
			out.println(SUCCESS);
			out.println(rinfo.getColumnCount());
			for (int i = 0; i < rinfo.getColumnCount(); i++) {
				ColumnInfo cinfo = rinfo.getColumnInfo(i);
				out.println(cinfo.getColumnName() + "|"
						+ cinfo.getTypeOfJavaSqlTypes() + "|"
						+ cinfo.getMaxLength());
			}
		
			ServiceRequest req = new ServiceRequest();
			// The category comes from the property manager and defaults to "".
			req.setCategory(rp.getProperty("proframe.category", ""));
			SystemHeader header = req.getSystemHeader();
			header.setPfmClntIp("127000000001");
			// The transaction code and the function code in the header select what the broker
			// runs.
			header.setPfmTxCode(serviceName);
			header.setPfmFnCd(unitName);

			req.setSystemHeader(header);
			
			// Request에 파라미터 설정
			
			int args_count = argumentInfos.length;
			// Each argument is put under its field name, so dotted names from includes are sent as
			// they stand, and null values are put as well.
			for(int i=0; i<args_count; i++)
				req.put(argumentInfos[i].getColumnName(), argumentInfos[i].getValue());
						
			ServiceBroker broker = ServiceBroker.getInstance();
			
			try{
			ServiceResponse res = broker.call(req);			
			// List형태 리턴의 경우
			// First Out Params 수신
					
			if (rinfo.getColumnCount() == 0) {
				out.println(SUCCESS);
				return;
			}
			String first_out_column_name =  rinfo.getColumnInfo(0).getColumnName();
			
			// The number of rows is taken from the array stored under the first output column's
			// name.
			List list = res.getArrayType(first_out_column_name);
			out.println(SUCCESS);
			
			// A null list leaves the reply with both headers and no row data.
			if(list == null)
				return;
			
			int record_count = list.size();
			if (debug) {
				System.out.println(">>>>>>>>ProFrameService ("+serviceName+") record total count ="+ record_count);
			}
		
			// A value is read per column at row index i, and every value is followed by "|" with
			// no line break between rows. Two columns and two rows print "a|b|c|d|". A null value
			// writes only its separator, which keeps the column positions.
			for (int i = 0; i < list.size(); i++) {
				for (int k = 0; k < rinfo.getColumnCount(); k++) {
					String field_data = res.getListValue(rinfo.getColumnInfo(k).getColumnName(), i);
					if (field_data != null)
						writeData(out, field_data);
					out.print("|");
				
					if (debug) {
						System.out.print(field_data + "|");
					}
				}
				if (debug) {
					System.out.println();
				}
			}
			
			} catch (Throwable e){
				throw e;
			}
			
			if (debug) {
				System.out.println("4) Start processServiceExecute call after time="
				 + System.currentTimeMillis());
			}
		} else {
			out.println("0|Not Found ProFameSerive (" + serviceName + ")");
		}
	}

	public void writeData(RDOutputStreamWriter out, String compData) throws Exception {

		// Backquotes are doubled before pipes are prefixed, so the escape characters added next
		// are not doubled. For example, "a|b`c" becomes "a|b``c" and then "a`|b``c".
		compData = RDUtil.replace(compData, "`", "``");
		if (compData.indexOf("|") == -1) {
			out.print(compData);
			return;
		}
		compData = RDUtil.replace(compData, "|", "`|");
		out.print(compData);
	}
	

	/**
	 * Maps an internal field type code to a java.sql.Types value stored as a byte; a code not
	 * listed keeps VARCHAR. getFields only ever passes 1, 2, 7 or 14.
	 */
	private byte getTypeToRd(int dbioFieldType){
		byte rdtype = Types.VARCHAR;

		switch(dbioFieldType){
		case 1://STRING: 
				rdtype = Types.VARCHAR; 
				break;
        case 10: // PK: 
        		rdtype = Types.CHAR;
        		break;
        case 2: // INTEGER: 
        		rdtype = Types.INTEGER;
        		break;
        case 7: // DECIMAL: 
        		rdtype = Types.NUMERIC;
        		break;
        case 4: // NUMBER:
        		rdtype =  Types.DOUBLE;
        		break;
        case 13: // RECORD:
        		rdtype = Types.LONGVARBINARY;
        		break;
        		
        case 14: // CONTAINER: 
        		rdtype = Types.LONGVARCHAR;
        		break;
        case 15: // LINKED : 
        	    rdtype = Types.LONGVARBINARY;
        	break;
        case 3: // REAL
            rdtype = Types.FLOAT;
        	break;
        case 5: // BIT STRING(string)
            rdtype = Types.BIGINT;
        	break;
        case 16: // PACKED DECIMAL
            rdtype = 11;
        	break;
        case 6: // SMALL INT
        	rdtype = Types.NUMERIC;
        	break;
        case 12: // ASCIZ
        	rdtype = Types.VARCHAR;
        	break;
        case 11: // EBCDIC
        	rdtype = Types.VARCHAR;
        	break;
        case 17: //BLOB 
        	rdtype = 9;
        	break;
        	
		}
		
		return rdtype;	
	}

}
