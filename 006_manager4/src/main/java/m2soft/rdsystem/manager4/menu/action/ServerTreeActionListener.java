package m2soft.rdsystem.manager4.menu.action;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import m2soft.rdsystem.manager4.Host;
import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.popup.ServerLeafPopup;
import m2soft.rdsystem.manager4.menu.popup.ServerPopup;

/**
 * Mouse handling of the server tree. The popup trigger selects the node under the pointer and
 * shows the root's popup (add a server) or a host's popup (delete, modify, cancel auto login).
 * A left click on a host opens the login dialog for it and makes that login the current one.
 */
public class ServerTreeActionListener extends MouseAdapter
{
	JTree tree;
	RDMainFrame rootframe;
	ServerPopup serverPopup;
	ServerLeafPopup serverLeafPopup;

	public ServerTreeActionListener(JTree tree, RDMainFrame rootframe)
	{
		this.tree = tree;
		this.rootframe = rootframe;
		serverPopup = new ServerPopup(tree, rootframe);
		serverLeafPopup = new ServerLeafPopup(tree, rootframe);
	}

	public void mousePressed(MouseEvent e)
	{
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		showPopup(e);
	}

	public void mouseClicked(MouseEvent e)
	{
		if (!SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger())
			return;
		DefaultMutableTreeNode node = selectNodeAt(e);
		if (node == null || !(node.getUserObject() instanceof Host))
			return;

		Host host = (Host) node.getUserObject();
		// The dialog is modal: the constructor returns once it is closed or the login started.
		Login login = new Login(rootframe, host);
		rootframe.setCurrentLogin(login);
		rootframe.setCurrnetHost(host.getName());
		tree.repaint();
	}

	private void showPopup(MouseEvent e)
	{
		if (!e.isPopupTrigger())
			return;
		DefaultMutableTreeNode node = selectNodeAt(e);
		if (node == null)
			return;
		if (node.isRoot())
			serverPopup.show(tree, e.getX(), e.getY());
		else if (node.getUserObject() instanceof Host)
			serverLeafPopup.show(tree, e.getX(), e.getY(), tree);
	}

	private DefaultMutableTreeNode selectNodeAt(MouseEvent e)
	{
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null)
			return null;
		tree.setSelectionPath(path);
		return (DefaultMutableTreeNode) path.getLastPathComponent();
	}
}
