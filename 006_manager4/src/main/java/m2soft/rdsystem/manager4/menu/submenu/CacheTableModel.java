/*
 * Table model over a fixed row array whose edits are captured, not applied: setValueAt stores only
 * the last value, row and column, which callers read back through the getS accessors.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import javax.swing.table.AbstractTableModel;

class CacheTableModel extends AbstractTableModel{
	private static final long serialVersionUID = -2511594651631327054L;
	private String[] columnNames = null;
	private Object[][] data = null;
	private Object sValue;
	private int sRow;
	private int sCol;
	
	public CacheTableModel(Object[][] data, String[] columnNames){
		super();
		this.columnNames = columnNames;
		this.data = data;
		
	}
	
	/**
	 * Columns 1, 2, 3 and 5 are editable; every other column, including 0 and 4, is read-only.
	 */
	public boolean isCellEditable(int row, int column){
		if(column != 1) {
			if(column != 2) {
				if(column != 3) {
					if(column != 5) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	public Object getValueAt(int row, int col){
		return data[row][col];
	}
	
	public int getRowCount(){
		return data.length;
	}
	
	public int getColumnCount(){
		return columnNames.length;
	}

	public String getColumnName(int col){
		return columnNames[col];
	}
	

	/**
	 * The data array is left unchanged, so the cell keeps showing its old value; each call
	 * overwrites the previously captured edit.
	 */
	public void setValueAt(Object value, int row, int col){
		setSValue(value);
		setSRow(row);
		setSCol(col);
	}
	
	private void setSValue(Object value){
		sValue = value;
	}
	private void setSRow(int row){
		sRow = row;
	}
	private void setSCol(int col){
		sCol = col;
	}
	
	public Object getSValue(){
		return sValue;
	}
	public int getSRow(){
		return sRow;
	}
	public int getSCol(){
		return sCol;
	}
	
}
