/*
 * Shows the document directories the logged-in user may access as a tree fetched from the master
 * server, beside a sortable table of the files in the selected directory. Selecting a tree node
 * joins the names of its nodes below the root into a slash path and asks the server's document
 * manager for that directory's file info, which replaces the table model's list. Right-clicking
 * the tree opens a directory popup, double-clicking table rows opens an authentication dialog for
 * the selected files, and right-clicking checked-out files opens an undo-checkout popup. The
 * header button swaps this card for a SysDocumentFile card in the main frame. The refresh methods
 * reuse the tree, table and model that the constructor builds.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.popup.SysDocumentDirPopup;
import m2soft.rdsystem.manager4.menu.popup.SysDocumentUndoCheckOutPopup;
import m2soft.rdsystem.manager4.menu.popup.action.SysDocumentDirPopupActionListener;
import m2soft.rdsystem.manager4.menu.submenu.dialog.DocumentFileAuthenticationDlg;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.manager4.utilcomp.TableSorter;
import m2soft.rdsystem.server.master.properties.DirectoryInfo;
import m2soft.rdsystem.server.master.properties.DocumentCommandInfo;
import m2soft.rdsystem.server.master.properties.DocumentFileInfo;

/**
 * The panel is its own listener for the switch button, tree selection, and mouse clicks on both
 * the tree and the table, so every handler first compares the event source to decide which widget
 * it came from.
 */
public class SysDocumentManager extends JPanel implements ActionListener, MouseListener, TreeSelectionListener {
	static final long serialVersionUID = -3946068187079712901L;

	ResourceMessages resource = ResourceMessages.getInstance();

	public static boolean debug = false;

	RDMainFrame rootframe;

	static File currentDir = new File("/");

	/**
	 * Slash path of the selected node without the root, e.g. root > "reports" > "sales" gives
	 * "/reports/sales" and the root alone gives an empty string; valueChanged and refreshFileInfo
	 * rewrite it.
	 */
	private String treepath;

	/**
	 * Captured once in the constructor and reused for every tree request and passed to both
	 * popups.
	 */
	private String sessionUser;

	private JTree tree;

	private JTable table;

	private JPanel labelPanel;

	private JPanel treePanel;

	private JPanel tablePanel;

	private JScrollPane treeScroll;

	private JScrollPane tableScroll;

	private JSplitPane splitPane;

	private JLabel title;

	private JButton switchBtn;

	private DocumentMrdFileTableModel model;

	private TableSorter sortableModel;

	private DefaultTreeModel treemodel;

	private DefaultMutableTreeNode root = null;

	public SysDocumentManager(RDMainFrame frame) {
		rootframe = frame;

		setLayout(new BorderLayout(5, 1));

		labelPanel = new JPanel();
		treePanel = new JPanel();
		tablePanel = new JPanel();

		// If the login or server call throws, the error is only printed and root stays null, so
		// the fallback below gives a single "/" node and the panel still builds.
		try {
			sessionUser = rootframe.getCurrentLogin().getCurrentLoginUser();
			root = rootframe.getCurrentLogin().getMasterProxy()
					.getDocumentManager().getAccessTreeModel(new DocumentCommandInfo(sessionUser));
		} catch (Exception e) {
			e.printStackTrace();
		} // end try..catch

		if (root == null) {
			root = new DefaultMutableTreeNode("/"); //$NON-NLS-1$
		} // end if

		treemodel = new DefaultTreeModel(root);
		tree = new JTree(treemodel);
		tree.putClientProperty("JTree.lineStyle", "Angled"); //$NON-NLS-1$ //$NON-NLS-2$
		tree.setCellRenderer(new DocumentTreeRenderer());
		ToolTipManager.sharedInstance().registerComponent(tree);
		tree.addMouseListener(this);
		tree.addTreeSelectionListener(this);

		treeScroll = new JScrollPane(tree);
		expandAll(tree, true);

		table = new JTable();

		DocumentFileInfo[] infos = null;

		// The model starts with no file list; rows first arrive when the constructor fires
		// valueChanged at its end.
		model = new DocumentMrdFileTableModel(infos);
		sortableModel = new TableSorter(model);
		sortableModel.setTableHeader(table.getTableHeader());
		table.setModel(sortableModel);
		table.addMouseListener(this);

		tableScroll = new JScrollPane(table);

		// The model must expose at least five columns for these calls; column 1 keeps its default
		// width.
		TableColumnModel tc = table.getColumnModel();
		tc.getColumn(0).setPreferredWidth(1);
		tc.getColumn(2).setPreferredWidth(20);
		tc.getColumn(3).setPreferredWidth(12);
		tc.getColumn(4).setPreferredWidth(4);

		treePanel.setLayout(new BorderLayout());
		treePanel.add(treeScroll, BorderLayout.CENTER);

		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(tableScroll, BorderLayout.CENTER);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, tablePanel);
		splitPane.setDividerLocation(160);
		splitPane.setDividerSize(3);

