package m2soft.rdsystem.server.core.plugin;

/** One result column of a plug-in unit: name, java.sql.Types code and maximum length. */
public class ColumnInfo {

	private String columnName;
	private int type;
	private int maxLength;

	public ColumnInfo(String columnName, int type, int maxLength) {
		this.columnName = columnName;
		this.type = type;
		this.maxLength = maxLength;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getTypeOfJavaSqlTypes() {
		return type;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
