/*
 * Handles the server tree's popup-menu commands and the dialog used to add or edit a server's
 * connection details. actionPerformed matches the command string against serverTreecommand. "Add
 * Server" and "Modify Server" build a modal dialog whose submit button sends "Fire Add" or "Fire
 * Modify" back to this same listener, as does Enter in the login id field. Those handlers read and
 * validate the dialog's text fields, then update both the tree model and rootframe's host map. The
 * dialog, its input fields and rdagent_url are instance state shared between the dialog builder
 * and the handlers, so the submit handlers need the dialog to have been built first. The listener
 * also acts as a key listener that caps how many characters the text fields take.
 */
package m2soft.rdsystem.manager4.menu.popup.action;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import m2soft.rdsystem.manager4.Host;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.RDUtil;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class ServerPopupActionListener extends KeyAdapter
							    implements ActionListener {
	
	JTree tree;
	RDMainFrame rootframe;
	ResourceMessages resource = ResourceMessages.getInstance();
	/**
	 * Horizontal offset, set through setLastXPos, that places the dialog relative to the main
	 * frame.
	 */
	int xPos;
	int yPos;
	/**
	 * The dialog currently open, or null; the submit and cancel handlers dispose it and reset it
	 * to null.
	 */
	JDialog dlg = null;
	
	JTextField ihostname;
	JTextField iip;
	JTextField iid;
	JPasswordField ipass;
	JTextField imanager_port;
	JTextField iservice_port;
	JButton agenturl_btn;
	
	/**
	 * Flags passed to showServerInputPanel to choose between the empty "New Server" form and the
	 * prefilled "Edit Server" form.
	 */
	private final int ADD = 0;
	private final int MOD = 1;
	/**
	 * Character count at which keyTyped starts discarding typed characters in the capped fields.
	 */
	private final int MAXLENGTH = 20;
	/**
	 * Agent URL carried between dialog open, editAgentURL and submit: reset to "" for a new
	 * server, loaded from the host when modifying, and replaced by a default on submit when still
	 * empty.
	 */
	private String rdagent_url = "";
	
	/**
	 * actionPerformed and the dialog builder refer to these commands by index, so reordering the
	 * array changes which handler each button and menu item reaches; for example index 1 is set on
	 * both the add button and the login id field.
	 */
	public static String[] serverTreecommand = {"Add Server", "Fire Add",
												"Cancel", "Fire Delete",
												"Modify Server", "Fire Modify",
												"Cancel Auto Login", "Modify Agent Url"};
	
	public ServerPopupActionListener(JTree tree, RDMainFrame rootframe) {
		this.tree = tree;
		this.rootframe = rootframe;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Cancel (index 2) disposes dlg directly, so it assumes a dialog is open.
		if	   (e.getActionCommand().equals(serverTreecommand[0]))
			showServerInputPanel(ADD);
		else if(e.getActionCommand().equals(serverTreecommand[1]))
			addNewServer();
		else if(e.getActionCommand().equals(serverTreecommand[2]))
			{dlg.dispose(); dlg = null;}
		else if(e.getActionCommand().equals(serverTreecommand[3]))
			deleteServer();
		else if(e.getActionCommand().equals(serverTreecommand[4]))
			showServerInputPanel(MOD);
		else if(e.getActionCommand().equals(serverTreecommand[5]))
			modifyServer();
		else if(e.getActionCommand().equals(serverTreecommand[6]))
			cancelAutoLogin();
		else if(e.getActionCommand().equals(serverTreecommand[7])) {
			editAgentURL();
		}
	}
	/**
	 * Once a capped field already holds MAXLENGTH or more characters, typed characters are
	 * consumed. For example, with 20 characters in the field, typing 'a' is dropped, while
	 * Backspace, Delete, Enter, Tab and action keys still pass. The password field is not in the
	 * source list, so it is not capped.
	 */
	public void keyTyped(KeyEvent e) {
		// limit the input length of the text fields
		if(e.getSource() == ihostname || e.getSource() == iid 
			|| e.getSource() == iip || e.getSource() == imanager_port || e.getSource() == iservice_port) {
			char c = e.getKeyChar();
			int len = 0;
			if(e.getSource() instanceof JTextField)
				len = ((JTextField)e.getSource()).getText().length();
			if(len < MAXLENGTH) return;
			if (c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE) return;
			if (c == KeyEvent.VK_ENTER || c == KeyEvent.VK_TAB) return;
			// allow action keys
			if (e.isActionKey()) return; 
			e.consume();
		}
	}
	
	private void showServerInputPanel(int flag) {
//		flag: ADD(0) or MOD(1)
		int basicX = 15;
		int basicY = 10;
		int gapY = 30;
		int gapX = 95;
		int labelComponectWidth = 100;
		int inputComponectWidth = 170;
		int inputComponectHeight = 20;
		
		Color blue = new Color(50,30,187);
		// Font name and size come from resources; a non-numeric size string makes parseInt throw
		// before the dialog is built.
		Font f = new Font(resource.getString("Login.font"),Font.PLAIN,Integer.parseInt(resource.getString("Login.size")));
		Border defaultborder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		
		if(flag == MOD) {
			dlg = new JDialog(rootframe, "Edit Server");
		} else {
			dlg = new JDialog(rootframe, "New Server");
		}

		// Being modal, the dialog blocks at setVisible until disposed, and the button handlers run
		// while it is open.
		dlg.setModal(true);
		dlg.setResizable(false);
		Container content = dlg.getContentPane();

		JPanel p = new JPanel();
		JPanel bottomp = new JPanel();
		JButton btnadd = new JButton();
		if	   (flag == ADD) {
			btnadd.setText(resource.getString("server.btnadd.label"));
			btnadd.setMnemonic(resource.getString("server.btnadd.mnemonic").charAt(0));
			btnadd.setToolTipText(resource.getString("server.btnadd.tooltip"));
			btnadd.setFont(f);
			btnadd.setActionCommand(serverTreecommand[1]);
			btnadd.addActionListener(this);
			// Clearing the URL keeps a previously edited server's URL from carrying over into a
			// new one.
			rdagent_url = "";
		}
		else if(flag == MOD) {
			btnadd.setText(resource.getString("server.btnmod.label"));
			btnadd.setMnemonic(resource.getString("server.btnmod.mnemonic").charAt(0));
			btnadd.setToolTipText(resource.getString("server.btnmod.tooltip"));
			btnadd.setFont(f);
			btnadd.setActionCommand(serverTreecommand[5]);
			btnadd.addActionListener(this);
		}
		JButton btncancel = new JButton(resource.getString("server.btncancel.label"));
		btncancel.setMnemonic(resource.getString("server.btncancel.mnemonic").charAt(0));
		btncancel.setToolTipText(resource.getString("server.btncancel.tooltip"));
		btncancel.setFont(f);
		btncancel.setActionCommand(serverTreecommand[2]);
		btncancel.addActionListener(this);

		JLabel lhostname = new JLabel("Server Name");
		lhostname.setForeground(blue);
		JLabel lip = new JLabel("Server ip");
		lip.setForeground(blue);
		JLabel lid = new JLabel("Login id");
		lid.setForeground(blue);
		JLabel lmanager_port = new JLabel("Manager Port");
		lmanager_port.setForeground(blue); 	
		JLabel lservice_port = new JLabel("Service Port");
		lservice_port.setForeground(blue);
		
		ihostname = new JTextField();
		ihostname.addKeyListener(this);
		iip = new JTextField();
		iip.addKeyListener(this);
		iid = new JTextField();
		iid.addKeyListener(this);
		// Pressing Enter in the login id field submits the form exactly like the add or modify
		// button.
		if(flag == ADD) {
			iid.setActionCommand(serverTreecommand[1]);
			iid.addActionListener(this);
		} else if(flag == MOD) {
			iid.setActionCommand(serverTreecommand[5]);
			iid.addActionListener(this);
		} 
		
		ipass = new JPasswordField();
		ipass.addKeyListener(this);

		imanager_port = new JTextField();	
		imanager_port.addKeyListener(this);

		iservice_port = new JTextField();	
		iservice_port.addKeyListener(this);
		
		agenturl_btn = new JButton("Agent url");
		agenturl_btn.setToolTipText(resource.getString("server.btnagenturl.tooltip"));
		agenturl_btn.setActionCommand(serverTreecommand[7]);
		agenturl_btn.addActionListener(this);
		
		if(flag == MOD) {
			TreePath path = tree.getSelectionPath();
			// In modify mode with nothing selected, the method returns after creating dlg but
			// before showing it.
			if (path == null) return;
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
			String hostname = treeNode.toString();
			// The host is looked up by the selected node's text, and its values prefill the
			// fields, including the stored agent URL.
			Host host = rootframe.getHost(hostname);
			
			ihostname.setText(host.getName());
			iip.setText(host.getIp());
			iid.setText(host.getId());
			ipass.setText(host.getPass());
			imanager_port.setText(host.getManagerPort());
			iservice_port.setText(host.getServicePort());
			rdagent_url = host.getAgentUrl();
		}
//		args setting -------------------------------------
		ihostname.setBorder(defaultborder);
		iip.setBorder(defaultborder);
		iid.setBorder(defaultborder);
		imanager_port.setBorder(defaultborder);
		iservice_port.setBorder(defaultborder);
		
		p.setLayout(null);
		bottomp.setLayout(null);
		// The dialog sits xPos to the right of the frame's left edge and 100 pixels below its top,
		// at a fixed 300 by 240 size.
		dlg.setBounds(rootframe.getX()+xPos,rootframe.getY()+100,300,240);
		p.setBorder(defaultborder);

		bottomp.setBorder(defaultborder);
		// The button strip starts at y = 10 + 30 * 5 = 160, below the five label rows.
		bottomp.setBounds(0, basicY + gapY * 5, 300, 55);

		lhostname.setBounds(basicX,basicY,labelComponectWidth,inputComponectHeight);
		lip.setBounds(basicX,basicY + gapY,labelComponectWidth,inputComponectHeight);
		lmanager_port.setBounds(basicX,basicY + gapY * 2,labelComponectWidth,inputComponectHeight);
		lservice_port.setBounds(basicX,basicY + gapY * 3,labelComponectWidth,inputComponectHeight);
		lid.setBounds(basicX,basicY + gapY * 4,labelComponectWidth,inputComponectHeight);
		
		ihostname.setBounds(basicX + gapX,basicY,inputComponectWidth,inputComponectHeight);
		iip.setBounds(basicX + gapX,basicY + gapY,inputComponectWidth,inputComponectHeight);
		imanager_port.setBounds(basicX + gapX,basicY + gapY * 2,inputComponectWidth - 100,inputComponectHeight);
		iservice_port.setBounds(basicX + gapX,basicY + gapY * 3,inputComponectWidth - 100,inputComponectHeight);
		// The agent URL button goes at x = 15 + 95 + 170 - 90 = 190. This puts it right of the
		// shortened service port field, which spans x 110 to 180.
		agenturl_btn.setBounds(basicX + gapX + inputComponectWidth - 90,basicY + gapY * 3,90,inputComponectHeight);
		iid.setBounds(basicX + gapX,basicY + gapY * 4,inputComponectWidth,inputComponectHeight);
		ipass.setBounds(basicX + gapX,basicY + gapY * 5,inputComponectWidth - 50,inputComponectHeight);
		ipass.setEchoChar('*');
		p.add(lhostname);
		p.add(ihostname);
		p.add(lip);
		p.add(iip);
		p.add(lmanager_port);
		p.add(lservice_port);
		p.add(lid);
		p.add(imanager_port);
		p.add(iservice_port);
		p.add(agenturl_btn);
		p.add(iid);
		
		// Button coordinates are relative to bottomp: add at x 108 and cancel at x 200, each 90
		// wide.
		btnadd.setBounds(basicX + gapX - 2,basicY,90,30);
		btncancel.setBounds(basicX + gapX + 90 ,basicY,90,30);
		bottomp.add(btnadd);
		bottomp.add(btncancel);
		p.add(bottomp);

		content.add(p);
		dlg.setVisible(true);
	}
	
//	====================================================
	private void addNewServer() {
		String ghostname = ihostname.getText();
		String gip = iip.getText();
		String gmanager_port = imanager_port.getText();
		String gservice_port = iservice_port.getText();
		String gid = iid.getText();
		
		// A missing required field returns silently and leaves the dialog open. The service port
		// is optional.
		if(ghostname == null || ghostname.equals("")) return;
		if(gip == null || gip.equals("")) return;
		if(gid == null || gid.equals("")) return;
		if(gmanager_port == null || gmanager_port.equals("")) return;

		try {
			ghostname = ghostname.trim();
			// The duplicate check uses the trimmed name against the hosts already registered in
			// rootframe.
			if(rootframe.getHost(ghostname) != null) {
				JOptionPane.showMessageDialog(null, "Error Message : already exist name");
				ihostname.requestFocus();
				return;
			}
			
			gmanager_port = gmanager_port.trim();
			if(!RDUtil.isNumeric(gmanager_port)) {
				JOptionPane.showMessageDialog(null, "Error Message : Port number is wrong");
				imanager_port.requestFocus();
				return;
			}
			
//			default service port is 80
			if(gservice_port == null || gservice_port.equals(""))
				gservice_port = "80";
			
			if(!RDUtil.isNumeric(gservice_port)) {
				JOptionPane.showMessageDialog(null, "Error Message : Port number is wrong");
				iservice_port.requestFocus();
				return;
			}
			
			if(rdagent_url == null || rdagent_url.equals(""))
				rdagent_url = "http://" + gip.trim() + ":" + gservice_port.trim() + "/RDServer/rdagent.jsp";
			gip = gip.trim();
			gmanager_port = gmanager_port.trim();
			gservice_port = gservice_port.trim();
			gid = gid.trim();
			rdagent_url = rdagent_url.trim();
						
			// The new host is created with an empty password.
			Host host = new Host(ghostname,gip,gid,"",gmanager_port,gservice_port,rdagent_url); 
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(host);
					
			// The new node is inserted as the last child of the selected node. With no selection,
			// nothing is added and the dialog stays open.
			TreePath path = tree.getSelectionPath();
			if(path==null) return;
			Object po = path.getLastPathComponent();
			DefaultMutableTreeNode parent  = (DefaultMutableTreeNode)po;
			
			// insertNodeInto notifies the tree model's listeners, and addHost registers the host
			// under its trimmed name.
			rootframe.getDefaultTreeModel().insertNodeInto(newNode, parent, parent.getChildCount());
			rootframe.addHost(ghostname, host);
			tree.updateUI();
			
			dlg.dispose();
			dlg = null;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After a Yes confirmation, removes the selected node from the tree model and drops the host
	 * registered under the node's text.
	 */
	private void deleteServer() {
		try{
		TreePath path = tree.getSelectionPath();
		if (path == null) return;
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
		String hostname = treeNode.toString();
		if (treeNode == null) {
			return;
		} else {
			int result = JOptionPane.showConfirmDialog
    		(rootframe, resource.getString("mschedule.file.filedelconfirmmsg")+"( "+treeNode.toString()+") ","Report Designer",JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION) return;
				rootframe.getDefaultTreeModel().removeNodeFromParent(treeNode);
				rootframe.deleteHost(hostname);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

}
//	======================================================
	
	private void modifyServer() {
		// Same checks as adding; the duplicate-name test lets the server keep its current name.
		String ghostname = ihostname.getText();
		String gip = iip.getText();
		String gmanager_port = imanager_port.getText();
		String gservice_port = iservice_port.getText();
		String gid = iid.getText();
		
		if(ghostname == null || ghostname.equals("")) return;
		if(gip == null || gip.equals("")) return;
		if(gid == null || gid.equals("")) return;
		if(gmanager_port == null || gmanager_port.equals("")) return;
		
		try {
			gmanager_port = gmanager_port.trim();
			if(!RDUtil.isNumeric(gmanager_port)) {
				JOptionPane.showMessageDialog(null, "Error Message : Port number is wrong");
				imanager_port.requestFocus();
				return;
			}
			
//			default service port is 80
			if(gservice_port == null || gservice_port.equals(""))
				gservice_port = "80";
			
			if(!RDUtil.isNumeric(gservice_port)) {
				JOptionPane.showMessageDialog(null, "Error Message : Port number is wrong");
				iservice_port.requestFocus();
				return;
			}
			
			// The default agent URL is built the same way as when adding.
			if(rdagent_url == null || rdagent_url.equals(""))
				rdagent_url = "http://" + gip.trim() + ":" + gservice_port.trim() + "/RDServer/rdagent.jsp";
		
			TreePath path = tree.getSelectionPath();
			if (path == null) return;
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
			String hostname = treeNode.toString();
			if(!ghostname.equals(hostname) && rootframe.getHost(ghostname) != null) {
				JOptionPane.showMessageDialog(null, "Error Message : already exist name");
				ihostname.requestFocus();
				return;
			}
			// The old key is removed before re-adding, so a renamed server is not left registered
			// under its former name.
			rootframe.deleteHost(hostname);
			
			Host host = new Host(ghostname,gip,gid,"",gmanager_port,gservice_port,rdagent_url);
			// the saved login and auto-login stay with the modified server
			Host old = (Host)treeNode.getUserObject();
			host.setRecentID(old.getRecentID());
			host.setRecentPW(old.getRecentPW());
			host.setAutoLogin(old.isAutoLogin());
			// The node now holds the new Host, and reload refreshes how that node is displayed.
			treeNode.setUserObject(host);
			rootframe.getDefaultTreeModel().reload(treeNode);

			rootframe.addHost(ghostname,host);
			dlg.dispose(); 
			dlg = null;
		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Acts only when the selected host has auto-login on: it clears the saved ID and password,
	 * turns the flag off and re-registers the host under its name.
	 */
	private void cancelAutoLogin() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		Host host = (Host)node.getUserObject();
		if(host.isAutoLogin())
		{
			host.setRecentID("");
			host.setRecentPW("");
			host.setAutoLogin(false);
			node.setUserObject(host);
			rootframe.addHost(host.getName(),host);
		}
	}
	
	/**
	 * The input dialog is prefilled with the current URL. Cancel returns null and leaves the URL
	 * unchanged. Any value entered is used at the next add or modify submit, and an empty one is
	 * replaced there by the default.
	 */
	private void editAgentURL() {
		Object ret = JOptionPane.showInputDialog(
				  rootframe,
				  resource.getString("server.btnagenturl.message"),
				  "RDServer",
				  JOptionPane.QUESTION_MESSAGE,
				  null,
				  null,
				  rdagent_url);
		
		if(ret != null) {
			rdagent_url = (String)ret;
		}
	}
	
	public void setLastXPos(int x) {
		xPos = x;
	}
	
	public void setLastYPos(int y) {
		yPos = y;
	}
}
