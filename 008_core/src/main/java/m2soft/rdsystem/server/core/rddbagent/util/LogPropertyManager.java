package m2soft.rdsystem.server.core.rddbagent.util;

/**
 * The settings of log.properties, the monitoring and EJB log settings (in the settings folder, RDUtil.getPropDir()).
 */
public class LogPropertyManager extends RdProperties {

	static final long serialVersionUID = 1L;

	private static LogPropertyManager instance = null;

	public static synchronized LogPropertyManager getInstance() {
		if (instance == null) {
			instance = new LogPropertyManager();
			instance.loadFromFile(RDUtil.getLogPropPath());
		}
		return instance;
	}
}
