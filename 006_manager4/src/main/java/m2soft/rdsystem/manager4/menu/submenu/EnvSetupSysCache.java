/*
 * Shows the server's cache settings for editing and sends changed values back through the master
 * proxy. connectToProxy must run first: it reads CacheProperties once and copies each value into
 * prop under its server key, then builds one tab per group, with a label and text field per key.
 * Each tab's fields are appended to textFields in tab order, and actionPerformed finds the
 * selected tab's fields by their offset in that vector. On update, the selected tab's edited
 * values are written into prop, all values in prop go into cachep, and cachep is sent to the
 * server. A failed send sets pendingUpdate, so the next click resends.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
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
import m2soft.rdsystem.server.master.properties.CacheProperties;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * Panel with a checkbox for the encryption (ciphered save) mode above a tabbed pane of settings
 * groups; it handles its own update buttons and field focus events.
 */
public class EnvSetupSysCache extends JPanel implements ActionListener,  FocusListener {
	private static final long serialVersionUID = 1128155023262810620L;
	ResourceMessages resource = ResourceMessages.getInstance();
	/**
	 * When true, actionPerformed prints every entry of prop and the checkbox state to standard
	 * output before sending.
	 */
	private static boolean debug = false;
	
	private JTabbedPane tabbedPane;
	private JPanel dbPanel, displayPanel, buttonPanel;
	 
	
	// encryption
	private JCheckBox checkBox = new JCheckBox(resource.getString("monitoring.encryption"));
	
	// value text fields of all groups, in tab order
	private Vector textFields = new Vector();
	/**
	 * Last value known for each server key; actionPerformed compares field text against it to
	 * detect edits.
	 */
	Properties prop = new Properties();
	// true while changes kept in prop and cachep have not reached the server yet
	private boolean pendingUpdate = false;
	
	/**
	 * Scratch values reused by setDisplayPanel and actionPerformed, so they hold whatever the last
	 * loop left.
	 */
	private String key, value;
	/**
	 * Pixel offset of the first row from the panel origin, also used as the gap between label and
	 * field.
	 */
	private int gap = 25; // axis start point..

	
	Font font;
	String errorDirection = null;
	
	//configuration
	String[] groups    = {"environGroup","fileGroup","schedulingGroup", "jvmGroup"  };
	/**
	 * Tab titles, index-aligned with groups.
	 */
	String[] groupsL   = { 
			resource.getString("EnvSetupSysCache_01_titleEnviron"),
			resource.getString("EnvSetupSysCache_02_titleFile"),
			resource.getString("EnvSetupSysCache_03_titleScheduling"),
			resource.getString("EnvSetupSysCache_04_titleJVM")  };
	
	//environ.
	String[] environKeys = {"server.defaultupdateoption","server.defaultupdateday","server.defaultupdateweek","server.defaultupdatetime", "server.cacheexcuteterm"};
	/**
	 * Index i labels environKeys[i], so reordering one array requires reordering the other.
	 */
	String[] environKeysL = { 
			resource.getString("EnvSetupSysCache_10_defaultupdateoption"),
			resource.getString("EnvSetupSysCache_11_defaultupdateday"),
			resource.getString("EnvSetupSysCache_13_defaultupdateweek"),
			resource.getString("EnvSetupSysCache_12_defaultupdatetime"),
			resource.getString("EnvSetupSysCache_14_cacheexcuteterm")
	
	};
	
	//file
	String[] fileKeys   = {"server.cachefiledir","server.file"};
	String[] fileKeysL  = {
			resource.getString("EnvSetupSysCache_05_cachefiledir"),
			resource.getString("EnvSetupSysCache_06_numOfFiles")
	};
	
	//scheduling
	String[] schedulingKeys = {"server.useschedule"};
	String[] schedulingKeysL = { resource.getString("EnvSetupSysCache_09_useschedule")};
	
	//jvm
	String[] jvmKeys = {"server.usejvmmemory", "server.allocjvmmemory"}; 
	String[] jvmKeysL = { 
			resource.getString("EnvSetupSysCache_07_usejvmmemory"), 
			resource.getString("EnvSetupSysCache_08_allocjvmmemory")
	};
	
