/*
 * Declares the file store operations. Listing takes the session user's name, and the file,
 * directory and user changes take a ScheduleFileParams and answer with a SyncResult.
 */
package m2soft.rdsystem.server.master.manager;

import java.util.Vector;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;
import m2soft.rdsystem.server.master.properties.ScheduleFileParams;

/**
 * The scheduler's report file store on the server: files and directories, and which users may
 * use a directory.
 */
public interface ScheduleFileManager {
	public ScheduleFileInfo[] getScheduleFiles(String sessionUser) throws Exception;
	public SyncResult uploadFile(ScheduleFileParams params) throws Exception;
	public SyncResult deleteFile(ScheduleFileParams params) throws Exception;

	public SyncResult makeDirectory(ScheduleFileParams params) throws Exception;
	public SyncResult deleteDirectory(ScheduleFileParams params) throws Exception;
	public SyncResult renameDirectory(ScheduleFileParams params) throws Exception;

	/**
	 * Both directory user lists take a directory path and come back as raw Vectors, so callers
	 * cast their elements.
	 */
	public Vector getDirectoryUser(String dirPath) throws Exception;
	public Vector getNoDirectoryUser(String dirPath) throws Exception;
	public SyncResult insertUsers(ScheduleFileParams params) throws Exception;
	public SyncResult deleteUsers(ScheduleFileParams params) throws Exception;
}
