package m2soft.rdsystem.server.core.plugin;

/**
 * One argument of a plug-in call: the parameter's name and its value as text. The first number is
 * what the caller knows of the parameter: its position (ProFrame) or its java.sql.Types code (WebT).
 */
public class ArgumentInfo {

	private int type;
	private String columnName;
	private String value;

	public ArgumentInfo(int type, String columnName, String value) {
		this.type = type;
		this.columnName = columnName;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getValue() {
		return value;
	}
}
