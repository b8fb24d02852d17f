/*
 * Exposes configured WebT pools and their service units as a report data source. It lists the
 * pools, gives each unit's parameter and return-column metadata, and runs a unit, writing the
 * reply as pipe-delimited text. Configuration comes from a TextFileParamParser held in a static
 * field, so the first instance loads it and registers any FDL field files, and later instances
 * reuse its pool table and meta array. service() checks the unit's parameter metadata, borrows a
 * pooled connection (creating the pool group after a first failed attempt), sends typed fields,
 * waits for the reply and formats it by the return-column metadata. main() walks through the same
 * calls from the console.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt;

import java.io.FileOutputStream;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfoSource;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.plugin.Plugin;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.meta.DesignInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.meta.WebTMetaInfo;
import m2soft.rdsystem.server.log.l.RdLog;

import tmax.webt.WebtBuffer;
import tmax.webt.WebtConnection;
import tmax.webt.WebtConnectionPool;
import tmax.webt.WebtException;
import tmax.webt.WebtField;
import tmax.webt.WebtFieldSet;
import tmax.webt.WebtRemoteService;
import tmax.webt.WebtSystem;

/**
 * <p>Title: WebTPlugin </p>
 * <p>Description: for Dynamic Query/Procedure Service </p>
 */

public class WebTPlugin extends Plugin implements DesignMetaInfoSource{
    /**
     * Written alone on a line as the header before the column metadata, and again before the row
     * data; error replies instead start with "0|".
     */
    static final String SUCCESS = "1|1008|0";
    /**
     * Shared by all instances; while it is null the constructor calls init(), so assigning it is
     * what makes the load happen once.
     */
    static TextFileParamParser webTparser = null;
    WebTMetaInfo [] webtinfos = null;
    /**
     * Maps a pool/service name to its WebTMetaInfo; every metadata lookup and pool-group creation
     * by name goes through this table.
     */
    Hashtable pools = null;
    /**
     * When true, FDL load errors print stack traces and service() prints the reply buffer type to
     * standard output.
     */
    public static boolean debug = true;    
    
	/**
	 * init() runs only while the static parser is still null, so only the first instance loads the
	 * meta settings. Later instances take pools and webtinfos from that parser.
	 */
	public WebTPlugin() throws Exception {			        
        // 메타 설정 (webt.properties of the server's settings folder)
        if( webTparser == null ) init();
        else
        {
            pools = webTparser.getWebTMetaInfo();
            webtinfos = webTparser.getMetaInfos();
        }
	}
    
    public void init() throws Exception {
        // The parser is stored in the static field before any FDL file is loaded, so later
        // instances skip init() even if every FDL load below fails.
        webTparser = new TextFileParamParser();
        pools = webTparser.getWebTMetaInfo();
        webtinfos = webTparser.getMetaInfos(); 
        String fdlPath = null;
        if( webtinfos != null )
        {
            for( int i=0; i<webtinfos.length; i++ )
            {
                //fdl field 설정
                try{
                    fdlPath = webtinfos[i].getFDLpath();
                    // Null or empty paths are skipped; each entry has its own try, so one bad FDL
                    // file is logged and the loop goes on with the rest.
                    if( fdlPath != null && !fdlPath.equals("") ) WebtSystem.createDefaultFieldKeyTable(fdlPath);     
                }catch(Exception ex)
                {                                  
                    if(debug) ex.printStackTrace();
                    RdLog.Log(getClass().getName(),"init()",ex,0);
                }
            }
        }
    }
    
    private WebtConnection getConnection(String poolName)
    {
        WebtConnection conn =null;
        
        //커넥션 얻기
        try{
           // Waits up to 3000 ms for a pooled connection; any failure here is handled as if the
           // pool group did not exist yet.
           conn = WebtConnectionPool.getConnection(poolName,3000L);
           
        }catch(Exception ex)
        {                  
            // The port text from the meta info must parse as a decimal integer, or parseInt throws
            // out of this method.
            WebTMetaInfo info = (WebTMetaInfo)pools.get(poolName);
            
            WebtConnectionPool.createGroup(poolName, //Pool이름
                      info.getTmaxIP(), // 접속할 Tmax IP
                      Integer.parseInt(info.getTmaxPort()), // Tmax Port
                      2, // Group size
                      10, // TCP Service Queue 사이즈
                      2 // 메시지가 송신될 때, 송신 재시도 회수
                      );
        }
        // Second attempt after the group is created; an exception here is not caught, so it
        // reaches the caller before service() has a connection to return.
        conn = WebtConnectionPool.getConnection(poolName,3000L);
        
        return conn;
    }
    
