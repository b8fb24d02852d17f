/*
 * Keeps viewToModel, the model's row indexes in view order, rebuilt by sort on construction, on
 * each header click and on each change of the wrapped model. Every cell read, write and edit check
 * maps its view row through it, while column indexes pass unchanged.
 */
package m2soft.rdsystem.manager4.utilcomp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorting view of another TableModel. A click on a column header of the table set with
 * setTableHeader sorts by that column; a second click on the same column reverses the order.
 * Row indexes of this model are view rows; they are mapped to the model's rows.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{
	private static final long serialVersionUID = -1524734616716440395L;

	TableModel model;
	Integer[] viewToModel;
	int sortColumn = -1;
	boolean ascending = true;
	JTableHeader tableHeader;

	private MouseAdapter headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			// A click past the last column gives -1 and is ignored.
			int viewColumn = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
			if (viewColumn < 0)
				return;
			// Converted to the model's index so a moved column still sorts by its own data.
			int column = tableHeader.getTable().convertColumnIndexToModel(viewColumn);
			// The same column toggles the order; a new column starts ascending.
			ascending = (column == sortColumn) ? !ascending : true;
			sortColumn = column;
			sort();
			fireTableDataChanged();
		}
	};

	public TableSorter(TableModel model)
	{
		this.model = model;
		model.addTableModelListener(this);
		sort();
	}

	public void setTableHeader(JTableHeader tableHeader)
	{
		if (this.tableHeader != null)
			this.tableHeader.removeMouseListener(headerListener);
		this.tableHeader = tableHeader;
		if (tableHeader != null)
			tableHeader.addMouseListener(headerListener);
	}

	private void sort()
	{
		int rows = model.getRowCount();
		viewToModel = new Integer[rows];
		// Starts from model order each time; with no sort column, or one past the model's columns,
		// that order stands.
		for (int i = 0; i < rows; i++)
			viewToModel[i] = new Integer(i);
		if (sortColumn < 0 || sortColumn >= model.getColumnCount())
			return;
		// Arrays.sort on objects is stable, so rows with equal values keep their model order.
		Arrays.sort(viewToModel, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object v1 = model.getValueAt(((Integer) o1).intValue(), sortColumn);
				Object v2 = model.getValueAt(((Integer) o2).intValue(), sortColumn);
				int c;
				if (v1 == null || v2 == null)
					c = (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
				else if (v1 instanceof Comparable && v1.getClass() == v2.getClass())
					c = ((Comparable) v1).compareTo(v2);
				else
					c = v1.toString().compareTo(v2.toString());
				return ascending ? c : -c;
			}
		});
	}

	public int modelIndex(int viewRow)
	{
		// viewRow must be below getRowCount; the mapping is only as current as the last sort.
		return viewToModel[viewRow].intValue();
	}

	public void tableChanged(TableModelEvent e)
	{
		sort();
		// A HEADER_ROW event tells listeners the whole structure may have changed, so a JTable
		// redraws all rows and may rebuild its columns.
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}

	public int getRowCount()
	{
		return viewToModel.length;
	}

	public int getColumnCount()
	{
		return model.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return model.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column)
	{
		return model.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		model.setValueAt(value, modelIndex(row), column);
	}
}
