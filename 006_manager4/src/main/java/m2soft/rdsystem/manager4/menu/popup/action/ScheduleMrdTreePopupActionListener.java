/*
 * Handles the four directory commands of the schedule MRD tree popup by matching the action
 * command string and calling the schedule file manager on the master server. The constructor turns
 * the selected tree path into a slash-joined string that skips the root node, and the create,
 * delete and permission actions work on that string. Create and rename ask for a name in a modal
 * NewDirectoryDlg and stop on a blank answer, while delete asks for OK/Cancel confirmation first.
 * Each server call reports a failed result or an exception through the main frame, and the owning
 * ScheduleMrdFile refreshes its tree only when the call succeeded.
 */
package m2soft.rdsystem.manager4.menu.popup.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTree;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleMrdFile;
import m2soft.rdsystem.manager4.menu.submenu.dialog.DirAuthenticationDlg;
import m2soft.rdsystem.manager4.menu.submenu.dialog.NewDirectoryDlg;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.ScheduleFileParams;

public class ScheduleMrdTreePopupActionListener implements ActionListener
{
	static File currentDir = new File("/");
	JTree tree;
	RDMainFrame rootframe;
	ScheduleMrdFile sm;
	String sessionUser;
	public static boolean debug = false;

	private String treepath;	

	ResourceMessages resource = ResourceMessages.getInstance();
	
	/**
	 * A tree node must be selected when this listener is built, since JTree.getSelectionPath
	 * returns null when there is no selection.
	 */
	public ScheduleMrdTreePopupActionListener(JTree tree, RDMainFrame rootframe, ScheduleMrdFile sm, String sessionUser)
	{
		this.tree = tree;
		this.rootframe = rootframe;
		this.sm = sm;
		this.sessionUser = sessionUser;
		
		treepath = "";
		//트리에서 선택된 노드의 패스.
		Object[] pathArray = tree.getSelectionPath().getPath();
		// Starting at 1 leaves out the root node; a selection path [root, a, b] gives "/a/b",
		// built from each node's toString.
		for(int i=1;i<pathArray.length;i++)
		{
			treepath = treepath + "/" + pathArray[i];
		}

	}

	/**
	 * These strings must match the action commands set on the popup's menu items; any other
	 * command is ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("New Directory"))
		{
			makeDirectory();	
		}
		else if(e.getActionCommand().equals("Delete Directory"))
		{
			deleteDirectory();
		}
		else if(e.getActionCommand().equals("Rename Directory"))
		{
			renameDirectory();
		}
		else if(e.getActionCommand().equals("Directory Authentication"))
		{
			dirAuthentication();
		}
	}

	/**
	 * 디렉토리 생성
	 */
	private void makeDirectory()
	{
		ScheduleFileParams param = new ScheduleFileParams();
		String strDirName;
		
		NewDirectoryDlg dlg = new NewDirectoryDlg(rootframe, "New Directory", resource.getString("mschedule.tree.makedirectory"));
		dlg.setModal(true);
		dlg.setVisible(true);
		strDirName = dlg.getDirName();
		// The name is trimmed so that an all-blank entry such as "   " becomes "" and the method
		// returns without any server call.
		if(strDirName!=null)strDirName=strDirName.trim();
		if(strDirName==null || strDirName.equals(""))return;

		// The new directory goes under the selected node, and its name is sent separately from the
		// parent path.
		param.setFilePath(treepath);
		param.setFileName(strDirName);
		param.setSessionUser(sessionUser);

		// result stays null if the call throws, so the refresh in the finally block is skipped.
		SyncResult result = null;
		try
		{
			//디렉토리 생성
			result = rootframe.getCurrentLogin().getMasterProxy().getScheduleFileManager().makeDirectory(param);

			if(!result.isOK())
			{
				rootframe.showDlgMessage("Create Directory Failed!! >> " + result.getObject());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			rootframe.showDlgMessage("Create Directory Failed!! >> " + e);
		}
		finally
		{
			//디렉토리 생성 성공, 트리 새로고침.
			if(result!=null && result.isOK())sm.refreshTree();
		}
	}
	
	/**
	 * 디렉토리 삭제
	 */
	private void deleteDirectory()
	{
		// Only OK_OPTION (0) continues; Cancel (2) or closing the dialog (-1) returns before
		// anything is sent.
		if (JOptionPane.showConfirmDialog(rootframe, resource.getString("mschedule.tree.deletedirectory"),
			"Delete Directory", JOptionPane.OK_CANCEL_OPTION) != 0)return;

		ScheduleFileParams param = new ScheduleFileParams();
		// The delete request carries only the selected node's path.
		param.setFilePath(treepath);
		SyncResult result = null;
		try
		{
			//디렉토리 삭제
			result = rootframe.getCurrentLogin().getMasterProxy().getScheduleFileManager().deleteDirectory(param);
			
			if(!result.isOK())
			{
				rootframe.showDlgMessage("Delete Directory Failed!! >> " + result.getObject());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			rootframe.showDlgMessage("Delete Directory Failed!! >> " + e);
		}
		finally
		{
			//디렉토리 삭제 성공, 트리 새로고침.
			if(result!=null && result.isOK())sm.refreshTree();
		}

	}
	
	/**
	 * 디렉토리 이름 수정
	 */
	private void renameDirectory()
	{
		ScheduleFileParams param = new ScheduleFileParams();
		NewDirectoryDlg dlg = new NewDirectoryDlg(rootframe, "Rename Directory", resource.getString("mschedule.tree.renamedirectory"));
		dlg.setModal(true);
		dlg.setVisible(true);
		String newDirName;
		
		newDirName = dlg.getDirName();
		if(newDirName!=null)newDirName=newDirName.trim();
		if(newDirName==null || newDirName.equals(""))return;
		if(newDirName == null)return;
		
		SyncResult result = null;

		try
		{
			//디렉토리 이름 변경
			//이름 변경에 사용할 filepath는 선택된 파일의 전체 path
			
			//트리에서 선택된 노드를 가져온다.
			//선택된 노드의 패스를 만든다.
			treepath = "";
			Object[] pathArray = tree.getSelectionPath().getPath();		//트리에서 선택된 노드의 패스.
			// treepath is empty at this point, so oldDirName is just the last path element's text.
			String oldDirName = treepath + pathArray[pathArray.length-1];		//변경할 디렉토리의명.
			
			//기본 폴더 제외
			for(int i=1;i<pathArray.length-1;i++)
			{
				treepath = treepath + "/" + pathArray[i];
			}

			// For a selection [root, a, b] renamed to "c", treepath is "/a", so the old path is
			// "/a/b" and the new one is "/a/c".
			param.setFilePath(treepath + "/" + oldDirName);
			param.setFilePathNew(treepath + "/" + newDirName);
			
			result = rootframe.getCurrentLogin().getMasterProxy().getScheduleFileManager().renameDirectory(param);

			if(!result.isOK())
			{
				rootframe.showDlgMessage("Rename Directory Failed!! >> " + result.getObject());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			rootframe.showDlgMessage("Rename Directory Failed!! >> " + e);
		}
		finally
		{
			//디렉토리 이름 변경 성공, 트리 새로고침.
			if(result!=null && result.isOK())sm.refreshTree();
		}
	}

	/**
	 * 디렉토리 권한 설정
	 */
	private void dirAuthentication()
	{
		// The dialog receives the path built in the constructor; setModal is not called here.
		DirAuthenticationDlg dlg = new DirAuthenticationDlg(rootframe, resource.getString("mschedule.dlg.title"), treepath);
		dlg.setVisible(true);
	}

}
