package m2soft.rdsystem.server.core.plugin;

/** The input parameters of a plug-in unit, in call order. */
public class DesignParamInfo {

	private ParamInfo[] params;

	public DesignParamInfo(ParamInfo[] params) {
		this.params = params == null ? new ParamInfo[0] : params;
	}

	public int getParamCount() {
		return params.length;
	}

	public ParamInfo[] getParamInfos() {
		return params;
	}

	public ParamInfo getParamInfo(int index) {
		return params[index];
	}
}
