package m2soft.rdsystem.server.core.rddbagent.tpmonitor.meta;

import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;

/** The design of one TP-monitor service unit: its input parameters and its returned columns. */
public class DesignInfo {

	private DesignParamInfo paramInfo;
	private DesignMetaInfo returnInfo;

	public DesignInfo(DesignParamInfo paramInfo, DesignMetaInfo returnInfo) {
		this.paramInfo = paramInfo;
		this.returnInfo = returnInfo;
	}

	public DesignParamInfo getParamInfo() {
		return paramInfo;
	}

	public DesignMetaInfo getReturnInfo() {
		return returnInfo;
	}
}
