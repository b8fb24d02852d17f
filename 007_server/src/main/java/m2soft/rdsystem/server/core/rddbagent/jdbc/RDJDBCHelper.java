/*
 * Declares the interface of a JDBC wrapper. It runs a query or update, steps through rows both
 * ways, reads columns by index or name, binds parameters, registers out-parameters, reports column
 * info and lists stored procedures. Its constants name column types, with several integer kinds
 * sharing one name.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Date;
import java.util.Vector;

public interface RDJDBCHelper { 
	
  public static final String S_CHAR         = "CHAR";
  public static final String S_NUMERIC      = "NUMERIC";
  public static final String S_DECIMAL      = "DECIMAL";
  public static final String S_INTEGER      = "INTEGER";
  /**
   * S_SMALLINT, S_BIGINT, S_TINYINT and S_BIT all hold "NUMERIC", so comparing by value cannot
   * tell them from S_NUMERIC or from each other.
   */
  public static final String S_SMALLINT     = "NUMERIC";
  public static final String S_FLOAT        = "FLOAT";
  public static final String S_REAL         = "REAL";
  public static final String S_DOUBLE       = "DOUBLE";
  public static final String S_VARCHAR      = "VARCHAR";
  public static final String S_DATE         = "DATE";
  public static final String S_TIME         = "TIME";
  public static final String S_TIMESTAMP    = "TIMESTAMP";
  public static final String S_LONGVARCHAR  = "LONGVARCHAR";
  public static final String S_BINARY       = "BINARY";
  public static final String S_VARBINARY    = "VARBINARY";
  public static final String S_LONGVARBINARY= "LONGVARBINARY";
  public static final String S_BIGINT       = "NUMERIC";
    
  public static final String S_TINYINT      = "NUMERIC";
  public static final String S_BIT          = "NUMERIC";
  
  /**
   * The same '|' character separates fields in the agent's "0|" error lines.
   */
  public static final char SEPERATOR        = '|';
  /**
   * -10 is not among the java.sql.Types values that RDDBAgent.getRDColumnType lists, so that
   * method would map it to its default code "1".
   */
  public static final int ORACLE_CURSOR_TYPE = -10;
  
  public void close() throws Exception;
  public boolean next() throws Exception;
  public boolean previous() throws Exception;  
  public String  getQueryString();
  public void    select(String query) throws Exception ;  
  public void    execute() throws Exception;
  public int     executeUpdate() throws Exception;
  
  public String getString(int index) throws Exception;
  public String getString(String fieldName) throws Exception;
  public int getInt(int index) throws Exception;
  public int getInt(String fieldName) throws Exception;
  public float getFloat(int index) throws Exception;
  public float getFloat(String fieldName) throws Exception;
  public Date getDate(int index) throws Exception;  
  public Date getDate(String fieldName) throws Exception;
  public Object getObject(int index) throws Exception;
  public Object getObject(String fieldName)throws Exception;
  public InputStream getBinaryStream(String fieldName) throws Exception;
  public InputStream getBinaryStream(int index) throws Exception;
  public Reader getCharacterStream(int index) throws Exception;
  public Reader getCharacterStream(String fieldName) throws Exception;
    
  public void setInt(int index,int value) throws Exception;
  public void setString(int index, String value) throws Exception;
  public void setFloat(int index, float value) throws Exception;
  public void setDate(int index,Date value)  throws Exception;
  public void setObject(int index,Object value) throws Exception;
  public void setNull(int index, int sqlType) throws Exception;
  
  public void registerOutParameter(int index, int sqlType) throws Exception;
  
  public Vector getSelectColumninfo() throws Exception;
  
  public boolean isStoredProcedures() throws Exception;
  public Vector  getStoredProcedures() throws Exception;
  public Object  getReturnObject(int index) throws Exception;
  
  public String  getDriverName();  
  public void    setAutoCommit(boolean Autocommit)throws Exception;
  /**
   * The result set is passed as Object, so each implementation must cast it to the type it
   * expects.
   */
  public boolean printSelectColumninfo(Vector columnInfo, Object resultSet) throws Exception;  
}
