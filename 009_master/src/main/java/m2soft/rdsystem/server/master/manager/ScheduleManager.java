/*
 * Declares the scheduler's administration. Schedule rows are keyed by an scid string, and the
 * scheduler control and batch mail calls answer with a String. Deleting output files answers with
 * a SyncResult, and the output file tree comes as a Swing tree node.
 */
package m2soft.rdsystem.server.master.manager;

import javax.swing.tree.DefaultMutableTreeNode;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.MrdInfo;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleResult;
import m2soft.rdsystem.server.master.properties.ScheduleSimpleInfo;
import m2soft.rdsystem.server.master.properties.ScheduleStatus;
import m2soft.rdsystem.server.master.properties.ScheduleTableInfo;

/**
 * The scheduler's administration: schedule rows, running tasks, the scheduler itself, the
 * finished output files and the batch mail job.
 */
public interface ScheduleManager {
	public ScheduleTableInfo[] getScheduleTableInfos() throws Exception;
	/**
	 * getScheduleInfo, deleteScheduleInfo and getScheduleStatuses take an scid, while
	 * addScheduleInfo takes a whole ScheduleInfo and returns a String.
	 */
	public ScheduleInfo getScheduleInfo(String scid) throws Exception;
	public void modifyScheduleInfo(ScheduleInfo info) throws Exception;
	public String addScheduleInfo(ScheduleInfo info) throws Exception;
	public void deleteScheduleInfo(String scid) throws Exception;
	public String getPrinterDriverList() throws Exception;
	public MrdInfo[] getMrdList() throws Exception;
	public ScheduleResult[] getScheduleResults() throws Exception;
	public ScheduleSimpleInfo[] getScheduleSimpleInfos() throws Exception;
	public ScheduleStatus[] getScheduleStatuses(String scid) throws Exception;

	/**
	 * Pause, restart and status take no arguments and answer with a String rather than a
	 * SyncResult.
	 */
	public String exeServerPause() throws Exception;
	public String exeServerRestart() throws Exception;
	public String getServerStatus() throws Exception;

	/**
	 * The output file tree is built for the given session user, and deleteFile takes a String
	 * array.
	 */
	public DefaultMutableTreeNode getCompleteFileNodes(String sessionUser) throws Exception;
	public SyncResult deleteFile(String[] list) throws Exception;

	/**
	 * Starting the batch mail takes a target path and a title, while stopping takes nothing.
	 */
	public String batchSendMailStart(String targetPath, String title) throws Exception;
	public String batchSendMailStop() throws Exception;

	/**
	 * scheduleTaskStop needs both scid and taskid, while scheduleStop needs the scid alone.
	 */
	public String scheduleTaskStop(String scid, String taskid) throws Exception;
	public String scheduleStop(String scid) throws Exception;
}
