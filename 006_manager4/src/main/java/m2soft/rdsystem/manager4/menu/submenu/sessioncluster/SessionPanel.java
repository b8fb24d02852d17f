/*
 * Lists the sessions currently held by the master's session manager in a table and lets the user
 * destroy selected sessions. The constructor fetches the SessionManager through the MasterProxy,
 * then builds the view; when no manager is returned, a message and an image are shown instead and
 * setPanel returns early. Deleting asks for confirmation, calls destroySessionInfo for each
 * selected row, reports each result in its own dialog, then passes the event to
 * EnvSetupSessionClusterActionListener for the reload.
 */
package m2soft.rdsystem.manager4.menu.submenu.sessioncluster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.EnvSetupSessionClusterActionListener;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.SessionManager;
import m2soft.rdsystem.server.master.properties.SessionItemInfo;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class SessionPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = -1179700812084187769L;
	ResourceMessages resource = ResourceMessages.getInstance();
	public static boolean debug = false;
	RDMainFrame rootframe;	
	MasterProxy proxy;
	/**
	 * Null when the master has none or the lookup threw; setPanel and the delete action both check
	 * for this.
	 */
	SessionManager session_manager;
	JPanel topPanel;
	JTable table;
	SessionListModel model;
	/**
	 * The session items read in setPanel and handed to the table model.
	 */
	SessionItemInfo[] cunit;
	
	public SessionPanel(RDMainFrame rootframe, MasterProxy proxy) {
		this.rootframe = rootframe;
		this.proxy = proxy;
		getProperties();
		setPanel();
	}
	
	public void getProperties(){
		try{
			/*
			 * get SessionManager from master-server
			 */
			session_manager = proxy.getSessionManager();
			// The image is added here, so setPanel sees a non-empty panel and skips building the
			// table.
			if(session_manager == null) {
				JOptionPane.showMessageDialog(rootframe, "Not Found Session Servers");
				setImageAtMainPanel();
				return;
			}
		}catch(NullPointerException ne){
			ne.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setImageAtMainPanel(){
		setLayout(new BorderLayout());
		ImageIcon icon =resource.getIcon("rdserver40.jpg");
		JLabel l = new JLabel(icon);
		add(l,BorderLayout.CENTER);
		setBackground(new Color(225,243,253));
	}	
	
	/**
	 * get current sessions from the session manager,
	 * create the session table panel
	 */
	private void setPanel(){
		// Only skips when the image was already added; if the lookup threw instead, the panel
		// stays empty and the code below runs.
		if(session_manager == null && getComponentCount() > 0) return;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Session"));
		try{
			// A missing manager makes this throw as well, so every failure to read sessions ends
			// in the label below.
			cunit = session_manager.getCurrentSessionItems();
		}catch(Exception ex){
			// The exception message is shown centered in place of the table, with no delete
			// button.
			add(new JLabel(ex.getMessage(), SwingConstants.CENTER),BorderLayout.CENTER);
			return;
		}
		//top delete button
		topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton delBtn = new JButton(resource.getIcon("common/cancel.gif"));
		delBtn.setActionCommand("del");
		delBtn.addActionListener(this);
		topPanel.add(delBtn);
		add(topPanel, BorderLayout.NORTH);
		
		//center table line
		model = new SessionListModel(rootframe, cunit);
		table = new JTable(model);
		table.setRowSelectionAllowed(true);
		// Preferred widths follow the model's column order: No, SessionID, ClientIP, CreationTime,
		// ElapsedTime.
		table.getColumnModel().getColumn(0).setPreferredWidth(20);
		table.getColumnModel().getColumn(1).setPreferredWidth(210);
		table.getColumnModel().getColumn(2).setPreferredWidth(100);
		table.getColumnModel().getColumn(3).setPreferredWidth(180);
		table.getColumnModel().getColumn(4).setPreferredWidth(90);
		
				
		JScrollPane spane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		spane.getViewport().add(table);
		
		add(spane, BorderLayout.CENTER);		
	}
	
	public void actionPerformed(final ActionEvent evt) {
		
		Object src = evt.getSource();
		if(src == null) return;
		String command = null;
		if (src instanceof JButton) {
	        command = ((JButton)src).getActionCommand();		
		}
		if(command == null) command = "";
		
		if (command.equals("del")) {
			// Nothing is deleted and the cursor is untouched unless the user answers Yes.
			if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, resource.getString("ScheduleList_02"), resource.getString("msystem.c.s.msg1"), JOptionPane.YES_NO_OPTION)){
				rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Without a proxy or a manager, no session is touched and no reload happens, but
				// the cursor is still reset below.
				if(proxy != null){
					if(session_manager != null){
						int[] selected_rows = table.getSelectedRows();
						// Selected rows are handled from the last one back, each with its own
						// request and result dialog.
						for(int i=selected_rows.length-1; i>=0; i--){
							// Column 1 holds the session string that identifies the session on the
							// server.
							String session_info = (String)table.getValueAt(selected_rows[i], 1);											
							try{
								SyncResult ret = session_manager.destroySessionInfo(new SessionItemInfo(session_info,"@"));
								if(!ret.isOK()){ 
									JOptionPane.showMessageDialog(rootframe, session_info+" delete failed!!");
								} else {
									JOptionPane.showMessageDialog(rootframe, "delete ok!!  "+session_info);
								}
							}catch(Exception ex){
								// An exception for one row is shown and the loop goes on to the
								// remaining rows.
								JOptionPane.showMessageDialog(rootframe, ex.toString());
							}
						}
						// reload the session/cluster view
						EnvSetupSessionClusterActionListener re_actionlistener = new EnvSetupSessionClusterActionListener(rootframe);						
						// Runs after every selected row has been tried, even if some deletions
						// failed, and gets the delete button's own event.
						re_actionlistener.actionPerformed(evt);
					}
				}
				// Reset for every confirmed delete, whichever branch above ran.
				rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
}