    private void putConnection(WebtConnection conn)
    {
        // Null is ignored, so callers can pass on whatever getConnection produced.
        if( conn != null ) WebtConnectionPool.putConnection(conn);
    }
    
    /**
     * 설정된 pool(서비스) 이름 목록
     * @throws Exception
     */
    public String[] getServiceList() throws Exception {
        String[] serviceList=null;

        // Returns null when no meta infos were loaded; otherwise one name per entry in loading
        // order, which main() then uses as pool names.
        if( webtinfos != null )
        {
            serviceList = new String[webtinfos.length];

            for( int i=0; i<webtinfos.length; i++ )
            {
                serviceList[i] = webtinfos[i].getName();
            }   
        }
        return serviceList;
    }
    
    public String[] getServiceUnit(String serviceName) throws Exception {
        String[] serviceUnit=null;

        if( pools!=null )
        {        
            // Null when pools is unset or the name is unknown; the unit names come straight from
            // that pool's meta info.
            WebTMetaInfo info = (WebTMetaInfo)pools.get(serviceName);
            if( info != null ) serviceUnit = info.getServiceNames();
        }
        return serviceUnit;
    }
    
    public DesignParamInfo getDesignParamInfo(String serviceName, String unitName) throws Exception {
        // Null if the pool, the unit or its parameter info is missing; service() turns that null
        // into its "Not found" reply.
        DesignParamInfo paraminfo=null;

        if( pools!=null )
        {        
            WebTMetaInfo info = (WebTMetaInfo)pools.get(serviceName);
            if( info != null ) 
            {
                DesignInfo d_info = info.getDesignInfo(unitName);
                if( d_info != null ) paraminfo = d_info.getParamInfo();
            }
        }
        return paraminfo;
    }
    
    public DesignMetaInfo getDesignMetaInfo(String serviceName, String unitName) throws Exception {
        DesignMetaInfo returninfo=null;

        if( pools!=null )
        {        
            WebTMetaInfo info = (WebTMetaInfo)pools.get(serviceName);
            // The return columns found here drive both the header lines and which fields service()
            // reads from the reply.
            if( info != null ) returninfo = info.getDesignInfo(unitName).getReturnInfo();
        }
        return returninfo;
    }
    
    private int searchColumnType(DesignParamInfo paraminfos, String colName)
    {
        // Linear scan by exact, case-sensitive name; the first matching parameter's type is used,
        // and a name with no match falls back to VARCHAR, so its value is sent as a string.
        int type = Types.VARCHAR;
        
        for( int i=0; i<paraminfos.getParamCount(); i++ )
        {
            if( colName.equals( paraminfos.getParamInfo(i).getParamName()) )
            {
                type = paraminfos.getParamInfo(i).getType();
                break;
            }
        }
        return type;
    }

