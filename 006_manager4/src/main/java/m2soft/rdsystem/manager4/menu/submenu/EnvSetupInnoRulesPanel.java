/*
 * Swing panel that edits the InnoRules connection settings held by the master server.
 * connectToProxy must run first: through the current login's proxy it fetches the properties
 * object and copies its values as strings into the prop map. It then builds one tab of labelled
 * text fields, plus a radio group for the encoding flag and a checkbox for ciphered save mode.
 * Pressing the update button compares the widgets with the map and the stored object, writes every
 * setting back when anything differs, sends the object through the proxy and reports the result in
 * a dialog. A send that throws sets updatePending, so the next press resends even without new
 * edits.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.DebugPrint;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.InnorulesProperties;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class EnvSetupInnoRulesPanel extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = 6486360448132569256L;

	/********** Message, Resource, Log Declaration & Definition **********/

	ResourceMessages resource = ResourceMessages.getInstance();

	
	public static boolean debug = false;

	
	/******************** Class Declaration ********************/
	private JTabbedPane tabbedPane;
	private JPanel dbPanel, displayPanel, buttonPanel;
	/**
	 * Edits the ciphered save mode; at update it is compared with ip.isCipheredSaveMode() to
	 * detect a change.
	 */
	private JCheckBox checkBox = new JCheckBox(resource.getString("monitoring.encryption"));
	private MyButtonGroup encodingFlag;
	/**
	 * Text fields are appended in key order across all tabs, and actionPerformed finds a tab's
	 * fields by summing the key counts of earlier tabs.
	 */
	private Vector textFields = new Vector();

	Properties prop = new Properties();
	private String key = null, value = null;
	private int gap = 20;
	/**
	 * Set only when sending to the server threw, so the next update resends even if nothing else
	 * changed.
	 */
	private boolean updatePending = false;
	Font font;

	/******************** innorules.properties ********************/
	String[] groups = { "innorulesGroup" };
	String[] groupsL = { resource.getString("EnvSetupInnoRulesPanel_05_innorules") };
	String[] innorulesKeys = { "server.ip", "server.port", "server.encodingflag", "server.charset" };
	String[] innorulesKeysL = { resource.getString("EnvSetupInnoRulesPanel_01_ServerIp"), resource.getString("EnvSetupInnoRulesPanel_02_ServerPort"), resource.getString("EnvSetupInnoRulesPanel_03_EncodingFlag"),
			resource.getString("EnvSetupInnoRulesPanel_04_CharSet") };

	/**
	 * Indexed by tab position: entry i holds the key array of tab i, so it must stay aligned with
	 * groups.
	 */
	Object[] groupRef = {
	innorulesKeys
	};

	
	/******************** Error Message ********************/
	private String	innorulesErrorMsg 	= resource.getString("EnvSetupInnoRulesPanel_06_innorulesError");



	/******************** Proxy ********************/
	RDMainFrame rootframe;
	MasterProxy proxy;
	InnorulesProperties ip;

	
	/********** Default Constructor **********/
	public EnvSetupInnoRulesPanel() {
	}

	public void connectToProxy(RDMainFrame rootframe) {
		this.rootframe = rootframe;
		try {
			Login current = rootframe.getCurrentLogin();
			if (current != null && current.isLoginOk()) {
				// Only the first successful call loads data and builds the panel; both catch
				// blocks reset proxy to null so a later call retries.
				if (proxy == null) {

					proxy = current.getMasterProxy();
					ip = proxy.getInnorulesProperties();

					if (ip != null) {
						checkBox.setSelected(ip.isCipheredSaveMode());
						// Values are stored as strings because the text fields and the comparison
						// in actionPerformed work on strings; a null charset would make
						// Properties.put throw NullPointerException, which the handler below
						// reports.
						prop.put("server.ip", "" + ip.getServerIp());
						prop.put("server.encodingflag", "" + ip.isEncodingFlag());
						prop.put("server.charset", ip.getCharset());
						prop.put("server.port", "" + ip.getServerPort());
						setPanel();
					} else {
						
						JOptionPane.showMessageDialog(rootframe, this.innorulesErrorMsg);
						setImageAtMainPanel();
					}
				}
			}
		} catch (NullPointerException ne) {
			proxy = null;
			ne.printStackTrace();
			JOptionPane.showMessageDialog(rootframe, this.innorulesErrorMsg);
		} catch (Exception e) {
			proxy = null;
			e.printStackTrace();
			JOptionPane.showMessageDialog(rootframe, this.innorulesErrorMsg);
		}
	}

	/******************** Main Panel - IMAGE ********************/
	public void setImageAtMainPanel() {
		setLayout(new BorderLayout());
		ImageIcon icon = resource.getIcon("rdserver40.jpg");
		JLabel l = new JLabel(icon);
		add(l, BorderLayout.CENTER);
		setBackground(new Color(225, 243, 253));
	}

	private void setPanel() {
		setLayout(new BorderLayout());
		JPanel encPanel = new JPanel(new BorderLayout());
		encPanel.setBorder(BorderFactory.createEtchedBorder());
		checkBox.setFont(resource.getFont(11));
		encPanel.add(checkBox, BorderLayout.WEST);
		add(encPanel, BorderLayout.NORTH);

		tabbedPane = new JTabbedPane();
		
		// One tab per group name; setDBPanel replaces dbPanel on each pass, so it is added to the
		// tab before the next iteration.
		for (int i = 0; i < groups.length; i++) {
			setDBPanel(groups[i]);
			tabbedPane.addTab(groupsL[i], dbPanel);
		}
		
		add(tabbedPane, BorderLayout.CENTER);
	}

	/******************** Tab Panel ********************/
	private void setDBPanel(String groupName) {
		dbPanel = new JPanel();
		// Null layout, so every child needs explicit bounds.
		dbPanel.setLayout(null);
		dbPanel.setBorder(BorderFactory.createTitledBorder(""));

		setDisplayPanel(groupName);
		dbPanel.add(displayPanel);
		
		setButtonPanel();
		dbPanel.add(buttonPanel);

	}

	/******************** Display Panel ********************/
	private void setDisplayPanel(String groupName) {
		int x = (int) this.getLocation().getX();
		int y = (int) this.getLocation().getY();
		int tWidth = 250;
		int tHeight = 23;

		displayPanel = new JPanel();
		displayPanel.setBounds(15, 15, 605, 305);
		displayPanel.setLayout(null);

		try {
			String[] curGroup;
			String[] labelGroup;

			// An unknown group name gives empty arrays and therefore an empty tab.
			if (groupName.equals("innorulesGroup")) {
				curGroup = innorulesKeys;
				labelGroup = innorulesKeysL;
			} else {
				curGroup = new String[0];
				labelGroup = new String[0];
			}

			String label = new String();

			for (int i = 0; i < curGroup.length; i++) {
				this.key = curGroup[i];
				this.value = prop.getProperty(curGroup[i]);

				label = labelGroup[i]; // innorulesKeysL

				JLabel jKey = new JLabel(label);
				jKey.setIcon(resource.getIcon("bullet/type3.gif"));
				JTextField jValue = new JTextField(value);
				// every key gets a text field so indices line up with the key list on update
				textFields.addElement(jValue);

				jKey.setBounds(x + gap, y + gap, tWidth, tHeight);
				jValue.setBounds(x + tWidth + gap, y + gap, tWidth, tHeight);

				// The encoding flag is shown as True/False radio buttons on the same row instead
				// of the text field, so its hidden field keeps the original text and its change is
				// detected through encodingFlag.isUpdated().
				if (key.equals("server.encodingflag")) {
					encodingFlag = new MyButtonGroup(key, value, label, "True", "False", x, y, gap, tWidth, tHeight,
							displayPanel, this);
					encodingFlag.createGroup();
					encodingFlag.setIcon(resource.getIcon("bullet/type3.gif"));
				} else {
					displayPanel.add(jKey);
					displayPanel.add(jValue);
				}
				// Rows are 25 px apart: with gap 20 the four keys sit at y+20, y+45, y+70 and
				// y+95.
				y = y + 25;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************** Button Panel ********************/
	private void setButtonPanel() {

		int bWidth = 100;
		int bHeight = 30;

		buttonPanel = new JPanel(null);
		buttonPanel.setBounds(15, 320, 605, 70);
		font = resource.getFont();

		// Update Button
		JButton updateB = new JButton(resource.getString("menv.r.jdbc.update"), resource.getIcon("common/ok.gif"));
		// Placed at the right edge of the 605 px wide button panel.
		updateB.setBounds(505, 40, bWidth, bHeight);
		updateB.addActionListener(this);
		updateB.setFont(font);
		buttonPanel.add(updateB);

	}

	/******************** Update Status ********************/
	public void showUpdateStatus(SyncResult update) {
		String message = null;
		if (update.isOK()) {
			message = resource.getString("EnvSetup_01_updateOK");
		} else {
			message = resource.getString("EnvSetup_02_noUpdate");
		}
		// The dialog title is a fixed English string, not taken from the resources.
		JOptionPane.showMessageDialog(rootframe, message, "Update Status", JOptionPane.INFORMATION_MESSAGE);
	}

	/******************** String Convertion ********************/
	public int toInt(String str) {
		try {
			// "8080" gives 8080; a non-numeric or null string gives 0, because the Integer
			// constructor throws NumberFormatException for both.
			int i = new Integer(str).intValue();
			return i;
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/******************** String Convertion ********************/
	public boolean toBoolean(String str) {
		// Case-insensitive, so "TRUE" gives true; any other text gives false after a debug
		// message, and a null argument throws NullPointerException.
		String s = str.toLowerCase();
		if (s.equals("true")) {
			return true;
		} else if (s.equals("false")) {
			return false;
		} else {
			DebugPrint.print("Unable to convert a given string to boolean.");
			return false;
		}
	}
	
	/******************** Action Performed ********************/
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();

		if (src == null) {
			return;
		}
		String command = null;

		if (src instanceof JButton) {
			command = ((JButton) src).getActionCommand();
			if (debug)
				System.out.println("EnvSetupInnoRulesPanel: actionPerformed: Button is pressed: " + command);
		}

		if (src instanceof JRadioButton) {
			command = ((JRadioButton) src).getActionCommand();
			// A radio change only refreshes the group's status; its command never equals the
			// update label, so nothing is sent.
			encodingFlag.setCurrentStatus();
			if (debug)
				System.out.println("EnvSetupInnoRulesPanel: actionPerformed: RadioButton is changed: " + command);
		}

		if (command == null) {
			command = "";
		}

		/******************** InnoRules Update ********************/
		if (command.equals(resource.getString("menv.r.jdbc.update"))) {
			try {
				int selectedTab = tabbedPane.getSelectedIndex();
				int cumTFindex = 0;
				String[] objKeys = (String[]) groupRef[tabbedPane.getSelectedIndex()];

				// offset of the selected tab's first text field
				if (selectedTab == 0) {
					cumTFindex = 0;
				} else {
					for (int h = 1; h <= selectedTab; h++) {
						cumTFindex = cumTFindex + ((String[]) groupRef[h - 1]).length;
					}
				}
				int tfi = 0;
				String curValue = new String();
				tfi = cumTFindex;
				boolean updated = false;

				for (int t = 0; t < objKeys.length; t++) {

					curValue = ((JTextField) textFields.elementAt(tfi)).getText();
					this.key = objKeys[t];
					this.value = prop.getProperty(objKeys[t]);

					// The map holds the last loaded or saved value, so only real edits since then
					// set updated.
					if (!(value.equals(curValue))) {
						updated = true;
						// The map is updated in place, so a later press compares against the newly
						// saved values.
						prop.remove(objKeys[t]);
						prop.put(objKeys[t], curValue);
					}
					tfi++;
				}

				

				if (ip.isCipheredSaveMode() != checkBox.isSelected()) {
					updated = true;
				}

				if (encodingFlag.isUpdated()) {
					updated = true;
				}

				if (updatePending) {
					updated = true;
				}

				if (debug) {
					System.out.println("/******************* Current innorules.properties *******************/");
					Enumeration e = prop.propertyNames();
					while (e.hasMoreElements()) {
						String cur = e.nextElement().toString();
						System.out.println(cur + "=" + prop.getProperty(cur));
					}
					System.out.println("encrypt: " + checkBox.isSelected());
					System.out.println("/********************************************************************/");
				}

				// All five settings are copied back, not just the changed ones, so the object sent
				// always matches the whole form.
				if (updated) {
					ip.setCipheredSaveMode(checkBox.isSelected());
					ip.setServerIp(prop.getProperty("server.ip"));
					ip.setServerPort(toInt(prop.getProperty("server.port")));
					// The radio group's value arrives as "True" or "False" and toBoolean reads it
					// case-insensitively.
					ip.setEncodingFlag(toBoolean(encodingFlag.getUpdatedValue()));
					ip.setCharset(prop.getProperty("server.charset"));
				}
				
				
				/******************** SEND CONFIGURATION DATA TO THE SERVER ********************/
				try {

					SyncResult update;

					if (updated) {
						// updated and updatePending are cleared only after the call returns;
						// whether the server accepted the change is shown from update.isOK().
						update = proxy.updateInnorulesProperties(ip);
						if (debug)
							System.out.println(">>innorulesProperties sent.");

						showUpdateStatus(update);
						updated = false;
						updatePending = false;
					} else {
						// With no change, a false result makes the dialog show the "no update"
						// message.
						showUpdateStatus(new SyncResult(false));
					}
				} catch (Exception e) {
					updated = false;
					// The map already holds the edited values, so without this flag the next press
					// would find no difference and would not resend.
					updatePending = true;
					e.printStackTrace();
					showUpdateStatus(new SyncResult(false));
				}

			} catch (Exception e) {
				// Errors in building the update, for example a missing map value during
				// comparison, are only printed and no dialog appears.
				e.printStackTrace();
			}

		}// end of if

	}// end of method

}
