/*
 * Builds and drives a Swing settings panel for the report server's JDBC database services, reading
 * and writing a DBProperties object that comes from the logged-in user's MasterProxy.
 * connectToProxy must run first: it fetches the properties and calls setPanels. setPanels lays out
 * a header (encryption check box, add button, WAS/RDServer pool option) above a CardLayout that
 * switches between one tab per DB unit and one tab per WAS/JNDI pool. Each DB unit tab keeps its
 * seven editable fields in the shared textFields vector, at the tab position times NUMATTRI, and
 * actionPerformed reads them back on update and removes them on delete. Each confirmed update,
 * addition or deletion ends in updateToServer. When something changed, it asks through a modal
 * ReloadingChoiceDialog how to reload, sends the properties through the proxy and reloads the
 * contents through the listener.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.EnvSetupReportJDBCActionListener;
import m2soft.rdsystem.manager4.menu.action.SystemGroupMNGTNewActionListener;
import m2soft.rdsystem.manager4.resources.DebugPrint;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.manager4.utilcomp.RAlternativeField;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.properties.DBProperties;
import m2soft.rdsystem.server.master.properties.DBUnitProperties;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * The panel listens to its own buttons and radio buttons, so every command from the header, the
 * tab buttons and the pool option arrives in actionPerformed below.
 */
