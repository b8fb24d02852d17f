package m2soft.rdsystem.server.core.rddbagent.jdbc;

/**
 * A parameter of a stored procedure, as DatabaseMetaData.getProcedureColumns describes it.
 */
public class SpColInfo implements java.io.Serializable {

	static final long serialVersionUID = 1L;

	private String colName;
	private int spColtype;
	private int dataType;
	private int length;
	private boolean nullAllow;

	/**
	 * @param spColtype DatabaseMetaData.procedureColumnIn, ...Out, ...InOut, ...Result
	 * @param dataType the java.sql.Types code the driver gives (-10 for an Oracle cursor)
	 */
	public SpColInfo(String colName, int spColtype, int dataType, int length, boolean nullAllow) {
		this.colName = colName;
		this.spColtype = spColtype;
		this.dataType = dataType;
		this.length = length;
		this.nullAllow = nullAllow;
	}

	public String getColName() {
		return colName;
	}

	public int getSpColtype() {
		return spColtype;
	}

	public int getProcedureColumnType() {
		return spColtype;
	}

	public int getDataType() {
		return dataType;
	}

	public int getType() {
		return dataType;
	}

	public int getLength() {
		return length;
	}

	public boolean getNullAllow() {
		return nullAllow;
	}
}
