/*
 * Loads server settings from the RDProperties object reached through the logged-in MasterProxy,
 * shows them as labelled text fields on tabs, and sends edited values back. connectToProxy copies
 * each getter into the Properties map prop and then builds the tabs through setPanel, setDBPanel,
 * setDisplayPanel and setButtonPanel. Every tab's text fields go into the one Vector textFields in
 * tab order, and actionPerformed finds the selected tab's fields by adding up group lengths.
 * Update copies changed fields into prop, then prop into rdp, and calls updateRDProperties. The
 * "View" button fills the service name field from the database service names.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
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
import m2soft.rdsystem.manager4.utilcomp.CharCheckTextField;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.DBProperties;
import m2soft.rdsystem.server.master.properties.DBUnitProperties;
import m2soft.rdsystem.server.master.properties.RDProperties;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class EnvSetupReportSchedulingPanel extends JPanel
implements ActionListener, KeyListener {

	private static final long serialVersionUID = -9089209152114675833L;

	ResourceMessages resource = ResourceMessages.getInstance();

	/**
	 * When set, actionPerformed prints every entry of prop and the encryption choice before any
	 * update is sent.
	 */
	private static boolean debug = false;

	private JTabbedPane tabbedPane;

	private JPanel dbPanel;
	private JPanel displayPanel;
	private JPanel buttonPanel;
	
	/**
	 * Starts with the server's ciphered save mode; a change to it alone is enough to make Update
	 * send the properties.
	 */
	private JCheckBox checkBox = new JCheckBox(resource.getString("monitoring.encryption"));
	
	private MyButtonGroup scheduleFileFormat;
	
	/**
	 * Index of the lite group in groups, groupsL, icons and groupRef. Lite mode shows only this
	 * group, and the full mode shows every group except this one.
	 */
	private static int LITE_VERSION_INX = 4;

	/**
	 * Holds the text fields of all built tabs, appended in the order setDisplayPanel makes them.
	 * Update and View find fields by position in this list, so the key arrays and the tab order
	 * must not change without changing those index sums.
	 */
	private Vector textFields;
	/**
	 * Working copy of the settings, keyed by property name and stored as strings; Update compares
	 * fields to it and then copies all of it into rdp.
	 */
	Properties prop;
	/**
	 * Scratch fields reused by setDisplayPanel and actionPerformed for the entry being handled.
	 */
	private String key;
	private String value;

	private int gap;
	Font font;

	/**
	 * groups, groupsL, icons and groupRef are matched by index, so an entry added to one needs the
	 * entry at the same position in the others.
	 */
	String[] groups = { "pathGroup", "mailGroup", "webservGroup", "scheduleGroup", "liteVersionGroup", "reportGroup" };
	String[] groupsL = {
			resource.getString("EnvSetupReportSchedulingPanel_26_path"),
			resource.getString("EnvSetupReportSchedulingPanel_27_mail"),
			resource.getString("EnvSetupReportSchedulingPanel_28_webserv"),
			resource.getString("EnvSetupReportSchedulingPanel_29_schedule"),
			resource.getString("EnvSetupReportSchedulingPanel_32_LiteVerson"),
			resource.getString("EnvSetupReportSchedulingPanel_33_report")
	};

	String[] pathKeys = { "server.webpath", "server.cabpath", "file.viewerexepath",
			"server.ocxhtmpath", "server.mrdpath", "server.datapath", 
			"server.mailtemplete", "server.cabversion" };
	String[] pathKeysL = {
			resource.getString("EnvSetupReportSchedulingPanel_01_webpath"), 
			resource.getString("EnvSetupReportSchedulingPanel_02_cabpath"),
			resource.getString("EnvSetupReportSchedulingPanel_03_viewerexepath"),
			resource.getString("EnvSetupReportSchedulingPanel_04_ocxhtmpath"),
			resource.getString("EnvSetupReportSchedulingPanel_06_mrdpath"),
			resource.getString("EnvSetupReportSchedulingPanel_07_datapath"),
			resource.getString("EnvSetupReportSchedulingPanel_08_mailtemplete"),
			resource.getString("EnvSetupReportSchedulingPanel_09_cabversion")
	};
	String[] mailKeys = { "server.adminemail", "sms.id", "sms.password", "sms.sender" };
	String[] mailKeysL = {
			resource.getString("EnvSetupReportSchedulingPanel_11_adminemail"),
			resource.getString("EnvSetupReportSchedulingPanel_12_id"),
			resource.getString("EnvSetupReportSchedulingPanel_13_pass"),
			resource.getString("EnvSetupReportSchedulingPanel_14_sender")
	};
	String[] webservKeys = { "server.serverip" };
	String[] webservKeysL = { 
			resource.getString("EnvSetupReportSchedulingPanel_15_serverip")
	};
	
	String[] scheduleKeys = { "server.servicename", "file.separator", 
			"server.userdefinecharset", "schedule.fileformatyyyyMMdd" };
	String[] scheduleKeysL = {
			resource.getString("EnvSetupReportSchedulingPanel_16_servicename"),
			resource.getString("EnvSetupReportSchedulingPanel_18_separator"),
			resource.getString("EnvSetupReportSchedulingPanel_20_userdefinecharset"),
			resource.getString("EnvSetupReportSchedulingPanel_21_fileformatyyyyMMdd")
	};
	
	String[] liteKeys = {"server.webpath", "server.cabpath", "server.cabversion", "server.serverip", "server.servicename"};
	String[] liteKeysL = {
			resource.getString("EnvSetupReportSchedulingPanel_01_webpath"), 
			resource.getString("EnvSetupReportSchedulingPanel_02_cabpath"),
			resource.getString("EnvSetupReportSchedulingPanel_09_cabversion"),
			resource.getString("EnvSetupReportSchedulingPanel_15_serverip"),
			resource.getString("EnvSetupReportSchedulingPanel_16_servicename")
	};
	
	String[] reportKeys = {"server.sessiontimeout", "server.exportmaxuser"};
	String[] reportKeysL = {
			resource.getString("EnvSetupReportSchedulingPanel_34_sessiontimeout"),
			resource.getString("EnvSetupReportSchedulingPanel_35_exportmaxuser")
	};

	String[] icons = {"path.gif", "mail.gif", "webserver.gif", "schedule.gif", "path.gif", "report.gif"};

	/**
	 * Key arrays in the same order as groups; actionPerformed reads their lengths to find where a
	 * tab's fields start in textFields.
	 */
	Object[] groupRef = {pathKeys, mailKeys, webservKeys, scheduleKeys, liteKeys, reportKeys};

	RDMainFrame rootframe;
	MasterProxy proxy;
	RDProperties rdp;
	/**
	 * Set when sending to the server fails. rdp and prop already hold the new values at that
	 * point, so the next compare would find no change; this flag makes the next Update send
	 * anyway.
	 */
	private boolean updatePending = false;

	public EnvSetupReportSchedulingPanel() {
		super();

		this.textFields = new Vector();

		this.prop = new Properties();
		this.gap = 20;
	}

	public void connectToProxy(RDMainFrame rootframe) {
		this.rootframe = rootframe;
		try {
			Login current = rootframe.getCurrentLogin();

			// The proxy check means the tabs are built on the first successful call only; later
			// calls change nothing.
			if ((current != null) && (current.isLoginOk()) && (this.proxy == null)) {

				this.proxy = current.getMasterProxy();

				this.rdp = this.proxy.getRDProperties();

				this.checkBox.setSelected(rdp.isCipheredSaveMode());
				
				this.prop.put("server.webpath", rdp.getServerWebPath());
				this.prop.put("server.cabpath", rdp.getCabPath());
				this.prop.put("file.viewerexepath", rdp.getViewerExePath());
				this.prop.put("server.ocxhtmpath", rdp.getOcxHtmPath());
				this.prop.put("server.mrdpath", rdp.getMrdPath());
				this.prop.put("server.datapath", rdp.getDataPath());
				this.prop.put("server.mailtemplete", rdp.getMailTemplate());
				this.prop.put("server.cabversion", rdp.getServerCabVersion());
				this.prop.put("server.smtpname", rdp.getSmtpHost());
				this.prop.put("server.adminemail", rdp.getAdminEmail());
				this.prop.put("sms.id", rdp.getSmsId());
				this.prop.put("sms.password", rdp.getSmsPassword());
				this.prop.put("sms.sender", rdp.getSmsSender());
				this.prop.put("server.serverip", rdp.getServerIP());
				this.prop.put("server.servicename", rdp.getServiceName());
				this.prop.put("file.separator", rdp.getSchedulingFieldSeparator());
				this.prop.put("server.language", rdp.getLanguage());
				this.prop.put("server.userdefinecharset", rdp.getUserDefinedCharset());
				// The boolean is stored as "true" or "false", which toBoolean reads back in lite
				// mode, where no radio group exists.
				this.prop.put("schedule.fileformatyyyyMMdd", "" + rdp.isScheduleFileFormatSimple());
				this.prop.put("server.sessiontimeout", "" + rdp.getSessionTimeoutMinutes());
				this.prop.put("server.exportmaxuser", "" + rdp.getExportMaxUser());

				setPanel();
			}
		}
		catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPanel() {
		// Set up this panel
		setLayout(new BorderLayout());

		/** Add Encrypt Check Box **/
		JPanel encPanel = new JPanel(new BorderLayout());
		encPanel.setBorder(BorderFactory.createEtchedBorder());
		this.checkBox.setFont(resource.getFont(11));
		encPanel.add(this.checkBox, BorderLayout.WEST);
		this.add(encPanel, BorderLayout.NORTH);

		try {
			this.tabbedPane = new JTabbedPane();

			for (int i = 0; i < groups.length; i++) {
				// Lite mode gets one tab (group 4) and the full mode gets five tabs, so tab
				// indexes differ from group indexes after index 3.
				if (rootframe.getIsLiteVersion()) {
					if (i == LITE_VERSION_INX) { //if lite version
						setDBPanel(groups[i]);
						// setDBPanel replaces dbPanel each time, so the tab takes the panel just
						// built for this group.
						this.tabbedPane.addTab(groupsL[i], resource.getIcon("setenv/scheduling/"+icons[i]), dbPanel);
					}
				} else {
					if (i != LITE_VERSION_INX) {
						setDBPanel(groups[i]);
						this.tabbedPane.addTab(groupsL[i], resource.getIcon("setenv/scheduling/"+icons[i]), dbPanel);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		this.add(this.tabbedPane, BorderLayout.CENTER);
	}

	private void setDBPanel(String groupName) {
		// Set up this panel
		this.dbPanel = new JPanel();
		// Null layout: every child is placed by the absolute bounds set in setDisplayPanel and
		// setButtonPanel.
		this.dbPanel.setLayout(null);
		this.dbPanel.setBorder(BorderFactory.createTitledBorder(""));

		setDisplayPanel(groupName);
		this.dbPanel.add(displayPanel);

		setButtonPanel();
		this.dbPanel.add(buttonPanel);
	}

	private void setDisplayPanel(String groupName) {

		// The panel's own location at build time is added to every row position.
		int x = (int) this.getLocation().getX();
		int y = (int) this.getLocation().getY();

		int tWidth = 300;
		int tHeight = 23; // text field height

		this.displayPanel = new JPanel();
		this.displayPanel.setBounds(15, 15, 650, 305);
		this.displayPanel.setLayout(null);

		try {
			int gCount = 0;
			String[] curGroup;
			String[] labelGroup;

			// Unknown group names get empty arrays, which gives an empty panel and adds nothing to
			// textFields.
			if (groupName.equals("pathGroup")) {
				curGroup = this.pathKeys;
				labelGroup = this.pathKeysL;
			} else if (groupName.equals("mailGroup")) {
				curGroup = this.mailKeys;
				labelGroup = this.mailKeysL;
			} else if (groupName.equals("webservGroup")) {
				curGroup = this.webservKeys;
				labelGroup = this.webservKeysL;
			} else if (groupName.equals("scheduleGroup")) {
				curGroup = this.scheduleKeys;
				labelGroup = this.scheduleKeysL;
			} else if (groupName.equals("liteVersionGroup")) {
				curGroup = this.liteKeys;
				labelGroup = this.liteKeysL;
			} else if (groupName.equals("reportGroup")) {
				curGroup = this.reportKeys;
				labelGroup = this.reportKeysL;
			} else {
				curGroup = new String[0];
				labelGroup = new String[0];
			}

			gCount = curGroup.length;

			JTextField jValue;
			String label = new String();

			for (int i = 0; i < gCount; i++) {
				this.key = curGroup[i];
				this.value = prop.getProperty(curGroup[i]);
				label = labelGroup[i];

				JLabel jKey = new JLabel(label);

				// These keys, and sms.sender below, get a CharCheckTextField instead of a plain
				// field. Only plain fields get the key listener that enforces the 200-character
				// limit.
				if (this.key.equals("server.cabversion") || this.key.equals("dm.serverip")
						|| this.key.equals("dm.port") || this.key.equals("dm.webserviceport")
						|| this.key.equals("server.sessiontimeout")) {
					if (this.key.equals("server.cabversion")) {
						jValue = new CharCheckTextField(this.value, 15, "`~!@#$%^&*()_+=\\|\"':;.?/>< ");
					} else {
						jValue = new CharCheckTextField(this.value, 15, "`~!@#$%^&*()_+=\\|\"':;,?/>< ");
					}
				} else if (this.key.equals("sms.sender")) {
					jValue = new CharCheckTextField(this.value, 12, "`~!@#$%^&*()_+=\\|\",.':;?/>< ");
				} else {
					jValue = new JTextField(this.value);
					jValue.addKeyListener(this);
				}

				// Added before the radio-group check, so schedule.fileformatyyyyMMdd still takes a
				// slot in textFields even though its field is never shown. That keeps the index
				// sums in actionPerformed matching the key arrays.
				this.textFields.addElement(jValue);

				// Row layout: the label sits at x+20 and the field at x+320, both 300 wide. For
				// example, the third row's top is y+50+20.
				jKey.setBounds(x + this.gap, y + this.gap, tWidth, tHeight);
				jKey.setIcon(resource.getIcon("bullet/type3.gif"));
				jValue.setBounds(x + tWidth + this.gap, y + this.gap, tWidth, tHeight); // w, h

				if (this.key.equals("schedule.fileformatyyyyMMdd")) {
					// For this key a radio group is shown in place of the label and field; its own
					// state, not the hidden text field, decides the saved value.
					scheduleFileFormat = new MyButtonGroup(this.key, this.value, label, "True", "False", x, y, 
						this.gap, tWidth, tHeight, displayPanel, this);
					scheduleFileFormat.createGroup();
					scheduleFileFormat.setIcon(resource.getIcon("bullet/type3.gif"));
				} else if (this.key.equals("server.servicename")) {
					this.displayPanel.add(jKey);
					this.displayPanel.add(jValue);

					int viewButtonWidth = 30;
					JButton viewButton = new JButton("..");
					viewButton.setActionCommand("View");
					// The ".." button sits right of the field at x+620 and fires actionPerformed
					// with command "View".
					viewButton.setBounds(x + tWidth * 2 + this.gap, y + this.gap, viewButtonWidth, tHeight);
					viewButton.addActionListener(this);
					this.displayPanel.add(viewButton);
				} else {
					this.displayPanel.add(jKey);
					this.displayPanel.add(jValue);
				}

				// Rows are 25 pixels apart, leaving 2 pixels between 23-pixel-high fields.
				y = y + 25;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setButtonPanel() {
		int bWidth = 100;
		int bHeight = 30;

		this.font = resource.getFont();

		this.buttonPanel = new JPanel(null);
		// The button strip sits below the 305-pixel-high display panel, which starts at 15, and is
		// 605 wide.
		this.buttonPanel.setBounds(15, 320, 605, 70);

		// No action command is set, so the button reports its text, and actionPerformed matches it
		// against the same resource string.
		JButton updateB = new JButton(resource.getString("menv.r.jdbc.update"), resource.getIcon("common/ok.gif"));
		updateB.setBounds(505, 40, bWidth, bHeight);
		updateB.addActionListener(this);
		updateB.setFont(this.font);

		this.buttonPanel.add(updateB);
	}

	public void showUpdateStatus(SyncResult update) {
		String message = null;

		// OK picks the "updated" message; anything else, including the SyncResult(false) made when
		// nothing changed, picks the "no update" message.
		if (update.isOK()) {
			message = resource.getString("EnvSetup_01_updateOK");
		} else {
			message = resource.getString("EnvSetup_02_noUpdate");
		}
		JOptionPane.showMessageDialog(rootframe, message, "Update Status", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Text that is not an integer, including null, becomes 0, so a bad session timeout or export
	 * limit is saved as 0.
	 */
	public int toInt(String str) {
		try {
			int i = new Integer(str).intValue();
			return i;
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/**
	 * Case-insensitive; any text other than true or false is logged and read as false. A null
	 * argument fails on toLowerCase.
	 */
	public boolean toBoolean(String str) {
		String s = str.toLowerCase();
		if (s.equals("true")) {
			return true;
		} else if (s.equals("false")) {
			return false;
		} else {
			DebugPrint.print("toBoolean(): Unable to convert " + str + " to boolean.");
			return false;
		}
	}
	
	public void actionPerformed(ActionEvent evt) {

		boolean updated = false;
		Object src = evt.getSource();
		// Events with no source are ignored.
		if (src == null)
			return;

		String command = null;
		if (src instanceof JButton) {
			command = ((JButton) src).getActionCommand();
		}
		
		// In full mode a radio click records the group's current choice. The radio command matches
		// neither branch below, so nothing else happens.
		if (src instanceof JRadioButton) {
			command = ((JRadioButton) src).getActionCommand();
			if(!rootframe.getIsLiteVersion())	scheduleFileFormat.setCurrentStatus();
		}

		if (command == null)
			command = "";

		if (command.equals(resource.getString("menv.r.jdbc.update"))) {
			try {
				int selectedTab = this.tabbedPane.getSelectedIndex();
				int cumTFindex = 0;

				String[] objKeys;
				if (rootframe.getIsLiteVersion()) {
					// The lite tab maps to group 4. In full mode, tabs from index 4 on map one
					// group further, skipping the lite group; for example, the report tab at index
					// 4 reads groupRef[5].
					objKeys = (String[])this.groupRef[LITE_VERSION_INX];
				} else {
					if (this.tabbedPane.getSelectedIndex() < LITE_VERSION_INX) {
						objKeys = (String[])this.groupRef[this.tabbedPane.getSelectedIndex()];
					} else {
						objKeys = (String[])this.groupRef[this.tabbedPane.getSelectedIndex()+1];
					}
				}

				// text fields of all tabs share one list; find where the selected tab's fields start
				if (selectedTab == 0) {
					cumTFindex = 0;
				} else {
					// The sum counts groupRef[0] to groupRef[selectedTab-1]. In full mode, the
					// report tab at index 4 gives 8+4+1+4 = 17, the first report field. In lite
					// mode only tab 0 exists, so the start is 0.
					for (int h = 1; h <= selectedTab; h++) {
						cumTFindex = cumTFindex + ((String[])this.groupRef[h-1]).length;
					}
				}

				String curValue = new String();
				int tfi = 0;
				curValue = new String();				
				tfi = cumTFindex;
				updated = false;
				
				// Walks fields and keys in step. Only the selected tab's fields are read; edits
				// left on other tabs are not saved until Update is pressed with that tab open.
				for (int t=0; t<objKeys.length; t++)
				{
					curValue = ((JTextField)this.textFields.elementAt(tfi)).getText();
					this.key = objKeys[t];
					this.value = this.prop.getProperty(objKeys[t]);

					if (!this.value.equals(curValue)) {
						updated = true;
						this.prop.remove(objKeys[t]);
						this.prop.put(objKeys[t], curValue);
					}
					tfi++;
				}

				if (rdp.isCipheredSaveMode() != this.checkBox.isSelected()) {
					updated = true;
				}

				// Values from an earlier Update that did not reach the server are sent again.
				if (updatePending) {
					updated = true;
				}
				
				// scheduleFileFormat exists only in full mode, hence the lite check before using
				// it.
				if (!rootframe.getIsLiteVersion() && this.scheduleFileFormat.isUpdated()) {
					updated = true;
				}

				if (debug) {
					System.out.println("/******************* Current rd.properties *******************/");
					for (Enumeration e = this.prop.propertyNames(); e.hasMoreElements(); ) {
						String cur = e.nextElement().toString();
						System.out.println(cur + "=" + this.prop.getProperty(cur));
					}
					System.out.println("encrypt: " + this.checkBox.isSelected());
					System.out.println("/********************************************************************/");
				}

				// All of prop is copied into rdp, not just the selected tab's keys, so values
				// loaded for other tabs are sent back unchanged.
				if (updated) {
					try {
						this.rdp.setCipheredSaveMode(this.checkBox.isSelected());
						
						this.rdp.setServerWebPath(this.prop.getProperty("server.webpath"));
						this.rdp.setCabPath(this.prop.getProperty("server.cabpath"));
						this.rdp.setViewerExePath(this.prop.getProperty("file.viewerexepath"));
						this.rdp.setOcxHtmPath(this.prop.getProperty("server.ocxhtmpath"));
						this.rdp.setMrdPath(this.prop.getProperty("server.mrdpath"));
						this.rdp.setDataPath(this.prop.getProperty("server.datapath"));
						this.rdp.setMailTemplate(this.prop.getProperty("server.mailtemplete"));
						this.rdp.setServerCabVersion(this.prop.getProperty("server.cabversion"));
						this.rdp.setSmtpHost(this.prop.getProperty("server.smtpname"));
						this.rdp.setAdminEmail(this.prop.getProperty("server.adminemail"));
						this.rdp.setSmsId(this.prop.getProperty("sms.id"));
						this.rdp.setSmsPassword(this.prop.getProperty("sms.password"));
						this.rdp.setSmsSender(this.prop.getProperty("sms.sender"));
						this.rdp.setServerIP(this.prop.getProperty("server.serverip"));
						this.rdp.setServiceName(this.prop.getProperty("server.servicename"));
						this.rdp.setSchedulingFieldSeparator(this.prop.getProperty("file.separator"));
						this.rdp.setLanguage(this.prop.getProperty("server.language"));
						this.rdp.setUserDefinedCharset(this.prop.getProperty("server.userdefinecharset"));
						
						if (!rootframe.getIsLiteVersion()) {
							this.rdp.setScheduleFileFormatSimple(toBoolean(this.scheduleFileFormat.getUpdatedValue()));
						} else {
							this.rdp.setScheduleFileFormatSimple(toBoolean(this.prop.getProperty("schedule.fileformatyyyyMMdd")));
						}
						
						this.rdp.setSessionTimeoutMinutes(toInt(this.prop.getProperty("server.sessiontimeout")));
						this.rdp.setExportMaxUser(toInt(this.prop.getProperty("server.exportmaxuser")));
					} catch (NumberFormatException nfe) {
						DebugPrint.print("Error reported: " + nfe.toString());
					}
				}

				try {
					if (updated) {
						// The server's reply decides the status message. A successful call clears
						// the pending flag.
						SyncResult update = proxy.updateRDProperties(rdp);

						if (debug) {
							System.out.println(">> RDProperties sent.");
						}
						this.showUpdateStatus(update);
						updated = false;
						updatePending = false;
					} else {
						// With no changes and nothing pending, nothing is sent and the "no update"
						// message is shown.
						this.showUpdateStatus(new SyncResult(false));
					}

				} catch (IOException ioe) {
					// The new values are already in rdp and prop, so updatePending makes the next
					// Update send them even without a change.
					updated = false;
					updatePending = true;
					ioe.printStackTrace();
					JOptionPane.showMessageDialog(rootframe, ioe.toString(), "Update Status", JOptionPane.ERROR_MESSAGE);
				} catch (Exception e) {
					updated = false;
					updatePending = true;
					e.printStackTrace();
					JOptionPane.showMessageDialog(rootframe, e.toString(), "Update Status", JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (command.equals("View")) {
			try {	
				DBProperties dbp = rootframe.getCurrentLogin().getMasterProxy().getDBProperties();

				String[] arrServiceList = null;
				// Pool type 0 lists each DB unit's service name. Any other type splits the WAS
				// pool name string on whitespace; a blank string gives an empty array.
				if (dbp.getCurrentPoolType() == 0) {
					arrServiceList = new String[dbp.getDBUnitCount()];
					
					for (int i=0; i<arrServiceList.length; i++) {
						DBUnitProperties p = dbp.getDBUnitProperties(i);
						arrServiceList[i] = p.getDBServiceName();
					}
				} else {
					String wasPoolNames = dbp.getWasPoolServiceNames();
					StringTokenizer tokens = new StringTokenizer(wasPoolNames);
					arrServiceList = new String[tokens.countTokens()];
					int i = 0;
					while (tokens.hasMoreElements()) {
						arrServiceList[i++] = tokens.nextToken();
					}
				}

				if (arrServiceList != null) {
					// With an empty list, the dialog shows no choices. A cancelled dialog returns
					// null and changes nothing.
					String selectedService = (String)JOptionPane.showInputDialog(this, 
							resource.getString("mysystem.s.g.selectservicename"), "Service", JOptionPane.QUESTION_MESSAGE, 
							null, arrServiceList, arrServiceList.length > 0 ? arrServiceList[0] : null);
					if (selectedService != null) {
						JTextField field;
						if (!rootframe.getIsLiteVersion()) {
							// Fixed positions of the server.servicename field: in full mode, 8
							// path, 4 mail and 1 web server fields come first, giving 13. In lite
							// mode it is the fifth lite key, giving 4.
							field = (JTextField)this.textFields.elementAt(13);
						} else {
							field = (JTextField)this.textFields.elementAt(4);
						}
						field.setText(selectedService);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.toString(), "Service", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();

		if (e.getSource() instanceof javax.swing.JTextField) {
			int len = ((javax.swing.JTextField) e.getSource()).getText().length();

			// Typing is blocked only once a field holds 200 or more characters.
			if (len < 200) {
				return;
			}
			// Backspace, delete, enter, tab and action keys still pass at the limit, so the user
			// can shorten the text or move focus.
			if ((c == '\b') || (c == 127) || (c == KeyEvent.VK_ENTER) || (c == KeyEvent.VK_TAB) || (e.isActionKey())) {
				return;
			}

			e.consume();
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}
}