		title = new JLabel(resource.getString("SysManagerMNGT_24"));
		switchBtn = new JButton(resource.getString("mschedule.file.switch_all"));
		switchBtn.addActionListener(this);

		labelPanel.setLayout(new BorderLayout());
		labelPanel.add(title, BorderLayout.WEST);
		labelPanel.add(switchBtn, BorderLayout.EAST);

		add(labelPanel, BorderLayout.NORTH);
		add(splitPane);
		updateUI();

	    // The synthetic event names the tree as its source so valueChanged passes its source check
	    // and fills the table for the root directory at startup.
	    tree.setSelectionPath(new TreePath(tree.getModel().getRoot()));
	    valueChanged(new TreeSelectionEvent(tree, tree.getSelectionPath(), true,	tree.getSelectionPath(), tree.getSelectionPath()));
	}
	// end SysDocumentManager



	public Insets getInsets() {
		// Returns a new 3-pixel margin on every side on each call.
		return new Insets(3, 3, 3, 3);
	} // end getInsets

	/**
	 * Reloads the tree from the server. If the call throws, the field keeps its previous root, so
	 * setRoot below reinstalls the old tree after the error is reported.
	 */
	public void refreshTree() {
		try {
			root = rootframe.getCurrentLogin().getMasterProxy()
					.getDocumentManager().getAccessTreeModel(new DocumentCommandInfo(sessionUser));
		} catch (Exception e) {
			rootframe.addStatus(e);
			e.printStackTrace();
		} // end try..catch
		treemodel.setRoot(root);
		expandAll(tree, true);
	    tree.setSelectionPath(new TreePath(tree.getModel().getRoot()));
	    mouseClicked(new MouseEvent(tree, 0, 0l,0,0,0,0,true));
	} // end refreshTree

	/**
	 * Expands or collapses every node of the tree.
	 * 
	 * @param tree
	 * @param expand
	 */
	public void expandAll(JTree tree, boolean expand) {
		// Traverse tree from root
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		// Starts the recursion at the root so every node in the model is visited.
		expandAll(tree, new TreePath(root), expand);
	} // end expandAll

	/**
	 * Depth-first: each child subtree is handled before the node itself is expanded or collapsed.
	 */
	private void expandAll(JTree tree, TreePath parent, boolean expand) {
		// Traverse children
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path, expand);
			}
		} // end for
		// Expansion or collapse must be done bottom-up
		if (expand) tree.expandPath(parent);
		else tree.collapsePath(parent);

	} // end expandAll

	public void valueChanged(TreeSelectionEvent e) {
		if(e.getSource() == tree) {
			try {
				// Reset first so the path of a previous selection does not accumulate.
				treepath = ""; //$NON-NLS-1$

				TreePath path = tree.getSelectionPath();
				if (path == null) return;
				Object[] pathArray = path.getPath();	
				if (pathArray == null) return;
					// Index 0 is the root node and is skipped, so each path segment comes from a
					// node's toString.
					for (int i = 1; i < pathArray.length; i++) {
						treepath += "/" + pathArray[i]; //$NON-NLS-1$
					} // end for

					// The request carries only the directory path, not the session user.
					DocumentCommandInfo info = new DocumentCommandInfo();
					info.setCurrentDir(treepath);
					DocumentFileInfo[] infos = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager()
							.getDocumentFileInfo(info);
					model.setFileList(infos);

					// The same default renderer is reinstalled once per row; when the directory
					// has no rows the previous renderer stays in place.
					int rows = table.getRowCount();
					for (int i = 0; i < rows; i++) {
						table.setDefaultRenderer(Object.class, new MyRenderer());
					} // end for

			} catch (Exception ex) {
				rootframe.addStatus(ex);
				ex.printStackTrace();
			} // end try..catch
		} // end if
	} // end valueChanged


	/**
	 * Repeats valueChanged's path building and reload without the source check, then calls
	 * updateUI on the table; mouseClicked calls it after showing the undo-checkout popup. With no
	 * selection the table is left as it was.
	 */
	public void refreshFileInfo() {
		treepath = ""; //$NON-NLS-1$

		TreePath path = tree.getSelectionPath();
		if (path == null) return;

		Object[] pathArray = path.getPath();		
		if (pathArray == null) return;

			for (int i = 1; i < pathArray.length; i++) {
				treepath += "/" + pathArray[i]; //$NON-NLS-1$
			} // end for

			DocumentCommandInfo info = new DocumentCommandInfo();
			info.setCurrentDir(treepath);
			try {
				DocumentFileInfo[] infos = rootframe.getCurrentLogin().getMasterProxy().getDocumentManager()
						.getDocumentFileInfo(info);
				model.setFileList(infos);
				table.updateUI();
			} catch (Exception ex) {
				rootframe.addStatus(ex);
				ex.printStackTrace();
			} // end try..catch
	} // end refreshFileInfo

	/**
	 * Unlike the treepath field, this returns null both when nothing is selected and when only the
	 * root is selected, because the loop never runs for a one-element path; the table's
	 * double-click branch uses that null to ask for a directory.
	 */
	private String getCurrentTreePath() {
		String treepath = null;

		TreePath path = tree.getSelectionPath();
		if (path == null) return treepath;

		Object[] pathArray = path.getPath();		
		if (pathArray == null) return treepath;

			for (int i = 1; i < pathArray.length; i++) {
				treepath = (treepath == null ? "" : treepath) + "/" + pathArray[i]; //$NON-NLS-1$ //$NON-NLS-2$
			} // end for

		return treepath;
	} // end getCurrentTreePath


	/**
	 * The tree branch acts on the current tree selection; the table branch handles double clicks
	 * before right clicks.
	 */
	public void mouseClicked(MouseEvent e) {

		if (e.getSource() == tree) {	// directory

			try {
				// only right-button clicks open the popup
				if (e.getModifiers() != InputEvent.BUTTON3_MASK) return;
				boolean isRoot = false;

				TreePath path = tree.getSelectionPath();
				if(path == null) return;
				Object[] pathArray = path.getPath();
				// A one-element path means the root is selected, which the popup is told through
				// isRoot.
				if (pathArray.length == 1) isRoot = true;

				SysDocumentDirPopup popupMenu = new SysDocumentDirPopup(rootframe, isRoot);
				// Gives the popup actions the tree, frame, this panel and session user to work
				// with.
				popupMenu.addActionListener(new SysDocumentDirPopupActionListener(tree, rootframe, this, sessionUser));
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			} catch(Exception ex) {
				ex.printStackTrace();
			} // end try..catch
		} // end if

		if (e.getSource() == table) {	//files
			int numClicks = e.getClickCount();

			try {
				// This check comes before the button check, so a double click with any button
				// opens the dialog.
				if (numClicks >= 2) {
					String treepath = getCurrentTreePath();
					if (treepath == null) {
						rootframe.showDlgMessage("Please select directory"); //$NON-NLS-1$
						return;
					} // end if

					int[] row = table.getSelectedRows();
					// Entries follow the order of the selected rows; with no selection no dialog
					// opens, but the method still returns here.
					DocumentFileInfo[] doc_info = new DocumentFileInfo[row.length];
					if(row.length > 0) {
						for(int i=0; i<row.length; i++) {
							doc_info[i] = model.getFileList(row[i]);
						} // end for

						DocumentFileAuthenticationDlg dlg = new DocumentFileAuthenticationDlg(rootframe, resource.getString("DocumentFileAuthenticationDlg_04"), treepath, doc_info, this); //$NON-NLS-1$
						dlg.setVisible(true);
					} // end if
					return;
				} // end if   

				// only right-button clicks open the popup
				if (e.getModifiers() != InputEvent.BUTTON3_MASK) return;

				int[] row = table.getSelectedRows();
				Vector v = new Vector();

				if (row.length <= 0) return;

				// collect the selected files that are checked out
				for (int i = 0; i < row.length; i++) { 
					DocumentFileInfo info = model.getFileList(row[i]);
					if(info.isCheckout()) {
						v.add(info);
					} // end if
				} // end for

				// The popup only appears if at least one selected file is checked out; e.g. three
				// selected rows with one checked out give the popup an array of one.
				if(v.size() != 0) {
					DocumentFileInfo[] doc_info = new DocumentFileInfo[v.size()];

					for (int i = 0; i < v.size(); i++) { 
						doc_info[i] = (DocumentFileInfo) v.get(i); 
					} // end for
					SysDocumentUndoCheckOutPopup popupMenu = new SysDocumentUndoCheckOutPopup(rootframe, this, doc_info, sessionUser);
					popupMenu.show(e.getComponent(), e.getX(), e.getY());

					refreshFileInfo();
				} // end if
			} catch(Exception ex) {
				// Errors from the table branch go to the frame's status only, while the tree
				// branch only prints them.
				rootframe.addStatus(ex);
			} // end try..catch
		} // end if
	} // end mouseClicked

	public void mouseEntered(MouseEvent e) { } // end mouseEntered

	public void mouseExited(MouseEvent e) { } // end mouseExited

	public void mousePressed(MouseEvent e) { } // end mousePressed

	public void mouseReleased(MouseEvent e) { } // end mouseReleased

	/**
	 * Each press builds a new SysDocumentFile panel, registers it under the "SysDocumentFile" card
	 * name and shows that card.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == switchBtn) {
			SysDocumentFile sf = new SysDocumentFile(rootframe);
			rootframe.setJobCard("SysDocumentFile", sf); //$NON-NLS-1$
			rootframe.showJobCard("SysDocumentFile"); //$NON-NLS-1$
		} // end if
	} // end actionPerformed

	/**
	 * Default cell renderer that gives every cell an HTML tooltip holding its text and colors
	 * column 5 green.
	 */
	class MyRenderer extends DefaultTableCellRenderer {
		static final long serialVersionUID = -3946068187079712901L;
		public void setValue(Object aValue) {
			if(aValue == null) { aValue = ""; } // end if

			// The concatenation yields "size=2>" inside the font tag.
			StringBuffer tooltip = new StringBuffer("<html><body topmargin=0 cellpadding=2><table width=160><td><font face=\"Thoma\" size="+2+">"); //$NON-NLS-1$ //$NON-NLS-2$

			// Assumes each cell value is a String; null has already been turned into an empty
			// string.
			String value = (String)aValue;
			tooltip.append(value);
			tooltip = new StringBuffer (tooltip.toString() + "</font></td></table></body></html>"); //$NON-NLS-1$

			setToolTipText(tooltip.toString());
			super.setValue(aValue);
		} // end setValue

	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

	    	Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    	// The foreground is set on every call because one component paints all cells, so
	    	// column 5 green would otherwise leak into later cells.
	    	if(column == 5)
	    		renderer.setForeground(Color.green.darker());
	    	else
	   			renderer.setForeground(Color.black);
	        // Returns the same component that super just configured.
	        return this;
	      }		

	} // end MyRenderer inner class
	
    /**
     * Draws directory nodes with one icon for closed folders and leaves, another for open folders,
     * and tooltips built from each node's user object.
     */
    private class DocumentTreeRenderer extends DefaultTreeCellRenderer
    {
    	static final long serialVersionUID = -3946068187079712901L;
        public DocumentTreeRenderer()
        {
        	setOpenIcon(resource.getIcon("common/tree/opened1.gif")); //$NON-NLS-1$
        	setClosedIcon(resource.getIcon("common/tree/closed1.gif")); //$NON-NLS-1$
        	setLeafIcon(resource.getIcon("common/tree/closed1.gif")); //$NON-NLS-1$
        } // end DocumentTreeRenderer constructor


        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The superclass sets text, selection colors and icons first; only the tooltip is
            // changed afterwards.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // Every node, the "/" fallback root and the server's tree alike, must be a
            // DefaultMutableTreeNode for this cast.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            setIconAndToolTip(node.getUserObject());
            return this;
        } // end getTreeCellRendererComponent

        /**
         * String user objects show their own text; DirectoryInfo shows its group and description
         * in blue. Any other type leaves the tooltip from the previously painted node, since the
         * renderer instance is shared.
         */
        private void setIconAndToolTip(Object obj) {
        	if (obj instanceof String) {
        		setToolTipText(obj.toString());
        	} else if (obj instanceof DirectoryInfo) {
        		DirectoryInfo md = (DirectoryInfo)obj;

        		StringBuffer sBuff = new StringBuffer("<html><body><table size=100><td align=left><font face=\"Thoma\" size=\"2\">"); //$NON-NLS-1$
        		sBuff.append("Groups : <font color=#0000FF>").append(md.getGroup()); //$NON-NLS-1$
        		sBuff.append("<br></font>Description : <font color=#0000FF>").append(md.getDescription()); //$NON-NLS-1$
        		sBuff.append("</font></td></table></body></html>"); //$NON-NLS-1$
        		setToolTipText(sBuff.toString());
        	}
        } // end setIconAndToolTip
    } // end DocumentTreeRenderer inner class

} // end SysDocumentManager class
