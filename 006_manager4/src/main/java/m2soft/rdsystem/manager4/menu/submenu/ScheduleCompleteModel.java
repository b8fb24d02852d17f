/*
 * Backs a four-column table of completed schedule files. setFileList turns a Vector of
 * ScheduleCompleteFile into an Object array, with the file object in column 0 and its
 * creation-date string in column 1. Columns 2 and 3 hold text in the array, but getValueAt returns
 * the shared view and delete icons for them, so that text is never displayed. The column headers
 * are localized through ResourceMessages when the model is built. filePath is stored and returned
 * but is not used by the table methods.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.ScheduleCompleteFile;

public class ScheduleCompleteModel extends AbstractTableModel {

  private static final long serialVersionUID = -6137771941831723824L;
  String[] col_header = null;
  static int[] alignment = { 2, 2, 0, 0 };
  Object[][] data = null;
  Class[] columnClasses = { ScheduleCompleteFile.class, String.class, ImageIcon.class ,ImageIcon.class };
  RDMainFrame rootframe;
  String filePath = "";
  ImageIcon htmImg, delImg;

  public ScheduleCompleteModel(RDMainFrame rootframe, Vector vFile) {
    this.rootframe = rootframe;
    ResourceMessages res = ResourceMessages.getInstance();
    col_header = new String[] { 
        res.getString("ScheduleCompleteFile_04"), 
        res.getString("ScheduleCompleteFile_05"), 
        res.getString("ScheduleCompleteFile_06"), 
        res.getString("ScheduleCompleteFile_02") };
    htmImg = ResourceMessages.getInstance().getIcon("common/e.gif");
    delImg = ResourceMessages.getInstance().getIcon("common/del.gif");
    setFileList(vFile);
  }

  public int getColumnCount() {
    return col_header.length;
  }

  /**
   * Columns 2 and 3 skip the array and return the same icon instance for every row. Column 1 is
   * cast to String, so it must hold text.
   */
  public Object getValueAt(int row, int col) {
    if (col == 0) {
      return (ScheduleCompleteFile)data[row][col];
    } else if(col == 2) {
      return htmImg;
    } else if(col == 3) {
      return delImg;
    } 
    return (String)data[row][col];
  }

  /**
   * Only column 0 is editable, so JTable edits reach only the first branch. Values stored in
   * columns 2 or 3 are not shown, because getValueAt overrides them with the icons.
   */
  public void setValueAt(Object value, int row, int col) {
    if (col == 0) {
      data[row][col] = (ScheduleCompleteFile) value;
    } else if(col == 2 || col == 3) {
      data[row][col] = (ImageIcon) value;
    } else {
      data[row][col] = (String) value;
    }
    fireTableCellUpdated(row, col);
  }

  public int getRowCount() {
    // Before setFileList has received a non-null Vector, data is null, and the table reports zero
    // rows instead of failing.
    if (data == null)
      return 0;
    return data.length;
  }

  public String getColumnName(int col) {
    return col_header[col];
  }

  public Class getColumnClass(int col) {
    return columnClasses[col];
  }

  public boolean isCellEditable(int row, int col) {
    if (col == 0)
      return true;
    return false;
  }

  public void setFileList(Vector vFile) {
    // A null Vector leaves the previous rows in place and fires no change event.
    if (vFile == null)
      return;
    int count = vFile.size();
    // For example, a Vector of 3 files gives a 3x4 array, and fireTableDataChanged then tells the
    // JTable to reread all rows.
    data = new Object[count][4];
    for (int i = 0; i < count; i++) {
      ScheduleCompleteFile fileInfo = (ScheduleCompleteFile) vFile.get(i);
      data[i][0] = fileInfo;
      data[i][1] = fileInfo.getCreateDateStr();
      data[i][2] = "보기";
      data[i][3] = "삭제";
    }
    fireTableDataChanged();
  }

  public void setFilePath(String path) {
    filePath = path;
  }

  public String getFilePath() {
    return filePath;
  }

}
