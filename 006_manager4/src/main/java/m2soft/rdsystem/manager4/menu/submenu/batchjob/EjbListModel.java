/*
 * Lists the EJB JNDI names from the master server as a one-column, read-only table, fetched once
 * when the model is built.
 */
package m2soft.rdsystem.manager4.menu.submenu.batchjob;

import javax.swing.table.AbstractTableModel;

import m2soft.rdsystem.manager4.RDMainFrame;

public class EjbListModel extends AbstractTableModel {

    private static final long serialVersionUID = 4674477453919591922L;

    /**
     * Starts empty so that a failed fetch gives zero rows.
     */
    String[] ejbList = new String[0];

    public EjbListModel(RDMainFrame rootframe) {
        try {
            ejbList = rootframe.getCurrentLogin().getMasterProxy().getEjbManager().getEJBList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRowCount() {
        return ejbList.length;
    }

    public int getColumnCount() {
        return 1;
    }

    /**
     * The column index is ignored, since there is one column.
     */
    public Object getValueAt(int row, int column) {
        return ejbList[row];
    }

    public String getColumnName(int col) {
        return "JNDI Name";
    }
}
