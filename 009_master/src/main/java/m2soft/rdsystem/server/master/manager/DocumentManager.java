/*
 * Declares the repository operations. Each takes a DocumentCommandInfo. Reads return a tree node,
 * file infos or group names, and changes answer with a SyncResult.
 */
package m2soft.rdsystem.server.master.manager;

import javax.swing.tree.DefaultMutableTreeNode;

import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.DocumentCommandInfo;
import m2soft.rdsystem.server.master.properties.DocumentFileInfo;

/**
 * The server's document repository: directories, files, check-outs and group access.
 */
public interface DocumentManager {
	public DefaultMutableTreeNode getAccessTreeModel(DocumentCommandInfo info) throws Exception;
	public DocumentFileInfo[] getDocumentFileInfo(DocumentCommandInfo info) throws Exception;

	public SyncResult createDirectory(DocumentCommandInfo info) throws Exception;
	public SyncResult deleteDirectory(DocumentCommandInfo info) throws Exception;
	public SyncResult renameDirectory(DocumentCommandInfo info) throws Exception;

	public String[] getAccessGroups(DocumentCommandInfo info) throws Exception;
	public SyncResult setAccessGroup(DocumentCommandInfo info) throws Exception;
	/**
	 * Takes an array and returns nothing, unlike its neighbours, so a failure shows only as a
	 * thrown exception.
	 */
	public void setEnabledGroups(DocumentCommandInfo[] infos) throws Exception;
	/**
	 * Takes several check-outs at once and answers with one SyncResult for the whole batch.
	 */
	public SyncResult setUndoCheckOut(DocumentCommandInfo[] infos) throws Exception;
}
