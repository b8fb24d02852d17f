/*
 * Shows an array of ScheduleFileInfo entries as a five-column Swing table. Only the last column, a
 * Boolean check box, can be edited, and an edit writes straight back into that entry's selected
 * field.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import javax.swing.table.AbstractTableModel;

import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;

public class ScheduleFileTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 5811202215173572898L;

	public static boolean debug = true;
	
	ScheduleFileInfo[] file_infos;
	
	String[] columns = {"No", "File Name", "Last modified", "Size", "Selection"};
	/**
	 * These classes line up by index with columns. Declaring Boolean for column 4 makes JTable
	 * render and edit that column as a check box.
	 */
	Class[] columnClasses = {Integer.class, String.class, String.class, String.class, Boolean.class};
	
	
	
	/**
	 * The array is held as given, so toggling a check box changes the caller's objects. A null
	 * array is allowed and gives zero rows.
	 */
	public ScheduleFileTableModel(ScheduleFileInfo[] file_infos){
		this.file_infos = file_infos;
	}
	
	
	
	public int getColumnCount() {    		
		return columns.length;
	}

	public int getRowCount() {
		if (file_infos == null){
			return 0;
		} else {
			return file_infos.length;
		}
		
	}

	public Object getValueAt(int row, int column) {
		switch(column){
		case 0:
			return new Integer(row + 1);		//Order(1부터 시작)
		case 1: 
			return file_infos[row].getName();	//File name
		case 2:
			return file_infos[row].getLastModified();	//Last modified date
		case 3:
			return file_infos[row].getKBSizeString();	//Size kb
		case 4:
			return file_infos[row].selected;			//Selection or not
		default:
			return "";
		}
	}
	
	/**
	 * Only column 4 is written, and the cast assumes a Boolean, as columnClasses[4] declares. An
	 * edit reported for any other column still fires a cell update but leaves the data unchanged.
	 */
	public void setValueAt(Object value, int row, int column) {
		if (column == 4){
			file_infos[row].selected = (Boolean)value;
		}
		
		
		fireTableCellUpdated(row, column);
	}
	
	
	
	public String getColumnName(int col){
		return columns[col];
	}
	
	public Class getColumnClass(int col){
		return columnClasses[col];
	}
	
	
	
	public boolean isCellEditable(int row, int col){
		if(col == 4){
			return true;
		}
		
		return false;
	}	
}
