/*
 * Builds a read-only panel that describes a server from a ServerInformation snapshot. The
 * constructor does all the work. It formats server type, license, port and OS lines into a
 * bordered block at the top. It then fills a two-row grid in the center with a one-column table of
 * classpath entries and a two-column table of Java runtime and user properties. The column and
 * data fields are reassigned to fresh arrays for the second table, so the first table's model
 * keeps the classpath rows. getDemoPeriod reformats the demo period string shown in the license
 * line.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.LicenceProperties;
import m2soft.rdsystem.server.master.properties.ServerInformation;

/**
 * <p/>
 * Panel that shows the server's CLASSPATH information.
 * The CLASSPATH info and os information was shown.
 * <p/>
 * 
 */
public class AboutClassPath extends JPanel implements ActionListener
{
	/**
	 * When true, getDemoPeriod prints a message to standard output if it gets a period string of
	 * the wrong length.
	 */
	public static boolean			debug	= false;
	private static final long		serialVersionUID	= -4774974683220351855L;
	RDMainFrame rootframe;
	ResourceMessages resource;
	String classPath;											// CLASSPATH 저장 변수 
	JLabel aboutClassPathLab		= null;						// CLASSPATH 을 명시하는  레이블 
	/**
	 * Two-row grid that holds the classpath table above the Java properties table; it is also
	 * passed to each MyTableModel built here.
	 */
	JPanel setTamplete;											// JPanel파라미터의 기본 설정. 
	JPanel aboutClassTextAreaPanel;								// JPanel인 aboutClassTextAreaPanel변수 
	JTextArea aboutClassPathTextArea;							// 텍스트 상자인 aboutClassPathTextArea변수 

	/**
	 * Column headers and rows for whichever table is being built; both are replaced by new arrays
	 * before the second table is built.
	 */
	String[] column;
	Object[][] data;
	MyTableModel dbTable;
	JTable table1;
	JScrollPane scroll;
	JLabel infoLabel;
	String[] serverUpdateFetchInfo = null;
	
