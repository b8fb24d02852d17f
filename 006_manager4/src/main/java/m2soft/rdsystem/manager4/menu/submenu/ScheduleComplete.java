/*
 * Shows the completed schedule output stored on the server: a folder tree on top and, below it, a
 * table of the files in the selected folder. Clicking a tree node loads that node's file vector
 * into the table model. Clicking a table cell in column 2 opens the file's download URL, and
 * clicking one in column 3 deletes the file on the server and drops its row. The constructor
 * returns early with an empty panel if no one is logged in or the tree cannot be loaded.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.properties.ScheduleCompleteFile;

/**
 * @note : 스케쥴 완료 보고서 리스트 화면
 *
*/
public class ScheduleComplete extends JPanel implements ActionListener, MouseListener{
	static final long serialVersionUID = 5928368096785341879L;
	ResourceMessages resource = ResourceMessages.getInstance();
	RDMainFrame rootframe;
	
	private JTree tree;
	private JTable table;
	private JPanel treePanel, tablePanel, buttonPanel;
	private JSplitPane splitPane;
	private JButton btnDownload, btnDelete;
	private JTextField currentDir;
	
	ScheduleCompleteModel model;
	
	ScheduleManager scheduleManager = null;	
	public static boolean debug = false;	
	/**
	 * The folder whose files the table shows; deletion removes the row from this same folder's
	 * vector.
	 */
	ScheduleCompleteFile lastSelectionTreeNode = null;
	
	public ScheduleComplete(RDMainFrame rootframe) {
		this.rootframe = rootframe;
		// Returning here leaves tree, table and model null and the panel empty.
		if (rootframe.getCurrentLogin() == null || rootframe.getCurrentLogin().isLoginOk() == false) {
			return;
		}
		
		scheduleManager = rootframe.getCurrentLogin().getMasterProxy().getScheduleManager();

		setLayout(new BorderLayout(5, 2));
		JLabel lab1 = new JLabel(resource.getString("ScheduleCompleteFile_01"), JLabel.LEFT);
		lab1.setIcon(resource.getIcon("scheduling/completed.gif"));
		
		treePanel = new JPanel();
		tablePanel = new JPanel();
		buttonPanel = new JPanel();
		DefaultMutableTreeNode complteFileNodes = null;
		try {
			// A load error is shown to the user; the null result then ends construction below.
			complteFileNodes = scheduleManager.getCompleteFileNodes(rootframe.getCurrentLogin().getCurrentLoginUser());
		} catch (Exception e) {
			if (debug) e.printStackTrace();
			rootframe.showDlgMessage(e.toString());
		}
		
		if (complteFileNodes == null) {
			return;
		}
		
		DefaultTreeModel m_model = new DefaultTreeModel(complteFileNodes);
		tree = new JTree(m_model);
        tree.putClientProperty("Jtree.lineStyle", "None");
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(false);
        // Row 0 is the root, so this expands the first visible child.
        tree.expandRow(1);
		tree.setCellRenderer(new FileTreeRenderer());
		tree.addMouseListener(this);
                
        treePanel.setLayout(new BorderLayout());
        treePanel.add(tree);
        
        currentDir = new JTextField("");
        currentDir.setEditable(false);
        
        model = new ScheduleCompleteModel(rootframe, new Vector<ScheduleCompleteFile>());
        table = new JTable(model);
		table.addMouseListener(this);
		table.setCellSelectionEnabled(true);
	    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    // Sets widths for four columns; a model with fewer columns would make getColumn throw.
	    table.getColumnModel().getColumn(0).setPreferredWidth(350);
	    table.getColumnModel().getColumn(1).setPreferredWidth(250);
	    table.getColumnModel().getColumn(2).setPreferredWidth(75);
	    table.getColumnModel().getColumn(3).setPreferredWidth(75);
                
        JScrollPane scrollPane = new JScrollPane(table);
        
        btnDelete = new JButton(resource.getString("ScheduleCompleteFile_02"), resource.getIcon("common/cancel.gif"));
        btnDownload = new JButton(resource.getString("ScheduleCompleteFile_03"), resource.getIcon("common/cancel.gif"));
                
        buttonPanel.add(btnDelete);
        buttonPanel.add(btnDownload);
                
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(currentDir, BorderLayout.NORTH);
        tablePanel.add(scrollPane, BorderLayout.CENTER);
                
        JScrollPane scrollPane1 = new JScrollPane(treePanel);
        JScrollPane scrollPane2 = new JScrollPane(tablePanel);
                
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane1, scrollPane2);
        splitPane.setOneTouchExpandable(true);
        // The tree pane starts at 120 pixels tall, and a resize weight of 1.0 gives it all extra
        // height when the split grows.
        splitPane.setDividerLocation(120);
        splitPane.setResizeWeight(1.0);
                
        add(lab1, BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);

