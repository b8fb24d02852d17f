package m2soft.rdsystem.server.core.rddbagent.jdbc;

/**
 * A column of a stored procedure's result set: its name, RD type code and name (RDJDBCHelper.S_*),
 * and display size.
 */
public class ColInfo {

	public String colName;
	public int rdType;
	public String rdTypeToString;
	public int length;

	public ColInfo(String colName, int rdType, String rdTypeToString, int length) {
		this.colName = colName;
		this.rdType = rdType;
		this.rdTypeToString = rdTypeToString;
		this.length = length;
	}
}
