/*
 * Cell editor that delegates to one row editor at a time. isCellEditable and
 * getTableCellEditorComponent look up the editor for the row and store it in editor. The value,
 * stop, cancel, select and listener calls all go to whichever editor was stored last.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.Component;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor of one column that uses a different editor for each row: the one set with
 * setEditorAt, or a text field editor for rows without one.
 */
public class EachRowEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = 8617431893047613640L;

	JTable table;
	/**
	 * Keys are boxed row numbers, which compare by value; setting the same row again replaces its
	 * editor.
	 */
	Hashtable editors = new Hashtable();
	TableCellEditor defaultEditor = new DefaultCellEditor(new JTextField());
	TableCellEditor editor = defaultEditor;

	public EachRowEditor(JTable table)
	{
		this.table = table;
	}

	public void setEditorAt(int row, DefaultCellEditor rowEditor)
	{
		editors.put(new Integer(row), rowEditor);
	}

	private TableCellEditor editorFor(int row)
	{
		TableCellEditor e = (TableCellEditor) editors.get(new Integer(row));
		return (e == null) ? defaultEditor : e;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		editor = editorFor(row);
		return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	public Object getCellEditorValue()
	{
		return editor.getCellEditorValue();
	}

	public boolean isCellEditable(EventObject e)
	{
		// Editing started from the keyboard uses the selected row, and a mouse event uses the row
		// under the pointer; rowAtPoint gives -1 outside any row, which falls back to the default
		// editor.
		int row = table.getSelectedRow();
		if (e instanceof java.awt.event.MouseEvent)
			row = table.rowAtPoint(((java.awt.event.MouseEvent) e).getPoint());
		editor = editorFor(row);
		return editor.isCellEditable(e);
	}

	public boolean shouldSelectCell(EventObject e)
	{
		return editor.shouldSelectCell(e);
	}

	public boolean stopCellEditing()
	{
		return editor.stopCellEditing();
	}

	public void cancelCellEditing()
	{
		editor.cancelCellEditing();
	}

	public void addCellEditorListener(CellEditorListener l)
	{
		editor.addCellEditorListener(l);
	}

	public void removeCellEditorListener(CellEditorListener l)
	{
		editor.removeCellEditorListener(l);
	}
}
