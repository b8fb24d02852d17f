/*
 * Writes one row per remote request into a configurable table, using a connection from
 * AgentProcess's connection manager, and later updates the row's status. The static block runs
 * once when the class loads. It reads the service name, table name and column spec, then builds
 * the CREATE TABLE and INSERT texts from the same ordered fieldInfo map. This keeps column order,
 * placeholder count and insertLog's binding order aligned. A missing table is detected from the
 * insert error and created then. The status values "1", "2" and "3" each fit the one-character
 * status column.
 */
package m2soft.rdsystem.server.rdon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

public class RemoteDBLogger {

    private static String serviceName;
    private static String tableName;
    /**
     * Maps column name to maximum length in insertion order: the five base columns first, then the
     * configured ones.
     */
    private static LinkedHashMap fieldInfo;

    private static String ddl_query; 
    private static String dml_query;
    
    public static final String SUCESS = "1";
    public static final String HOLD = "2";
    public static final String FAIL = "3";

    static {
    	RemotePropertyManager rp = RemotePropertyManager.getInstance();
    	serviceName = rp.getProperty("remote.log.service");
    	tableName = rp.getProperty("remote.log.tablename", "RDRemoteLog");
    	
    	fieldInfo = new LinkedHashMap();
        // With the default spec the table has eight columns: rdid, start_time, finish_time,
        // status, error_msg, rdonip, mrd and mrdparams.
        parseField(rp.getProperty("remote.log.tablefield", "rdonip(20),mrd(50),mrdparams(200)"));
        
        ddl_query = getDDL();
        dml_query = getDML();
    }

    public boolean insertLog(RemoteInfo info) {
        ConnectionManager conManager = AgentProcess.getConnectionManager();
        Connection conn = null;
        PreparedStatement pstmt = null;
        
        try {
            conn = conManager.getConnection(serviceName);

            // The INSERT lists no column names, so it relies on the table's column order matching
            // fieldInfo. That holds when getDDL created the table.
            pstmt = conn.prepareStatement(dml_query);
            Iterator iter = fieldInfo.keySet().iterator();
            
            int index = 1;
            while(iter.hasNext()) {
                String key = (String)iter.next();
                String value = info.get(key);
                // Keys missing from the map are bound as empty strings, such as finish_time on
                // HOLD and FAIL rows.
                if (value == null) {
                	value = "";
                }
                int fieldSize = ((Integer)fieldInfo.get(key)).intValue();
                // The limit is counted in bytes of the platform default charset. For example, a
                // 60-byte mrd value with size 50 is cut to its first 50 bytes.
                if (value.getBytes().length > fieldSize) {
                	value = new String(value.getBytes(), 0, fieldSize);
                }
                pstmt.setString(index, value);
                index++;
            }
            
            pstmt.executeUpdate();
        } catch  (SQLException e) {
            // 테이블 없음 에러
            if (e.getErrorCode() == 942 || e.getErrorCode() == 208 || e.getErrorCode() == 1146) {
                // The row being inserted is not retried after the table is created; false is
                // returned in either case.
                createTable();
                return false;
            } else {
                RdLog.Log("RemoteDBLogger", "insertLog()", e, 2);
                return false;
            }

        } finally {
            if (pstmt != null) {
                try { pstmt.close(); } catch(SQLException ignore) {}
            }
            // Hands the connection back to the manager on every path, including failures.
            conManager.freeConnection(serviceName, conn);
        }
        return true;
    }

