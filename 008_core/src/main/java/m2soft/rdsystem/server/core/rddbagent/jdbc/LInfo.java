package m2soft.rdsystem.server.core.rddbagent.jdbc;

/**
 * The decoded licence record as the agent's licence check (L) reads it: the export licence record
 * with the machine binding. As no licence is decoded (util.Cd), it grants nothing.
 */
public class LInfo extends m2soft.rdsystem.server.core.rddbagent.util.serverexport.LInfo {

	public LInfo(byte[] decoded) throws Exception {
		super(decoded);
	}

	/** The bound MAC address, or null. */
	public String g11() {
		return null;
	}

	/** The bound CPU count, or null. */
	public String g12() {
		return null;
	}
}
