package m2soft.rdsystem.server.master.properties;

/**
 * db.properties is faulty (a wrong DB URL, WAS pools, a JDBC driver not found).
 */
public class DBPropertiesException extends PropertiesException {

	static final long serialVersionUID = 1L;

	public DBPropertiesException(String message, String[] errorKeyList) {
		super(message, errorKeyList);
	}
}
