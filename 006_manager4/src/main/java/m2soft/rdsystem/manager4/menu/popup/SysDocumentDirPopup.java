/*
 * Context menu for a system document directory tree, with items chosen by node kind and user
 * group. A root node offers only new-directory. A non-root node adds delete and rename, and users
 * whose group is exactly "Administrator" also get the authentication item. The group lookup runs
 * in the constructor through the frame's login proxy, so any failure there aborts construction.
 */
package m2soft.rdsystem.manager4.menu.popup;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class SysDocumentDirPopup extends JPopupMenu {

	private static final long serialVersionUID = 5272857953183399122L;
	private JMenuItem        menuNewDirectory;
	private JMenuItem        menuDelDirectory;
	private JMenuItem        menuRename;
	private JMenuItem        menuAuth;
	ActionListener           actionlistener;
	RDMainFrame              rootframe;
	boolean                  isAdmin = false;

	public SysDocumentDirPopup(RDMainFrame rootframe, boolean isRoot) throws Exception {
		// Assigned first because isAdminGroup dereferences rootframe.
		this.rootframe = rootframe;
		ResourceMessages rd = ResourceMessages.getInstance();
		isAdmin = isAdminGroup();
		menuNewDirectory = new JMenuItem(rd.getString("mschedule.tree.new"));
		menuNewDirectory.setFont(rd.getFont());
		menuNewDirectory.setActionCommand("New Directory");
		// Items not created here remain null for root nodes. addActionListener skips them.
		if (!isRoot) {
			menuDelDirectory = new JMenuItem(rd.getString("mschedule.tree.del"));
			menuDelDirectory.setFont(rd.getFont());
			menuDelDirectory.setActionCommand("Delete Directory");
			menuRename = new JMenuItem(rd.getString("mschedule.tree.rename"));
			menuRename.setFont(rd.getFont());
			menuRename.setActionCommand("Rename Directory");
			if (isAdmin) {
				menuAuth = new JMenuItem(rd.getString("mschedule.tree.auth"));
				menuAuth.setFont(rd.getFont());
				menuAuth.setActionCommand("Directory Authentication");
			}
		}
		add(menuNewDirectory);
		if (!isRoot) {
			add(menuDelDirectory);
			add(menuRename);
			if(isAdmin)
				add(menuAuth);
		}
	}

	/**
	 * Attaches the listener to each non-null item. Calling it again adds a second registration, so
	 * clicks would be delivered twice.
	 */
	public void addActionListener(ActionListener listener) {
		actionlistener = listener;
		if (menuNewDirectory != null)
			menuNewDirectory.addActionListener(listener);
		if (menuDelDirectory != null)
			menuDelDirectory.addActionListener(listener);
		if (menuRename != null)
			menuRename.addActionListener(listener);
		if (menuAuth != null)
			menuAuth.addActionListener(listener);
	}

	public void show(Component invoker, int x, int y) {
		super.show(invoker, x, y);
	}

	/**
	 * Fetches the group of the current login user from the master proxy and compares it to
	 * "Administrator" exactly. A null group throws NullPointerException, and lookup errors
	 * propagate as Exception.
	 */
	private boolean isAdminGroup() throws Exception{
		boolean ret = false;
		String id = rootframe.getCurrentLogin().getCurrentLoginUser();
		String group = rootframe.getCurrentLogin().getMasterProxy().getUserGroup(id);
		if(group.equals("Administrator")) {
			ret = true;
		}
		return ret;
	}

}
