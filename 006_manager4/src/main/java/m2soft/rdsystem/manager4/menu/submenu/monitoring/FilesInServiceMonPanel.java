/*
 * Panel listing the reports currently in service, one row per id with time, IP and report name,
 * inside a titled border that shows the count. The rows live in four parallel vectors, located
 * through getIndex on the id list. setData and removeData keep the vectors aligned, then call
 * setLabel and setList to rebuild the border title and the table model from them.
 */
package m2soft.rdsystem.manager4.menu.submenu.monitoring;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.manager4.utilcomp.RTable;
import m2soft.rdsystem.manager4.utilcomp.TableSorter;

public class FilesInServiceMonPanel extends JPanel {
	private static final long serialVersionUID = -4589618128374562606L;
	ResourceMessages resource = ResourceMessages.getInstance();
	public static boolean debug = false;
	
    private String name = null;
    private final String labelNoOfCons = resource.getString("FilesInServicePanel_01_labelNoOfCons");
    private final String labelComment = " reports are in service..";    
    private final String labelComment1 = " report is in service..";
    private JTable table = null;    
    private JPanel infoPanel = null;
    private JScrollPane infoPane;

    /**
     * idList, files, ipList and timeList share indexes: position i in each describes the same
     * report.
     */
    private Vector idList = null;
    private Vector files = null; 
    private Vector ipList = null;
    private Vector timeList = null;
    
    private Vector colNames = null;
    
    public FilesInServiceMonPanel(String name) {
		super();
		this.name = name;
		initComponents();
	}
       
	/**
	 * Returns the name given to the constructor.
	 */
	public String getName() {
		return name;
	}
	
    public void initComponents() {
    	this.setLayout(new BorderLayout());
    	        
    	idList = new Vector();
    	files = new Vector();
    	ipList = new Vector();
    	timeList = new Vector();
    	
    	colNames = new Vector();
    	colNames.addElement("Time");
    	colNames.addElement("IP");
    	colNames.addElement("Report");
    	
    	table = new JTable();

       infoPanel = new JPanel(new BorderLayout());       
       infoPane = new JScrollPane(table);   
       
       infoPanel.add(infoPane, BorderLayout.CENTER);       
       infoPanel.setBorder(BorderFactory.createTitledBorder(labelNoOfCons));                     
       infoPanel.setFont(resource.getFont());
       this.add(infoPanel, BorderLayout.CENTER);
       
       // Fills the table with the empty data so the column headers show before any rows arrive.
       setList();
    }
    
    public void setData(String id, String file, String ip, String time) {    	
    	try{
    		Calendar cal = Calendar.getInstance();    		
    		Date date = new Date();    		
    		// time is parsed as epoch milliseconds. A non-numeric value throws
    		// NumberFormatException before anything is added, and the catch below drops it,
    		// printing only when debug is set.
    		date.setTime(Long.parseLong(time));
    		cal.setTime(date);
    		
	    	// A repeated id is ignored, not updated: the first time, IP and file stored for that
	    	// id stay.
	    	if(getIndex(id) == -1){	    		
	    		idList.addElement(id);	    		
	    		files.addElement(file);	    		
	    		ipList.addElement(ip);
	    		timeList.addElement(ResourceMessages.getCurTimeStr(cal));	    		
	    		setLabel();		
			    setList();
			    
	    		if(debug){
	    			System.out.println("FilesInServiceMonPanel: setData: id: "+id);
	    			System.out.println("FilesInServiceMonPanel: setData: file: "+file);
	    			System.out.println("FilesInServiceMonPanel: setData: ip: "+ip);
	    			System.out.println("FilesInServiceMonPanel: setData: time: "+time);	    			
	    			System.out.println();
	    		} 
                        
		    }  			            
    	} catch(Exception e){
    		if(debug){    			
    			e.printStackTrace();
    		}
    	}
    }
    
    public void setLabel(){    	    	        
    	// The title depends on the count: 0 gives the bare label, 1 the singular text and more the
    	// plural. For example, three files give labelNoOfCons + " 3 reports are in service..".
    	if(files.size() > 1){
    		infoPanel.setBorder(BorderFactory.createTitledBorder(labelNoOfCons+" "+
    				files.size()+labelComment));
    	} else if(files.size() < 1) {
    		infoPanel.setBorder(BorderFactory.createTitledBorder(labelNoOfCons));
    	} else {
    		infoPanel.setBorder(BorderFactory.createTitledBorder(labelNoOfCons+" "+
    				files.size()+labelComment1));
    	}        
    }
    
    public void setList(){
    	Vector rowData = getRowData();
    	// A new model is built on every change rather than edited in place. The TableSorter wraps
    	// it and is bound to the existing header.
    	RTable rdTable = new RTable(rowData, colNames);
    	
    	TableSorter rdSorter = new TableSorter(rdTable);
    	rdSorter.setTableHeader(table.getTableHeader());

    	table.setModel(rdSorter);
    }
    
    public Vector getRowData(){
    	Vector rowData = new Vector();
    	Vector colData = new Vector();    	
    	
    	for(int i = 0; i < idList.size(); i++){
         colData = new Vector();
         // The cell order Time, IP, Report matches colNames.
         colData.addElement(timeList.elementAt(i));
         colData.addElement(ipList.elementAt(i));
         colData.addElement(files.elementAt(i));
         
         if(debug){
 	    	System.out.println("FilesInServiceMonPane: getRowData: "+timeList.elementAt(i)+
 	    			           ": "+ipList.elementAt(i)+
 	    			           ": "+files.elementAt(i)+
 	    			           ": added"
 	    			          );
         }
         rowData.addElement(colData);         
    	}
        return rowData;
    }
    
    /**
     * Clears the vectors without calling setLabel or setList, so the title and table keep showing
     * old rows until the next setData or removeData.
     */
    public void initData(){
        idList = new Vector();
        files = new Vector();
        ipList = new Vector();
        timeList = new Vector();
    }
    
    public void removeData(String id, String file, String ip) {    	
    	try{
	    	// Removal goes by id alone; file and ip appear only in the debug output. An unknown id
	    	// changes nothing.
	    	int index = getIndex(id);
	    	if(index >= 0){
		    	idList.removeElementAt(index);
		    	files.removeElementAt(index);
		    	ipList.removeElementAt(index);
		    	timeList.removeElementAt(index);
		    	
		    	setLabel();			    
		    	setList();
		                 
		    	if(debug){
		    		System.out.println("FilesInServiceMonPanel: removeData: id: "+id);
		    		System.out.println("FilesInServiceMonPanel: removeData: file: "+file);
		    		System.out.println("FilesInServiceMonPanel: removeData: ip: "+ip);
		    		System.out.println();
		    	}
	    	}
        }catch (Exception e){
        	e.printStackTrace();
        }
    }
    
    public int getIndex(String id){
    	for(int i = 0; i < idList.size(); i++){
    		// Compares with equals, so ids match by value; the first match wins.
    		if(idList.elementAt(i).equals(id)){
    			return i;
    		}
    	}
    	return -1;
    }    
}