	//grouping
	Object[] groupRef   = { environKeys, fileKeys, schedulingKeys, jvmKeys};
	
	//help info
	private String[] information = {
			resource.getString("EnvSetupSysCache_15_info_environ"),
			resource.getString("EnvSetupSysCache_16_info_file"),
			resource.getString("EnvSetupSysCache_17_info_scheduling"),
			resource.getString("EnvSetupSysCache_18_info_jvm")
		};

	RDMainFrame rootframe;
	MasterProxy proxy;
	CacheProperties cachep;
	
	/**************************************************************
	 * 										SETCONTEXT
	 **************************************************************/
	public void connectToProxy(RDMainFrame rootframe){
		this.rootframe = rootframe;

		try{
			Login current = rootframe.getCurrentLogin();
			if(current != null && current.isLoginOk() && this.proxy ==null){
					this.proxy = current.getMasterProxy();
					// Properties is a Hashtable, so a null value from any getter throws
					// NullPointerException, which the catch below prints, and setPanel is then not
					// reached.
					cachep = this.proxy.getCacheProperties();
					this.checkBox.setSelected(cachep.isCipheredSaveMode());
					prop.put("server.cachefiledir",           cachep.getCachefiledir());
					prop.put("server.file",        cachep.getNumOfFiles());
					prop.put("server.usejvmmemory",           cachep.getUsejvmmemory());
					prop.put("server.allocjvmmemory",         cachep.getAllocjvmmemory());
					prop.put("server.useschedule",            cachep.getUseschedule());
					prop.put("server.defaultupdateoption",    cachep.getDefaultupdateoption());
					prop.put("server.defaultupdateday",       cachep.getDefaultupdateday());
					prop.put("server.defaultupdatetime",      cachep.getDefaultupdatetime());
					prop.put("server.defaultupdateweek",      cachep.getDefaultupdateweek());
					prop.put("server.cacheexcuteterm",      cachep.getCacheexecuteterm());
					this.setPanel();
			}
		}catch(NullPointerException ne){
			ne.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	
	/*****************************************************
	 * SETTING COMPONENTS
	 *****************************************************/
    private void setPanel() {
        setLayout(new BorderLayout());
        
        //encryption
        JPanel encPanel = new JPanel(new BorderLayout());
        encPanel.setBorder(BorderFactory.createEtchedBorder());
        checkBox.setFont(resource.getFont(11));
        encPanel.add(checkBox, BorderLayout.WEST);
        add(encPanel, BorderLayout.NORTH);
        
        //group
        tabbedPane = new JTabbedPane();
        
        for(int i=0; i<groups.length; i++) {
            setDBPanel(groups[i]);
            tabbedPane.addTab(groupsL[i], dbPanel);
        }
        add(tabbedPane, BorderLayout.CENTER);
    }
	
	// 해당 그룹(창) 설정
    private void setDBPanel(String groupName) {
		dbPanel = new JPanel();
		dbPanel.setLayout(null);
		dbPanel.setBorder(BorderFactory.createTitledBorder("")); 
		setDisplayPanel(groupName);
		dbPanel.add(displayPanel); 
		setButtonPanel();
		dbPanel.add(buttonPanel);	
	}
	
	// 그룹에 있는 항목 설정
    private void setDisplayPanel(String groupName) {
		int x  =(int)this.getLocation().getX();
	    int y  =(int)this.getLocation().getY();
	    int tWidth = 310;
	    int tHeight = 23;
	    displayPanel = new JPanel();
	    displayPanel.setBounds(15,15, 655,305);
	    displayPanel.setLayout(null);
	    JLabel jKey;
	    JTextField jValue;
        
		try {
			String[] curGroup;
			String[] curLabel;
			if         ( groupName.equals(groups[0]) ){
				curGroup = environKeys;
				curLabel = environKeysL;
			} else if  ( groupName.equals(groups[1]) ){
				curGroup = fileKeys;
				curLabel = fileKeysL;
			} else if  ( groupName.equals(groups[2]) ){
				curGroup = schedulingKeys;
				curLabel = schedulingKeysL;
			} else if  ( groupName.equals(groups[3]) ){
				curGroup = jvmKeys;
				curLabel = jvmKeysL;
			} else {
				curGroup = new String[]{};
				curLabel = new String[]{};
			}
			
			String label = new String(); 
			for(int i=0; i<(curGroup.length); i++) {
				key = curGroup[i];
				// A key missing from prop gives a null value.
				value = prop.getProperty(curGroup[i]);
     		    label = curLabel[i];
     		    jKey = new JLabel(label); jValue = new JTextField(value);
     		    
     		    textFields.addElement(jValue);
     		    
				jKey.setBounds( ( x+gap )             , ( y+gap ),  tWidth, tHeight);
				jKey.setIcon(resource.getIcon("bullet/type3.gif"));
				jValue.setBounds( ( x+( tWidth+gap ) ), ( y+gap ),  tWidth, tHeight);
				jValue.addFocusListener(this);
				displayPanel.add(jKey);
				displayPanel.add(jValue);
				y += 25 ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    // 버튼 설정
    private void setButtonPanel() {		
		int bWidth = 100;
		int bHeight = 30;
		buttonPanel = new JPanel(null);
		buttonPanel.setBounds(15,320,605,70);
		font    = resource.getFont();
		JButton updateB		= new JButton(resource.getString("menv.r.jdbc.update"), resource.getIcon("common/ok.gif"));
		updateB.setBounds(505, 40, bWidth, bHeight);
		updateB.addActionListener(this);
		updateB.setFont(font);	   
		buttonPanel.add(updateB);
	}	
	
    
    /**
     * Returns "File" only when direction equals the localized file label; any other text gives
     * "Console".
     */
    public String getErrorDirection(String direction){
    	if(direction.equals(resource.getString("EnvSetupLogPanel_02_file")))
    		return "File";
    	else
    		return "Console";
    }
    
    /**
     * Tells the user whether the server reported success.
     */
    public void showUpdateStatus(SyncResult result){
    	String message = null;
    	if(result.isOK())
    		message = resource.getString("EnvSetup_01_updateOK");
    	else
    		message = resource.getString("EnvSetup_02_noUpdate");
    	JOptionPane.showMessageDialog(rootframe, message, "Update Status",JOptionPane.INFORMATION_MESSAGE );
    	
     }
    
    
    /**
     * Non-numeric input yields 0, so "12" gives 12 and "abc" gives 0; null also gives 0 because
     * the Integer constructor throws NumberFormatException for it.
     */
    public int toInt(String text){
    	int number;
    	try{
    		number = (new Integer(text)).intValue();
    	}catch(NumberFormatException nfe){
    		return 0;
    	}
    	return number;
    }
    
    /**
     * Case-insensitive, so "TRUE" gives true; any other text logs a message and gives false.
     */
    public boolean toBoolean(String text){
    	String lowerText = text.toLowerCase();
    	if(lowerText.equals("true"))
    		return true;
    	else if(lowerText.equals("false"))
    		return false;
    	DebugPrint.print("Unable to convert a given string to boolean.");
    	return false;
    }
    
	/**
	 * Shows the help text of the selected tab whenever any value field gains focus.
	 */
	public void focusGained(FocusEvent e) {
		Object src = e.getSource();
        if (src instanceof JTextField) {
			int selectedTab = tabbedPane.getSelectedIndex();
			rootframe.setStatus(information[selectedTab]);
		}	
	}

	public void focusLost(FocusEvent e) {}
	
	
	
	/**
	 * Handles the update button of every tab and reads only the selected tab's fields; edits on
	 * other tabs are not read until their own button is pressed.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
        if (src == null) 
            return;
		
		String command = null;
        if (src instanceof JButton) {
            command = ((JButton)src).getActionCommand();
        }
		if (command == null) command = "";
        try {
			if(command.equals(resource.getString("menv.r.jdbc.update"))) {
				int selectedTab 				= tabbedPane.getSelectedIndex();
				String[] objKeys                = (String[])groupRef[tabbedPane.getSelectedIndex()];
				// index of the first text field of the selected tab
				int cumTFindex                 	= 0;
				// Offset is the count of fields on earlier tabs; for tab 2 it is 5 environ plus 2
				// file fields, so the scheduling field is textFields element 7.
				if ( selectedTab == 0 ){
					cumTFindex           	    = 0;
				} else {
				    for (int h=1; h<=selectedTab; h++){
				    	cumTFindex            += (((String[])groupRef[h-1]).length); 
   					}
				}
				
				
				int tfi = 0;
				String curValue = new String();
				tfi = cumTFindex;
				
				boolean updated = false;
				
				for(int t=0; t<objKeys.length; t++) {
					key = objKeys[t];
					curValue = ((JTextField)textFields.elementAt(tfi)).getText();
					value = prop.getProperty(key);
					// Only changed keys are replaced in prop, and any change marks the panel for
					// sending.
					if(!value.equals(curValue)){
						updated = true;
						prop.remove(key);
						prop.put(key, curValue);
					}
					tfi++; 
				}
				
				// A changed encryption mode, or an earlier send that failed, forces a send even
				// with no field edits.
				if(cachep.isCipheredSaveMode()!= checkBox.isSelected() || pendingUpdate){
					updated = true;
				}
				
				if(debug) {
					System.out.println("/******************* Current cache.properties *******************/");
					Enumeration e = prop.propertyNames();
					while(e.hasMoreElements()){
						String cur =  e.nextElement().toString();
						System.out.println(cur + "=" + prop.getProperty(cur));
					}
					System.out.println("encrypt: " + this.checkBox.isSelected());
					System.out.println("/********************************************************************/");
				}
				// All ten values are copied from prop, so edits committed earlier from other tabs
				// are sent too.
				if(updated){
				    cachep.setCipheredSaveMode(this.checkBox.isSelected());
					cachep.setCachefiledir(prop.getProperty("server.cachefiledir", ""));
					cachep.setNumOfFiles(prop.getProperty("server.file", ""));
					cachep.setUsejvmmemory(prop.getProperty("server.usejvmmemory", ""));
					cachep.setAllocjvmmemory(prop.getProperty("server.allocjvmmemory", ""));
					cachep.setUseschedule(prop.getProperty("server.useschedule", ""));
					cachep.setDefaultupdateoption(prop.getProperty("server.defaultupdateoption", ""));
					cachep.setDefaultupdateday(prop.getProperty("server.defaultupdateday", ""));
					cachep.setDefaultupdatetime(prop.getProperty("server.defaultupdatetime", ""));
					cachep.setDefaultupdateweek(prop.getProperty("server.defaultupdateweek", ""));
					cachep.setCacheexecuteterm(prop.getProperty("server.cacheexcuteterm", ""));
				}
				try{
					if(updated){
						// pendingUpdate is cleared only after the proxy call returns; the
						// exceptions below set it so the next click resends.
						SyncResult update = this.proxy.updateCacheProperties(cachep);
						pendingUpdate = false;
						if(debug) System.out.println("EnvSetupSysCache: CacheProperties sent..");
						showUpdateStatus(update);
						updated = false;
					}else{
						// With nothing changed, the user sees the no-update message.
						showUpdateStatus(new SyncResult(false));
					}
				}catch(IOException ioe){
					updated = false;
					pendingUpdate = true;
					ioe.printStackTrace();
					JOptionPane.showMessageDialog(rootframe, "Unable to update the cache properties: " + ioe.getMessage(), "Update Status", JOptionPane.ERROR_MESSAGE);
				
				}catch(Exception e){
					updated = false;
					pendingUpdate = true;
					e.printStackTrace();
					JOptionPane.showMessageDialog(rootframe, "Unable to update the cache properties: " + e.getMessage(), "Update Status", JOptionPane.ERROR_MESSAGE);
				}
			}
	    } catch(Exception e) {e.printStackTrace();}
	}
	
	
}
