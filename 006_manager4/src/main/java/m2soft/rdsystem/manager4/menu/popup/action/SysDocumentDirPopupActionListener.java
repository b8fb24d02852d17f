/*
 * Handles the document tree's directory popup commands: create, delete, rename and setting access
 * for the selected directory. Each command sends a DocumentCommandInfo, tagged with the session
 * user, to the master's document manager through the current login, and refreshes the
 * SysDocumentManager tree when the result is OK. The constructor captures the selected directory
 * as a slash-joined path without the root node, and the handlers build their requests from that
 * string. The listener therefore reflects the selection at the moment it was constructed.
 */
package m2soft.rdsystem.manager4.menu.popup.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTree;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.SysDocumentManager;
import m2soft.rdsystem.manager4.menu.submenu.dialog.DocumentDirAuthenticationDlg;
import m2soft.rdsystem.manager4.menu.submenu.dialog.NewDirectoryDlg;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.DocumentCommandInfo;

public class SysDocumentDirPopupActionListener  implements ActionListener{
	
	static File currentDir = new File("/");
					
	JTree tree;
	RDMainFrame rootframe;
	SysDocumentManager sm;
	String sessionUser;
	
	public static boolean debug = false;
	
	/**
	 * For example, a selection of root, reports, monthly gives "/reports/monthly".
	 */
	private String treepath; 
	ResourceMessages resource = ResourceMessages.getInstance();
		
	public SysDocumentDirPopupActionListener(JTree tree, RDMainFrame rootframe, SysDocumentManager sm, String sessionUser) {
		this.tree = tree;
		this.rootframe = rootframe;
		this.sm = sm;
		this.sessionUser = sessionUser;
		
		// build the selected directory path, skipping the root node
		treepath = "";
		// Construction needs a selected path; getSelectionPath returns null when nothing is
		// selected.
		Object[] pathArray = tree.getSelectionPath().getPath();
		for(int i = 1; i < pathArray.length; i++) {
			treepath += "/" + pathArray[i];
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if	   (e.getActionCommand().equals("New Directory"))
			makeDirectory();
		else if(e.getActionCommand().equals("Delete Directory"))
			deleteDirectory();
		else if(e.getActionCommand().equals("Rename Directory"))
			renameDirectory();
		else if(e.getActionCommand().equals("Directory Authentication"))
			dirAuthentication();
	}
		
	/**
	 * Creates the named directory under treepath with the entered description; a blank or
	 * cancelled name sends nothing.
	 */
	private void makeDirectory() {
		DocumentCommandInfo param = new DocumentCommandInfo(sessionUser);
				
		NewDirectoryDlg dlg = new NewDirectoryDlg(rootframe, "New Directory", resource.getString("mschedule.tree.makedirectory"), true);
		dlg.setModal(true);
		dlg.setVisible(true);
		String strDirName = dlg.getDirName();
		String strDescription = dlg.getDescription();
		
		if(strDirName != null) strDirName = strDirName.trim();
		if(strDirName == null || strDirName.equals(""))return;
		if(strDescription == null) strDescription = "";
					
		param.setParentDir(treepath);
		param.setCurrentDir(strDirName);
		param.setDescription(strDescription);
				
		SyncResult result = null;
		
		try {

			result = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager().createDirectory(param);
			
			// On a non-OK result, the returned object is shown as the failure message.
			if(!result.isOK()) rootframe.showDlgMessage("Create Directory Failed!! >> " + result.getObject());	
			
		} catch (Exception e) {
			e.printStackTrace();
			rootframe.showDlgMessage("Create Directory Failed!! >> " + e);
		} finally {
			// The refresh runs in finally only for an OK result, so a failed or thrown call leaves
			// the tree as it was.
			if(result != null && result.isOK()){
				sm.refreshTree();
			}
		}
	}
	
	private void deleteDirectory() {
		// Any answer other than OK aborts before a request is sent.
		if (JOptionPane.showConfirmDialog(rootframe, resource.getString("mschedule.tree.deletedirectory"),"Delete Directory",JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
		DocumentCommandInfo param = new DocumentCommandInfo(sessionUser);
		param.setCurrentDir(treepath);
		
		SyncResult result = null;
		try {
			result = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager().deleteDirectory(param);
			
			if(!result.isOK()) rootframe.showDlgMessage("Delete Directory Failed!! >> " + result.getObject() + " " + resource.getString("DocumentFileAuthenticationDlg_05"));			
		} catch(Exception e) {
			e.printStackTrace();
			rootframe.showDlgMessage("Delete Directory Failed!! >> " + e);
		} finally {
			if(result != null && result.isOK()) sm.refreshTree();
		}
		
	}
	private void renameDirectory() {
		DocumentCommandInfo param = new DocumentCommandInfo(sessionUser);
				
		NewDirectoryDlg dlg = new NewDirectoryDlg(rootframe, "Rename Directory", resource.getString("mschedule.tree.renamedirectory"));
		dlg.setModal(true);
		dlg.setVisible(true);
		String newDirName = dlg.getDirName();
		
		if(newDirName != null) newDirName = newDirName.trim();
		if(newDirName == null || newDirName.equals(""))return;
		
		if (newDirName == null) {
			return;
		} 
		
		SyncResult result = null;
		try {
			// treepath is rebuilt here as the parent of the selection. For root, reports, monthly
			// and a new name of "2024", oldDirName is "monthly" and treepath is "/reports". The
			// request then renames "/reports/monthly" to "/reports/2024", and the field keeps the
			// parent path afterwards.
			treepath = "";
			
			Object[] pathArray = tree.getSelectionPath().getPath();
			String oldDirName = treepath + pathArray[pathArray.length - 1];
			
			// parent path of the selected directory
			for(int i = 1; i < pathArray.length - 1; i++){
				treepath += "/" + pathArray[i];
			}
			
			param.setCurrentDir(treepath + "/" + oldDirName);
			param.setRenameDir(treepath + "/" + newDirName);
			
			result = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager().renameDirectory(param);
			
			if(!result.isOK()) rootframe.showDlgMessage("Rename Directory Failed!! >> " + result.getObject() + " " + resource.getString("DocumentFileAuthenticationDlg_05"));			
		} catch(Exception e) {
			e.printStackTrace();
			rootframe.showDlgMessage("Rename Directory Failed!! >> " + e);
		} finally {
			if(result != null && result.isOK()) sm.refreshTree();
		}
	}
	/**
	 * Opens the access dialog for treepath and refreshes the tree once setVisible returns,
	 * whatever the dialog did.
	 */
	private void dirAuthentication() {
		DocumentDirAuthenticationDlg dlg = new DocumentDirAuthenticationDlg(rootframe, resource.getString("mschedule.dlg.title"), treepath);
		dlg.setVisible(true);
		sm.refreshTree();
	}
	
	
}
