/*
 * Read-only table model that shows one DocumentFileInfo per row in six fixed columns. getValueAt
 * derives each cell on demand from the current array. It picks a checkout icon for the status
 * column and appends the checkout user to a checked-out file's description. setFileList swaps in a
 * new array and notifies listeners so the table redraws, and getFileList returns the entry behind
 * a row.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.DocumentFileInfo;

public class DocumentMrdFileTableModel extends AbstractTableModel
{
	static final long	serialVersionUID	= -2265339147197023885L;
	DocumentFileInfo[] file_infos;
	String[] columns = {"Status", "Name", "Description", "Last modified", "Size", "Execute Group"};
	/**
	 * Declaring ImageIcon for the status column lets JTable draw it as an icon instead of text.
	 */
	Class[] columnClasses = {ImageIcon.class, String.class, String.class, String.class, String.class, String.class};
	
	DocumentMrdFileTableModel(DocumentFileInfo[] file_infos) {
		this.file_infos = file_infos;
	}
	
	public int getColumnCount()
	{
		return columns.length;
	}

	public int getRowCount()
	{
		// A null file list shows as an empty table.
		if(file_infos == null) return 0;
		
		return file_infos.length;
	}

	public Object getValueAt(int row, int column)
	{
		switch(column)
		{
			case 0:
				if(file_infos[row].isCheckout())
					return ResourceMessages.getInstance().getIcon("system/checkout.gif");
				else
					return ResourceMessages.getInstance().getIcon("system/uncheckout.gif");
			case 1:
				return file_infos[row].getName();
			case 2:
				// For a checked-out file with description D and user U, the cell reads "D >
				// checkout user: U".
				if(file_infos[row].isCheckout())
					return file_infos[row].getDesc()+" > checkout user: "+file_infos[row].getCheckoutUser();
				else
					return file_infos[row].getDesc();
			case 3:
				return file_infos[row].getLastModified();
			case 4:
				return file_infos[row].getKBSizeString();
			case 5:
				return file_infos[row].getExecuteGroup();
			default: return "";
		}
	}

	public void setValueAt(Object value, int row, int column)
	{
		// Cells are never editable, and this only notifies listeners; the file array is left
		// unchanged.
		fireTableCellUpdated(row, column);
	}
	
	public String getColumnName(int col){
		return columns[col];
	}
	
	public Class getColumnClass(int col){
		return columnClasses[col];
	}
	
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
	
	public void setFileList(DocumentFileInfo[] file_infos) {
		this.file_infos = file_infos;
		// Tells attached tables that every row and value may have changed, so they reread the new
		// array.
		fireTableDataChanged();
	}
	
	public DocumentFileInfo getFileList(int inx) {
		return file_infos[inx];
	}
	
}
