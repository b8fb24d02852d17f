package m2soft.rdsystem.server.core.rddbagent.rdfile;

import m2soft.rdsystem.server.logger.RdFileLogger;

/** RdFileGenarator for a report on an SAP service (MRD service type 16). */
public class RdFileGenaratorSap extends RdFileGenarator {

	public RdFileGenaratorSap(String mrdPath, String tempDir, String option, RdFileLogger logger, String param, boolean unicode) {
		super(null, mrdPath, tempDir, option, logger, param);
	}
}
