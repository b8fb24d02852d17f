package m2soft.rdsystem.server.core.rddbagent.util;

/**
 * The settings of rd.properties, the server's main settings (in the settings folder, RDUtil.getPropDir()).
 */
public class RdPropertyManager extends RdProperties {

	static final long serialVersionUID = 1L;

	private static RdPropertyManager instance = null;

	public static synchronized RdPropertyManager getInstance() {
		if (instance == null) {
			instance = new RdPropertyManager();
			instance.loadFromFile(RDUtil.getRDServerSetupConfig());
		}
		return instance;
	}

	/** Reads rd.properties again. */
	public static void decodeInstance() {
		getInstance().decode();
	}
}
