/*
 * Lists the column names of one table as a header line followed by one encrypted name per line.
 * The constructor reads and block-decrypts tablename. process opens a connection, writes the list
 * and always frees the connection. An optional schema prefix is split off before the table's
 * columns are looked up through the connection's DatabaseMetaData. If no column is found, only
 * "0|" is written.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;

/**
 * 테이블에 있는 컬럼 이름을 불러온다.<br>
 * 
 */
public class ServiceColumnList extends AbstractConnectedService {
  public static boolean debug = false;
  private String tablename = null;

  public ServiceColumnList(RDOutputStream o, RDOutputStreamWriter out,
      RDHttpResponse response, RDHttpRequest request, boolean iencoding,
      boolean oencoding, boolean compress) throws Exception {
    super(o, out, response, request, iencoding, oencoding, compress);
    // A missing tablename fails here, before any connection is taken.
    getParameter();
  }

  public void process() throws Exception {
    try {
      response.endHeader();
      conn = getConnection();
      columnList(out);
    } catch (Exception e) {
      throw e;
    } finally {
      freeConnection();
    }
  }

  private void getParameter() throws Exception {
    tablename = request.getParameter("tablename");
    if (tablename == null || tablename.equals("")) {
      throw new Exception("Not found request parameter [tablename]");
    }
    tablename = blockDecrypt(tablename);
  }

  private void columnList(RDOutputStreamWriter out) throws Exception {
    ResultSet tbls = null;
    try {
      String schema = null;
      // Splits at the first dot: "HR.EMP" gives schema "HR" and table "EMP", while "a.b.c" gives
      // schema "a" and table "b.c". With no dot the schema stays null, so the lookup is not
      // narrowed by schema.
      int inx = tablename.indexOf(".");
      if (inx != -1) {
	schema = tablename.substring(0, inx);
	tablename = tablename.substring(inx + 1);
      }
      DatabaseMetaData dbinfo = null;
      dbinfo = conn.getMetaData();
      if (dbinfo == null) {
	out.println("0|");
	return;
      }
      boolean found = false;
      // Table name and "%" are JDBC search patterns, so "_" or "%" in the name act as wildcards,
      // and every column matches.
      tbls = dbinfo.getColumns(null, schema, tablename, "%");
      while (tbls.next()) {
	// The header is written once, just before the first name, so an empty result never gets it.
	if (!found) {
	  out.println("1|1008|0");
	  found = true;
	}
	// Result column 4 of getColumns is COLUMN_NAME.
	out.println(blockEncrypt(tbls.getString(4)));
      }
      if (!found) {
	out.println("0|");
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (tbls != null) {
	try {
	  tbls.close();
	} catch (Exception e) {
	}
      }
    }
  }

}
