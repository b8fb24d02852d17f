package m2soft.rdsystem.server.core.rddbagent.sap;

/** A parameter or table field sent by the client: name, one-letter SAP type and value. */
public class SapColInfo {

	private String colName;
	private char colType;
	private String paramValue;

	public SapColInfo(String colName, char colType, String paramValue) {
		this.colName = colName;
		this.colType = colType;
		this.paramValue = paramValue;
	}

	public String getColName() {
		return colName;
	}

	public char getColType() {
		return colType;
	}

	public String getParamValue() {
		return paramValue;
	}
}
