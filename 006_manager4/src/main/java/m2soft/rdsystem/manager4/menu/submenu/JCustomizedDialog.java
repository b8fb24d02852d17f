/*
 * Modal dialog that collects the settings of one named service from input components built by the
 * caller. The caller passes a panel and a vector of seven inputs in a fixed order; the constructor
 * loads driver URL templates, binds the inputs to fields, adds OK and Cancel buttons to the panel,
 * and listens to the driver field. getNewServiceSettings shows the dialog, blocks until it closes,
 * and then copies every input into settings under eight keys. OK closes only when the max
 * connections text is an integer; updated() tells the caller which button closed it. Choosing a
 * driver replaces the URL text with that driver's template.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.manager4.utilcomp.RAlternativeField;

/**
 * Package-private dialog that owns no inputs; it reads and fills components belonging to the
 * caller's panel.
 */
class JCustomizedDialog extends JDialog implements ActionListener, ItemListener {
	private static final long serialVersionUID = -7480202354545681086L;
	ResourceMessages resource = ResourceMessages.getInstance();
	private static boolean debug = false;
	
	/**
	 * Set true only by a valid OK and false by Cancel; closing the window leaves it false.
	 */
	private boolean update 				= false;
		
	
	private JFrame rootFrame 			= null;
	// Necessary only when initaliziing components..
	private JPanel displayPanel 		= null;
	
	/**
	 * Applied to both the panel and the dialog.
	 */
	private int dialogWidth 			= 597;
	private int dialogHeight 			= 267;
	
	
	/**
	 * Maps a driver class name to a sample URL whose placeholders the user edits.
	 */
	private Properties templates		= null;
	private String serviceName			= null;
	private Vector fields 				= null; // input components
	/**
	 * One map per dialog, refilled by each extractValues call.
	 */
	private Properties settings			= null; // contains 8 values
	
	/***************************************************
	 componentes to be used 
	***************************************************/
    private RAlternativeField driverField  	    		= null;
    private JTextField urlField 					= null;
    private JTextField userField 					= null;
    private JTextField passwordField 				= null;    
    private JTextField maxField 					= null;
    private RAlternativeField charField     		= null;
    private JTextField timeout 						= null;
    
    /**
     * Index 0 is the service name; indexes 1 to 7 match input vector positions 0 to 6.
     */
    private String[] keys = {"serviceName", "driver", "url", "user", "password", "maxConns", "charset", "timeout"};
    
	
	/**
	 * Templates are loaded before init registers the item listener that reads them.
	 */
	public JCustomizedDialog(JFrame rootFrame, JPanel displayPanel,
			Vector fields, String serviceName, String title) {
		super(rootFrame,title, true);
		this.rootFrame = rootFrame;
		this.displayPanel = displayPanel;
		this.fields = fields;
		this.settings = new Properties();
		this.serviceName = serviceName;
		this.setURLTemplates();
		this.init();
	}
	
	public void setURLTemplates(){
		this.templates = new Properties();
		/* predefined urls*/		
		this.templates.put("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:libname");
		this.templates.put("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@dbserverip:port:sidname");
		this.templates.put("COM.ibm.db2.jdbc.net.DB2Driver", "jdbc:db2://dbserverip:port/libname");
		this.templates.put("COM.ibm.db2.jdbc.app.DB2Driver", "jdbc:db2:dbname");
		this.templates.put("com.ibm.as400.access.AS400JDBCDriver", "jdbc:as400://dbserverip/libname");		
		this.templates.put("com.microsoft.jdbc.sqlserver.SQLServerDriver", "jdbc:microsoft:sqlserver://dbserverip:port;databasename=database");
		this.templates.put("org.gjt.mm.mysql.Driver", "jdbc:mysql://dbserverip/databasename?useUnicode=true&characterEncoding=EUC-KR");
		this.templates.put("com.sybase.jdbc2.jdbc.SybDriver", "jdbc:sybase:Tds:dbserverip:port/databasename?CHARSET=eucksc");	
		this.templates.put("Altibase.jdbc.driver.AltibaseDriver", "jdbc:Altibase://serverip:port/databasename");
		this.templates.put("com.informix.jdbc.IfxDriver", "jdbc:informix-sqli://serverip:port/databasename:INFORMIXSERVER=servername");
	}
	
