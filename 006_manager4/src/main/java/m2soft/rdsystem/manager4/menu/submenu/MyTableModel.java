package m2soft.rdsystem.manager4.menu.submenu;

import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over column names and a row array. Tables shown for reading are not editable.
 * In the "usermngt" mode (SysManagerMNGT) every column but the id can be edited, and the last
 * column is the row's check box: checking a row unchecks the others and hands its values to
 * SysManagerMNGT.setUserInfo, on which Update and Delete act.
 */
public class MyTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = -2211487318883858575L;

	String[] columnNames;
	Object[][] data;
	String mode;

	public MyTableModel(String[] columnNames, Object[][] data, JPanel owner, String mode)
	{
		this.columnNames = columnNames;
		this.data = (data == null) ? new Object[0][0] : data;
		this.mode = (mode == null) ? "" : mode;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return data.length;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public Object getValueAt(int row, int col)
	{
		return data[row][col];
	}

	public Class getColumnClass(int col)
	{
		if (data.length > 0 && data[0][col] != null)
			return data[0][col].getClass();
		return Object.class;
	}

	public boolean isCellEditable(int row, int col)
	{
		return mode.equals("usermngt") && col > 0;
	}

	public void setValueAt(Object value, int row, int col)
	{
		data[row][col] = value;
		if (mode.equals("usermngt")) {
			int check = columnNames.length - 1;
			if (col == check && Boolean.TRUE.equals(value)) {
				for (int i = 0; i < data.length; i++) {
					if (i != row)
						data[i][check] = Boolean.FALSE;
				}
			}
			if (Boolean.TRUE.equals(data[row][check])) {
				// id, password, email, name, group
				SysManagerMNGT.setUserInfo((String) data[row][0], (String) data[row][3],
						(String) data[row][2], (String) data[row][1], (String) data[row][4]);
			}
		}
		fireTableDataChanged();
	}
}
