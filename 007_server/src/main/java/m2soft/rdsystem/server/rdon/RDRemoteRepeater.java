/*
 * Background task that retries requests the agent saved to disk after a failed send. Each pass
 * lists every file in the shared retransmission directory and deserializes it into a RemoteInfo.
 * Files older than the valid term are deleted and their DB rows marked FAIL. The rest are resent
 * through RDRemoteAgent.send; a file is deleted and its row marked SUCCESS once the reply starts
 * with "1". Files that fail again stay for the next pass.
 */
package m2soft.rdsystem.server.rdon;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

public class RDRemoteRepeater
	implements Runnable, RDRemoteProtocol
{
	private boolean isRun = true;
	private long interval = 300000L;
	private long validTerm;
	private String filePath;
	private boolean isWriteDbLog;
	
	private RemoteDBLogger dblogger = null;
	
	public RDRemoteRepeater() {
		initProperty();
		if (isWriteDbLog) {
			dblogger  = new RemoteDBLogger();
		}
	}

	public void run() {
		// An exception in one pass is logged and the sleep still follows, so a bad pass does not
		// end the loop.
		while (isRun) {
			try {
				process();
			}
			catch (Exception e) {
                RdLog.Log("RDRemoteReapter", "process()", e, 2);
			}
			
			try { 
				Thread.sleep(interval);
			} catch(InterruptedException ignore) {}
		}
	}
	
	public void process() throws Exception {
		File[] fileList = getList(filePath);
		if (fileList == null) {
			return;
		}
		
		for (int i=0; i<fileList.length; i++) {
			File file = fileList[i];
			RemoteInfo remoteInfo = getRemoteInfo(file);
			// Age is counted from the file's last-modified time. For example, with validtime 2,
			// any file older than 7,200,000 ms is dropped. An unreadable file is deleted here too,
			// but it has no rdid to update.
			if (System.currentTimeMillis() - file.lastModified() > validTerm) {
				file.delete();
				if (dblogger != null && remoteInfo != null) {
					dblogger.updateLog(remoteInfo.get("rdid"), RemoteDBLogger.FAIL);
				}
			}
			else {
				if (remoteInfo != null) {
					if (repeat(remoteInfo)) {
						file.delete();
						if (dblogger != null) {
							dblogger.updateLog(remoteInfo.get("rdid"), RemoteDBLogger.SUCESS);
						}
					}
				} else {
					// An unreadable file that has not yet expired stays in place and is skipped on
					// every pass until it does.
					System.out.println("remote info null...");
				}
			}
		}
	}

	private File[] getList(String dirPath) throws SecurityException {
		File directory = new File(dirPath);

		if (!directory.exists()) {
			return null;
		}
		File[] list = directory.listFiles();

		return list;
	}
	
	private RemoteInfo getRemoteInfo(File file) throws Exception {
		RemoteInfo ret = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fis);
			ret = (RemoteInfo)in.readObject();
			in.close();
			
			return ret;
		}
		catch (Exception e) {
            RdLog.Log(getClass().getName(),
                new StringBuffer()
                    .append("getRemoteInfo(")
                    .append(file)
                    .append(")").toString(), e, 2);
			
			return null;
		}
		finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception ignore) {}
			}
		}
	}
	
	private boolean repeat(RemoteInfo info) {
		// send is used rather than remoteReport, so no new rdid, DB row or file is created. An
		// RDRemoteException counts as a failed retry.
		RDRemoteAgent agent = new RDRemoteAgent();
		try {
			String ret = agent.send(info);
			if ((ret == null) || !(ret.startsWith("1"))) {
				return false;
			}
			
			return true;
		}
		catch (RDRemoteException e) {}
		
		return false;
	}
	
	private void initProperty() {
		RemotePropertyManager rp = RemotePropertyManager.getInstance();
		// The properties are in hours and minutes; for example, interval 3 gives 180,000 ms. A
		// value of 0 falls back to the defaults set below.
		validTerm = 3600000L * rp.getInt("remote.retransmission.validtime");
		interval = 60000L * rp.getInt("remote.retransmission.interval");
		
		// 기본값: 유효기간 24시간, 재전송 간격 5분
		if (validTerm == 0L) {
			validTerm = 24L * 3600000L;
		}
		if (interval == 0L) {
			interval = 5L * 60000L;
		}
		filePath = new StringBuffer().append(RdPropertyManager.getInstance().getProperty("server.webpath"))
		.append("/")
		.append(rp.getProperty("remote.retransmission.filepath", "RDServer/report/remote"))
		.toString();	
		
		isWriteDbLog = rp.getBoolean("remote.log.db");
	}

}
