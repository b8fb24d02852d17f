/*
 * Returns the stored procedures of the request's service, one encrypted name and type per line.
 * process ends the response header, opens a connection and calls spList, and the connection is
 * freed in finally. spList uses the SpListPath list when it has entries and queries the driver
 * only when that list is empty.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import java.util.Enumeration;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCCallableStatementHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.SpListPath;

public class ServiceSpList extends AbstractConnectedService {

	public static boolean debug = false;

	public ServiceSpList(RDOutputStream o, RDOutputStreamWriter out,
			RDHttpResponse response, RDHttpRequest request, boolean iencoding,
			boolean oencoding, boolean compress) throws Exception {

		super(o, out, response, request, iencoding, oencoding, compress);
		
	}

	public void process() throws Exception {
		
		try {
			response.endHeader();
			conn = getConnection();
			spList(out);
		} catch (Exception e) {
			throw e;
		} finally {
			freeConnection();
		}
	}

	private void spList(RDOutputStreamWriter out) throws Exception {

		Vector procListFromFile = null;

		// Both branches write the same format: a status line, the procedure count, then
		// blockEncrypt(name)|type per line. For example, two procedures give 1|1008|0, then 2,
		// then two entry lines.
		SpListPath spListPathInstance = SpListPath.getInstance(service, false);
		procListFromFile = spListPathInstance.getCacheSpInfo();

		// キャッシュにストアード・プロシジャリストが存在しない場合はDBから取得します。
		if (procListFromFile.size() == 0) {
			Vector procList = null;
			sphelper = new RDJDBCCallableStatementHelper(conn);
			try {
				if (sphelper != null) {
					String driverName = conn.getMetaData().getDriverName()
							.toLowerCase();
					// For Oracle the query is limited to the connected user, upper-cased, unless
					// the service searches all procedure metadata, in which case null is passed.
					// AS/400 drivers use their own listing call, and other drivers list all
					// procedures.
					if (driverName.indexOf("oracle") != -1) {
						String user = conn.getMetaData().getUserName()
								.toUpperCase();
						if (connManager.isSearchAllSpMetaInfo(service))
							user = null;
						procList = sphelper.getStoredProcedures(user);

					} else if (driverName.indexOf("as/400") == -1
							&& driverName.indexOf("as400") == -1) {
						procList = sphelper.getStoredProcedures();

					} else {
						procList = sphelper.getStoredProceduresAs400();
					}
				}

				// 正常処理か異常処理かを戻します。
				out.println("1|1008|0");

				// An empty driver result still writes the status line followed by 0.
				out.println(procList.size());
				Enumeration e = procList.elements();
				while (e.hasMoreElements()) {
					SpInfo tmpSp = (SpInfo) e.nextElement();
					out.println(blockEncrypt(tmpSp.getSpName()) + "|"
							+ tmpSp.getSpType());
				}

			} catch (Exception e) {
				throw e;
			}
		} else {
			// 正常処理か異常処理かを戻します。
			out.println("1|1008|0");

			out.println(procListFromFile.size());
			Enumeration e = procListFromFile.elements();
			while (e.hasMoreElements()) {
				SpInfo tempSp = (SpInfo) e.nextElement();
				out.println(blockEncrypt(tempSp.getSpName()) + "|"
						+ tempSp.getSpType());
			}
		}

	}
}