public class EnvSetupReportJDBCPanel extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = -3021860227630606753L;

	ResourceMessages resource = ResourceMessages.getInstance();
	
	/**
	 * When true, loaded and sent settings (passwords masked) and stack traces are printed to
	 * standard output.
	 */
	public static boolean debug = false;
	/**
	 * Set as the component name of the driver class field in every display panel.
	 */
	public final static String DRIVER_CLASS_NAME_TAG = "DriverClassName";
	
	/**
	 * Editable fields of all DB unit tabs, in tab order, NUMATTRI per tab: driver, URL, user,
	 * password, max connections, charset, timeout. actionPerformed finds a tab's fields at index
	 * tab * NUMATTRI, so the order of additions in setDisplayPanel must not change.
	 */
	private Vector textFields = new Vector();
	/**
	 * Fields of the new-service form built by getNewServiceSettings; handed to JCustomizedDialog
	 * and replaced by an empty vector after each addNewRDService.
	 */
	private Vector newServiceFields = new Vector();
	
	private int hGap = 20;
	private int vGap = 20;// horizontal(hGap) and vertical(vGap) gaps.
	/**
	 * Number of fields each DB unit tab puts into textFields; e.g. the third tab (index 2) owns
	 * elements 14 to 20.
	 */
	private int NUMATTRI = 7;
	
	/**
	 * With buttonWidth 100, the update button sits at x 400 and the delete button at 505, since
	 * setButtonPanel steps by width plus 5.
	 */
	private int xPos = 400;// X position of a button panel.
	private int yPos = 0;// Y position of a button panel.
	private int buttonWidth = 100;// Width of each button.
	private int buttonHeight = 30;// height of each button.

	private JPanel mainPanel;
	private JTabbedPane tabbedPane;
	private JTabbedPane wasPoolList;
	/**
	 * Its state is compared with the saved cipher mode in updateToServer; a difference alone is
	 * enough to send the properties.
	 */
	private JCheckBox checkBox = new JCheckBox(resource.getString("monitoring.encryption"));
	
	/**
	 * Driver class names split from dbp.getDriverNames(); null until setPanels runs, then grown or
	 * shrunk by addToDriverList and removeFromDriverList.
	 */
	private String[] drivers = null;
	
	/**
	 * WAS/RDServer option in the header; its value picks the shown card and whether the add button
	 * creates a DB unit or a WAS pool.
	 */
	private MyButtonGroup wasPoolsOpt;
	/**
	 * Switches mainPanel between the cards named "tabbedPane" and "wasPoolList".
	 */
	private CardLayout cardLayout;

	/**
	 * Labels, commands and icons for each DB unit tab's buttons; setButtonPanel reads the three
	 * arrays by the same index, so they must keep the same length and order (update first, delete
	 * second).
	 */
	private String[] labels = { resource.getString("menv.r.jdbc.update"), resource.getString("menv.r.jdbc.delete") };
	private String[] commands = { resource.getString("menv.r.jdbc.rdUpdateCommand"),
	resource.getString("menv.r.jdbc.rdDeleteCommand") };
	private ImageIcon[] icons = { resource.getIcon("common/ok.gif"),
	resource.getIcon("common/cancel.gif") };
	
	/**
	 * Choices offered in the charset field; containedInCharSet compares against them ignoring
	 * case.
	 */
	private String[] charsets = { "EUC_KR", "ISO8859_1", "SHIFT_JIS",	"ASCII",
	                               "Cp1252",
	                               "UnicodeBig", "UnicodeBigUnmarked",
	                               "UnicodeLittle", "UnicodeLittleUnmarked",
	                               "UTF8","UTF-16"};
	
	/**
	 * Foreground colour for tabs whose connection is not up.
	 */
	private Color failure = Color.red;	
	
	private RDMainFrame rootframe;
	private MasterProxy proxy;
	private DBProperties dbp;

	/**
	 * Receives the selected tab index and the reload request in reloadContents.
	 */
	private EnvSetupReportJDBCActionListener listener;
	/**
	 * Created in connectToProxy; shown after a new DB service is added if the user agrees to open
	 * report security.
	 */
	private SystemGroupMNGTNewActionListener sysMngListener;

	/**
	 * Builds no components; the layout is created later by connectToProxy through setPanels.
	 */
	public EnvSetupReportJDBCPanel(EnvSetupReportJDBCActionListener listener) {
		this.listener = listener;
		if (debug) {
			System.out.println("debug flag is set to TRUE.");
		}
	}

	/**
	 * Builds the panel only when a login exists, has succeeded and no proxy is held yet, so later
	 * calls do not rebuild it. Any exception, including one thrown while building, is printed and
	 * shown in a warning dialog instead of being passed on.
	 */
	public void connectToProxy(RDMainFrame rootframe) {
		this.rootframe = rootframe;
		try {
			Login current = rootframe.getCurrentLogin();
			
			sysMngListener = new SystemGroupMNGTNewActionListener(
					rootframe);

			if (current != null && current.isLoginOk() && proxy == null) {
				proxy = current.getMasterProxy();
				dbp = proxy.getDBProperties();
				// The check box starts from the saved cipher mode, so updateToServer sees no
				// change until the user toggles it.
				checkBox.setSelected(dbp.isCipheredSaveMode());
				setPanels();
			}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
			JOptionPane.showMessageDialog(rootframe, ne.toString(), "Alert", JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(rootframe, e.toString(), "Alert", JOptionPane.WARNING_MESSAGE);

		}
	}
	
	/**
	 * Shows the named card and refreshes mainPanel; with an unknown name CardLayout leaves the
	 * current card in place.
	 */
	public void showJobCard(String jobcardname) {
		cardLayout.show(mainPanel, jobcardname);
		mainPanel.updateUI();
	}

	/**
	 * Needs dbp to be set. Pool type 0 shows the DB unit tabs, or a picture when there are no
	 * units. Any other type shows the WAS pool tabs, or the picture when the JNDI test result set
	 * is empty.
	 */
	public void setPanels() {
		
		this.setLayout(new BorderLayout());
		
		drivers = getDriverList();
		
		JPanel controlPanel = new JPanel(new BorderLayout());			
		JScrollPane controlPane = new JScrollPane(controlPanel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		controlPane.setBorder(BorderFactory.createEtchedBorder());		
		checkBox.setFont(resource.getFont(11));		
		controlPanel.add(checkBox, BorderLayout.WEST);
		
		JPanel servicePanel = getSerivceControlPanel();
		controlPanel.add(servicePanel, BorderLayout.CENTER);
		
		JPanel poolPanel = new JPanel();
		// Pool type 1 preselects WAS and any other value preselects RDServer; both groups share
		// the same choices and geometry.
		if (dbp.getCurrentPoolType() == 1) {
			wasPoolsOpt = new MyButtonGroup("wasPools", "WAS", resource
					.getString("EnvSetupReportJDBCPanel_07_poolOpt"), "WAS",
					"RDServer", 0, 0, 10, 100, 23, poolPanel, this);
		} else {
			wasPoolsOpt = new MyButtonGroup("wasPools", "RDServer", resource
					.getString("EnvSetupReportJDBCPanel_07_poolOpt"), "WAS",
					"RDServer", 0, 0, 10, 100, 23, poolPanel, this);
		}
		wasPoolsOpt.createGroup();
		wasPoolsOpt.setEnabledForNonSelected(false);
		wasPoolsOpt.setColorForSelected(new Color(0, 96, 0));
		wasPoolsOpt.setIcon(resource.getIcon("bullet/type3.gif"));
		wasPoolsOpt.setFont(resource.getFont(11));
		controlPanel.add(poolPanel, BorderLayout.EAST);
		this.add(controlPane, BorderLayout.NORTH);

		// mainPanel must exist before createWASPoolsTabbedPane adds its card to it.
		cardLayout = new CardLayout();
		mainPanel = new JPanel(cardLayout);
		createWASPoolsTabbedPane();

		tabbedPane = new JTabbedPane();
		tabbedPane.setFont(resource.getFont());
		if (debug) {
			System.out.println("dbp.getDBUnitCount(); "
					+ dbp.getDBUnitCount());
		}

		if (dbp.getCurrentPoolType() == 0) {
			// With no DB units the picture takes the centre and mainPanel is left out of the
			// layout.
			if (dbp.getDBUnitCount() == 0) {
				JPanel imagePanel = getDefaultImagePanel();
				this.add(imagePanel, BorderLayout.CENTER);
			} else {
				setMainPanel();
				setTabColor(failure);
			}

			showJobCard("tabbedPane");
		} else {
			// In WAS mode the JNDI test results decide between the picture and the tabbed layout;
			// the DB unit tabs are still built into mainPanel.
			Properties resultSet = dbp.getJNDITestingResultSet();
			if (resultSet.size() == 0) {
				JPanel imagePanel = getDefaultImagePanel();
				this.add(imagePanel, BorderLayout.CENTER);
			} else {
				setMainPanel();
				setTabColor(failure);
			}

			// Rebuilds the pool tabs from the test results before their card is shown.
			updateWASPoolTabbedPane(dbp.getWasPoolNames());
			showJobCard("wasPoolList");
		}
	}

	/**
	 * Adds one tab per DB unit in unit order, which keeps tab index i, unit index i and the
	 * textFields block at i * NUMATTRI aligned. The driver class passed in is guessed from the
	 * unit's URL and used only when the unit has none stored.
	 */
	public void setMainPanel() {

		for (int i = 0; i < dbp.getDBUnitCount(); i++) {
				
			JPanel dbPanel = setDBPanel();			
			JPanel displayPanel = setDisplayPanel(i, getDriverClassName(dbp.getDBUnitProperties(i).getConnectionUrl()));
			dbPanel.add(displayPanel);
			JPanel buttonPanel = setButtonPanel(labels, commands, icons,
					xPos, yPos, buttonWidth, buttonHeight);
			dbPanel.add(buttonPanel);
			tabbedPane.addTab(dbp.getDBUnitProperties(i).getDBServiceName(),
					resource.getIcon("setenv/jdbc/JDBC.gif"), dbPanel
			);
		}
		mainPanel.add("tabbedPane", tabbedPane);
		this.add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Placeholder picture shown instead of tabs when there is nothing to list.
	 */
	public JPanel getDefaultImagePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLoweredBevelBorder());
		ImageIcon i = resource.getIcon("rdserver40.jpg");
		JLabel l = new JLabel(i);

		panel.add(l, BorderLayout.CENTER);
		panel.setBackground(new Color(225, 243, 253));
		return panel;
	}

	/**
	 * Header part holding the single add button, whose command actionPerformed turns into a new DB
	 * unit or a new WAS pool depending on the pool option; it also reloads drivers from dbp.
	 */
	public JPanel getSerivceControlPanel() {
		int buttonWidth = 200;
		int buttonHeight = 25;
		int vgap = 5;
		int hgap = 5;

		JButton button = null;
		String label = resource.getString("menv.r.jdbc.add");
		String command = resource
				.getString("menv.r.jdbc.rdAddCommand");
		ImageIcon icon = resource.getIcon("common/add.gif");

		JPanel servicePanel = new JPanel(new BorderLayout());

		drivers = getDriverList();
		
		JLabel addLabel = new JLabel(resource.getString("EnvSetupReportJDBCPanel_11_serviceControl"));
		addLabel.setFont(resource.getFont(11));
		addLabel.setIcon(resource.getIcon("bullet/type3.gif"));
		servicePanel.add(addLabel, BorderLayout.WEST);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,
				vgap, hgap));
		
		button = new JButton(label);
		Dimension di = new Dimension(buttonWidth, buttonHeight);
		button.setPreferredSize(di);
		button.setActionCommand(command);
		button.setIcon(icon);
		button.addActionListener(this);
		buttonPanel.add(button);		
		servicePanel.add(buttonPanel, BorderLayout.CENTER);
		
		return servicePanel;
	}

	/**
	 * Relies on tab i showing unit i, as built by setMainPanel; only disconnected units are
	 * recoloured and connected tabs keep their colour.
	 */
	public void setTabColor(Color c) {
		for (int i = 0; i < dbp.getDBUnitCount(); i++) {
			DBUnitProperties dbup = dbp.getDBUnitProperties(i);
			if (dbup.isConnected() == false) {
				tabbedPane.setForegroundAt(i, c);
			}
		}
	}

	/**
	 * Creates a fresh pool tab pane and registers it as the "wasPoolList" card; a rebuild must
	 * first remove the old one, as updateWASPoolTabbedPane does.
	 */
	public void createWASPoolsTabbedPane() {
		wasPoolList = new JTabbedPane();
		mainPanel.add("wasPoolList", wasPoolList);
	}

	/**
	 * Container with no layout manager: the display panel at (15, 15, 605, 305) and the button
	 * panel at (15, 335, 605, 50) place themselves through their own bounds.
	 */
	public JPanel setDBPanel() {
		JPanel dbPanel = new JPanel();
		dbPanel.setLayout(null);
		dbPanel.setBorder(BorderFactory.createTitledBorder(""));

		return dbPanel;
	}

	/**
	 * Form for a DB unit tab without extra service properties.
	 */
	public JPanel setDisplayPanel(int i, String driverClassName) {
		return setDisplayPanel(i, driverClassName, null);
	}

	/**
	 * Builds one service form with absolute positions: labels at x 20, fields at x 220, one row
	 * every 25 pixels from y 20. Values come from unit i when it exists, else from the service
	 * properties, else from blank defaults (10 connections, timeout 60). A non-null
	 * driverClassName marks a service tab: its seven fields go to textFields, and it also shows
	 * cached connections, status and any error. Null marks the new-service form, whose fields go
	 * to newServiceFields.
	 */
	public JPanel setDisplayPanel(int i, String driverClassName, Properties service) {
		int x = 0;
		int y = 0;
		int lWidth = 200;
		int tWidth = 350;// x: X position, y: Y position, lWidth: JLabel Width,
		// tWidth: JTextField Width
		int tHeight = 23; // Textfield Height .

		JPanel displayPanel = new JPanel();
		displayPanel.setBounds(15, 15, 605, 305);
		displayPanel.setLayout(null);

		String[] labels = {
				resource.getString("EnvSetupReportJDBCPanel_10_driverClassName"),
				resource.getString("EnvSetupReportJDBCPanel_01_url"),
				resource.getString("EnvSetupReportJDBCPanel_02_user"),
				resource.getString("EnvSetupReportJDBCPanel_03_password"),
				resource.getString("EnvSetupReportJDBCPanel_04_maxConnection"),
				resource.getString("EnvSetupReportJDBCPanel_05_charSet"),
				resource.getString("EnvSetupReportJDBCPanel_16_connTimeout"),
				resource.getString("EnvSetupReportJDBCPanel_08_cachedConn"),
				resource.getString("EnvSetupReportJDBCPanel_09_connStatus"),
		};

		JTextField temp = new JTextField();
		String driver = driverClassName;
		String connectionUrl = null;
		String userName = null, password = null, maxconn = null;
		String charset = null;
		String timeout = null;
		String errorMsg = null;
		int cachedConns = 0;
		boolean isConnected = false;

		// An existing unit with no stored driver class takes the one passed in, and that value is
		// written back into the unit.
		if (i < dbp.getDBUnitCount()) {
			DBUnitProperties dbup = dbp.getDBUnitProperties(i);
			if (!dbup.getDriverClassName().equals(""))
				driver = dbup.getDriverClassName();
			else
				dbup.setDriverClassName(driver); // default settings of driver class name
			connectionUrl = dbup.getConnectionUrl();
			userName = dbup.getUser();
			password = dbup.getPassword();
			maxconn = "" + dbup.getMaxConnection() + "";
			charset = dbup.getCharacterEncoding();
			timeout = dbup.getTimeout();
			errorMsg = dbup.getErrorMsg();
			cachedConns = dbup.getCachedConns();
			isConnected = dbup.isConnected();

		} else if (service != null) {
			String dName = service.getProperty("driver", "");
			addToDriverList(dName);
			driver = dName;
			connectionUrl = service.getProperty("url", "");
			userName = service.getProperty("user", "");
			password = service.getProperty("password", "");
			maxconn = service.getProperty("maxConns", "10");
			charset = service.getProperty("charset", "");
			timeout = service.getProperty("timeout", "");
			errorMsg = resource.getString("menv.r.jdbc.newServiceMsg");
			cachedConns = 0;
			isConnected = false;
		} else {
			driver = "";
			connectionUrl = "";
			userName = "";
			password = "";
			maxconn = "10";
			charset = "";
			timeout = "60";
			errorMsg = resource.getString("menv.r.jdbc.newServiceMsg");
			cachedConns = 0;
			isConnected = false;
		}
		
		displayPanel.add(setJLabel(labels[0], x, y, lWidth, tHeight));
		JButton modifyButton = new JButton(resource.getString("EnvSetupReportJDBCPanel_12_modifyDriver"));
		modifyButton.setActionCommand(resource.getString("EnvSetupReportJDBCPanel_13_modifyDriverCommand"));
		modifyButton.addActionListener(this);
		RAlternativeField af = null;
		// Service tabs build the driver field from the current driver list with false; the
		// new-service form uses dbp's supported drivers with true.
		if (driverClassName != null) {
			af = new RAlternativeField(drivers, driver, false, x
				+ lWidth + hGap, y + vGap, tWidth, tHeight);
		} else {			
			af = new RAlternativeField(dbp.getSupportedDrivers(),driver, true, x
					+ lWidth + hGap, y + vGap, tWidth, tHeight);
		}
		af.setName(DRIVER_CLASS_NAME_TAG);
		displayPanel.add(af);
		displayPanel.add(modifyButton);
		// The order of these additions defines the textFields layout that actionPerformed walks
		// with tfPointer.
		if (driverClassName != null) {
			textFields.addElement(af);
		} else {
			newServiceFields.addElement(af);
		}
		
		y += 25;
		displayPanel.add(setJLabel(labels[1], x, y, lWidth, tHeight));
		temp = setJTextField(connectionUrl, x + lWidth + hGap, y + vGap,
				tWidth, tHeight);
		displayPanel.add(temp);
		if (driverClassName != null) {
			textFields.addElement(temp);
		} else {
			newServiceFields.addElement(temp);
		}
		y += 25;
		// JLabel(Text), y Position(+25), Width, height
		displayPanel.add(setJLabel(labels[2], x, y, lWidth, tHeight));
		temp = setJTextField(userName, x + lWidth + hGap, y + vGap, tWidth,
				tHeight);
		displayPanel.add(temp);
		if (driverClassName != null) {
			textFields.addElement(temp);
		} else {
			newServiceFields.addElement(temp);
		}

		y += 25;
		displayPanel.add(setJLabel(labels[3], x, y, lWidth, tHeight));
		temp = setJPasswordField(password, x + lWidth + hGap, y + vGap,
				tWidth, tHeight);
		displayPanel.add(temp);
		if (driverClassName != null) {
			textFields.addElement(temp);
		} else {
			newServiceFields.addElement(temp);
		}

		y += 25;
		displayPanel.add(setJLabel(labels[4], x, y, lWidth, tHeight));
		temp = setJTextField(maxconn, x + lWidth + hGap, y + vGap, tWidth,
				tHeight);
		displayPanel.add(temp);
		if (driverClassName != null) {
			textFields.addElement(temp);
		} else {
			newServiceFields.addElement(temp);
		}
		y += 25;

		// Hyphens become underscores before matching; e.g. "euc-kr" turns into "euc_kr", which
		// matches "EUC_KR" in charsets ignoring case.
		if (charset.indexOf('-') != -1) {
			charset = charset.replace('-', '_');
		}

		displayPanel.add(setJLabel(labels[5], x, y, lWidth, tHeight));
		
		// Listed charsets use the constructor without the flag; values not in charsets use the
		// form with false.
		if (containedInCharSet(charset)) {
			af = new RAlternativeField(charsets, charset, x + lWidth
				+ hGap, y + vGap, tWidth, tHeight);
		} else {
			af = new RAlternativeField(charsets, charset, false, x
				+ lWidth + hGap, y + vGap, tWidth, tHeight);
		}
		af.setName("charset");
		displayPanel.add(af);
		if (driverClassName != null) {
			textFields.addElement(af);
		} else {
			newServiceFields.addElement(af);
		}
		y += 25;
		displayPanel.add(setJLabel(labels[6], x, y, lWidth, tHeight));
		temp = setJTextField(timeout, x + lWidth + hGap, y + vGap, tWidth,
				tHeight);
		displayPanel.add(temp);
		if (driverClassName != null) {
			textFields.addElement(temp);
		} else {
			newServiceFields.addElement(temp);
		}
		y += 25;
		// Cached connections, status and the error text appear only on service tabs, not on the
		// new-service form.
		if (driverClassName != null) {

			displayPanel.add(setJLabel(labels[7], x, y, lWidth, tHeight));
			JLabel cachedConn = new JLabel("" + cachedConns + "");
			cachedConn.setBounds(x + lWidth + hGap, y + vGap, tWidth,
					tHeight);
			displayPanel.add(cachedConn);
			y += 25;

			displayPanel.add(setJLabel(labels[8], x, y, lWidth, tHeight));
			JLabel connStatus = new JLabel(
					("" + isConnected + "").toUpperCase());
			connStatus.setBounds(x + lWidth + hGap, y + vGap, tWidth,
					tHeight);
			displayPanel.add(connStatus);
			y += 25;
			
			// The error is shown in the area with a line break after each '.', '?' or ':' that
			// precedes a space, and as an HTML tooltip with the same breaks.
			if (isConnected == false) {
				if (errorMsg == null)
					errorMsg = "";
				String message = processErrMsg(errorMsg, '\n');
				String htmlMsg = convertMsgToHtml(
						processErrMsg(errorMsg, '^'), "^");
				JTextArea area = new JTextArea(message);
				area.setEditable(false);
				area.setLineWrap(true);
				area.setToolTipText(htmlMsg);
				area.setBackground(Color.black);
				area.setForeground(Color.green);
				JScrollPane pane = new JScrollPane(area);

				pane.setBounds(x + lWidth + hGap, y + vGap, tWidth + 50,
						tHeight * 3);
				
				displayPanel.add(pane);

			}
		}

		if (debug) {
			System.out
					.println("============[loading db.properties...]================");
			System.out.println("index: " + i);
			System.out.println("connectionUrl: " + connectionUrl);
			System.out.println("userName: " + userName);
			System.out.println("password: ********");
			System.out.println("maxconn: " + maxconn);
			System.out.println("charset: " + charset);
			System.out.println("cachedConns: " + cachedConns);
			System.out.println("isConnected: " + isConnected);
			System.out.println("errorMsg: " + errorMsg);
			System.out.println("encrypted: "
					+ dbp.isCipheredSaveMode());
			System.out
					.println("======================================================");
		}
		return displayPanel;
	}
	
	/**
	 * Case-insensitive match against charsets, trimming only the argument; a null argument throws
	 * NullPointerException.
	 */
	public boolean containedInCharSet(String charset) {
		for (int i=0;i<charsets.length;i++) {
			if (charsets[i].toUpperCase().equals(charset.toUpperCase().trim()))
				return true;
		}
		return false;
	}

	/**
	 * Replaces the space after '.', '?' or ':' with rep and copies everything else, so the result
	 * keeps the input's length. E.g. "Failed. Retry: later" with rep '^' gives
	 * "Failed.^Retry:^later". A mark at the very end, or one not followed by a space, is copied
	 * unchanged.
	 */
	public String processErrMsg(String errorMsg, char rep) {
		char[] ori = errorMsg.toCharArray();
		char[] con = new char[errorMsg.length()];

		for (int i = 0; i < ori.length; i++) {
			if (ori[i] == '.' || ori[i] == '?' || ori[i] == ':') {
				if (i == ori.length - 1) {
					con[i] = ori[i]; // error message ends with the character:
									 // '.' '?' ':'
				} else {
					if (ori[i + 1] == ' ') {
						con[i] = ori[i];
						// Steps past the space so the loop does not copy it back over rep.
						i++;
						con[i] = rep; // the space after the punctuation becomes rep
					} else {
						con[i] = ori[i];
					}
				}
			} else {
				con[i] = ori[i];
			}
		}
		return new String(con);
	}

	/**
	 * Puts <br> after each token between delimiter characters and wraps the whole in
	 * <html>...</html> so Swing renders it as HTML. StringTokenizer skips empty tokens, so runs of
	 * delimiters add no blank lines. E.g. "Failed.^Retry:^later" gives
	 * "<html>Failed.<br>Retry:<br>later<br></html>".
	 */
	public String convertMsgToHtml(String str, String delim) {
		StringTokenizer tokenizer = new StringTokenizer(str, delim);
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<html>");
		while (tokenizer.hasMoreElements()) {
			buffer.append(tokenizer.nextToken() + "<br>");
		}
		buffer.append("</html>");

		return buffer.toString();
	}

	/**
	 * Adds the hGap and vGap margins to the given position, matching fields placed at x + lWidth +
	 * hGap, y + vGap; callers pass the label width lWidth as tWidth.
	 */
	public JLabel setJLabel(String label, int x, int y, int tWidth, int tHeight) {
		JLabel jl = new JLabel(label);
		jl.setBounds(x + hGap, y + vGap, tWidth, tHeight);
		jl.setIcon(resource.getIcon("bullet/type3.gif"));
		return jl;
	}

	/**
	 * Unlike setJLabel, this and setJPasswordField take the final position, with no margins added.
	 */
	public JTextField setJTextField(String value, int x, int y, int width,
			int height) {
		JTextField jtf = new JTextField(value);
		jtf.setBounds(x, y, width, height);
		return jtf;
	}

	public JPasswordField setJPasswordField(String value, int x, int y,
			int width, int height) {
		JPasswordField jtf = new JPasswordField(value);
		jtf.setBounds(x, y, width, height);
		return jtf;
	}

	/**
	 * Lays the buttons out left to right from xPos, each bWidth + 5 further on, e.g. 400 and 505
	 * for two buttons 100 wide. If icons or commands are shorter than labels, the exception is
	 * logged and the panel comes back with the buttons built so far.
	 */
	public JPanel setButtonPanel(String[] labels, String[] commands,
			ImageIcon[] icons, int xPos, int yPos, int bWidth,
			int bHeight) {
		JPanel buttonPanel = new JPanel(null);
		buttonPanel.setBounds(15, 335, 605, 50);
		try {
			Font font = resource.getFont();			
			JButton button = null;			
			for (int i = 0; i < labels.length; i++) {
				button = new JButton(labels[i], icons[i]);
				button.setActionCommand(commands[i]);
				button.setBounds(xPos, yPos, bWidth, bHeight);
				button.addActionListener(this);
				button.setFont(font);
				buttonPanel.add(button);
				xPos += (bWidth + 5);				
			}

		} catch (ArrayIndexOutOfBoundsException ae) {
			System.out
					.println("Resource strings or gif files are missing from the specified location.");
			System.out.println(ae.getClass().getName() + " : "
					+ ae.getMessage());
			System.out
					.println("Set the EnvSetupReportJDBCPanel debug flag true to view the full details..");

			if (debug)
				ae.printStackTrace();
		} catch (Exception e) {
			System.out.println(e.getClass().getName() + " : "
					+ e.getMessage());
			System.out
					.println("Set the EnvSetupReportJDBCPanel debug flag true to view the full details..");

			if (debug)
				e.printStackTrace();
		}

		return buttonPanel;
	}

	/**
	 * Hands the selected tab index (-1 when there is no tab) to the listener before the reload
	 * request.
	 */
	public void reloadContents() {
		int tabIndex = tabbedPane.getSelectedIndex();
		listener.setTabIndex(tabIndex);
		listener.reloadContents();
	}

	/**
	 * An out-of-range index is caught and logged instead of thrown.
	 */
	public void setTabbedPaneSelectedIndex(int tabIndex) {
		try {
			tabbedPane.setSelectedIndex(tabIndex);	
		} catch (Exception e) {
			System.out
					.println("EnvSetupReportJDBCPanel: setTabbedPaneSelectedIndex: Exception reported: "
							+ e.getMessage());
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks for a name until it is non-empty and unused by any DB unit, warning on each bad entry;
	 * cancelling any prompt returns null. It then builds a blank form (index equal to the unit
	 * count, null driver) whose fields go to newServiceFields. It returns the dialog's properties
	 * only when the dialog reports an update.
	 */
	public Properties getNewServiceSettings(String newServiceTitle,
			String serviceMsg, String setupMsg) {
		String newServiceName = showInputDialog(serviceMsg, newServiceTitle);
		String alert = "Alert";
		
		if (newServiceName==null) return null;

		while (true) {
			if (isContained(newServiceName) || newServiceName.equals("")) {
				if (newServiceName.equals("")) {
					JOptionPane.showMessageDialog(this, resource
							.getString("menv.r.jdbc.emptyStringForNewService"),
							alert, JOptionPane.WARNING_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(this, resource
						.getString("menv.r.jdbc.sameServiceNameExists"),
						alert, JOptionPane.WARNING_MESSAGE);
				}
			} else {
				break;
			}
			newServiceName = showInputDialog(serviceMsg, newServiceTitle);

			if (newServiceName == null)
				return null;
		}

		JPanel displayPanel = setDisplayPanel(dbp.getDBUnitCount(), null);
		String title = "[" + newServiceName + "] " + setupMsg;
		JCustomizedDialog dialog = new JCustomizedDialog(rootframe,
				displayPanel, newServiceFields, newServiceName, title);

		Properties prop = dialog.getNewServiceSettings();

		if (dialog.updated()) {
			return prop;
		} else {
			return null;
		}
	}

	/**
	 * Returns null when the user cancels or closes the prompt.
	 */
	public String showInputDialog(String message, String title) {
		String newService = JOptionPane.showInputDialog(this, message, title,
				JOptionPane.QUESTION_MESSAGE);
		return newService;
		
	}

	/**
	 * Only a failed result opens a dialog; a successful one shows nothing.
	 */
	public void showUpdateStatus(SyncResult update) {
		String message = null;

		if (update.isOK()) {
			message = resource.getString("EnvSetup_01_updateOK");
		} else {
			message = resource.getString("EnvSetup_02_noUpdate");
		}
		if (!update.isOK())
			JOptionPane.showMessageDialog(rootframe, message, "Update Status",
					JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * A non-numeric or missing maxConns becomes 0 through toInt.
	 */
	public DBUnitProperties setNewDBUnitProperties(String newService,
			String driver, String user, String password, String url,
			String charset, String timeout, String maxConns) {
		
		DBUnitProperties dbup = new DBUnitProperties(newService);
		
		dbup.setUser(user);
		dbup.setDriverClassName(driver);
		dbup.setPassword(password);
		dbup.setConnectionUrl(url);
		dbup.setCharacterEncoding(charset);
		dbup.setMaxConnection(toInt(maxConns));
		dbup.setTimeout(timeout);

		return dbup;
	}

	public String getDriverClassName(String url) {
		String dbKind = "";
		if (url == null)
			url = "";
		int inx = url.indexOf("jdbc:");
		if (inx != -1){
			int subinx = url.indexOf(":",inx+5);	
			if (subinx != -1){
			dbKind = url.substring(inx + 5,subinx);
			}
		}

		for (int i = 0; i < drivers.length; i++) {
			String driverName = drivers[i];
			if (driverName.indexOf(dbKind) != -1) {
				return driverName;
			}
		}
		return "";
	}

	/**
	 * Splits dbp's driver names on whitespace; an empty string gives an empty array.
	 */
	public String[] getDriverList() {

		String drivers = dbp.getDriverNames();
		StringTokenizer tokens = new StringTokenizer(drivers);
		String[] driverList = new String[tokens.countTokens()];
		int i = 0;
		while (tokens.hasMoreElements()) {
			driverList[i++] = tokens.nextToken();
		}
		return driverList;
	}
	
	/**
	 * Inverse of getDriverList: joins drivers with single spaces and stores the result in dbp;
	 * drivers must not be null.
	 */
	public void setDriverListForUpdate() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < drivers.length; i++) {
			buffer.append(drivers[i]);
			if (i != drivers.length - 1)
				buffer.append(" ");
		}
		dbp.setDriverName(buffer.toString());
	}
	
	/**
	 * Appends str only when the list exists and has no entry equal to the trimmed str ignoring
	 * case; the array is replaced by one that is a slot longer.
	 */
	public void addToDriverList(String str) {		
		if (drivers != null  && !containedInDriverList(str)) {				
			String[] temp = new String[drivers.length + 1];
			for (int i = 0; i < drivers.length; i++) {
				temp[i] = drivers[i];
			}
			temp[drivers.length] = str;
			drivers = temp;		
		}
	}
	
	/**
	 * Removes a single entry equal to the trimmed str ignoring case; when several match, the last
	 * one found goes. Any exception, such as a null str, is logged and leaves the list unchanged.
	 */
	public void removeFromDriverList(String str) {
		try {
			if (drivers != null) {
				String test = str.toLowerCase().trim();
				int target = 0;
				boolean update = false;
				
				for (int i=0;i<drivers.length;i++) {
					if (drivers[i].toLowerCase().equals(test)) {
						update = true;
						target = i;
					}
				}
					
				if (update) {
					String[] temp = new String[drivers.length - 1];
					int j = 0;
					for (int i=0;i<drivers.length;i++) {
						if (i != target) {
							temp[j] = drivers[i];
							j++;
						}
					}
					drivers = temp;
				}
			}
		} catch (Exception e){
			System.out.println("Error reported at removeFromeDriverList() in EnvSetupReportJDBCPanel..");
			System.out.println("Please set debug flag to true for more information..");	
			System.out.println(e.getClass().getName() + "; " + e.getMessage());
			if (debug) {
				e.printStackTrace();
			}				
		}
	}
	
	/**
	 * Only str is trimmed; a null list contains nothing, while a null str throws.
	 */
	public boolean containedInDriverList(String str) {
		String test = str.toLowerCase().trim();
		if (drivers != null) {
			for (int i=0;i<drivers.length;i++) {
				if (drivers[i].toLowerCase().equals(test))
					return true;
			}		
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 for any text that is not a decimal int, including null and values beyond the int
	 * range.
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
	 * Accepts "true" or "false" in any case; anything else is reported through DebugPrint and
	 * treated as false. str must not be null.
	 */
	public boolean toBoolean(String str) {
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

	// Checks whether a DB service with the given name already exists.
	public boolean isContained(String testStr) {

		// Exact, case-sensitive comparison with each unit's service name; null is never contained.
		if (testStr != null) {
			for (int i = 0; i < dbp.getDBUnitCount(); i++) {
				String serviceName = dbp.getDBUnits()[i].getDBServiceName();
				if (testStr.equals(serviceName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Exact comparison with the current pool tab titles; null is never contained.
	 */
	public boolean isContainedInWASList(String newWASPoolName) {
		if (newWASPoolName != null) {
			for (int i = 0; i < wasPoolList.getTabCount(); i++) {
				String selectedName = wasPoolList.getTitleAt(i);
				if (newWASPoolName.equals(selectedName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Replaces the pool tab pane with a new one holding a tab per entry of the JNDI test result
	 * set (key as title, value as result), then marks failed ones. The new pane becomes the
	 * "wasPoolList" card, which callers then show.
	 */
	public void updateWASPoolTabbedPane(String wasPools) {
		mainPanel.remove(wasPoolList);
		createWASPoolsTabbedPane();
		Properties resultSet = dbp.getJNDITestingResultSet();
		String jndi = null;
		Enumeration enu = resultSet.propertyNames();
		while (enu.hasMoreElements()) {
			jndi = "" + enu.nextElement();
			setWASPoolComponents(jndi, resultSet.getProperty(jndi, ""));
		}
		setTabColorForWASPool(failure);
	}

	/**
	 * Counts tab positions in the result set's enumeration order, which must match the order
	 * updateWASPoolTabbedPane added the tabs in. Any value other than "true" (ignoring case)
	 * counts as a failure.
	 */
	public void setTabColorForWASPool(Color c) {
		int counter = 0;
		Properties resultSet = dbp.getJNDITestingResultSet();
		String jndi = null;
		String connected = null;
		Enumeration enu = resultSet.propertyNames();
		while (enu.hasMoreElements()) {
			jndi = "" + enu.nextElement();
			connected = resultSet.getProperty(jndi, "");
			if (!connected.toUpperCase().equals("TRUE")) {
				wasPoolList.setForegroundAt(counter, c);
			}
			counter++;
		}
	}

	/**
	 * Each pool tab has only a delete button, placed at x 505 within its button panel.
	 */
	public void setWASPoolComponents(String jndi, String result) {
		int xPos = 505;
		int yPos = 0;
		int buttonWidth = 100;
		int buttonHeight = 30;// xPos: X position of a button panel, yPos: Y position of a button
						 // panel.

		String[] labels = { resource.getString("menv.r.jdbc.delete") };
		String[] commands = { resource.getString("menv.r.jdbc.wasDeleteCommand") };
		ImageIcon[] icons = { resource.getIcon("common/cancel.gif") };

		JPanel dbPanel = setDBPanel();
		JPanel displayPanel = getWASDisplayPanel(jndi, result);
		dbPanel.add(displayPanel);
		JPanel buttonPanel = setButtonPanel(labels, commands, icons, xPos,
				yPos, buttonWidth, buttonHeight);
		dbPanel.add(buttonPanel);
		wasPoolList.addTab(jndi, resource.getIcon("setenv/jdbc/JDBC.gif"),
				dbPanel);
	}

	/**
	 * A result equal to "true" ignoring case means connected; any other result is used as the
	 * error message and shown in the same black error area as DB unit tabs.
	 */
	public JPanel getWASDisplayPanel(String jndi, String result) {
		if (debug)
			System.out.println(jndi);
		int x = 0, y = 0;
		int lWidth = 200, tWidth = 350;
		int tHeight = 23, hGap = 20, vGap = 20; // x: X position, y: Y position, lWidth: JLabel
										 // Width, tWidth: JTextField Width,
										 // tHeight:Textfield Height, hGap:
										 // horizontal Gap, vGap: vertical Gap
		JPanel displayPanel = new JPanel();
		displayPanel.setBounds(15, 15, 605, 305);
		displayPanel.setLayout(null);

		String label = resource.getString("EnvSetupReportJDBCPanel_09_connStatus");
		boolean connected = false;
		String errorMsg = "";
		if (result.toUpperCase().equals("TRUE")) {
			connected = true;
		} else {
			errorMsg = result;
		}

		displayPanel.add(setJLabel(label, x, y, lWidth, tHeight));
		JLabel connStatus = new JLabel(
				("" + connected + "").toUpperCase());
		connStatus.setBounds(x + lWidth + hGap, y + vGap, tWidth, tHeight);
		displayPanel.add(connStatus);
		y += 25;
		if (connected == false) {
			if (errorMsg == null)
				errorMsg = "";
			String message = processErrMsg(errorMsg, '\n');
			String htmlMsg = convertMsgToHtml(processErrMsg(errorMsg, '^'),
					"^");
			JTextArea area = new JTextArea(message);
			area.setEditable(false);
			area.setLineWrap(true);
			area.setToolTipText(htmlMsg);
			area.setBackground(Color.black);
			area.setForeground(Color.green);

			JScrollPane pane = new JScrollPane(area);
			pane
					.setBounds(x + lWidth + hGap, y + vGap, tWidth + 50,
							tHeight * 3);
			displayPanel.add(pane);
		}
		return displayPanel;
	}

	/**
	 * Adds the unit to dbp before building its tab, so the index passed to setDisplayPanel is the
	 * count after the addition and the service properties fill the form. Its fields land at the
	 * end of textFields, matching the new last tab. The new tab is selected, coloured as not
	 * connected and sent to the server.
	 */
	public void addNewRDService() {
		Properties service = getNewServiceSettings(resource
				.getString("menv.r.jdbc.newservicetitle"), resource
				.getString("menv.r.jdbc.newservice"), resource
				.getString("menv.r.jdbc.newserviceProperties"));
								
		if (service != null) {
			DBUnitProperties dbup = setNewDBUnitProperties(service
					.getProperty("serviceName", ""), service.getProperty(
					"driver", ""), service.getProperty("user", ""), service
					.getProperty("password", ""), service.getProperty("url", ""), service
					.getProperty("charset", ""), service.getProperty("timeout",
					""), service.getProperty("maxConns", ""));
			dbp.addDBUnitProperties(dbup);
				
			JPanel dbPanel = setDBPanel();

			JPanel displayPanel = setDisplayPanel(dbp.getDBUnitCount(), service.getProperty("driver"), service);
			dbPanel.add(displayPanel);

			JPanel buttonPanel = setButtonPanel(labels, commands, icons, xPos,
					yPos, buttonWidth, buttonHeight);
			dbPanel.add(buttonPanel);
			tabbedPane.addTab(service.getProperty("serviceName"), resource
					.getIcon("setenv/jdbc/JDBC.gif"), dbPanel
					);
			int lastIndex = tabbedPane.getTabCount() - 1;
			tabbedPane.setSelectedIndex(lastIndex);
			tabbedPane.setForegroundAt(lastIndex, failure);

			updateToServer(true,false);

			int response = JOptionPane.showConfirmDialog(this, 
				resource.getString("EnvSetupReportJDBCPanel_15_reportSecurityMsg"), 
				resource.getString("EnvSetupReportJDBCPanel_14_gotoReportSecurity"),
				JOptionPane.YES_NO_OPTION);
			if (response == JOptionPane.YES_OPTION) {
				sysMngListener.show();
			}
		}
		// Reset in every case, so fields from a cancelled or finished dialog do not carry into the
		// next new-service form.
		newServiceFields = new Vector();
	}

	/**
	 * Prompts again while the name matches a pool tab. Cancelling yields null, which ends the loop
	 * and skips the addition, as an empty name does. The name is appended to dbp's space-separated
	 * pool names before the tabs are rebuilt and the properties sent.
	 */
	public void addNewJNDIService() {
		String newWASPoolName = showInputDialog(resource
				.getString("menv.r.jdbc.newWASPoolName"), resource
				.getString("menv.r.jdbc.newWASPoolTitle"));
		while (isContainedInWASList(newWASPoolName)) {
			newWASPoolName = showInputDialog(resource
					.getString("menv.r.jdbc.newWASPoolName"), resource
					.getString("menv.r.jdbc.newWASPoolTitle"));
		}

		if (newWASPoolName != null && !newWASPoolName.equals("")) {
			String wasPoolNames = dbp.getWasPoolNames().trim();
			wasPoolNames = wasPoolNames + " " + newWASPoolName;
			dbp.setWaspoolNames(wasPoolNames);
			updateWASPoolTabbedPane(dbp.getWasPoolServiceNames());
			showJobCard("wasPoolList");
			updateToServer(true,false);
		}
	}

	/**
	 * Sends dbp only when something changed and no field failed to parse. A differing encryption
	 * choice or a disconnected selected unit also counts as a change, so pressing update on a
	 * disconnected service still sends the properties. In every other case, and on any exception,
	 * a failure status is shown.
	 */
	public void updateToServer(boolean updated, boolean errorOccured) {
		if (dbp.isCipheredSaveMode()!=checkBox.isSelected()) 
			updated = true;
			
		// The lookup by the selected tab title can find no unit after a deletion; the resulting
		// NullPointerException is ignored.
		if (tabbedPane.getComponentCount() > 0) {
			try {
				DBUnitProperties dbup = dbp
					.getDBUnitProperties(tabbedPane.getTitleAt(tabbedPane
							.getSelectedIndex()));
				if (dbup.isConnected() == false)
					updated = true;
			} catch (NullPointerException ne) {
				if (debug) {
					System.out.println(tabbedPane.getTitleAt(tabbedPane
						.getSelectedIndex())
						+ " is not found from DBProperties.");
					System.out
						.println("Desired DBUnitProperties was not found, this is probably due to the deletion of specific DBUnitProperties.");
					ne.printStackTrace();
				}
			}
		}
		
		try {
			if (updated && !errorOccured) {
				// The dialog is modal, so setVisible blocks until its OK button hides it; its
				// choice then sets whether the server reloads immediately.
				ReloadingChoiceDialog dReload = new ReloadingChoiceDialog();
				dReload.setVisible(true);

				if (dReload.getImmediatlyType()) {
					dbp.setImmediatelyReloading(true);
				} else {
					dbp.setImmediatelyReloading(false);
				}
				dReload.dispose();

				// The encryption choice reaches dbp only here, just before sending, so toggling
				// the check box has no effect until an update is sent.
				dbp.setCipheredSaveMode(checkBox.isSelected());
				SyncResult update = proxy.updateDBProperties(dbp);

				if (debug) {
					System.out.println("dbp sent>> Serial Code: " + dbp);
				}

				showUpdateStatus(update);			
				// Reloads through the listener, which receives the current tab index first.
				reloadContents();
				updated = false;
			} else {				
				showUpdateStatus(new SyncResult(false));
				errorOccured = false;
				updated = false;
			}
		} catch (IOException ioe) {
			updated = false;
			ioe.printStackTrace();
			showUpdateStatus(new SyncResult(false));
		} catch (Exception e) {
			updated = false;
			e.printStackTrace();
			showUpdateStatus(new SyncResult(false));
		}		

		if (debug) {
			System.out
					.println("=======Current dbUnitProperties (Client)=========");
			for (int i = 0; i < dbp.getDBUnitCount(); i++) {
				DBUnitProperties dbunitp = dbp.getDBUnits()[i];
				String serviceName = dbunitp.getDBServiceName();
				String url = dbunitp.getConnectionUrl();
				String user = dbunitp.getUser();
				int max = dbunitp.getMaxConnection();
				String characset = dbunitp.getCharacterEncoding();
				System.out.println();
				System.out.println("index: " + i);
				System.out.println("serviceName: " + serviceName);
				System.out.println("connectionUrl: " + url);
				System.out.println("userName: " + user);
				System.out.println("password: ********");
				System.out.println("maxconn: " + max);
				System.out.println("charset: " + characset);
				System.out.println("encrypt: " + checkBox.isSelected());
				System.out.println();
			}
			System.out
					.println("-------------------------------------------------");
		}
	}
	
	/**
	 * Radio buttons come from the pool option: its new value switches cards, and choosing WAS
	 * rebuilds the pool tabs first. Button commands are compared with resource strings, so each
	 * branch's text must match the command set on its button.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		
		if (src == null)
			return;

		String command = null;
		if (src instanceof JButton) {
			command = ((JButton) src).getActionCommand();
		} 
		if (src instanceof JRadioButton) {
			command = ((JRadioButton) src).getActionCommand();

			wasPoolsOpt.setCurrentStatus();
			String selectedValue = wasPoolsOpt.getUpdatedValue();

			if (selectedValue.equals("WAS")) {
				updateWASPoolTabbedPane(dbp.getWasPoolNames());
				showJobCard("wasPoolList");
			} else {
				showJobCard("tabbedPane");
			}
		}
		
		// Commands from other sources become empty and match none of the branches.
		if (command == null)
			command = "";
		
		boolean updated = false;
		boolean errorOccured = false;
		int tfPointer;
		DBUnitProperties[] units = dbp.getDBUnits();

		if (command.equals(resource.getString("menv.r.jdbc.rdUpdateCommand"))) {
			
			// Walks the selected tab's seven fields in the order setDisplayPanel added them, e.g.
			// from element 7 for the second tab. Each try block advances tfPointer even when it
			// fails, keeping the later fields aligned.
			tfPointer = tabbedPane.getSelectedIndex() * NUMATTRI;
			// The unit is found by the tab title, which setMainPanel and addNewRDService set to
			// the service name.
			DBUnitProperties dbup = dbp.getDBUnitProperties(tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()));
			String current = null;			
			
			RAlternativeField field = null;			
			try {
				field = (RAlternativeField) textFields.elementAt(tfPointer);
				String driverClassName = dbup.getDriverClassName();
				
				current = field.getText();
				if (!driverClassName.equals(current)) {
					dbup.setDriverClassName(current);
					updated = true; 
				} 
				tfPointer++;
				
			} catch (Exception e) {
				System.out.println(e.getClass().getName() + "; " + e.getMessage());
				if (debug) {
					e.printStackTrace();
				}				
				errorOccured = true;
				tfPointer++;
			}
			
			String connectionUrl = dbup.getConnectionUrl();
			JTextField tempJtf = (JTextField) textFields.elementAt(tfPointer);
			current = tempJtf.getText();
			
			if (!connectionUrl.equals(current)) {
				tempJtf.setText(current);
				dbup.setConnectionUrl(current);
				updated = true;
			}
			tfPointer++;
		
			String userName = dbup.getUser();
			tempJtf = (JTextField) textFields.elementAt(tfPointer);
			
			current = tempJtf.getText();
			if (!userName.equals(current)) {
				tempJtf.setText(current);
				dbup.setUser(current);
				updated = true;
			}
			tfPointer++;
			String password = dbup.getPassword();
			tempJtf = (JTextField) textFields.elementAt(tfPointer);
			current = tempJtf.getText();
			
			// Compared as plain text read with the password field's getText.
			if (!password.equals(current)) {
				tempJtf.setText(current);
				dbup.setPassword(current);
				updated = true;
			}
			tfPointer++;
			
			try {
				int maxconn = dbup.getMaxConnection();
				
				tempJtf = (JTextField) textFields.elementAt(tfPointer);				
				// A non-numeric max-connection entry sets errorOccured, so updateToServer shows a
				// failure instead of sending.
				int value = new Integer(tempJtf.getText()).intValue();

				if (maxconn != value) {
					tempJtf.setText("" + value + "");
					dbup.setMaxConnection(value);
					updated = true;
				}
				tfPointer++;
				
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				errorOccured = true;
				tfPointer++;
			}
			
			try {				
				field = (RAlternativeField) textFields.elementAt(tfPointer);	
								
				String charset = dbup.getCharacterEncoding();
				current = field.getText();
				if (!charset.equals(current)) {										
					dbup.setCharacterEncoding(current);					
					updated = true;				
				}				
				tfPointer++;
				
			} catch (Exception e) {
				System.out.println(e.getClass().getName() + "; " + e.getMessage());
				if (debug) {
					e.printStackTrace();
				}	
				errorOccured = true;
				tfPointer++;
			}
			
			String timeout = dbup.getTimeout();
			tempJtf = (JTextField) textFields.elementAt(tfPointer);
			
			current = tempJtf.getText();
			if (!timeout.equals(current)) {
				tempJtf.setText(current);
				dbup.setTimeout(current);
				updated = true;

			}
			
			tfPointer++;
						
			updateToServer(updated, errorOccured);

		} else if (command.equals(resource.getString("menv.r.jdbc.rdAddCommand"))) {
			// The add button creates a DB unit in RDServer mode and a WAS pool otherwise.
			if (wasPoolsOpt.getValue().equals("RDServer")) {
				addNewRDService();
			} else {
				addNewJNDIService();
			}
		} else if (command.equals(resource.getString("menv.r.jdbc.rdDeleteCommand"))) {
			int answer = JOptionPane.showConfirmDialog(this, resource
					.getString("menv.r.jdbc.confirmRdServiceDeletion"),
					resource.getString("menv.r.jdbc.rdServiceDeletionTitle"),
					JOptionPane.YES_NO_OPTION);

			if (answer == JOptionPane.YES_OPTION) {
				updated = true;
				// Here dbp only records the deleted name. The tab's seven fields are removed at
				// one offset seven times, because each removal shifts the next field into that
				// slot. The tab goes last, since the offset depends on the selected index.
				DBUnitProperties dbup = dbp.getDBUnitProperties(tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()));
				dbp.setDeletedServiceName(dbup.getDBServiceName());
				for (int k = 0; k < NUMATTRI; k++) {
					textFields.removeElementAt(tabbedPane.getSelectedIndex() * NUMATTRI);
				}
				tabbedPane.removeTabAt(tabbedPane.getSelectedIndex());
				updateToServer(updated, errorOccured);

			}
			
		} else if (command.equals(resource
				.getString("menv.r.jdbc.wasDeleteCommand"))) {
			int answer = JOptionPane.showConfirmDialog(this, resource
					.getString("menv.r.jdbc.deletionWASPoolName"), resource
					.getString("menv.r.jdbc.deletionWASPoolTitle"),
					JOptionPane.YES_NO_OPTION);

			StringBuffer newWasPoolNames = new StringBuffer();
			if (answer == JOptionPane.YES_OPTION) {
				// Rebuilds the space-separated pool list without the selected tab's name. Entries
				// of the form prefix->name match by the part after the arrow, since '-' and '>'
				// both delimit the inner tokenizer; e.g. "jdbc/ds->Sales" matches "Sales".
				String oldWasPoolNames = dbp.getWasPoolNames().trim();
				String currToken = null;
				String tmpToken = null;
				String serviceName = null;
				StringTokenizer tmp = new StringTokenizer(oldWasPoolNames);
				while (tmp.hasMoreTokens()) {
					currToken = tmp.nextToken().trim();
					tmpToken = currToken;
					if (tmpToken.indexOf("->") != -1) {
						StringTokenizer st = new StringTokenizer(tmpToken,
								"->");
						st.nextToken();
						serviceName = st.nextToken();
					} else {
						serviceName = currToken;
					}

					if (!serviceName.equals(wasPoolList.getTitleAt(wasPoolList
							.getSelectedIndex()))) {
						newWasPoolNames.append(currToken);
						newWasPoolNames.append(" ");
					}
				}
				dbp.setWaspoolNames(newWasPoolNames.toString());
				updateWASPoolTabbedPane(dbp.getWasPoolServiceNames());
				showJobCard("wasPoolList");
				updateToServer(true,false);
			}
		}
	}

	/**
	 * Modal dialog that sets immediatlyReload from the chosen radio button when OK is pressed;
	 * afterStart is preselected, and closing the window without OK leaves the value false.
	 */
	public class ReloadingChoiceDialog extends JDialog implements
			ActionListener {

		private static final long serialVersionUID = -2476953958865528183L;
		
		JRadioButton immediatly = new JRadioButton(resource
				.getString("menv.r.jdbc.reload"));
		JRadioButton afterStart = new JRadioButton(resource
				.getString("menv.r.jdbc.start")); // Reloadingtype
		JLabel msg = new JLabel(resource.getString("menv.r.jdbc.startmsg"),
				SwingConstants.CENTER);
		boolean immediatlyReload = false;
		ButtonGroup bp = null;
		JButton okBtn = new JButton(resource.getString("mschedule.file.ok"));

		public ReloadingChoiceDialog() {
			super(rootframe, "Connection Reloading", true);		

			Container container = getContentPane();
			container.setLayout(new BorderLayout());
			JPanel radioP = new JPanel();
			JPanel okP = new JPanel();

			immediatly.setActionCommand("reload");
			afterStart.setActionCommand("start");
			radioP.add(afterStart);
			radioP.add(immediatly);

			immediatly.addActionListener(this);
			afterStart.addActionListener(this);
			afterStart.setSelected(true);

			bp = new ButtonGroup();
			bp.add(immediatly);
			bp.add(afterStart);

			okBtn.addActionListener(this);
			okBtn.setActionCommand("ok");
			okP.add(okBtn);

			container.add(radioP, BorderLayout.NORTH);
			container.add(msg, BorderLayout.CENTER);
			container.add(okP, BorderLayout.SOUTH);
			setSize(new Dimension(320, 140));

			// Clamps the frame size to the screen so the differences below are never negative;
			// e.g. a 1920-wide screen and a 1280-wide frame give x = 640 + 160 = 800.
			Dimension screenSize = Toolkit.getDefaultToolkit()
					.getScreenSize();
			Dimension frameSize = rootframe.getSize();
			if (frameSize.height > screenSize.height) {
				frameSize.height = screenSize.height;
			}
			if (frameSize.width > screenSize.width) {
				frameSize.width = screenSize.width;
			}

			setLocation((screenSize.width - frameSize.width) + 160,
					(screenSize.height - frameSize.height) + 60);

			setResizable(false);
		}

		/**
		 * OK records the selected button and hides the dialog, which releases the blocking
		 * setVisible call in updateToServer; choosing a radio button only swaps the message text.
		 */
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			if (command.equals("ok")) {
				if (bp.getSelection().getActionCommand().equals("reload")) {
					immediatlyReload = true;
				} else { 
					immediatlyReload = false;
				}
				setVisible(false);
			}
			if (command.equals("reload")) {
				msg.setText(resource.getString("menv.r.jdbc.reloadingmsg"));
			} else {
				msg.setText(resource.getString("menv.r.jdbc.startmsg"));
			}
		}

		public boolean getImmediatlyType() {
			return immediatlyReload;
		}
	}
}
