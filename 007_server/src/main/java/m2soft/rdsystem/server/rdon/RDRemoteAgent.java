/*
 * Sends one remote report request, held in a RemoteInfo map, through a RemoteProxy and turns the
 * outcome into a result string. remoteReport gives the request a fresh rdid and start time. While
 * the call runs, it registers the job with the shared UserStatusManager if one is set. It then
 * calls send. When DB logging is on, each outcome is recorded through RemoteDBLogger. When a send
 * fails and retransmission is on, the map is serialized to <rdid>.inf in the directory that
 * RDRemoteRepeater scans, and its row is marked HOLD.
 */
package m2soft.rdsystem.server.rdon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.session.RDIDGenerator;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.manager.UserStatusManager;

public class RDRemoteAgent
	implements RDRemoteProtocol
{
	private String charset;
	private int connect_timeout;
	private int transfer_timeout;
	private int cntReconnection;
	private boolean isRetransmission = false;
    private String filePath;
    private boolean isWriteDbLog;

    private RemoteDBLogger dblogger = null;
    
    /**
     * Shared by every agent instance; while it is null, remoteReport skips the logged-in and
     * logged-out tracking.
     */
    private static UserStatusManager userStatusManager = null;
	
	public static boolean debug = false;
	
	public RDRemoteAgent() {
		initProperty();
		
		if (isWriteDbLog) {
			dblogger = new RemoteDBLogger();
		}
	}
	
	/**
	 * On success this returns the proxy's reply unchanged. On failure it returns FAIL, SEPARATOR
	 * and the exception message; for example, code "101" with message "timeout" gives
	 * "0|[RDON-101] timeout". When retransmission is on, the text for error "009" is returned
	 * instead.
	 */
	public String remoteReport(RemoteInfo info) {
		info.put("rdid", RDIDGenerator.getNextId());
		info.put("start_time", RDUtil.getTimeString("yyyyMMddHHmmss"));
		
		Properties prop = null;
		if (userStatusManager != null) {
			prop = new Properties();
			// The rdid is also the retransmission file name, so the repeater can later update the
			// same DB row.
			prop.put("id", info.get("rdid"));
			prop.put("ip", "Remote Report");
			prop.put("f", info.get(KEY_MRD));
			prop.put("now", Long.toString(System.currentTimeMillis()));
			userStatusManager.loggedIn(prop);
		}
		
		try {
            // 1. 프로세스 전송
			String ret = send(info);
			logDB(info, RemoteDBLogger.SUCESS, "");
			return ret;
		} catch (RDRemoteException e) {
            // 2. 프로세스 에러 로그 기록
			logError(info, e);
            // 3. 로컬 재전송모드 실행, 파일로 기록
			if (isRetransmission) {
				// The file is written before the HOLD row is inserted. If writing fails, the
				// IOException is only logged and the HOLD result is still returned.
				writeRemoteInfo(info);
				logDB(info, RemoteDBLogger.HOLD, e.getMessage());
				return FAIL + SEPARATOR + RdonErrorMessage.get("009");
			}
            // 4. 실패 DB 로그 기록
			logDB(info, RemoteDBLogger.FAIL, e.getMessage());
			return FAIL + SEPARATOR + e.getMessage();
		} finally {
			if (userStatusManager != null) {
				// prop is the same object that was passed to loggedIn, so the logout matches the
				// login.
				userStatusManager.loggedOut(prop);
			}
		}
	}

    // 리모트 서버로 요청을 전송한다.
	String send(RemoteInfo info) throws RDRemoteException {
		
		if (debug) {
			logDebug(info);
		}
		
		// A new proxy is built for each call, so no connection state carries over between
		// requests. The repeater calls this package-private method to resend without creating a
		// new rdid or DB row.
		RemoteProxy proxy = new RemoteProxy();
		proxy.setReconnectionCount(cntReconnection);
		proxy.setConnectTimeout(connect_timeout);
		proxy.setTransferTimeout(transfer_timeout);
		proxy.setCharsetEncoding(charset);

		return proxy.process(info);
	}

    // 로컬 DB에 리모트 서비스 요청정보를 기록한다.
	private void logDB(RemoteInfo info, String status, String errMessage) {
		if (dblogger != null) {
			// This changes the caller's map. status, error_msg and, on success only, finish_time
			// become row values, so HOLD and FAIL rows get whatever finish_time is already in the
			// map, or an empty one.
			info.put("status", status);
			if (status.equals(RemoteDBLogger.SUCESS)) {
				info.put("finish_time", RDUtil.getTimeString("yyyyMMddHHmmss"));
			}
			info.put("error_msg", errMessage);
			dblogger.insertLog(info);
		}
	}
	
    // 프로세스 에러를 에러 로그로 기록한다.
	private void logError(RemoteInfo info, RDRemoteException e) {
		RdonErrorLogger logger =
            RdonErrorLogger.getInstance();
		logger.log(info, e);
	}
	
    // RemoteInfo HashMap을 출력한다.
	private void logDebug(RemoteInfo info) {
		RdonErrorLogger logger =
            RdonErrorLogger.getInstance();
		// Code "000" only routes the full map through the error logger for inspection.
		logger.log(info, new RDRemoteException("000", "Writing RemoteInfo for Debug"));
	}
	
	private void initProperty() {
		RemotePropertyManager rp = RemotePropertyManager.getInstance();
		charset = rp.getProperty("remote.charset", "euc-kr");
		connect_timeout = rp.getInt("remote.socket.connecttimeout");
		transfer_timeout = rp.getInt("remote.socket.transfertimeout");
		cntReconnection = rp.getInt("remote.reconnection");
		isRetransmission = rp.getBoolean("remote.retransmission");
		isWriteDbLog = rp.getBoolean("remote.log.db");
		// This must resolve to the same directory as RDRemoteRepeater's filePath, which is built
		// the same way; otherwise held requests are never picked up.
		filePath = new StringBuffer()
				.append(RdPropertyManager.getInstance().getProperty("server.webpath"))
		.append("/").append(
				rp.getProperty(
						"remote.retransmission.filepath", 
						"RDServer/report/remote")
				).toString();		
	}

    // RemoteInfo를 파일로 기록, 로컬 재전송을 위한 파일 생성
	private void writeRemoteInfo(RemoteInfo info) {
		ObjectOutputStream out = null;
		try {
		    File directory = new File(filePath);
		    if( !directory.exists() ) {
		    	directory.mkdirs();
		    }
		    String fileName = new StringBuffer().append(filePath)
		    	.append("/").append(info.get("rdid")).append(".inf").toString();
			out = new ObjectOutputStream(new FileOutputStream(fileName));
			out.writeObject(info);
			out.flush();
		} catch (IOException ie) {
            RdLog.Log("RDRemoteAgent", "writeRemoteInfo()", ie, 2);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ce) {
					RdLog.Log("RDRemoteAgent", "writeRemoteInfo()", ce, 2);
				}
			}
		}
	}
	
	public static UserStatusManager getUserStatusManager() {
		return userStatusManager;
	}
	
	public static void setUserStatusManager(UserStatusManager manager) {
		userStatusManager = manager;
	}

}
