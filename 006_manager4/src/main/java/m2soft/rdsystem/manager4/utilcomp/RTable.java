/*
 * Serves cells straight from the given Vectors at each call; every row must be a Vector, and a
 * null column name reads as an empty string.
 */
package m2soft.rdsystem.manager4.utilcomp;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model over a Vector of row Vectors and a Vector of column names.
 */
public class RTable extends AbstractTableModel
{
	private static final long serialVersionUID = -4406311650394376406L;

	Vector rowData;
	Vector columnNames;

	public RTable(Vector rowData, Vector columnNames)
	{
		// Null arguments give an empty table rather than failing later.
		this.rowData = (rowData == null) ? new Vector() : rowData;
		this.columnNames = (columnNames == null) ? new Vector() : columnNames;
	}

	public int getColumnCount()
	{
		return columnNames.size();
	}

	public int getRowCount()
	{
		return rowData.size();
	}

	public String getColumnName(int column)
	{
		Object name = columnNames.elementAt(column);
		return (name == null) ? "" : name.toString();
	}

	public Object getValueAt(int row, int column)
	{
		Vector r = (Vector) rowData.elementAt(row);
		// A short row, such as two cells in a three-column table, returns null for column 2.
		return (column < r.size()) ? r.elementAt(column) : null;
	}
}