		// Selects the root and simulates a click on the tree so the table shows the root folder's
		// files at start-up; a String root object leaves the table empty.
		tree.setSelectionPath(new TreePath(tree.getModel().getRoot()));
		mouseClicked(new MouseEvent(tree, 0, 0, 0, 0, 0, 0, true));		
	}
	public Insets getInsets() {
		return new Insets( 5, 5, 5, 5 );
	}
	public void actionPerformed(ActionEvent e) {		
	}
	/**
	 * Gives the folder icon to nodes holding a ScheduleCompleteFile that reports itself as a
	 * directory; other nodes keep the default icons.
	 */
	private class FileTreeRenderer extends DefaultTreeCellRenderer {
		 
		static final long serialVersionUID = 5928368096785341870L;
		ImageIcon folderIcon;

		public FileTreeRenderer() {
			folderIcon = resource.getIcon("common/tree/closed.gif");
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The superclass call sets the text, colours and default icon before the icon is
			// overridden.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			setIconAndToolTip(node.getUserObject(), tree);
			return this;
		}

		/**
		 * Returns true for any node holding a ScheduleCompleteFile, without consulting that
		 * object's own isDirectory().
		 */
		protected boolean isDirectory(Object value) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object obj = node.getUserObject();
			if (obj instanceof ScheduleCompleteFile) {
				return true;
			}
			return false;
		}

		private void setIconAndToolTip(Object obj, JTree tree) {
			if (obj instanceof ScheduleCompleteFile) {
				ScheduleCompleteFile completeFile = (ScheduleCompleteFile) obj;
				if (completeFile.isDirectory()) {
					setIcon(folderIcon);
				}
			}
		}
	}	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == tree) {
			Object obj = tree.getLastSelectedPathComponent();
			if (obj instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
				// Nodes with String user objects are skipped; any other user object is cast to
				// ScheduleCompleteFile and must be one.
				if (node == null || (node.getUserObject() instanceof String)) {
					return;
				}
				
				lastSelectionTreeNode = (ScheduleCompleteFile) node.getUserObject();
				// The displayed path takes the form parentDirName/name, which is the same form the
				// delete call sends.
				currentDir.setText(lastSelectionTreeNode.getParentDirName() + "/" + lastSelectionTreeNode.toString());
				Vector<ScheduleCompleteFile> completFilesVector = lastSelectionTreeNode.getFiles();
				model.setFileList(completFilesVector);
			}
		} else if (e.getSource() == table) {
			int selectRow = table.getSelectedRow();
			int selectColumn = table.getSelectedColumn();
			
			// Cell selection is enabled, so the clicked column chooses the action.
			if (selectColumn == 2) {
				String os = System.getProperty("os.name");
				
		        // Opening a file is only attempted when the OS name contains "window"; elsewhere a
		        // message is shown instead.
		        if(os.toLowerCase().indexOf("window") != -1) {
		        	ScheduleCompleteFile obj = (ScheduleCompleteFile) table.getModel().getValueAt(selectRow, 0);
		        	if (!invokeExplore(obj.getDownLoadURL()))
		        		rootframe.showDlgMessage("File not opened properly");
				} else {
					rootframe.showDlgMessage(resource.getString("ScheduleCompleteFile_07"));
				}
			} else if (table.getSelectedColumn() == 3) {
				ScheduleCompleteFile obj = (ScheduleCompleteFile) table.getModel().getValueAt(selectRow, 0);
				
				// deleteFile takes an array of paths; a single path is sent here.
				String[] list = new String[1];
				list[0] = obj.getParentDirName() + "/" + obj.toString();
				
				try {
					SyncResult result = scheduleManager.deleteFile(list);
					if (result.isOK() == false) {
						rootframe.showDlgMessage(result.getObject().toString());
					} else {
						// Removing by selectRow assumes table rows follow the vector's order;
						// setFileList then redisplays the shortened list.
						Vector<ScheduleCompleteFile> completFilesVector = lastSelectionTreeNode.getFiles();
						completFilesVector.remove(selectRow);
						model.setFileList(completFilesVector);						
					}
				} catch(Exception ee) {
					ee.printStackTrace();
					rootframe.showDlgMessage(ee.toString());
				}
			}
		}
	}
	@Override
	public void mouseEntered(MouseEvent arg0) {}
	@Override
	public void mouseExited(MouseEvent arg0) {}
	@Override
	public void mousePressed(MouseEvent arg0) {}
	@Override
	public void mouseReleased(MouseEvent arg0) {}
	
	/*
     * Used to start Internet Explorer
     */
    public static boolean invokeExplore(String sPath) {
    	try{
	    	String default_dir = System.getProperty("user.home");
			String[] command = new String[2];
			
			command[0] = default_dir.substring(0, 2) + "\\Program Files\\Internet Explorer\\IEXPLORE.EXE";
			command[1] = sPath;
			Runtime.getRuntime().exec(command);
    	}
    	catch(Exception e){
    		System.err.println("File not opened properly\n" + e.toString());
    		return false;
    	}
    	return true;
    }
}
