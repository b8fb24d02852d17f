/*
 * Table model that turns an array of SessionItemInfo into five display columns: a 1-based row
 * number, the session string, client IP, formatted creation time and elapsed seconds. setList
 * replaces the whole data array and notifies listeners, so the table always shows one complete
 * list.
 */
package m2soft.rdsystem.manager4.menu.submenu.sessioncluster;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.server.master.properties.SessionItemInfo;

public class SessionListModel extends AbstractTableModel {
	private static final long serialVersionUID = 6760612163421176983L;
	String[] col_header = null;
	static int[] alignment = new int[] {
		//No, SessionID, ClientIP, CreationTime, ElapsedTime
		SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.LEFT
	};
	/**
	 * Stays null until setList gets a non-null array; getRowCount then reports 0 rows.
	 */
	Object data[][] = null;
	Class[] columnClasses = {
		Integer.class, String.class, String.class, String.class, String.class
	};
	RDMainFrame rootframe;

	public SessionListModel(RDMainFrame rootframe, SessionItemInfo[] items) {
		this.rootframe = rootframe;
		col_header = new String[] {"No", "SessionID", "ClientIP", "CreationTime", "ElapsedTime(s)"};
		setList(items);
	}
	
	public int getColumnCount() {
		return col_header.length;
	}
	
	public Object getValueAt(int row, int col) {
		// Column 0 holds the Integer row number; all other columns hold Strings built in setList.
		if(col == 0)
			return (Integer)data[row][col];
		else
			return (String)data[row][col];
	}

	public void setValueAt(Object value, int row, int col) {
		// Column 0 must get an Integer and the others a String, or the cast throws
		// ClassCastException before any cell changes.
		if(col == 0)
			data[row][col] = (Integer)value;
		else
			data[row][col] = (String)value;
		fireTableCellUpdated(row, col);
	}

	public int getRowCount(){
		if(data == null) return 0;
		return data.length;
	}
	
	public String getColumnName(int col){
		return col_header[col];
	}
	
	public Class getColumnClass(int col){
		return columnClasses[col];
	}

	public boolean isCellEditable(int row, int col) {
		// Only the row number column is editable.
		if (col == 0) return true;
		else return false;
	}

	public void setList(SessionItemInfo[] items){
		// A null array leaves the previous data and sends no change event.
		if(items == null) return;
		int count = items.length;
		data = new Object[count][5];
		//No, SessionID, ClientIP, CreationTime, ElapsedTime
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
		for(int i=0; i<count; i++){
			data[i][0] =  new Integer(i+1);
			data[i][1] =  items[i].getSessionString();
			data[i][2] =  items[i].getClientIp();
			data[i][3] =  format.format(new Date(items[i].getTimeStamp()));
			// Dividing by 1000 truncates, e.g. 90500 becomes "90".
			data[i][4] =  String.valueOf(items[i].getElapsedTime()/1000L);
		}
		fireTableDataChanged();
	}

}