	/**
	 * 클래스생성자 
	 * 
	 * @param rootframe : Manger Frame
	 */
	public AboutClassPath(ServerInformation serverInformation, LicenceProperties licenseProp, RDMainFrame rootframe)
	{
		this.rootframe = rootframe;
		setLayout(new BorderLayout(5, 5));
		resource = ResourceMessages.getInstance();
		
		setTamplete = new JPanel();							// JPanel파라미터의 기본설정 
		setTamplete.setLayout(new GridLayout(2,0));
		
		// initializing Label
		aboutClassPathLab = new JLabel(resource.getString("AboutClassPath_01"),JLabel.LEFT);
		// Empty rows, so data is non-null even when the constructor returns early below.
		data = new Object[][] {};
		
		infoLabel = new JLabel(resource.getString("ServerInfo_1"));
		infoLabel.setIcon(resource.getIcon("server_info.gif"));
		
		// Without server information the panel stays empty: the labels created above are never
		// added.
		if(serverInformation == null) return;
		
		// < server information >
		String userLicense = "",serverType;
		int type = serverInformation.getServerType();
		serverType = "  RDServer : Servlet ("+serverInformation.getServerVersion()+")";
		// Type 0 is labelled Daemon with a "Ver" prefix; any other value is labelled Servlet.
		if(type == 0) {
			serverType = "  RDServer : Daemon (Ver "+serverInformation.getServerVersion()+")";
		}
		
		String tmpCustomerName = serverInformation.getCustomerName();
		// A missing customer name becomes empty, so the license text never contains "null".
		if(tmpCustomerName==null) tmpCustomerName = "";
		// Four license texts: non-demo or demo, each showing a licensed user count of 0 as
		// Unlimited and any other count as N Users; the demo texts also append the reformatted
		// demo period in parentheses.
		if(!licenseProp.isDemo()) {
			if(serverInformation.getLicenseUser()==0) {
				userLicense += "  Server license : " + tmpCustomerName + " Unlimited";
			} else {
				userLicense += "  Server license : " + tmpCustomerName + " " +
												serverInformation.getLicenseUser() + " Users";
			}
		} 
		else {
			if(serverInformation.getLicenseUser()==0) {
				userLicense += "  Server license : " + tmpCustomerName + " Demo Version Unlimited  ("
								+ getDemoPeriod(licenseProp.getDemoPeriod())+")";
			}
			else {
				userLicense += "  Server license : " + tmpCustomerName + " Demo Version " +
												serverInformation.getLicenseUser() + " Users  ("
							+ getDemoPeriod(licenseProp.getDemoPeriod())+")";
			}
		}
			
		// Lite and Unicode suffixes go after the license text, Lite first, giving " (Lite) ,
		// Unicode Version" when both hold.
		if(serverInformation.isLiteVersion())
			userLicense = userLicense + " (Lite) ";
		if(serverInformation.isUnicodeVersion())
			userLicense = userLicense + ", Unicode Version";
		
		String runningPort = "  Running port : "+serverInformation.getServerServicePort();
		String osKind = "  O.S :  ".concat(serverInformation.getOsName() + " (Ver "+ serverInformation.getOsVersion()+")");
		
		ImageIcon icon = resource.getIcon("bullet/type3.gif");
		JLabel lserverType = new JLabel(serverType);
		lserverType.setIcon(icon);
		JLabel luserLicense = new JLabel(userLicense);
		luserLicense.setIcon(icon);
		JLabel lrunningPort = new JLabel(runningPort);
		lrunningPort.setIcon(icon);
		JLabel losKind = new JLabel(osKind);
		losKind.setIcon(icon);
		
		// Seven grid rows, of which five are filled here: heading, server type row, license, port
		// and OS.
		JPanel serverInfoPanel = new JPanel(new GridLayout(7, 0));
		// This local panel, not the String[] field of the same name, puts the server type label
		// and an empty three-column panel side by side.
		JPanel serverUpdateFetchInfo = new JPanel(new GridLayout(0, 3));
		serverInfoPanel.setBorder(BorderFactory.createEtchedBorder());
		
		JPanel buttonp;
		buttonp = new JPanel(new GridLayout(0, 3));
		serverUpdateFetchInfo.add(lserverType);
		serverUpdateFetchInfo.add(buttonp);

		serverInfoPanel.add(infoLabel);
		serverInfoPanel.add(serverUpdateFetchInfo);
		serverInfoPanel.add(luserLicense);
		serverInfoPanel.add(lrunningPort);
		serverInfoPanel.add(losKind);
		
		add(serverInfoPanel, BorderLayout.NORTH);
		
		int count = 0;
		StringTokenizer classPathStringTokenizer;
		column = new String[1];
		column[0] = resource.getString("AboutClassPath_01");
		classPath = serverInformation.getClasspath();
		
		// Windows servers separate classpath entries with ';' and all others with ':'; the test
		// uses the server's reported OS name, not the local one.
		if ( serverInformation.getOsName().toLowerCase().indexOf("window") != -1 ) 
		{
			classPathStringTokenizer = new StringTokenizer( classPath, ";" );
		} 
		else 
		{
			classPathStringTokenizer = new StringTokenizer( classPath, ":" );
		}
		
		// countTokens sizes the array to exactly the entries the loop reads; StringTokenizer skips
		// empty entries, so "a.jar;;b.jar" yields two rows.
		data = new Object[classPathStringTokenizer.countTokens()][1];
		
		while(classPathStringTokenizer.hasMoreTokens()) {
			data[count][0] = classPathStringTokenizer.nextToken();
			count++;
		}
		
		dbTable = new MyTableModel(column, data, setTamplete, "");
		table1 = new JTable(dbTable);

		scroll = new JScrollPane(table1);
		setTamplete.add(scroll);
		
		data = new Object[][] {};
		column = new String[2];
		column[0] = resource.getString("AboutClassPath_02");
		column[1] = resource.getString("AboutClassPath_03");
		// Ten fixed rows, each pairing a property label with the server's value for it.
		data = new Object[10][2];
		data[0][0] = "File Encoding";
		data[0][1] = serverInformation.getFileEncoding();
		data[1][0] = "Java Home";
		data[1][1] = serverInformation.getJavaHome();
		data[2][0] = "Java Runtime Version";
		data[2][1] = serverInformation.getJavaRuntimeVersion();
		data[3][0] = "Java Version";
		data[3][1] = serverInformation.getJavaVersion();
		data[4][0] = "Java Vm Name";
		data[4][1] = serverInformation.getJavaVmName();
		data[5][0] = "Java Vm Vendor";
		data[5][1] = serverInformation.getJavaVmVendor();
		data[6][0] = "Java Vm Version";
		data[6][1] = serverInformation.getJavaVmVersion();
		data[7][0] = "User Country";
		data[7][1] = serverInformation.getUserCountry();
		data[8][0] = "User Dir";
		data[8][1] = serverInformation.getUserDir();
		data[9][0] = "User Language";
		data[9][1] = serverInformation.getUserLanguage();
		
		dbTable = new MyTableModel(column, data, setTamplete, "");
		table1 = new JTable(dbTable);

		scroll = new JScrollPane(table1);
		setTamplete.add(scroll);
		
		// Added after the top block, so the two tables fill the remaining center space.
		add(setTamplete, BorderLayout.CENTER);
	}

	/**
	 * Is insets definition.
	 * 
	 * @return Insets (<code>Insets</code>): Is define insets.
	 */
	public Insets getInsets()
	{
		// Fixed 10-pixel margin on every side, returned as a new object on each call.
		return new Insets(10, 10, 10, 10);
	}

	/**
	 * Is event process.
	 * 
	 * @param e (<code>ActionEvent</code>): Is event type.
	 */
	public void actionPerformed(ActionEvent e)
	{

	}

	/**
	 * Splits a 17-character period string into pieces of 4, 2, 7, 2 and 2 characters joined by
	 * '/', so "ABCDEFGHIJKLMNOPQ" becomes "ABCD/EF/GHIJKLM/NO/PQ"; any other length is returned
	 * unchanged, and a null period throws NullPointerException at the length check.
	 */
	public String getDemoPeriod(String period)
	{
		if(period.length() != 17) {
			if(debug)
				System.out.println("AboutClassPath: getDemoPeriod: Incorrect demo period string");
			// 오류
			return period;
		}
		
		String del = "/";
		String value = null;
		StringBuffer buffer = new StringBuffer();
		value = period.substring(0, 4);
		buffer.append(value);
		buffer.append(del);
		value = period.substring(4, 6);
		buffer.append(value);
		buffer.append(del);
		value = period.substring(6, 13);
		buffer.append(value);
		buffer.append(del);
		value = period.substring(13, 15);
		buffer.append(value);
		buffer.append(del);
		value = period.substring(15, 17);
		buffer.append(value);

		return buffer.toString();
	}

}
