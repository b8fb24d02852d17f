package m2soft.rdsystem.server.core.rddbagent.util;

/**
 * The settings of db.properties, the JDBC drivers and connection pools (in the settings folder, RDUtil.getPropDir()).
 */
public class DbPropertyManager extends RdProperties {

	static final long serialVersionUID = 1L;

	private static DbPropertyManager instance = null;

	public static synchronized DbPropertyManager getInstance() {
		if (instance == null) {
			instance = new DbPropertyManager();
			instance.loadFromFile(RDUtil.getDbPropPath());
		}
		return instance;
	}
}
