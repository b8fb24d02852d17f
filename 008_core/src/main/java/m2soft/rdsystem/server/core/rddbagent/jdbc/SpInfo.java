package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.util.Vector;

/**
 * A stored procedure: its name, its kind (DatabaseMetaData.procedureReturnsResult ...) and its
 * parameters (SpColInfo) once they were read.
 */
public class SpInfo implements java.io.Serializable {

	static final long serialVersionUID = 1L;

	private String spName;
	private short spType;
	private Vector spParamInfo = new Vector();

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}

	public short getSpType() {
		return spType;
	}

	public void setSpType(short spType) {
		this.spType = spType;
	}

	public Vector getSpParamInfo() {
		return spParamInfo;
	}

	/** Whether a parameter is an Oracle cursor (its result set comes back through it). */
	public boolean isExistOracleCursor() {
		for (int i = 0; i < spParamInfo.size(); i++) {
			if (((SpColInfo) spParamInfo.elementAt(i)).getType() == RDJDBCHelper.ORACLE_CURSOR_TYPE)
				return true;
		}
		return false;
	}
}
