/*
 * Builds a Swing panel for the server's document settings and sends edits back. connectToProxy
 * reads DocumentProperties through the login's master proxy. With a result, it sets the encryption
 * checkbox from it and builds one tab with a path field and a limit field. A null result brings an
 * error dialog and a background image instead. The update button's actionPerformed copies the
 * checkbox and both fields into a new DocumentProperties, passes it to updateDocumentProperties
 * and shows the returned result.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.DocumentProperties;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class EnvSetupReportDocumentPanel extends JPanel 
		implements 	ActionListener {

	private static final long serialVersionUID = -8648327892882110258L;
	ResourceMessages resource = ResourceMessages.getInstance();
	public static boolean debug = false;
	/**
	 * Holds the path field at index 0 and the limit field at index 1, the order in which
	 * actionPerformed reads them back.
	 */
	private Vector textFields = new Vector();
	private int hGap = 20;
	private int vGap = 20;
	private JCheckBox checkBox = new JCheckBox(resource.getString("monitoring.encryption"));
	private JTabbedPane tabbedPane;
	private String docErrorMsg = resource.getString("EnvSetupDocPanel_10_DocError");
	
	RDMainFrame rootframe;
	MasterProxy proxy;
	DocumentProperties dp;
	
	
	/**
	 * Returns without change when there is no login, the login failed, or a proxy is already held,
	 * so the panel is built at most once; dp must be set before setPanel because setDisplayPanel
	 * reads it.
	 */
	public void connectToProxy(RDMainFrame rootframe){
		this.rootframe = rootframe;
		Login current;
		try {
			current = this.rootframe.getCurrentLogin();
			if (current == null) { return; }
			if ((!current.isLoginOk()) || proxy != null) { return; }

			proxy = current.getMasterProxy();
			dp = proxy.getDocumentProperties();

			if (dp != null) {  
				checkBox.setSelected(dp.isCipheredSaveMode());
				setPanel();				
			} else {
				JOptionPane.showMessageDialog(rootframe, docErrorMsg);
				setImageAtMainPanel();
				return;
			}

		} catch (NullPointerException ne) {
			ne.printStackTrace();
			return;
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Fallback view for when document properties could not be read: the image centred on a light
	 * blue background.
	 */
	public void setImageAtMainPanel() {
		this.setLayout(new BorderLayout());
		ImageIcon icon = resource.getIcon("rdserver40.jpg");
		JLabel l = new JLabel(icon);
		this.add(l, BorderLayout.CENTER);
		this.setBackground(new Color(225, 243, 253));
	}

	/**
	 * Checkbox strip in NORTH and a single tab in CENTER; the tab panel has a null layout, so its
	 * two children rely on their own bounds.
	 */
	private void setPanel(){
		this.setLayout(new BorderLayout());
		JPanel encPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		encPanel.setBorder(BorderFactory.createEtchedBorder());
		
		checkBox.setFont(resource.getFont(11));
		encPanel.add(checkBox);
		
		this.add(encPanel, BorderLayout.NORTH);

		tabbedPane = new JTabbedPane();

		JPanel dbPanel = setDBPanel();

		JPanel displayPanel = setDisplayPanel();
		dbPanel.add(displayPanel);
			
		JPanel buttonPanel = setButtonPanel();
		dbPanel.add(buttonPanel);
		
		tabbedPane.addTab(resource.getString("EnvSetupDocPanel_08_title"), dbPanel);
		
		this.add(tabbedPane, BorderLayout.CENTER);
	}
	
	private JPanel setDBPanel(){
		JPanel dbPanel = new JPanel();
		dbPanel.setLayout(null);
		dbPanel.setBorder(BorderFactory.createTitledBorder(""));
		return dbPanel;
	}
	
	private JPanel setDisplayPanel(){
		int x = 0;
		int y = 0;
		
		int tWidth = 250;
		int tHeight = 23;

		JPanel displayPanel = new JPanel();
		displayPanel.setBounds(15, 15, 605, 305);
		displayPanel.setLayout(null);

		String [] labels = {
				resource.getString("EnvSetupDocPanel_01_path"),		
				resource.getString("EnvSetupDocPanel_02_limit"),
				resource.getString("EnvSetupDocPanel_03_inzent"),
				resource.getString("EnvSetupDocPanel_04_uploadtemp"),
				resource.getString("EnvSetupDocPanel_05_checkin"),
				resource.getString("EnvSetupDocPanel_06_checkout"),
				resource.getString("EnvSetupDocPanel_07_undo"),
				resource.getString("EnvSetupDocPanel_09_renewurl")			
		};

		JTextField temp = new JTextField();
		
		// These two values fill the fields; each row is placed 25 pixels below the previous one.
		String path = dp.getDocumentpath(); 
		String limit = dp.getDocumentlimit();

		displayPanel.add(setJLabel(labels[0], x, y, tWidth, tHeight));
		temp = setJTextField(path, x, y, tWidth, tHeight);
		displayPanel.add(temp); 		
		textFields.addElement(temp);
		y += 25;		
		
		displayPanel.add(setJLabel(labels[1], x, y, tWidth, tHeight));
		temp = setJTextField(limit, x, y, tWidth, tHeight);
		displayPanel.add(temp); 		
		textFields.addElement(temp);
		y += 25;
		
		return displayPanel;
	}
	
	
	/**
	 * Places the label at the row position shifted by the 20-pixel gaps, with a bullet icon in
	 * front.
	 */
	private JLabel setJLabel(String label, int x, int y, int tWidth, int tHeight){
		JLabel jl = new JLabel(label);
		jl.setBounds(x + hGap, y + vGap , tWidth, tHeight);
		jl.setIcon(resource.getIcon("bullet/type3.gif"));
		return jl;
	}
	
	/**
	 * The field sits one label width right of its label on the same row: for y=0 it lands at (270,
	 * 20), with the label at (20, 20).
	 */
	private JTextField setJTextField(String value,  int x, int y, 
									int tWidth, int tHeight){
		JTextField jtf = new JTextField(value);
		jtf.setBounds(x + tWidth + hGap, y + vGap , tWidth, tHeight);
		return jtf;
	}
	
	private JPanel setButtonPanel(){
		int bWidth = 100;
		int bHeight = 30;
		
		JPanel buttonPanel = new JPanel(null);
		buttonPanel.setBounds(15,  320, 605, 70);
		Font font = resource.getFont();
		
 		// No action command is set, so Swing uses the label text, which actionPerformed compares
 		// against.
 		JButton okB = new JButton(
				resource.getString("menv.r.jdbc.update"), 
				resource.getIcon("common/ok.gif"));
		okB.setBounds(505, 40, bWidth, bHeight);
		okB.addActionListener(this);
		okB.setFont(font);
		buttonPanel.add(okB);
		
		return buttonPanel;
		
	}

	public void showUpdateStatus(SyncResult update){
		String message = null;
		
		if (update.isOK()) {
			message = resource.getString("EnvSetup_01_updateOK");
		} else {
			message = resource.getString("EnvSetup_02_noUpdate");
		}
		
		JOptionPane.showMessageDialog(
				rootframe, 
				message,
			    "Update Status", 
			    JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Acts only on a button whose command equals the localized update text.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		if (src == null) return;
		String command = null;
		if(src instanceof JButton) {
			command = ((JButton)src).getActionCommand();
		}
		if (command == null) command = "";
		if(debug) System.out.println("EnvSetupReportDocumentPanel: actionPerformed: command: "+command);
		if (command.equals(
				resource.getString("menv.r.jdbc.update"))) {
			try {

				// A fresh object carrying only the encryption flag, path and limit; the field text
				// is sent as typed, and the limit is not parsed.
				DocumentProperties prop = new DocumentProperties();

		        prop.setCipheredSaveMode(checkBox.isSelected());	        
		        prop.setDocumentpath( ((JTextField)textFields.elementAt(0)).getText() );
		        prop.setDocumentlimit( ((JTextField)textFields.elementAt(1)).getText() );
		        
				// Updating the properties of the server.
				SyncResult update = proxy.updateDocumentProperties(prop);
 				// Shows the server's reply as OK or not OK; any exception while building or
 				// sending shows the no-update message as an error dialog instead.
 				showUpdateStatus(update);

			} catch (Exception e){
					e.printStackTrace();
					JOptionPane.showMessageDialog(
							rootframe, 
							resource.getString("EnvSetup_02_noUpdate"),
							"Update Status", 
							JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