    public void service(RDOutputStreamWriter out
                    , String serviceName
                    , String unitName
                    , ArgumentInfo[] argumentInfos) throws Exception {
        
        //Tmax에 deynamic param 설정  
        DesignParamInfo paraminfo = getDesignParamInfo(serviceName, unitName);
        
        if( paraminfo == null )
        {
            out.println("0|Not found "+serviceName+"("+unitName+") parameter information");
            return;
        }
        
        int paramcount = paraminfo.getParamCount();
        // Only the count is checked; types are later looked up by column name, so arguments may
        // come in any order. A unit with 4 parameters called with 3 arguments gets this error
        // line, and no connection is taken.
        if( argumentInfos.length != paramcount )
        {
            out.println("0|Service Error(P) "+serviceName+"("+unitName+") invalid parameter count ");
            return;
        }
        
        // Reached only after both checks pass, so the early error replies never touch the pool.
        WebtConnection conn = getConnection(serviceName);
        if( conn != null )
        {    
            try {
                String columnName = null;
                String columnValue = null;
                int type;
                // unitName is the remote service called on the borrowed connection.
                WebtRemoteService service =new WebtRemoteService(unitName, conn);
                WebtFieldSet sndFieldset = new WebtFieldSet(service.createFieldBuffer());
                    for( int i=0; i<paramcount; i++ )
                    {
                        columnName = argumentInfos[i].getColumnName();
                        columnValue = argumentInfos[i].getValue();
                        
                        type = searchColumnType(paraminfo,columnName);
                        
                        // Numeric types are parsed from the argument text: DEPTNO typed INTEGER
                        // with "73699" is added as int 73699, and COMM typed FLOAT with "123.457"
                        // as a float. Text that does not parse throws NumberFormatException, which
                        // the WebtException handler below does not log.
                        if( type ==Types.INTEGER || type == Types.SMALLINT ) sndFieldset.add(columnName, Integer.parseInt(columnValue));
                        else if( type ==Types.DOUBLE ) sndFieldset.add(columnName, Double.parseDouble(columnValue));
                        else if( type ==Types.FLOAT ) sndFieldset.add(columnName, Float.parseFloat(columnValue));
                        else if( type ==Types.BIGINT ) sndFieldset.add(columnName, Long.parseLong(columnValue));
                        else sndFieldset.add(columnName, columnValue);
                    }
                // Only a positive return value leads to reading the reply. Every other value gets the
                // failure line below.
                int cd = service.tpacall(sndFieldset.getFieldBuffer()); // Non-blocking call, asynchronous call
                if (cd > 0) 
                {    
                  WebtBuffer rcvbuf; 
                  // Blocks until the reply for descriptor cd arrives.
                  rcvbuf = service.tpgetrply(cd);
                  
                  if( debug )
                  {
                      int buff_type = rcvbuf.getBufferType();
                      if(buff_type == 2){ // field buffer
                            System.out.println("Return Buffer Type = FIELD BUFFER");
                      }else if(buff_type == 3){ // string buffer
                            System.out.println("Return Buffer Type = STRING BUFFER");
                      }else if(buff_type == 4){ // carray buffer
                            System.out.println("Return Buffer Type = CARRAY BUFFER");
                      }else{
                            System.out.println("Return Buffer Type = NOT SUPPORTED BUFFER");
                      }  
                  }
                  
                    //결과 처리
                   DesignMetaInfo retInfo = getDesignMetaInfo(serviceName, unitName); 
                   // Without return metadata, nothing at all is written for a call that succeeded.
                   if( retInfo != null )
                  {
                        int colcount = retInfo.getColumnCount();
                        
                        //table info send
                        out.println(SUCCESS);  //지금 설계 단계에서는 하나만 처리하게 되어 있다.           
                        // One line per return column: name|java.sql.Types code|max length.
                        for( int i=0; i<colcount; i++ )  //column meta
                        {
                          ColumnInfo cinfo = retInfo.getColumnInfo(i);    
                          out.println(cinfo.getColumnName()+"|"+ 
                                        cinfo.getTypeOfJavaSqlTypes()+"|"+ 
                                        cinfo.getMaxLength());
                        }    

                        out.println(SUCCESS); //row start
                        
                        //결과셋 버퍼 타입에 따라서
                        if( rcvbuf.getBufferType() == 3 ) // string buffer
                        {
                            // Every field in the buffer is printed in buffer order, each followed
                            // by "|", and a null field as a bare "|"; here the return metadata
                            // only shapes the header.
                            Vector v = rcvbuf.getFields();
                            for( int i=0; i<v.size(); i++ ) 
                            {
                              WebtField obj = (WebtField)v.get(i); 
                              if( obj != null )
                                  out.print(obj.get().stringValue() + "|");
                              else 
                                  out.print("|");
                            }

                        }
                        else if( rcvbuf.getBufferType() == 2 ) // field buffer
                        {
                            int rcount=0;
                         
                            WebtFieldSet rcvset = new WebtFieldSet(rcvbuf);

                            // The row count is the number of occurrences of the first return
                            // column; every column is then read at occurrence indices 0 to
                            // rcount-1.
                            rcount = rcvset.count(retInfo.getColumnInfo(0).getColumnName());

                            // Exactly one occurrence of a single LONGVARBINARY column is written
                            // as raw bytes instead of delimited text.
                            if( rcount == 1 && colcount == 1 && retInfo.getColumnInfo(0).getTypeOfJavaSqlTypes() == Types.LONGVARBINARY )
                            {
                                //for 한개의 바이너리 데이터
                                out.print(rcvset.getBytes(retInfo.getColumnInfo(0).getColumnName()));
                            }    
                            else
                            {
                                // All rows go on one line, row after row, each value followed by
                                // "|": two columns A and B with two occurrences print
                                // A0|B0|A1|B1|.
                                for( int i=0; i<rcount; i++ )
                                {
                                  for( int j=0; j<colcount; j++ )
                                  {
                                    out.print(rcvset.getString(retInfo.getColumnInfo(j).getColumnName(), i) + "|");
                                  }    
                                }
                            }                    
                        }
                        else if( rcvbuf.getBufferType() == 4 ) // carray buffer
                        {
                          WebtFieldSet b_rcvset = new WebtFieldSet(rcvbuf);

                          // Only the first return column's bytes are written, whatever colcount
                          // is.
                          out.print(b_rcvset.getBytes(retInfo.getColumnInfo(0).getColumnName()));
                            
                        }
                        // Ends the data line, so every successful reply with return metadata
                        // closes with a newline, including buffer types not handled above.
                        out.println(""); 
                    } 
                } else  {
                   out.println("0|Service Request Failed - tpacall() return code is 0 ("+serviceName+":"+unitName+")");
                }
            
            } catch(WebtException e) {
                // Only WebtException is logged before being rethrown; other exceptions pass
                // through unlogged.
                RdLog.Log(getClass().getName(),"service()",e,0);
                throw e;
            }finally{
               
                // Runs after success, error lines and exceptions alike, so the borrowed connection
                // goes back to the pool in each case.
                putConnection(conn);
                
             }//try 

        } else {
          // Reached only when getConnection returns null without throwing.
          out.println("0|Connection error "+serviceName+"is null");        
        }
        
     } //service() 
    
