/*
 * Builds a Swing settings panel for mobile properties and handles its update button.
 * connectToProxy takes the master proxy from the current login, then builds the panel once: an
 * encryption checkbox above one tab per entry of groups, each tab holding a label and a text field
 * per key of that group. Every text field goes into the shared textFields vector in group order,
 * and prop holds the value each field started from. On update, actionPerformed compares the
 * selected tab's fields against prop, stores changed values back into prop and reports through
 * showUpdateStatus whether anything changed.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.DebugPrint;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.MobileProperties;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class EnvSetupMobilePanel extends JPanel 
		implements 	ActionListener {
	private static final long serialVersionUID = -1838353206212239075L;
	ResourceMessages resource = ResourceMessages.getInstance();
	private static boolean debug = false;
	private  JTabbedPane tabbedPane;
	private JPanel dbPanel;
	private JPanel displayPanel;
	private JPanel buttonPanel;
	private JCheckBox checkBox = new JCheckBox(resource.getString("monitoring.encryption"));
	
	/**
	 * Text fields of all tabs in creation order; actionPerformed finds a tab's fields by summing
	 * the key counts of the tabs before it, so this order must follow groups.
	 */
	private Vector textFields = new Vector();

	/**
	 * Last known value per key; the fields are filled from it and edits are compared against it.
	 */
	Properties prop = new Properties();
	private String value;
	private int gap = 20;
	Font font;	
	String [] groups = {"mobileGroup"};
	String [] mobileKeys   = {"mobile.default"};
	String [] mobileKeysL   = {"Default"};
	
	/**
	 * Key arrays indexed by tab position, one per entry of groups and in the same order.
	 */
	Object [] groupRef = {mobileKeys};
	
	RDMainFrame rootframe;
	MasterProxy proxy;
	
	MobileProperties mp;
	
	
	
	/**
	 * Needs a current, logged-in login; returns quietly if there is none, if the login failed, or
	 * if a proxy is already held, so the panel is built at most once per instance.
	 */
	public void connectToProxy(RDMainFrame rootframe){
		this.rootframe = rootframe;
		Login current;
		try {
			current = this.rootframe.getCurrentLogin();
			if (current == null) { return; }
			if ((!current.isLoginOk()) || proxy != null) { return; }

			proxy = current.getMasterProxy();
			mp = proxy.getMobileProperties();
			// Seeds the only key with an empty string so its field starts blank and
			// actionPerformed has a value to compare against.
			prop.put("mobile.default","");

			setPanel();
			
		} catch (NullPointerException ne) {
			ne.printStackTrace();
			return;
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	

	
	private void setPanel(){
		this.setLayout(new BorderLayout());
		JPanel encPanel = new JPanel(new BorderLayout());
		encPanel.setBorder(BorderFactory.createEtchedBorder());
		
		checkBox.setFont(resource.getFont(11));
		encPanel.add(checkBox , BorderLayout.WEST);
		
		this.add(encPanel, BorderLayout.NORTH);
		
		String keyName= new String();
		String tabLabel= new String();
		
		tabbedPane = new JTabbedPane();

		for (int i=0; i<groups.length; i++) {
			setDBPanel(groups[i]);
			// The tab title is the group name up to its first capital G, upper-cased:
			// "mobileGroup" gives "mobile", shown as "MOBILE".
			keyName = groups[i].substring(0, groups[i].indexOf("G"));
			tabLabel = keyName.toUpperCase();
			tabbedPane.addTab(tabLabel, dbPanel);
		}
		this.add(tabbedPane, BorderLayout.CENTER);
	}
	
	/**
	 * Replaces the dbPanel field with a fresh null-layout panel that setPanel then adds as the
	 * tab, so the display and button panels must carry explicit bounds.
	 */
	private void setDBPanel(String groupName){
		dbPanel = new JPanel();
		dbPanel.setLayout(null);
		dbPanel.setBorder(BorderFactory.createTitledBorder(""));

		setDisplayPanel(groupName);
		dbPanel.add(displayPanel);
		
		setButtonPanel();
		dbPanel.add(buttonPanel);
		
	}
	
	private void setDisplayPanel(String groupName){
		// Rows are offset by this panel's own position at the time it is built.
		int x = (int)getLocation().getX();
		int y = (int)getLocation().getY();
		
		int tWidth = 250;
		int tHeight = 23;

		displayPanel = new JPanel();
		displayPanel.setBounds(15, 15, 605, 305);
		displayPanel.setLayout(null);
		
		try{
			String [] curGroup;
			String [] labelGroup;
			
			if (groupName.equals("mobileGroup")) {
				curGroup = mobileKeys;
				labelGroup = mobileKeysL;
			}else{
				curGroup = new String[0];
				labelGroup = new String[0];
			}
			
			String label= new String();

			for (int i=0; i<curGroup.length; i++)
			{
				
				value = prop.getProperty(curGroup[i]);
				label = labelGroup[i];
				
				JLabel jKey = new JLabel(label);
				JTextField jValue = new JTextField(value);
				textFields.addElement(jValue);
				
				// The label sits at x+20 and the field one label width further at x+270 on the
				// same row; each following row is 25 pixels lower.
				jKey.setBounds(x + gap, y + gap , tWidth, tHeight);
				jValue.setBounds(x + tWidth + gap, y + gap , tWidth, tHeight);
				
				displayPanel.add(jKey);
				displayPanel.add(jValue);
				

				y += 25; 
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The button sets no action command, so Swing uses its label text, which is what
	 * actionPerformed matches.
	 */
	private void setButtonPanel(){
		int bWidth = 100;
		int bHeight = 30;
		
		buttonPanel = new JPanel(null);
		buttonPanel.setBounds(15,  320, 605, 70);
		font = resource.getFont();
		
		JButton updateB = new JButton(
				resource.getString("menv.r.jdbc.update"), 
				resource.getIcon("common/ok.gif"));
		updateB.setBounds(505, 40, bWidth, bHeight);
		updateB.addActionListener(this);
		updateB.setFont(font);
		
		buttonPanel.add(updateB);
		
	}

	/**
	 * Shows the update-OK message for an OK result and the no-update message otherwise.
	 */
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
	 * Parses a decimal int; text that does not parse, such as "4x" or a value beyond int range,
	 * gives 0 instead of an exception.
	 */
	public int toInt(String str) {
		try {
			int i = (new Integer(str)).intValue();
			return i;
		}catch(NumberFormatException nfe) {
			return 0;
		}
	}


	
	/**
	 * Case-insensitive, so "TRUE" gives true; any other text than true or false is logged and
	 * gives false.
	 */
	public boolean toBoolean(String str) {
		String s = str.toLowerCase();
		if (s.equals("true")) return true;
		else if (s.equals("false")) return false;
		DebugPrint.print("Unable to convert a given string to boolean.");
		return false;
	}


	/**
	 * Reacts only to a button whose action command equals the localized update text; other sources
	 * fall through with an empty command.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		if (src == null) return;
		String command = null;
		if(src instanceof JButton) {
			command = ((JButton)src).getActionCommand();
		}
		if (command == null) command = "";
		if (command.equals(
				resource.getString("menv.r.jdbc.update"))) {
			try {
				int selectedTab = tabbedPane.getSelectedIndex();
				int cumTFindex = 0;
				String [] DBKeys = (String [])groupRef[tabbedPane.getSelectedIndex()];

				// Start index of the selected tab's fields in textFields: with key counts 1 and 3,
				// tab 2 would start at 1+3=4. With the single mobile group it is always 0.
				if (selectedTab == 0){
					cumTFindex = 0;
				}else{
					for (int h=1; h<=selectedTab; h++){
						// cumulative index of a tab in tabbedPane
						cumTFindex = cumTFindex +(((String [])groupRef[h-1]).length);
					} 
				}

				int tfi = 0;
				String curValue = new String();				

				tfi = cumTFindex;	// Set textfield index.

				boolean updated = false;
				for (int t=0; t<DBKeys.length; t++)
				{					
					// Walks the tab's keys and fields in step, so field tfi pairs with key
					// DBKeys[t].
					curValue = ((JTextField)textFields.elementAt(tfi)).getText();
					
					
					value = prop.getProperty(DBKeys[t]);
					// Only changed values are written back and set the flag; with the seeded empty
					// default, typing "abc" marks the tab as updated.
					if (!value.equals(curValue)) { 
						updated = true;
						prop.remove(DBKeys[t]);
						prop.put(DBKeys[t], curValue);
					}
					tfi++;	
				}

				
				if(debug){
					System.out.println("/******************* Current mobile.properties *******************/");
					System.out.println("To be futher develped...");
					
					Enumeration e = prop.propertyNames();
					while(e.hasMoreElements()){
						String cur = e.nextElement().toString();
						System.out.println(cur + "=" + prop.getProperty(cur));
					}
					
					System.out.println("encrypt: " + checkBox.isSelected());
					
					System.out.println("/********************************************************************/");
				}
	
				try{
					// The result is built here from whether any value changed. After a change is
					// reported, the flag is reset.
					if (updated) {
						SyncResult update = new SyncResult(true);
							if(debug) {
								System.out.println("Updating MobileProperties needs to be developed!");
								System.out.println("MobileProperties sent.");
							}
						
						showUpdateStatus(update);
						updated = false;
					}
					else showUpdateStatus(new SyncResult(false));

				}catch(Exception e){
					updated = false;
					e.printStackTrace();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}	// end of method
	
}	// end of Class
