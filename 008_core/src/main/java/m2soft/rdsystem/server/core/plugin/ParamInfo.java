package m2soft.rdsystem.server.core.plugin;

/** One input parameter of a plug-in unit: name, java.sql.Types code and maximum length. */
public class ParamInfo {

	private String paramName;
	private int type;
	private int maxLength;

	public ParamInfo(String paramName, int type, int maxLength) {
		this.paramName = paramName;
		this.type = type;
		this.maxLength = maxLength;
	}

	public String getParamName() {
		return paramName;
	}

	public int getType() {
		return type;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