     public static void main (String args[]) throws Exception{        
        // Reply text goes to a file encoded as EUC_KR, while the metadata listing goes to the
        // console.
        RDOutputStreamWriter out = new RDOutputStreamWriter(new FileOutputStream("C:/webt.out"),"EUC_KR");
        try {
            WebTPlugin pin = new WebTPlugin();
            String[] poolList = pin.getServiceList();
            String[] libList = pin.getServiceList();
            
            System.out.println("TMAX POOL LIST");
            // Walks pool, then unit, then parameter and return columns, printing each level with
            // more indentation.
            for( int i=0; i<poolList.length; i++ ){
                System.out.println(poolList[i]);
                System.out.println(" > LIB LIST");
                libList = pin.getServiceUnit(poolList[i]);
                for( int ii=0; ii<libList.length; ii++ )
                {
                    System.out.println("  "+libList[ii]);
                    System.out.println("   > PARAM LIST");
                    DesignParamInfo dinfo = pin.getDesignParamInfo(poolList[i], libList[ii]);
                    for( int jj=0; jj<dinfo.getParamCount(); jj++ )
                    {
                        System.out.println("     "+dinfo.getParamInfos()[jj].getParamName()+"|"+
                                        dinfo.getParamInfos()[jj].getType()+"|"+
                                        dinfo.getParamInfos()[jj].getMaxLength()
                                        );    
                    }

                    System.out.println("   > RETURN LIST");
                    DesignMetaInfo rinfo = pin.getDesignMetaInfo(poolList[i], libList[ii]);
                    for( int jjj =0; jjj < rinfo.getColumnCount(); jjj++ )
                    {
                        System.out.println("     "+rinfo.getColumnInfos()[jjj].getColumnName()+"|"+
                                        rinfo.getColumnInfos()[jjj].getTypeOfJavaSqlTypes()+"|"+
                                        rinfo.getColumnInfos()[jjj].getMaxLength()
                                        );   
                    }
                }
            }    
            
            // Sample calls on the first listed pool: one argument for TOUPPER, then four typed
            // arguments for FDLTOUPPER. Each must match the unit's configured parameter count, or
            // service() writes an error line.
            ArgumentInfo[] ainfos = new ArgumentInfo[1];
            ainfos[0] = new ArgumentInfo(Types.VARCHAR, "INPUT", "dddkk");    
            pin.service(out, poolList[0], "TOUPPER", ainfos);

            ainfos = new ArgumentInfo[4];
            ainfos[0] = new ArgumentInfo(Types.VARCHAR, "INPUT", "cccjjjj");
            ainfos[1] = new ArgumentInfo(Types.VARCHAR, "VERSION_RUN", "ccckkk");
            ainfos[2] = new ArgumentInfo(Types.FLOAT, "COMM", "123.457");
            ainfos[3] = new ArgumentInfo(Types.INTEGER, "DEPTNO", "73699");
            pin.service(out, poolList[0], "FDLTOUPPER", ainfos);
        }catch(Exception ex)
        {
            ex.printStackTrace();
            // Failures are written in the same "0|message" form that the service error replies
            // use.
            out.println("0|"+ex.getMessage());
        }finally{
          // Flushing and closing in finally keeps the output of the first call even if the second
          // one fails.
          out.flush();  
          out.close();
        }
    }//main

}//class
