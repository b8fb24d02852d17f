package m2soft.rdsystem.server.core.rddbagent.util.serverexport;

/**
 * The decoded licence record. It holds the bytes it is given; as no licence is decoded (util.Cd),
 * it grants nothing: no version, no user count, no term, no binding, no export type.
 */
public class LInfo {

	private byte[] decoded;

	public LInfo(byte[] decoded) {
		this.decoded = decoded;
	}

	/** The licence version, or null. */
	public String g2() {
		return null;
	}

	/** The user limit (0 means 1000). */
	public int g3() {
		return 0;
	}

	/** The term, yyyyMMddyyyyMMdd, or null. */
	public String g4() {
		return null;
	}

	/** The company name, or null. */
	public String g5() {
		return null;
	}

	/** Whether it is a unicode licence. */
	public boolean g8() {
		return false;
	}

	/** The bound IP address, or null. */
	public String g10() {
		return null;
	}

	/** The export flags, "0,1,...", or null. */
	public String getExportLicense() {
		return null;
	}

	public String getPermittedExportLicenseTypeNames() {
		return "";
	}

	public boolean isPermitExportLicense(int type) throws Exception {
		return false;
	}
}
