package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.File;

/**
 * The licence-file decoder. It decodes nothing: no licence file is accepted, so the server runs
 * in its unlicensed state.
 */
public class Cd {

	public byte[] Decode(File file) throws Exception {
		throw new Exception("license file not accepted: " + file);
	}
}
