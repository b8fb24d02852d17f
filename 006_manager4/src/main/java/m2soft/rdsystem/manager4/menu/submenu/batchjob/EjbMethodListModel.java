/*
 * Table model that asks the master server's EJB manager for one EJB's method list when it is
 * built, then splits each entry on '|' into three fields. The table shows the first two fields,
 * and the accessors return each of the three by row.
 */
package m2soft.rdsystem.manager4.menu.submenu.batchjob;

import java.util.StringTokenizer;

import javax.swing.table.AbstractTableModel;

import m2soft.rdsystem.manager4.RDMainFrame;

public class EjbMethodListModel extends AbstractTableModel {

	private static final long serialVersionUID = -1893663388381353203L;

	/**
	 * There are only two headers, so the third field (index 2) is never a visible column and can
	 * be read only through getMethodName.
	 */
	static String[] col_header = new String[]{"Method Name", "Return Type"};

    String[] methodList = new String[0];
    String[][] methodSet = new String[0][0];

	public EjbMethodListModel(RDMainFrame rootframe, String ejbName) {

		try{
			methodList = rootframe.getCurrentLogin().getMasterProxy().getEjbManager().getEJBMethod(ejbName);
		} catch (Exception e){
			e.printStackTrace();
		}

		// If the fetch throws or returns null or nothing, methodSet stays a 0x0 array and the
		// table shows no rows.
		if (methodList != null && methodList.length > 0){
			methodSet = new String[methodList.length][3];

			for (int i = 0; i < methodList.length; i++){
				StringTokenizer tokens = new StringTokenizer(methodList[i], "|");
				// Each entry needs at least three '|'-separated tokens, or nextElement throws
				// NoSuchElementException out of the constructor. Tokens after the third are
				// ignored.
				methodSet[i][0] = (String)tokens.nextElement();
				methodSet[i][1] = (String)tokens.nextElement();
				methodSet[i][2] = (String)tokens.nextElement();
			}
		}
	}
	
	@Override
	public int getRowCount() {
		
		return methodSet.length;
	}

	@Override
	public int getColumnCount() {

		return col_header.length;
	}

	@Override
	public Object getValueAt(int row, int column) {
		
		return methodSet[row][column];
	}

	public String getColumnName(int col) {

		return col_header[col];
	}

    public String getRdMethodName(int index){

        return methodSet[index][0];
    }

    public String getReturnType(int index){

        return methodSet[index][1];
    }

    public String getMethodName(int index){

        return methodSet[index][2];
    }
}
