/*
 * Shows a one-item popup menu that, after a yes/no confirmation, asks the master server's document
 * manager to undo check-out for the checked-out entries among the given documents. Either
 * constructor records one owning view (a SysDocumentManager or a SysDocumentFile) and the session
 * user, and wires the single item to this popup's own actionPerformed. Confirming calls
 * doUndoCheckOut, which builds one DocumentCommandInfo per checked-out document and sends them all
 * in one setUndoCheckOut call. It reports a failed result or a thrown error through the main
 * frame, then asks whichever owner was set to refresh its file list.
 */
package m2soft.rdsystem.manager4.menu.popup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.SysDocumentFile;
import m2soft.rdsystem.manager4.menu.submenu.SysDocumentManager;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.DocumentCommandInfo;
import m2soft.rdsystem.server.master.properties.DocumentFileInfo;

public class SysDocumentUndoCheckOutPopup extends JPopupMenu implements ActionListener{
	private static final long serialVersionUID = 1945918901472170734L;

	private JMenuItem menuUndoCheckOut;
	RDMainFrame rootframe;
	boolean isAdmin = false;
	DocumentFileInfo[] doc_info = null;
	String sessionUser = null;
	ResourceMessages resource = null;
	SysDocumentManager parent1 = null;
	SysDocumentFile parent2 = null;

	public SysDocumentUndoCheckOutPopup(RDMainFrame rootframe, SysDocumentManager parent1, DocumentFileInfo[] doc_info, String sessionUser) throws Exception{
		this.rootframe = rootframe;
		this.parent1 = parent1;
		this.resource = ResourceMessages.getInstance();
		// rootframe must be assigned before this call, because isAdminGroup reads the login from
		// it; the server query runs at construction time, and any exception it throws propagates
		// out of the constructor.
		this.isAdmin = isAdminGroup();
		this.doc_info = doc_info;
		this.sessionUser = sessionUser;
		menuUndoCheckOut = new JMenuItem("Undo Check Out");
		menuUndoCheckOut.setFont(resource.getFont());
		// actionPerformed matches this exact string, so the two must stay identical.
		menuUndoCheckOut.setActionCommand("Undo Check Out");
		add(menuUndoCheckOut);
		menuUndoCheckOut.addActionListener(this);

	}

	/**
	 *  컨스트럭터함수
	 * 
	 * @param rootframe
	 * @param parent2
	 * @param doc_info
	 * @param sessionUser
	 * @throws Exception
	 */
	public SysDocumentUndoCheckOutPopup(RDMainFrame rootframe, SysDocumentFile parent2, DocumentFileInfo[] doc_info, String sessionUser) throws Exception{
		this.rootframe = rootframe;
		this.parent2 = parent2;
		this.resource = ResourceMessages.getInstance();
		this.isAdmin = isAdminGroup();
		this.doc_info = doc_info;
		this.sessionUser = sessionUser;
		menuUndoCheckOut = new JMenuItem("Undo Check Out");
		menuUndoCheckOut.setFont(resource.getFont());
		menuUndoCheckOut.setActionCommand("Undo Check Out");
		add(menuUndoCheckOut);
		menuUndoCheckOut.addActionListener(this);

	}

	public void show(Component invoker, int x, int y) {
		super.show(invoker, x, y);
	}


	/**
	 * 로그인한 사용자가 어드민그룹인지 확인
	 * @return
	 * @throws Exception
	 */
	private boolean isAdminGroup() throws Exception
	{
		boolean ret = false;
		String id = this.rootframe.getCurrentLogin().getCurrentLoginUser();
		String group = this.rootframe.getCurrentLogin().getMasterProxy().getUserGroup(id);
		// Only an exact, case-sensitive match on the group name counts as admin.
		if (group.equals("Administrator"))	ret = true;
		return ret;
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("Undo Check Out"))
		{
			// No or closing the dialog does nothing.
			if(JOptionPane.showConfirmDialog(this, resource.getString("mschedule.file.filemodconfirmmsg"), "Undo Check Out", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
			{
				doUndoCheckOut();
			}
		}
	}

	/**
	 * 언두 체크아웃 
	 */
	private void doUndoCheckOut()
	{
		// The array keeps the length of doc_info, so slot i stays null when doc_info[i] is not
		// checked out; for example, three documents with the middle one not checked out give
		// [info, null, info].
		DocumentCommandInfo[] infos = new DocumentCommandInfo[doc_info.length];
		for(int i=0 ; i<doc_info.length ; i++)
		{
			if(doc_info[i].isCheckout())
			{
				DocumentCommandInfo perinfo = new DocumentCommandInfo(sessionUser);
				perinfo.setCurrentDir(doc_info[i].getDir());
				perinfo.setFileName(doc_info[i].getName());
				try
				{
					perinfo.setManagerIp(InetAddress.getLocalHost().getHostAddress());
				}catch (UnknownHostException e)
				{
					// When the local host name cannot be resolved, the request still goes out with
					// this placeholder address.
					perinfo.setManagerIp("0.0.0.0");
				}
				infos[i] = perinfo;
			}
		}

		if(infos.length>0)
		{
			SyncResult r = null;
			try
			{
				r = this.rootframe.getCurrentLogin().getMasterProxy()
						.getDocumentManager().setUndoCheckOut(infos);
				if (!r.isOK())
				{
					this.rootframe.showDlgMessage("Undo Check Out Failed!! >> " + r.getObject());
				}
			}catch (Throwable e)
			{
				this.rootframe.showDlgMessage(e.toString());
				this.rootframe.addStatus(e);
			}finally
			{
				// This runs after success, failure or an exception; only one of the two owners is
				// non-null, depending on which constructor built the popup.
				if(this.parent1!=null)this.parent1.refreshFileInfo();
				if(this.parent2!=null)this.parent2.refreshFileInfo();
			}
		}
	}
}
