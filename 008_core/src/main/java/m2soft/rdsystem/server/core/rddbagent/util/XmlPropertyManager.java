package m2soft.rdsystem.server.core.rddbagent.util;

/**
 * The settings of xml.properties, the URLs of the XML message services (in the settings folder, RDUtil.getPropDir()).
 */
public class XmlPropertyManager extends RdProperties {

	static final long serialVersionUID = 1L;

	private static XmlPropertyManager instance = null;

	public static synchronized XmlPropertyManager getInstance() {
		if (instance == null) {
			instance = new XmlPropertyManager();
			instance.loadFromFile(RDUtil.getXmlPropPath());
		}
		return instance;
	}
}
