/*
 * Shows and edits the server's log settings in a Swing panel. connectToProxy, called after a
 * successful login, copies the master proxy's LogProperties into a string Properties snapshot. It
 * then builds four tabs, one per settings group, below a shared encryption check box. Each tab
 * holds text fields, radio groups or combo boxes, plus an Update button handled by
 * actionPerformed. That handler compares the widgets with the snapshot, writes any change back
 * into the LogProperties and sends it through the proxy. The snapshot, the text field list and the
 * parallel group arrays are shared state that the build path and the update path index the same
 * way.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import m2soft.rdsystem.server.master.properties.DBProperties;
import m2soft.rdsystem.server.master.properties.DBUnitProperties;
import m2soft.rdsystem.server.master.properties.LogProperties;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * Acts as the listener for the update buttons, the error direction radios and the button groups it
 * is handed to; no widgets are laid out until connectToProxy runs.
 */
public class EnvSetupLogPanel extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = -8387985245123364103L;
	ResourceMessages resource = ResourceMessages.getInstance();
	/**
	 * When true, an update prints the snapshot and the encryption flag to standard output and
	 * notes the send.
	 */
	public static boolean debug = false;

	private JTabbedPane 	tabbedPane;
	private JPanel 			logPanel,displayPanel, buttonPanel;
	/**
	 * Encryption flag shown above the tabs; any difference from lp.isCipheredSaveMode() counts as
	 * a change on update.
	 */
	private JCheckBox 		checkBox = new JCheckBox(resource.getString("monitoring.encryption"));
	
	
	private MyButtonGroup 	monitoringLog;
	private MyButtonGroup   activLogManager;
	private MyButtonGroup   logMethodChooser;
	private MyButtonGroup   loglevelChooser;
	private JComboBox 		errorlogLevelCombo;
	private JComboBox 		moniteringServiceCombo;
	
	/**
	 * Holds one text field for every key of every group, appended tab by tab in groups order,
	 * including keys shown as radios or combos, so a tab's fields can be found by summing the key
	 * counts of the tabs before it.
	 */
	private Vector textFields = new Vector();
	/**
	 * String snapshot of the log settings loaded in connectToProxy; it is the baseline each update
	 * compares against and is rewritten as changes are found.
	 */
	Properties prop = new Properties();
	
	/**
	 * Scratch key and value shared by the row-building loop and the update loop.
	 */
	private String 		key, value;

	private int gap = 20;
	Font font;
	
	/**
	 * Error direction as last loaded or sent; the update compares it with the radio-driven value
	 * kept in prop.
	 */
	String errorDirection = null;
	
	/**
	 * Groups only the File and Console radios of the error direction row.
	 */
	ButtonGroup jrg = new ButtonGroup();
	JRadioButton toFile, toConsole;
	
	/**
	 * groups, groupsL, icons and groupRef are parallel by tab index: entry i gives the tab's group
	 * name, title, icon and key list.
	 */
	String[] groups = {	"generallogGroup",
						"errorlogGroup",
						"reportlogGroup",
						"logmanagerGroup"};
	
	String[] groupsL = {resource.getString("EnvSetupLogPanel_04_generallog"), 
			resource.getString("EnvSetupLogPanel_01_errorlog"), 
			resource.getString("EnvSetupLogPanel_10_reportlog"),
			resource.getString("EnvSetupLogPanel_11_logmanager")
			};
	
	
	/**
	 * Each keys, labels and tooltips triple is parallel by row; setDisplayPanel indexes the label
	 * and tooltip arrays with the key index, so all three must keep the same length.
	 */
	String[] generallogKeys = {"logpath", "log.maxfilenum", "log.intervalofsweeper"};
	String[] generallogKeysL = {resource.getString("EnvSetupLogPanel_08_logpath"), 
			resource.getString("EnvSetupLogPanel_05_maxfilenum"),
			resource.getString("EnvSetupLogPanel_06_sweeperinterval")};
	String[] generallogTooltips = {
			"",
			resource.getString("EnvSetupLogPanel_20_general_tip_01"),
			"",
		};

	String[] errorlogKeys = {"log.errorlevel", "log.errordirection"};
	String[] errorlogKeysL = {resource.getString("EnvSetupLogPanel_07_errorlevel"), resource.getString("EnvSetupLogPanel_09_errordirection")};
	String[] errorlogTooltips = {"",	""};
	/**
	 * Choices of the error level combo; a stored level not in this list, after lower-casing,
	 * leaves the first choice selected.
	 */
	String[] errorlogLevels = {	"debug", "info", "error", "none"};
	
	
	String[] reportlogKeys = {	"log.moniteringlog", "log.moniteringlogLevel",  "log.moniteringlogServiceName"};
	String[] reportlogKeysL = {resource.getString("EnvSetupLogPanel_10_moniteringlog"), resource.getString("EnvSetupLogPanel_11_moniteringlogLevel"), resource.getString("EnvSetupLogPanel_16_moniteringlogServiceName")};
	String[] reportlogTooltips = {"",	"",			""};
	
	String[] logmanagerKeys = { "log.writereportlog", "log.reportlogmethod" , "log.reportlogdir", "log.searchrange"};
	String[] logmanagerKeysL = {resource.getString("EnvSetupLogPanel_17_writeReportLog"), 
								resource.getString("EnvSetupLogPanel_18_reportLogMethod"),
								resource.getString("EnvSetupLogPanel_19_reportLogPath"),
								resource.getString("EnvSetupLogPanel_20_reportLogSearchRange")
								};
	
	
	String[] logmanagerTooltips = {"",	"",		"",		""};
	
	
	
	
	
	String[] icons 	= {	"general.gif",	"errorlog.gif", "reportlog.gif", "db.gif"};
	
	
	/**
	 * Key arrays in tab order; the update path casts entries back to String[] and relies on this
	 * order matching groups.
	 */
	Object[] groupRef =	{generallogKeys, errorlogKeys, reportlogKeys, logmanagerKeys};
	
	RDMainFrame 	rootframe;
	MasterProxy 	proxy;
	LogProperties 	lp;

	public EnvSetupLogPanel() {	}
	
	/**
	 * The body runs only while proxy is null, so once a load sets proxy, later calls only replace
	 * rootframe and the tabs and textFields are not built again.
	 */
	public void connectToProxy(RDMainFrame rootframe) {
		this.rootframe = rootframe;
		try {
			Login current = rootframe.getCurrentLogin();
			if( current != null && current.isLoginOk() && proxy == null ){
				proxy = current.getMasterProxy();
				lp = proxy.getLogProperties();
				checkBox.setSelected( lp.isCipheredSaveMode() );
				
				// Numbers and booleans are stored as strings, e.g. a max file number of 10 becomes
				// "10"; Properties rejects null values, so the path getters are mapped to an empty
				// string, and a null from the other getters throws before the panel is built.
				prop.put("logpath", lp.getLogpath() == null ? "" : lp.getLogpath());
				prop.put("log.maxfilenum", ""+lp.getMaxFileNum());
				prop.put("log.intervalofsweeper", ""+lp.getIntervalOfSweeper());
				prop.put("log.errordirection", lp.getErrordirection());
				prop.put("log.errorlevel", ""+lp.getErrorlevel());
				prop.put("log.moniteringlog", ""+lp.isMoniteringlog());
				prop.put("log.moniteringlogLevel", ""+lp.getMoniteringlogLevel());
				prop.put("log.moniteringlogServiceName", lp.getMoniteringlogServiceName());
				// refreshMileTime and the two EJB keys belong to no tab; they are kept so the
				// update can copy them back unchanged.
				prop.put("log.refreshMileTime", ""+lp.getRefreshMileTime());
				prop.put("log.writereportlog", lp.getWritereportlog());
				prop.put("log.reportlogmethod", lp.getReportlogmethod());
				prop.put("log.reportlogdir", lp.getReportlogdir() == null ? "" : lp.getReportlogdir());
				prop.put("log.ejb_jndiname", lp.getEjbJndiName() == null ? "" : lp.getEjbJndiName());
				prop.put("log.ejb_methodname", lp.getEjbMethodName() == null ? "" : lp.getEjbMethodName());
				prop.put("log.searchrange", ""+lp.getSearchrange());

				errorDirection = lp.getErrordirection();
				
				// Built only after prop is filled, since every row reads its initial value from
				// it.
				setPanel();
			}
		} catch ( NullPointerException ne ) {
			ne.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	private void setPanel() {
		setLayout( new BorderLayout() );
		
		JPanel encPanel = new JPanel( new BorderLayout() );
		encPanel.setBorder( BorderFactory.createEtchedBorder() );
		checkBox.setFont( resource.getFont(11) );
		encPanel.add( checkBox, BorderLayout.WEST );
		add( encPanel, BorderLayout.NORTH );
		
		tabbedPane = new JTabbedPane();
		// setDBPanel replaces the logPanel field, so it must run before addTab reads that field
		// for the same tab.
		for( int i = 0; i < groups.length; i++ ) {
			setDBPanel( groups[i] );
			tabbedPane.addTab( groupsL[i], resource.getIcon("setenv/log/" + icons[i]), logPanel );
		}
		add( tabbedPane, BorderLayout.CENTER );
	}
	
	/**
	 * Each tab gets a null-layout panel with the fields area at the top and the button strip below
	 * it at y 320.
	 */
	private void setDBPanel( String groupName ) { 
		logPanel = new JPanel();
		logPanel.setLayout( null );
		logPanel.setBorder( BorderFactory.createTitledBorder( "" ) );
		setDisplayPanel( groupName );
		logPanel.add( displayPanel );
		setButtonPanel();
		logPanel.add( buttonPanel );
	}
	
	private void setDisplayPanel( String groupName ) {
		// Rows start from this panel's location plus gap and y grows by 25 per row, so with a
		// location of 0,0 the third row sits at y 70.
		int x = (int)getLocation().getX();
		int y = (int)getLocation().getY();
		int tWidth = 250;
		int tHeight = 23;
		
		displayPanel = new JPanel();
		displayPanel.setBounds( 15, 15, 605, 305 );
		displayPanel.setLayout( null );
		
		try {	
			String[] curGroup;
			String[] curLabel;
			String[] curTooltip;
			
			// An unknown group name falls through to empty arrays, giving an empty tab.
			if( groupName.equals( "errorlogGroup") ) {
				curGroup = errorlogKeys;
				curLabel = errorlogKeysL;
				curTooltip = errorlogTooltips;
			} else if( groupName.equals( "reportlogGroup") ) {
				curGroup = reportlogKeys;
				curLabel = reportlogKeysL;
				curTooltip = reportlogTooltips;
			} else if( groupName.equals( "logmanagerGroup") ) {
				curGroup = logmanagerKeys;
				curLabel = logmanagerKeysL;
				curTooltip = logmanagerTooltips;
			} else if( groupName.equals( "generallogGroup") ) {
				curGroup = generallogKeys;
				curLabel = generallogKeysL;
				curTooltip = generallogTooltips;
			} else {
				curGroup = new String[0];
				curLabel = new String[0];
				curTooltip = new String[0];
			}
		
			JTextField jValue;
			String label = new String();
			
			for( int i = 0; i < curGroup.length; i++ ) { 
				key = curGroup[i];
				value = prop.getProperty( curGroup[i] );
				label = curLabel[i];	
				
				JLabel jKey = new JLabel( label );
				// A text field is made for every key, even one shown as radios or a combo, so
				// textFields stays aligned with the key arrays; for those keys the field is never
				// displayed and keeps the loaded value.
				jValue = new JTextField( value ); 
				
				// The report log directory is shown but cannot be edited.
				if( key.equals("log.reportlogdir") )
					jValue.setEnabled(false);
				
			
				textFields.addElement( jValue );
			
				jKey.setBounds( x + gap, y + gap, tWidth, tHeight );
				jKey.setIcon(resource.getIcon("bullet/type3.gif"));
				jKey.setToolTipText( curTooltip[i] );
				
				jValue.setBounds( x + tWidth + gap, y + gap, tWidth, tHeight );
				
				// Error direction becomes two radios: File is selected when the stored value
				// equals FILE ignoring case, otherwise Console.
				if( key.equals( "log.errordirection")) {
					
					boolean outputToFile = false;
					
					if( value.toUpperCase().equals( "FILE" )) outputToFile = true;
					else outputToFile = false;
					
					// The label made above is not added in this branch, so a fresh one is placed
					// at the same position.
					label = curLabel[i];	
					jKey = new JLabel( label );
					jKey.setBounds( x + gap, y + gap, tWidth, tHeight );
					jKey.setIcon(resource.getIcon("bullet/type3.gif"));
					displayPanel.add( jKey );
					
					toFile = new JRadioButton ( resource.getString("EnvSetupLogPanel_02_file"), outputToFile); 
					toFile.setBounds( x + tWidth + gap, y + gap, tWidth/3, tHeight ); 
					toFile.addActionListener( this );
					jrg.add( toFile );
					displayPanel.add( toFile );
					
					toConsole = new JRadioButton (resource.getString("EnvSetupLogPanel_03_console"), !outputToFile); 
					toConsole.setBounds( x + tWidth + tWidth/3 + gap, y + gap, tWidth/3 + 10, tHeight );
					toConsole.addActionListener( this );
					jrg.add( toConsole );
					displayPanel.add( toConsole );
				
				} else if( key.equals( "log.moniteringlog")) {
					
					// Boolean rows use a MyButtonGroup given the key, loaded value, label, two
					// choice texts, the row position, displayPanel and this panel.
					monitoringLog = new MyButtonGroup(  key, value, label, "True", "False", x, y, gap, tWidth, tHeight, displayPanel, this );
					monitoringLog.createGroup();
					monitoringLog.setIcon(resource.getIcon("bullet/type3.gif"));
				} else if( key.equals( "log.writereportlog")) {
					
					activLogManager = new MyButtonGroup(  key, value, label, "True", "False", x, y, gap, tWidth, tHeight, displayPanel, this );
					activLogManager.createGroup();
					activLogManager.setIcon(resource.getIcon("bullet/type3.gif"));
				}else if( key.equals( "log.reportlogmethod")) {
					
					logMethodChooser = new MyButtonGroup(  key, value, label, "File", "DB", x, y, gap, tWidth, tHeight, displayPanel, this );
					logMethodChooser.createGroup();
					logMethodChooser.setIcon(resource.getIcon("bullet/type3.gif"));
				} else if( key.equals( "log.moniteringlogLevel")) {
					
					// The monitoring level group uses the longer constructor, with "0" and "1"
					// after the two choice texts; its value is later read with toInt.
					loglevelChooser = new MyButtonGroup(  key, value, label, "File", "DB", "0", "1", x, y, gap, tWidth, tHeight, displayPanel, this );
					loglevelChooser.createGroup();
					loglevelChooser.setIcon(resource.getIcon("bullet/type3.gif"));
				}  else if ( key.equals( "log.errorlevel" ) ) { // init error level
					label = curLabel[i];	
					jKey = new JLabel( label );
					jKey.setBounds( x + gap, y + gap, tWidth, tHeight );
					jKey.setIcon(resource.getIcon("bullet/type3.gif"));
					displayPanel.add( jKey );
					// The level combo replaces the text field; font is already set here because
					// the first tab's setButtonPanel runs before this tab is built.
					errorlogLevelCombo = new JComboBox( errorlogLevels );
					errorlogLevelCombo.setSelectedItem( value.toLowerCase() );
					errorlogLevelCombo.setBounds( x + tWidth + gap, y + gap, tWidth, tHeight );
					errorlogLevelCombo.setFont( font );
					displayPanel.add( errorlogLevelCombo );
				} else if ( key.equals( "log.moniteringlogServiceName" ) ) { // init moniteringlogServiceName
					label = curLabel[i];	
					jKey = new JLabel( label );
					jKey.setBounds( x + gap, y + gap, tWidth, tHeight );
					jKey.setIcon(resource.getIcon("bullet/type3.gif"));
					displayPanel.add( jKey );
					// Choices are the DB service names the master proxy reports, one per unit in
					// index order; with no units the combo is empty and its selection is null.
					DBProperties dbp = rootframe.getCurrentLogin().getMasterProxy().getDBProperties();
					String[] arrServiceList = new String[ dbp.getDBUnitCount() ];
					for( int j = 0; j < arrServiceList.length; j++ ) {
						DBUnitProperties p = dbp.getDBUnitProperties(j);
						arrServiceList[j] = p.getDBServiceName();
					}
					moniteringServiceCombo = new JComboBox( arrServiceList );
					// The selection stays unchanged when the stored name is not among the units.
					moniteringServiceCombo.setSelectedItem( value );
					moniteringServiceCombo.setBounds( x + tWidth + gap, y + gap, tWidth, tHeight );
					moniteringServiceCombo.setFont( font );
					displayPanel.add( moniteringServiceCombo );
				} else {
					// Plain rows show the label and its editable text field.
					displayPanel.add( jKey );
					displayPanel.add( jValue );
				}
				
				y += 25;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each tab gets its own Update button, all firing the localized update label as their action
	 * command; font is also assigned here.
	 */
	private void setButtonPanel() {
		int bWidth = 100;
		int bHeight = 30;
		
		buttonPanel = new JPanel(null);
		buttonPanel.setBounds( 15, 320, 605, 70 );
		font = resource.getFont();
		
		
		
		JButton updateB = new JButton( resource.getString("menv.r.jdbc.update"), resource.getIcon("common/ok.gif") );
		updateB.setBounds( 505, 40, bWidth, bHeight );
		updateB.addActionListener( this );
		updateB.setFont( font );
		buttonPanel.add( updateB );
	}
	
	/**
	 * Maps a radio's text back to the stored form: the localized File label gives "File", any
	 * other text gives "Console".
	 */
	public String getErrorDirection( String label ) {
		if( label.equals( resource.getString("EnvSetupLogPanel_02_file") ) ) return "File"; 
		else return "Console";
	}
	
	
	/**
	 * A result that is not OK shows the no-update message; the update path also passes
	 * SyncResult(false) when nothing changed, so both cases read the same.
	 */
	public void showUpdateStatus(SyncResult update){
		String message = null;
		
		if (update.isOK()) 
			message = resource.getString("EnvSetup_01_updateOK");
		else 
			message = resource.getString("EnvSetup_02_noUpdate");
		
		JOptionPane.showMessageDialog(rootframe, message,"Update Status", JOptionPane.INFORMATION_MESSAGE);
	}

	
	
	/**
	 * Parses a decimal int, giving 0 for text that does not parse, including null: "12" gives 12
	 * and "12a" gives 0.
	 */
	public int toInt(String text) {
		try {
			int i = new Integer(text).intValue();
			return i;
		} catch (NumberFormatException nfe ){
			return 0;
		}
	}
	
	/**
	 * Same as toInt for long values, e.g. "60000" gives 60000 and "" gives 0.
	 */
	public long toLong(String text) {
		try {
			long i = new Long(text).longValue();
			return i;
		} catch (NumberFormatException nfe ){
			return 0;
		}
	}
	
	
	/**
	 * Case-insensitive: "TRUE" gives true, "False" gives false, and anything else prints a debug
	 * line and gives false.
	 */
	public boolean toBoolean(String text) {
		
		String s = text.toLowerCase();
		if(s.equals("true"))
			return true;
		else if(s.equals("false")) 
			return false;
		else{
			DebugPrint.print("Unable to convert a given string to boolean.");
			return false;
		}
	}

	/**
	 * Handles radio clicks, which refresh the error direction in prop and the button groups'
	 * status, and the Update button, which collects changed settings and sends them.
	 */
	public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
		if(src == null) return;
	
		String command = null;
		if(src instanceof JButton) {
			command = ((JButton)src).getActionCommand();
		}
		if(src instanceof JRadioButton) {
			command = ((JRadioButton)src).getActionCommand();
			// Finds the selected error direction radio and stores its mapped value, so prop holds
			// the direction chosen on screen.
			Enumeration e = jrg.getElements();
			while( e.hasMoreElements() ) {
				 JRadioButton r = ( JRadioButton )e.nextElement();
				 if( r.getModel() == jrg.getSelection() ) { 
					 prop.remove("log.errordirection");
					 prop.put("log.errordirection", getErrorDirection( r.getText() ) );
				 }
			}
			
			// Any radio event makes all four button groups refresh their status; they exist only
			// after connectToProxy has built every tab.
			monitoringLog.setCurrentStatus();
			activLogManager.setCurrentStatus();
			logMethodChooser.setCurrentStatus();
			loglevelChooser.setCurrentStatus();
		}
		
		// Other sources leave command empty, so the update branch is skipped.
		if(command == null) command = "";
		
		try{
			if (command.equals(resource.getString("menv.r.jdbc.update"))) {
				int selectedTab = tabbedPane.getSelectedIndex(); 
				String[] objKeys;
				int cumTFindex = 0;
				
				objKeys = (String[])groupRef[ tabbedPane.getSelectedIndex() ];

				// text fields of all preceding tabs come before this tab's fields
				if( selectedTab == 0 ) cumTFindex = 0;
				else {	
					// Example: on the report log tab, index 2, the offset is 3 general keys plus 2
					// error log keys, so its fields are textFields entries 5 to 7.
					for( int h = 1; h <= selectedTab ; h++ ) 
						cumTFindex = cumTFindex + ( (String[])groupRef[h-1] ).length;
				}
				
				int tfi = 0;
				String curValue = new String();
				tfi = cumTFindex;
				
				boolean updated = false;
				
				for( int t = 0; t < objKeys.length; t++ ) {
					key = objKeys[t];
					
					// For error direction the hidden text field is ignored and the baseline
					// errorDirection is compared with the radio value already in prop.
					if ( !key.equals( "log.errordirection" ) )
						curValue = ((JTextField)textFields.elementAt(tfi)).getText();
					else 
						curValue = "" + errorDirection;
					
					value = prop.getProperty(key);
					
					// A changed text is written into prop; a changed direction only moves the
					// baseline, since prop already holds the new value. Combo and radio rows keep
					// their loaded text, so they never register here and are checked below.
					if( !value.equals(curValue) ) {
						updated = true;
						if ( !key.equals( "log.errordirection" ) ) {
							prop.remove(key);
							prop.put(key, curValue);
						} else  errorDirection = "" + value;
					}
					// tfi advances for every key so it stays aligned with textFields even for rows
					// that are not text fields.
					tfi++;
				}
				
				
				if( lp.isCipheredSaveMode() != checkBox.isSelected() )
					updated = true;

				if ( monitoringLog.isUpdated() )    updated = true;
				if ( activLogManager.isUpdated() )  updated = true;
				if ( logMethodChooser.isUpdated() ) updated = true;
				if ( loglevelChooser.isUpdated() )  updated = true;
				
				// An empty or missing report log directory in the loaded properties counts as a
				// change, so an update is sent even with nothing edited.
				if ( lp.getReportlogdir() == null || 
					 lp.getReportlogdir().equals("")) updated = true;
				
				// Combos are compared with prop's strings; prop moves to the new selection only
				// after a send.
				if ( !prop.getProperty( "log.errorlevel" ).equals( errorlogLevelCombo.getSelectedItem() ) ) updated = true;
				if ( !prop.getProperty( "log.moniteringlogServiceName" ).equals( moniteringServiceCombo.getSelectedItem() ) ) updated = true;
				 
				
				if ( debug ) {
					System.out.println( "/******************* Current log.properties *******************/" );
					Enumeration e = prop.propertyNames();
					while ( e.hasMoreElements() ) {
						String cur = e.nextElement().toString();
						System.out.println( cur + "=" + prop.getProperty(cur) );
					}
					System.out.println( "encrypt: " + checkBox.isSelected() );
					System.out.println( "/********************************************************************/" );
				}
				
				// Copies every setting back, not only changed ones: texts from prop, combos and
				// the check box directly, and button groups through getUpdatedValue.
				if( updated ) {
					lp.setLogpath( prop.getProperty("logpath") );
					lp.setMaxFileNum( toInt( prop.getProperty("log.maxfilenum") ));
					lp.setIntervalOfSweeper( toLong( prop.getProperty("log.intervalofsweeper") ));
					lp.setCipheredSaveMode( checkBox.isSelected() ); 
					
					lp.setErrorlevel( (String)errorlogLevelCombo.getSelectedItem() );
					lp.setErrordirection( prop.getProperty("log.errordirection") );
					
					lp.setMoniteringlog( toBoolean( monitoringLog.getUpdatedValue() ));
					lp.setMoniteringlogLevel( toInt( loglevelChooser.getUpdatedValue() ));
					lp.setRefreshMileTime( toInt( prop.getProperty("log.refreshMileTime") ));
					lp.setMoniteringlogServiceName( (String)moniteringServiceCombo.getSelectedItem() );
					
					lp.setWritereportlog( activLogManager.getUpdatedValue() );
					lp.setReportlogmethod( logMethodChooser.getUpdatedValue() );
					lp.setReportlogdir( prop.getProperty("log.reportlogdir") );
					lp.setEjbJndiName( prop.getProperty("log.ejb_jndiname") );
					lp.setEjbMethodName( prop.getProperty("log.ejb_methodname") );
					lp.setSearchrange( prop.getProperty("log.searchrange") );
				}  
				
				
				try {
					if( updated ) {
						// If the proxy call throws, an error dialog is shown and prop keeps its
						// earlier combo baselines.
						SyncResult update = proxy.updateLogProperties( lp );
						
						if(debug) System.out.println(">>LogProperties sent.");
						
						showUpdateStatus( update );
						// The combo selections become the new baseline, so pressing Update again
						// without edits reports no update.
						prop.put("log.errorlevel", ""+errorlogLevelCombo.getSelectedItem());
						prop.put("log.moniteringlogServiceName", ""+moniteringServiceCombo.getSelectedItem());
						updated = false;
					} else 
						 showUpdateStatus( new SyncResult(false) );
						
				} catch (IOException ioe){
					updated = false;
					ioe.printStackTrace();
					JOptionPane.showMessageDialog(rootframe, resource.getString("EnvSetup_02_noUpdate"), "Update Status", JOptionPane.ERROR_MESSAGE);
				} catch (Exception e) {
					updated = false;
					e.printStackTrace();
					JOptionPane.showMessageDialog(rootframe, resource.getString("EnvSetup_02_noUpdate"), "Update Status", JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
