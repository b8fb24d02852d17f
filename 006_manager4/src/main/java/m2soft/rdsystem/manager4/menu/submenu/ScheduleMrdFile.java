/*
 * The tree holds only directories, rebuilt by refreshTree from infos, the file list last read from
 * the server for the login user; the table holds the files of one directory. Selecting a node
 * turns its path into a directory string and filters infos by it, so the tree and the table rest
 * on the same list. The directory popup gets a listener that is given this panel and the session
 * user.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.popup.ScheduleMrdTreePopup;
import m2soft.rdsystem.manager4.menu.popup.action.ScheduleMrdTreePopupActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;

/**
 * Report files for scheduling by directory: a tree of the server directories built from the
 * registered file paths ("/dir/sub/a.mrd"; a path ending with "/" is a directory), and a table
 * of the files of the selected directory. A right click on a directory opens its popup (new,
 * delete, rename, authentication). The switch button goes back to the list of all files.
 */
public class ScheduleMrdFile extends JPanel implements ActionListener, TreeSelectionListener
{
	private static final long serialVersionUID = -6403930883062264117L;

	/**
	 * When set, refreshTree also prints the stack trace of a failed read.
	 */
	public static boolean debug = false;

	ResourceMessages resource = ResourceMessages.getInstance();
	RDMainFrame rootframe;
	String sessionUser;
	/**
	 * Holds the list from the last successful read; a failed or skipped read leaves the previous
	 * list in place.
	 */
	ScheduleFileInfo[] infos = new ScheduleFileInfo[0];

	DefaultMutableTreeNode root = new DefaultMutableTreeNode("/");
	JTree tree = new JTree(new DefaultTreeModel(root));
	JTable table = new JTable(new ScheduleFileTableModel(null));
	JButton switchBtn = new JButton(resource.getString("mschedule.file.switch_all"));

	public ScheduleMrdFile(RDMainFrame rootframe)
	{
		super(new BorderLayout());
		this.rootframe = rootframe;

		JPanel labelPanel = new JPanel(new BorderLayout());
		labelPanel.add(new JLabel(resource.getString("ScheduleFile_01"), resource.getIcon("scheduling/upload.gif"), JLabel.LEFT), BorderLayout.WEST);
		labelPanel.add(switchBtn, BorderLayout.EAST);
		switchBtn.addActionListener(this);
		add(labelPanel, BorderLayout.PAGE_START);

		tree.addTreeSelectionListener(this);
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e))
					showPopup(e);
			}
		});
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(table)), BorderLayout.CENTER);
		refreshTree();
	}

	/**
	 * Reads the registered files again and rebuilds the tree.
	 */
	public void refreshTree()
	{
		try {
			Login login = rootframe.getCurrentLogin();
			// Without a logged-in session the server isn't asked, and the tree is rebuilt from the
			// old list.
			if (login != null && login.isLoginOk()) {
				sessionUser = login.getCurrentLoginUser();
				ScheduleFileInfo[] read = login.getMasterProxy().getScheduleFileManager().getScheduleFiles(sessionUser);
				infos = (read == null) ? new ScheduleFileInfo[0] : read;
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
			RDMainFrame.status.append("ScheduleMrdFile - getScheduleFiles >> " + e.toString() + "\n");
		}
		root.removeAllChildren();
		for (int i = 0; i < infos.length; i++) {
			String name = infos[i].getName();
			String[] parts = name.split("/");
			// For "/dir/sub/a.mrd", split gives "", dir, sub and a.mrd, and the last part is a
			// file, so dirs = 3. For "/dir/new/", split drops the trailing empty string, giving
			// "", dir and new, and all 3 are directories.
			int dirs = name.endsWith("/") ? parts.length : parts.length - 1;
			DefaultMutableTreeNode node = root;
			for (int j = 0; j < dirs; j++) {
				// Skips the empty part before a leading slash, and any empty part from doubled
				// slashes.
				if (parts[j].length() > 0)
					node = child(node, parts[j]);
			}
		}
		((DefaultTreeModel) tree.getModel()).reload();
		tree.setSelectionRow(0);
	}

	private DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String name)
	{
		// Reuses a child with the same name, so files in one directory share one node; otherwise a
		// new child is appended at the end.
		for (Enumeration e = parent.children(); e.hasMoreElements();) {
			DefaultMutableTreeNode c = (DefaultMutableTreeNode) e.nextElement();
			if (name.equals(c.getUserObject()))
				return c;
		}
		DefaultMutableTreeNode c = new DefaultMutableTreeNode(name);
		parent.add(c);
		return c;
	}

	String selectedDirectory()
	{
		TreePath path = tree.getSelectionPath();
		StringBuffer dir = new StringBuffer();
		Object[] nodes = (path == null) ? new Object[0] : path.getPath();
		for (int i = 1; i < nodes.length; i++)
			dir.append("/").append(nodes[i]);
		// Joins the node names after the root and ends with a slash: the root gives "/", dir then
		// sub gives "/dir/sub/", and no selection gives "/".
		return dir.append("/").toString();
	}

	/**
	 * Shows the files that lie directly in the selected directory.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		String dir = selectedDirectory();
		ArrayList files = new ArrayList();
		for (int i = 0; i < infos.length; i++) {
			String name = infos[i].getName();
			// Keeps entries that lie directly in dir. For "/dir/", "/dir/a.mrd" passes,
			// "/dir/sub/b.mrd" fails because another slash follows the prefix, and "/dir/sub/"
			// fails as a directory entry.
			if (!name.endsWith("/") && name.startsWith(dir) && name.indexOf('/', dir.length()) < 0)
				files.add(infos[i]);
		}
		table.setModel(new ScheduleFileTableModel((ScheduleFileInfo[]) files.toArray(new ScheduleFileInfo[files.size()])));
	}

	void showPopup(MouseEvent e)
	{
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null)
			return;
		// The node under the pointer is selected first, so the selection matches the clicked node
		// when the popup opens.
		tree.setSelectionPath(path);
		try {
			// A path of one node is the root, which is passed to the popup as a flag.
			ScheduleMrdTreePopup popup = new ScheduleMrdTreePopup(rootframe, path.getPathCount() == 1);
			// A new popup and listener are made on each right click, carrying the user from the
			// last refresh.
			popup.addActionListener(new ScheduleMrdTreePopupActionListener(tree, rootframe, this, sessionUser));
			popup.show(e.getComponent(), e.getX(), e.getY());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		ScheduleFile sf = new ScheduleFile(rootframe);
		rootframe.setJobCard("ScheduleFile", sf);
		rootframe.showJobCard("ScheduleFile");
	}
}