    /**
     * Sets finish_time to now and applies the given status to every row with this rdid. The
     * repeater uses it to close rows left at HOLD.
     */
    public boolean updateLog(String rdid, String status) {
    	ConnectionManager conManager = AgentProcess.getConnectionManager();
        Connection conn = null;
        PreparedStatement pstmt = null;
        String UPDATE_QUERY = new StringBuffer()
        .append("UPDATE ")
        .append(tableName)
        .append(" SET finish_time=?, status=? WHERE rdid=?")
        .toString();
        
        
        try {
            conn = conManager.getConnection(serviceName);
            pstmt = conn.prepareStatement(UPDATE_QUERY);
            pstmt.setString(1, RDUtil.getTimeString(System.currentTimeMillis(), "yyyyMMddHHmmss"));
            pstmt.setString(2, status);
            pstmt.setString(3, rdid);
            pstmt.executeUpdate();
        } catch  (SQLException e) {
            RdLog.Log("RemoteDBLogger", "updateLog()", e, 2);
            return false;
        } finally {
            if (pstmt != null) {
                try { pstmt.close(); } catch(SQLException ignore) {}
            }
            conManager.freeConnection(serviceName, conn);
        }
        return true;
    }
    
    private boolean createTable() {
        ConnectionManager conManager = AgentProcess.getConnectionManager();
        Connection conn = null;
        Statement stmt = null;
        int ret = 0;
        
        try {
        	
            conn = conManager.getConnection(serviceName);
            stmt = conn.createStatement();
            ret = stmt.executeUpdate(ddl_query);
            
            if (ret > 0) {
            	return true;
            } else {
            	return false;
            }
        } catch  (SQLException e) {
            RdLog.Log("RemoteDBLogger", "createTable()", e, 2);
            return false;
        } finally {
            if (stmt != null) {
                try { stmt.close(); } catch(SQLException ignore) {}
            }
            conManager.freeConnection(serviceName, conn);
        }
    }
    
    private static String getDDL() {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("CREATE TABLE ");
    	buffer.append(tableName);
    	buffer.append("(");
    	Iterator iter = fieldInfo.keySet().iterator();
    	boolean isFirst = true;
    	while(iter.hasNext()) {
    		String fieldName = (String)iter.next();
    		Integer size = (Integer)fieldInfo.get(fieldName);
    		
    		if (!isFirst) {
    			buffer.append(",");
    		} else {
    			isFirst = false;
    		}
    		
    		buffer.append(fieldName);
    		buffer.append(" ");
    		// Every column is varchar2(size). For example: "CREATE TABLE RDRemoteLog(rdid
    		// varchar2(40),...,mrdparams varchar2(200))".
    		buffer.append("varchar2(");
    		buffer.append(size.toString());
    		buffer.append(")");
    	}
    	buffer.append(")");
    	
    	return buffer.toString();
    }
       
    
    private static String getDML() {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("INSERT INTO ");
    	buffer.append(tableName);
    	buffer.append(" VALUES(");
    	// Adds one placeholder per fieldInfo entry; the default spec gives
    	// VALUES(?,?,?,?,?,?,?,?).
    	for (int i = 0; i<fieldInfo.size(); i++) {
    		if (i != 0) {
    			buffer.append(",");
    		}
    		buffer.append("?");
    	}
    	buffer.append(")");
    	
    	return buffer.toString();
    }
    
    private static void parseField(String fields) {
        String[] fileds = fields.split(",");
        
        // 기본 테이블 필드 추가
        fieldInfo.put("rdid", Integer.valueOf(40));
        fieldInfo.put("start_time", Integer.valueOf(14));
        fieldInfo.put("finish_time", Integer.valueOf(14));
        fieldInfo.put("status", Integer.valueOf(1));
        fieldInfo.put("error_msg", Integer.valueOf(200));
        
        for (int i=0; i<fileds.length; i++) {
            String field = fileds[i];
            // Splitting "mrd(50)" on the parentheses gives "mrd" and "50". An entry with no size,
            // such as "mrd", throws on the second token and is logged and skipped. A name repeated
            // from the base columns keeps its position but takes the new size.
            StringTokenizer st = new StringTokenizer(field, "()");

            try {
                String fieldName = st.nextToken();
                String size = st.nextToken();
                fieldInfo.put(fieldName, Integer.valueOf(Integer.parseInt(size)));
            } catch (NoSuchElementException e) {
            	RdLog.Log("RemoteDBLog", "parseFiled()", e, 2);
            }
        }
    }
}
