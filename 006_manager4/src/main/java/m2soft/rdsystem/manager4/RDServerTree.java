/*
 * Shows the hosts known to the main frame as a one-level tree under a "Server" root, inside a
 * scroll pane. The constructor hands the tree model to the main frame before filling it, so both
 * work on the same model. Mouse handling is delegated to a separate listener. A private renderer
 * picks each node's icon from its user object: the root string gets the host icon, and a Host gets
 * the active icon only while the current login succeeded on a host of the same name, with the
 * host's info string as its tooltip.
 */
package m2soft.rdsystem.manager4;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import m2soft.rdsystem.manager4.menu.action.ServerTreeActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class RDServerTree extends JPanel implements TreeSelectionListener
{
	private static final long serialVersionUID = -7339815829492744068L;
	
	JTree tree;
	RDMainFrame rootframe;
	ResourceMessages resource = ResourceMessages.getInstance();

	public RDServerTree(RDMainFrame rootframe)
	{
		this.rootframe = rootframe;
		setLayout(new BorderLayout());
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("Server");
		DefaultTreeModel m_model = new DefaultTreeModel(top);
		// The frame receives the model before any node is added, so it can change the tree's nodes
		// later through it.
		rootframe.setDefaultTreeModel(m_model);
		createNodes(top);
		tree = new JTree(m_model);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(new ServerTreeActionListener(tree, rootframe));
		tree.setCellRenderer(new ServerTreeRenderer());
		// A JTree shows renderer tooltips only once it is registered with the shared
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(tree);
		
		JScrollPane treeView = new JScrollPane(tree);
		treeView.setMinimumSize(new Dimension(140, 500));
		this.add(treeView, BorderLayout.CENTER);
		setVisible(true);
	}

	private void createNodes(DefaultMutableTreeNode top)
	{
		Host[] hosts = rootframe.getHosts();
		// With no host list the tree shows only the root node.
		if(hosts == null)
			return;
				
		for(int i = 0; i < hosts.length; i++)
		{
			top.add(new DefaultMutableTreeNode(hosts[i]));
		}
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		// Selection is single, so the last selected path component is the only selected node.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		
		// Null when the selection has just been cleared.
		if(node == null) return;
		
		if(node.isLeaf())
		{
			
		}
	}
	
	private class ServerTreeRenderer extends DefaultTreeCellRenderer 
	{

		private static final long serialVersionUID = 72130043240386408L;
		
		ImageIcon comIcon, activeIcon, hostIcon;

	    public ServerTreeRenderer() 
	    {
	      comIcon   = resource.getIcon("com.gif");
	      activeIcon = resource.getIcon("activecom.gif");
	      hostIcon = resource.getIcon("hosts.gif");
	    }
		
	    public Component getTreeCellRendererComponent(JTree tree, Object value,
	    		boolean sel, boolean expanded, boolean leaf,
	    		int row, boolean hasFocus)
		{
			// The superclass call sets text, colours and selection highlight; the icon and tooltip
			// it sets are then replaced below.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			
			setIconAndToolTip(node.getUserObject(), tree);
			
			return this;
		}

	
		/**
		 * Returns true only when the node's user object is a Host; a value that is not a
		 * DefaultMutableTreeNode throws ClassCastException.
		 */
		protected boolean isHost(Object value) 
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Object obj = node.getUserObject();
			if(obj instanceof Host) return true;
			
			return false;
		}
	
		private void setIconAndToolTip(Object obj, JTree tree)
		{
			if(obj instanceof String)
			{
				this.setIcon(hostIcon);
				// The renderer component is reused for every cell, so the root clears the tooltip
				// a host cell may have left on it.
				this.setToolTipText(null);	
			}
			else if(obj instanceof Host)
			{
				Host md = (Host) obj;
				// The login is checked for null first; a host is shown as active only when the
				// successful login's host name equals its name.
				if(rootframe.getCurrentLogin() != null && rootframe.getCurrentLogin().isLoginOk() 
						&& rootframe.getCurrentLogin().getLoginHostName().equals(md.getName()))
				{
					this.setIcon(activeIcon);
				}
				else
				{
					this.setIcon(comIcon);
				}
				this.setToolTipText(md.getInfoString());
			}
		}	
	}
}
