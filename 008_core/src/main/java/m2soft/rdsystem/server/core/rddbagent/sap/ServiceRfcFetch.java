/*
 * Runs a named remote function on an SAP system and streams its results back as text. process
 * reads the request into fields, borrows a connection, looks up the function template, fills
 * import parameters and import tables, executes the call, and writes the reply with writeData. The
 * reply is an export-parameter block (status line, field count, one metadata line per field, then
 * one line of values), followed by either a return-table block or an empty block when no otable is
 * named. The request fields are per-instance state set by getReqParam and read by the later steps,
 * so getReqParam must run first.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;

public class ServiceRfcFetch extends SapService implements ISapService {

    private String service;
    private String funcname;
    /**
     * Name of the table parameter whose rows are sent back; when absent, an empty block is written
     * in its place.
     */
    private String otable;
    /**
     * Raw importparam values, each in the form name|type|value.
     */
    private String[] importparams;

    /**
     * itable and idata values are paired by table name: the text before the first '|' in itable,
     * and the text before the first '{' in idata. Import tables are filled only when both arrays
     * were sent.
     */
    private String[] itables;
    private String[] idatas;


    public void process(RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request) throws Exception {

        JCO.Client client = null;

        try {
            this.getReqParam(request);
            client = RDSAPConManager.getInstance().getConnection(service);
            JCO.Repository mRepository = new JCO.Repository("SAPRDAgent", client);
            IFunctionTemplate ftemplete = mRepository.getFunctionTemplate(funcname);
            // An unknown function name writes its own error line and returns; the finally block
            // still releases the connection.
            if (ftemplete == null) {
                out.println("0|[RFC Error] Not found function (" + funcname + ")");
                return;
            }
            JCO.Function function = ftemplete.getFunction();
            // Parameters must be set before execute, and writeData reads the export and table
            // lists only after the call has filled them.
            this.setFuncParam(function);
            client.execute(function);
            this.writeData(out, function);

        } catch (OutOfMemoryError e) {
            logger.log(e, e.getClass().toString());
            out.println(FAIL + "[SAP]OutOfMemoryError: ReturnTable is too big");

        } catch (Exception e) {
            // Missing parameters, unknown type letters, number parsing failures and JCo errors end
            // here as a single FAIL line carrying the message.
            logger.log(e, e.getMessage());
            out.println(FAIL + e.getMessage());
        } finally {
            if (client != null) {
                RDSAPConManager.getInstance().releaseConnection(client);
            }
        }
    }


    private void getReqParam(RDHttpRequest request) throws Exception {

        //set Service Name
        this.service = request.getParameter("service");
        if (this.service == null || this.service.equals("")) throw new Exception("Not found request parameter [service]");

        //set Function Name
        this.funcname = request.getParameter("funcname");
        if (this.funcname == null || this.funcname.equals("")) throw new Exception("Not found request parameter [funcname]");

        //set Export Table Data
        this.otable = request.getParameter("otable");


        //set Import Param Data
        this.importparams = request.getParameterValues("importparam");


        //set Import Table Param Data
        this.itables = request.getParameterValues("itable");
        this.idatas = request.getParameterValues("idata");

    }

    private void setFuncParam(JCO.Function function) throws Exception {

        // The table list is read once here and reused for every import table filled below.
        JCO.ParameterList tableparam = function.getTableParameterList();

        // Scalar import parameters are parsed and set first, independently of the import tables.
        if (importparams != null && importparams.length > 0) {
            SapColInfo[] cols = this.getColInfoImportParam(importparams);
            this.setValues(function, cols);
        }

        // Each itable needs an idata with the same table name, or getColInfoImportTableParam
        // throws before any table is touched.
        if (itables != null && idatas != null) {
            Hashtable tableParams = this.getColInfoImportTableParam(itables, idatas);
            if (tableParams != null) {
                Enumeration tblnames = tableParams.keys();
                String tmp_tblname = null;
                TableParam tblparam = null;
                // Hashtable enumeration order is unspecified, which does not matter here because
                // each table is filled on its own.
                while (tblnames.hasMoreElements()) {
                    tmp_tblname = (String) tblnames.nextElement();
                    tblparam = (TableParam) tableParams.get(tmp_tblname);
                    if (tblparam != null) {
                        // A table parameter with no parsed rows is left untouched.
                        if (tblparam.getNumRows() > 0) {
                            JCO.Table paramtbl2 = tableparam.getTable(tmp_tblname);    // Set Table Returns for more data
                            Vector datas = tblparam.getRows();
                            for (int i = 0; i < tblparam.getNumRows(); i++) {
                                // appendRow adds an empty row and makes it the current row, so the
                                // setValue calls below write into that new row.
                                paramtbl2.appendRow();
                                SapColInfo[] cols = tblparam.getColumnInfos();
                                String[] fielddata = (String[]) datas.get(i);
                                for (int j = 0; j < tblparam.getNumFields(); j++) {
                                    switch (cols[j].getColType()) {
                                        case 'C':    //Space
                                        case 'N': //null
                                        case 'g':    // NOT STATIC LENGTH CHAR
                                            paramtbl2.setValue(fielddata[j], cols[j].getColName());
                                            break;
                                        case 'D': //0
                                            paramtbl2.setValue(fielddata[j], cols[j].getColName());
                                            break;
                                        case 'F':    //0
                                            paramtbl2.setValue(new Double(fielddata[j]).doubleValue(), cols[j].getColName());
                                            break;
                                        case 's': //0
                                        case 'b':    //NOT STATIC LENGTH BYTE
                                        case 'I':        //0
                                            paramtbl2.setValue(new Integer(fielddata[j]).intValue(), cols[j].getColName());
                                            break;
                                        case 'P':    //0
                                            paramtbl2.setValue(new BigDecimal(fielddata[j]), cols[j].getColName());
                                            break;
                                        case 'T': //null
                                            paramtbl2.setValue(fielddata[j], cols[j].getColName());
                                            break;
                                        case 'X':    // null string
                                        case 'y':    // NOT STATIC LENGTH BYTE
                                            paramtbl2.setValue(fielddata[j].getBytes(), cols[j].getColName());
                                            break;
                                        case 'u':   //Space
                                            // For type u the column is a structure: its first
                                            // field receives the text, and the structure is then
                                            // written back to the column.
                                            JCO.Structure structure = paramtbl2.getStructure(cols[j].getColName());
                                            structure.setValue(fielddata[j], 0);
                                            paramtbl2.setValue(structure, cols[j].getColName());
                                            break;
                                        default:
                                            // Any other letter aborts the whole request; rows
                                            // already appended stay in the function, but the
                                            // function is never executed.
                                            throw (new Exception("Not Supported fieldType-->" + cols[j].getColType() + "," + cols[j].getColName()));

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Return table 을 Clent 로 전송함.
     *
     * @param out
     * @param function
     * @throws Exception
     */
    private void writeData(RDOutputStreamWriter out, JCO.Function function) throws Exception {

        JCO.ParameterList exportparam = function.getExportParameterList();
        JCO.ParameterList tableparam = function.getTableParameterList();

        //RFCFETCH():Export List is: Export 의 데이타를 리턴
        exportParamColumnInfo(out, exportparam);


        // With an otable, the reply continues with the table metadata, a SUCCESS line, then the
        // row values. Without one, an empty block (SUCCESS and 0) is written instead, so a second
        // block always follows the export block.
        if (otable != null && !otable.equals("")) {

            JCO.Table table = tableparam.getTable(otable);

            //Column Info(Return Table의 Column Info)
            int colCount = printRfcFetchColumnInfo(out, table);


            //String Success
            out.println(SUCCESS);

            //Return Table IS: Return Table 정보 리턴
            int numrow = table.getNumRows();
            int j = 0;
            // Rows are written back to back: every value is followed by ~|~ and no line break
            // separates rows. Rows can therefore be told apart only by counting colCount values;
            // for example, 2 rows of 3 columns give one run of 6 values.
            for (int i = 0; i < numrow; i++) {
                // setRow moves the table cursor so that getString(j) reads column j of row i.
                table.setRow(i);
                for (j = 0; j < colCount; j++) {
                    out.print(table.getString(j));
                    out.print(TABLE_DATA_DELIMETER);
                }

            }
        } else {
            //RFCFETCH():Return Table is null
            printRfcExportPramColumnInfo(out, null);
        }
    }


    private SapColInfo[] getColInfoImportParam(String[] importParams) {

        // Returns null when there are no parameters; setFuncParam calls this only when at least
        // one is present.
        if (importParams == null || importParams.length == 0) return null;

        int importCount = importParams.length;
        SapColInfo[] retCols = new SapColInfo[importCount];

        for (int i = 0; i < importCount; i++) {

            // StringTokenizer treats '|' as a separator and skips empty tokens. So 'BUKRS|C|1000'
            // gives name BUKRS, type C and value 1000, while 'BUKRS|C' and 'BUKRS|C|' give an
            // empty value. A value containing '|' keeps only its first piece.
            StringTokenizer tokens = new StringTokenizer(importParams[i], TABLE_COLUMN_DELIMETER);

            String f = tokens.nextToken();    // Per Colum Name
            if (!tokens.hasMoreTokens()) {
                throw new IllegalArgumentException("Not found type of import parameter (" + f + ")");
            }
            // Only the first character of the type token is kept.
            char t = ((tokens.nextToken()).charAt(0));    // t type
            String v;
            if (tokens.hasMoreTokens()) {
                v = tokens.nextToken();
            } else {
                v = "";
            }
            retCols[i] = new SapColInfo(f, t, v);
        }

        return retCols;
    }


    private void setValues(JCO.Function ft, SapColInfo[] cols) throws Exception {

        for (int i = 0; i < cols.length; i++) {

            // A parameter with an empty value is skipped, leaving it as JCo created it in the
            // function.
            if (cols[i].getParamValue() != null && !cols[i].getParamValue().equals("")) {
                // The numeric conversions throw NumberFormatException on bad text, which process
                // reports as a FAIL line.
                switch (cols[i].getColType()) {
                    case 'C':    //Space
                    case 'N': //null
                    case 'g':    // NOT STATIC LENGTH CHAR
                        ft.getImportParameterList().setValue(cols[i].getParamValue(), cols[i].getColName());
                        break;
                    case 'D': //0
                        ft.getImportParameterList().setValue(cols[i].getParamValue(), cols[i].getColName());
                        break;
                    case 'F':    //0
                        ft.getImportParameterList().setValue(new Double(cols[i].getParamValue()).doubleValue(), cols[i].getColName());
                        break;
                    case 's': //0
                    case 'b':    //NOT STATIC LENGTH BYTE
                    case 'I':        //0
                        ft.getImportParameterList().setValue(new Integer(cols[i].getParamValue()).intValue(), cols[i].getColName());
                        break;
                    case 'P':    //0
                        ft.getImportParameterList().setValue(new BigDecimal(cols[i].getParamValue()), cols[i].getColName());
                        break;
                    case 'T': //null
                        ft.getImportParameterList().setValue(cols[i].getParamValue(), cols[i].getColName());
                        break;
                    case 'X':    // null string
                    case 'y':    // NOT STATIC LENGTH BYTE
                        // getBytes encodes with the platform default charset.
                        ft.getImportParameterList().setValue(cols[i].getParamValue().getBytes(), cols[i].getColName());
                        break;
                    case 'u':   //Space
                    {
                        JCO.Structure structure = ft.getImportParameterList().getStructure(cols[i].getColName());
                        structure.setValue(cols[i].getParamValue(), 0);
                        ft.getImportParameterList().setValue(structure, cols[i].getColName());
                        break;
                    }
                    default: {
                        throw (new Exception("Not Supported fieldType-->" + cols[i].getColType() + "," + cols[i].getColName()));
                    }
                }
            }
        }
    }

    private Hashtable getColInfoImportTableParam(String[] itables, String[] idatas) {

        if (itables == null || idatas == null) return null;

        int importTCount = itables.length;
        Hashtable ret = new Hashtable();
        String tmp_tblname = null;
        for (int i = 0; i < importTCount; i++) {
            // The table name is the itable text before its first '|': 'ITAB|...' gives ITAB, which
            // is then compared with the text before '{' in each idata.
            tmp_tblname = getTableName(itables[i], '|');
            int j = 0;
            // The first idata with a matching name is used. If none matches, j ends equal to
            // idatas.length and the request fails.
            for (j = 0; j < idatas.length; j++) {
                if (getTableName(idatas[j], '{').equals(tmp_tblname)) {
                    break;
                }
            }
            if (j == idatas.length) {
                throw new IllegalArgumentException("Not found request parameter [idata] for table (" + tmp_tblname + ")");
            }
            // TableParam parses the column and row text. If itable repeats a table name, the later
            // entry replaces the earlier one in the map.
            ret.put(tmp_tblname, new TableParam(tmp_tblname, itables[i], idatas[j]));
        }
        return ret;
    }


    /**
     * Returns the text before the first occurrence of the delimiter, or null when the delimiter
     * does not occur; 'ITAB{...' with '{' gives ITAB.
     */
    private String getTableName(String parseStr, char tbl_delmiter) {

        String tblname = null;
        int tindex;

        tindex = parseStr.indexOf(tbl_delmiter);
        if (tindex != -1) {
            tblname = parseStr.substring(0, tindex);
        }
        return tblname;
    }

    /**
     * Export Table IS: Export Pramiter의 STRUCTER 데이타를 클라이언트로 전송
     *
     * @param out
     * @param exportparam
     * @throws Exception
     */
    private void exportParamColumnInfo(RDOutputStreamWriter out, JCO.ParameterList exportparam) throws Exception {

        int colCount = 0;

        // A null list means there are no export parameters, and an empty block of SUCCESS and 0 is
        // written so that the reply keeps its first block.
        if (exportparam == null || exportparam.equals("")) {
            // return struct 가 없다.
            printRfcExportPramColumnInfo(out, null);
        } else {

            IMetaData meta = exportparam.getMetaData();
            // Export Parmeter 의 Metadata정보를 클라이언트로 전송
            int tcount = printRfcExportPramColumnInfo(out, meta);

            // The value line is written only when at least one metadata entry was sent. Its values
            // follow the same order as those entries, with structure fields flattened in place, so
            // each value matches one metadata line.
            if (tcount > 0) {
                out.println(SUCCESS);
                colCount = exportparam.getFieldCount();
                for (int i = 0; i < colCount; i++) {

                    if (exportparam.isStructure(i)) {
                        JCO.Structure struc = exportparam.getStructure(i);
                        int sfield_count = struc.getNumFields();
                        for (int j = 0; j < sfield_count; j++) {
                            //step3 데이타를 전송함. 컬럼벨류와 컬럼벨류 사이를 ~|~로 구분함. 로우별 데이타는 줄널로 구분함
                            out.print(struc.getString(j));
                            out.print(TABLE_DATA_DELIMETER);
                        }
                    } else {
                        out.print(exportparam.getString(i));
                        out.print(TABLE_DATA_DELIMETER);
                    }
                }
                // Ends the single line of export values.
                out.println("");
            }
        }
    }


    /**
     * Return Table 의 Metadata의 모든 정보를 Client로 전송한다
     * 3.1 - return columnName
     * 3.2 - return columnDataType
     * 3.3 - return columnLen
     *
     * @param out
     * @param table
     * @throws Exception
     */
    private int printRfcFetchColumnInfo(RDOutputStreamWriter out, JCO.Table table) throws Exception {

        StringBuffer retColinfo = new StringBuffer();
        int collength = 0; // 컬럼 Length
        int colCount = 0;        // 총 컬럼 카운트 수

        // A null table writes nothing and returns 0.
        if (table != null) {

            IMetaData retmt = table.getMetaData();
            //Step1. 리턴값이 있다는 걸 알리기 위해 성공 메시지를 보냄
            out.println(SUCCESS);
            // After a SUCCESS line and the column count, each column becomes one line
            // 'name|type|length', for example 'MATNR|C|18'.
            colCount = retmt.getFieldCount();
            //Step2. 총 컬럼의 카운트를 클라이언트로 보냄
            out.println(colCount);
            for (int i = 0; i < colCount; i++) {
                if (i < table.getNumRows()) {
                    table.setRow(i);
                }
                retColinfo.append(retmt.getName(i));                    //3.1 - return columnName
                retColinfo.append('|');
                char coltype = getDataTypeToChar(retmt.getType(i));    //3.2 - return columnDataType
                retColinfo.append(coltype);
                retColinfo.append('|');

                collength = retmt.getLength(i);                //3.3 - return columnLen
                retColinfo.append(collength);
                collength = 0;
                coltype = '\0';
                //3번. 컬럼 이름, 타입 이름, 길이를  클라이언트로 전송
                out.println(retColinfo);
                //버퍼 클리어
                retColinfo.delete(0, retColinfo.length());
            }

        }

        // writeData uses the returned count to know how many values make up each row.
        return colCount;

    }


    /**
     * Export table 의 Metadata의 모든 정보를 Client로 전송한다
     *
     * @param meta
     * @throws IOException
     */
    private int printRfcExportPramColumnInfo(RDOutputStreamWriter out, IMetaData meta) throws IOException {
        String structurename = "";

        int totalcount = 0;

        StringBuffer retColinfo = new StringBuffer();

        // With no metadata, the block is just SUCCESS and 0, the same shape writeData writes when
        // no return table is requested.
        if (meta == null) {
            out.println(SUCCESS);
            out.println(totalcount);
            return 0;
        }

        int size = meta.getFieldCount();

        // field Name[, field type ,field Length]
        //step1.정보를 클라이언트로 전송
        for (int i = 0; i < size; i++) {
            // Structure parameters are flattened: each field is listed as
            // 'STRUCT.FIELD|type|length' and counted on its own. An export list with one scalar
            // and a three-field structure therefore yields a count of 4.
            if (meta.isStructure(i)) {
                structurename = meta.getName(i);
                // A temporary structure is built from the metadata to iterate its field names,
                // types and lengths.
                JCO.Structure structure = new JCO.Structure(meta.getMetaData(i));
                JCO.FieldIterator iterator = structure.fields();

                while (iterator.hasMoreFields()) {
                    JCO.Field field = iterator.nextField();
                    retColinfo.append(structurename + "." + field.getName() + TABLE_COLUMN_DELIMETER
                            + getDataTypeToChar(field.getType()) + TABLE_COLUMN_DELIMETER
                            + field.getLength() + "\n");
                    totalcount++;
                }
            } else {

                retColinfo.append(meta.getName(i) + TABLE_COLUMN_DELIMETER
                        + getDataTypeToChar(meta.getType(i)) + TABLE_COLUMN_DELIMETER
                        + meta.getLength(i) + "\n");
                totalcount++;
            }
        }
        //phase2 컬럼수, 컬럼정셩
        out.println(SUCCESS);
        // The count precedes the entries. Since each entry already ends with a newline, println
        // leaves one empty line after the list.
        out.println(totalcount);
        // With a count of 0, no entry lines are written.
        if (totalcount != 0)
            out.println(retColinfo.toString());
        // Flushes the metadata block before the caller writes any value line.
        out.flush();
        return totalcount;
    }


}