	/**
	 * The button bounds set in setButtons take effect only if the caller's panel has a null
	 * layout.
	 */
	public void init(){
		displayPanel.setBorder(BorderFactory.createTitledBorder(""));
		displayPanel.setSize(dialogWidth, dialogHeight);
		// 1 ) mapping.. 
		this.mapComponents();
	    this.setButtons();    
	    this.driverField.addItemListener(this);
	    
	    this.setResizable( false );
		this.setSize( this.dialogWidth, this.dialogHeight );
		this.setLocationRelativeTo( this.rootFrame );
		
		Container container = this.getContentPane();
		container.setLayout(new BorderLayout());
		container.add(displayPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Positions 0 and 5 must hold RAlternativeField and the rest JTextField; on a bad cast or
	 * short vector the error is printed and the remaining fields stay null.
	 */
	public void mapComponents()
	{
		try
		{
			
			if(debug) System.out.println("mapComponents() > fields.size(); " + fields.size());
	        // 작업 영역 등록.
			this.driverField = (RAlternativeField)this.fields.elementAt(0);
			this.urlField = (JTextField)this.fields.elementAt(1);
			this.userField = (JTextField)this.fields.elementAt(2);
			this.passwordField = (JTextField)this.fields.elementAt(3);
			this.maxField = (JTextField)this.fields.elementAt(4);
			this.charField = (RAlternativeField)this.fields.elementAt(5);
			this.timeout = (JTextField)this.fields.elementAt(6);
		}
		catch ( Exception e )
		{
			System.out.println("Exception Reported in EnvSetupReportJDBCPanel");
		    System.out.println ( e.getClass().getName() + "; " + e.getMessage() );
		    
		    if( debug ) e.printStackTrace();
		}
	}
	
	/**
	 * Returns settings after either button, so callers must check updated() before using them.
	 */
	public Properties getNewServiceSettings(){
		// the modal dialog blocks until it is closed
		this.setVisible(true);
		this.extractValues();
	    return this.settings;
    }
	
	/**
	 * Reads the current text of each input, not values confirmed by OK.
	 */
	public void extractValues(){
	    this.settings.put(this.keys[0], this.serviceName);
    	this.settings.put(this.keys[1], this.driverField.getText());
	    this.settings.put(this.keys[2], this.urlField.getText());
	    this.settings.put(this.keys[3], this.userField.getText());
	    this.settings.put(this.keys[4], this.passwordField.getText());
	    this.settings.put(this.keys[5], this.maxField.getText());
	    this.settings.put(this.keys[6], this.charField.getText());
	    this.settings.put(this.keys[7], this.timeout.getText());
	    
		
	}
	
	/**
	 * OK sits at x 365 and Cancel at 470, both at y 200; their action commands come from resources
	 * and are matched in actionPerformed.
	 */
	public void setButtons()
	{
		String[] labels = { resource.getString("menv.r.jdbc.ok"), resource.getString("menv.r.jdbc.cancel") };
	    String[] commands = { resource.getString("menv.r.jdbc.rdOKCommand"), resource.getString("menv.r.jdbc.rdCancelCommand") };
	    ImageIcon[] icons = { resource.getIcon("common/ok.gif"), resource.getIcon("common/cancel.gif") };
		
	    //                          (x,y,   w,  h)
	    int xPos = 365, yPos = 200, bWidth = 100, bHeight = 30;
	    
	    try
	    {
	    	Font font    = resource.getFont();
	    	JButton button = null;
	    	for(int i=0; i<labels.length; i++) {
	    		button = new JButton(labels[i], icons[i]);
	    		button.setActionCommand(commands[i]);
	    		button.setBounds(xPos, yPos, bWidth, bHeight);
	    		button.addActionListener(this);
	    		button.setFont(font);
	    		this.displayPanel.add(button);	    	
	    		xPos=xPos+105;
	    	}
	    }
	    catch ( ArrayIndexOutOfBoundsException ae )
	    {
	    	System.out.println("Resource strings or gif files are missing from the specified location." );
	    	System.out.println ( ae.getClass().getName() + " : " + ae.getMessage() );
	    	System.out.println("Set the EnvSetupReportJDBCPanel debug flag true to view the full details..");
		    if ( debug ) ae.printStackTrace();
	    }
	    catch ( Exception e )
	    {
	        System.out.println ( e.getClass().getName() + " : " + e.getMessage() );
	        System.out.println("Set the EnvSetupReportJDBCPanel debug flag true to view the full details..");
		    if ( debug ) e.printStackTrace();
	    } 
	}
	
	public boolean updated(){
		return this.update;
	}

	/**
	 * OK is ignored until the number check passes; Cancel always closes.
	 */
	public void actionPerformed(ActionEvent evt)
	{
        Object src = evt.getSource();
        if (src == null) 
            return;
		
		String command = null;
        if (src instanceof JButton) {
            command = ((JButton)src).getActionCommand();
        }		
		if (command == null) command = "";
		
		if  ( command.equals(resource.getString("menv.r.jdbc.rdOKCommand")  )  ) {           
			boolean error = false;
          	try 
          	{
          		// only checks that the max connections value is a number
          		new Integer(this.maxField.getText()).intValue();
          	}
          	catch(NumberFormatException nfe)
          	{
          		error = true;
          	}
          	
          	if ( !error )
          	{
          		this.update = true;
          		this.setVisible(false);
          		this.dispose();
          	}
          	else
          	{	           
	        	// The dialog stays open so the user can correct the value.
	        	JOptionPane.showMessageDialog(this, resource.getString("menv.r.jdbc.nonNumberError"),"Error Reported: NumberFormatException", JOptionPane.ERROR_MESSAGE);
	        	
          	}
          	
		}
	    else if  ( command.equals(resource.getString("menv.r.jdbc.rdCancelCommand")) )
	    {
	    	this.update = false;
	    	this.setVisible(false);
	    	this.dispose();
	    }
	}
	
	/**
	 * Reacts only to selection; a driver with no template clears the URL field.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange() == ItemEvent.SELECTED)
	    {
	    	this.urlField.setText(templates.getProperty(""+e.getItem(), ""));
	    }
	}
}
