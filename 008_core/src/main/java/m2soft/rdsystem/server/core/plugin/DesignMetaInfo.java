package m2soft.rdsystem.server.core.plugin;

/** The result columns of a plug-in unit, in output order. */
public class DesignMetaInfo {

	private ColumnInfo[] columns;

	public DesignMetaInfo(ColumnInfo[] columns) {
		this.columns = columns == null ? new ColumnInfo[0] : columns;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public ColumnInfo getColumnInfo(int index) {
		return columns[index];
	}

	public ColumnInfo[] getColumnInfos() {
		return columns;
	}
}
