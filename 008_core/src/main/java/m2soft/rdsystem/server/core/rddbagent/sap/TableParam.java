package m2soft.rdsystem.server.core.rddbagent.sap;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An import table of an RFC call as the client sends it: the fields in "itable"
 * (TABLE|FIELD|t|FIELD|t..., t the one-letter SAP type) and the rows in "idata"
 * (TABLE{value~|~value~|~...}, the values of all rows one after another, each field in turn).
 */
public class TableParam {

	private String tableName;
	private SapColInfo[] columns;
	private Vector rows = new Vector();

	public TableParam(String tableName, String itable, String idata) {
		this.tableName = tableName;
		StringTokenizer st = new StringTokenizer(itable.substring(itable.indexOf('|') + 1), "|");
		Vector cols = new Vector();
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			char type = st.hasMoreTokens() ? st.nextToken().charAt(0) : 'C';
			cols.add(new SapColInfo(name, type, null));
		}
		columns = (SapColInfo[]) cols.toArray(new SapColInfo[cols.size()]);
		if (idata == null || columns.length == 0) return;
		String data = idata.substring(idata.indexOf('{') + 1);
		if (data.endsWith("}")) data = data.substring(0, data.length() - 1);
		Vector values = new Vector();
		int from = 0, at;
		while ((at = data.indexOf(SapService.TABLE_DATA_DELIMETER, from)) != -1) {
			values.add(data.substring(from, at));
			from = at + SapService.TABLE_DATA_DELIMETER.length();
		}
		if (from < data.length()) values.add(data.substring(from));
		for (int i = 0; i + columns.length <= values.size(); i += columns.length) {
			String[] row = new String[columns.length];
			for (int j = 0; j < columns.length; j++) row[j] = (String) values.get(i + j);
			rows.add(row);
		}
	}

	public String getTableName() {
		return tableName;
	}

	public int getNumRows() {
		return rows.size();
	}

	/** The rows, each a String[] of the field values. */
	public Vector getRows() {
		return rows;
	}

	public SapColInfo[] getColumnInfos() {
		return columns;
	}

	public int getNumFields() {
		return columns.length;
	}
}
