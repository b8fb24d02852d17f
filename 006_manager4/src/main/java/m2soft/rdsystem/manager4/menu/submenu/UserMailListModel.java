/*
 * Builds a table of mail recipients from the master server's user records, one row per user, with
 * an unchecked selection box, the name and the e-mail address. The constructor and getUserMailList
 * fill the shared data array the same way, but only the refresh fires a change event. The first
 * column is the only editable one and reports Boolean, so a table can show it as a checkbox that
 * the user toggles through setValueAt.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import javax.swing.table.AbstractTableModel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.server.master.properties.UserTableRecord;

public class UserMailListModel extends AbstractTableModel
{
	private static final long serialVersionUID = 8937010487861927322L;
	static String col_header[] = new String[]{"", "Name", "E-Mail Address" };
    static int alignment[] = {0,2,2};

	/**
	 * Starts with zero rows, so a failed or null fetch in the constructor leaves an empty table
	 * rather than a null array.
	 */
	Object data[][] = new Object[0][3];

	RDMainFrame rootframe;

	Class columnClasses[] = {
			Boolean.class,
			String.class,
			String.class
			};

	public UserMailListModel(RDMainFrame rootframe)
	{
		this.rootframe = rootframe;

		try
		{
			UserTableRecord ut[]= rootframe.getCurrentLogin().getMasterProxy().getUserTableRecords();
			if ( ut != null )
			{
				data = new Object[ut.length][3];
				for ( int i = 0 ; i < ut.length ; i++ )
				{
					data[i][0] = new Boolean(false);
					data[i][1] = ut[i].getName();
					data[i][2] = ut[i].getEmail();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getColumnCount()
	{
		return col_header.length;
	}

	public Object getValueAt(int row , int col)
	{
		if ( col == 0) return (Boolean)data[row][col];
		else return (String)data[row][col];
	}

	public void setValueAt(Object value , int row , int col)
	{
		// Values are stored as they come, but a non-Boolean in column 0 or a non-String elsewhere
		// throws ClassCastException.
		if ( col == 0) data[row][col] = (Boolean)value;
		else data[row][col] = (String)value;

		fireTableCellUpdated(row,col);
	}

	public int getRowCount()
	{
		return data.length;
	}

	public String getColumnName(int col)
	{
		return col_header[col];
	}

	public Class getColumnClass( int col )
	{
		return columnClasses[col];
	}

	public boolean isCellEditable(int row , int col)
	{
		if ( col == 0 ) return true;
		else return false;
	}
	
	public void getUserMailList()
	{
		try
		{
			UserTableRecord ut[]= rootframe.getCurrentLogin().getMasterProxy().getUserTableRecords();
			if ( ut != null )
			{
				// Replacing the array clears every checkbox on refresh; a null result or an
				// exception keeps the previous rows and fires nothing.
				data = new Object[ut.length][3];
				for ( int i = 0 ; i < ut.length ; i++ )
				{
					data[i][0] = new Boolean(false);
					data[i][1] = ut[i].getName();
					data[i][2] = ut[i].getEmail();
				}
				fireTableDataChanged();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
