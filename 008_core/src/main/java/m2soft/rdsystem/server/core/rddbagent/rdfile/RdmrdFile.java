package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.File;
import java.nio.file.Files;

/**
 * Reads the data service type an MRD file declares: the number in its "(ST:){n}" item, written
 * in the "(tag:){value}" form the MRD items use (TalsaraAgent reads "(el:){(PO:){w,h}" the same
 * way). 12 is a report on a database service, 16 one on an SAP service; 0 when none is declared.
 */
public class RdmrdFile {

	private String mrdPath;
	private int serviceType = 0;

	public RdmrdFile(String mrdPath) {
		this.mrdPath = mrdPath;
	}

	public void _Execute() throws Exception {
		String mrd = new String(Files.readAllBytes(new File(mrdPath).toPath()), "ISO-8859-1");
		int i = mrd.indexOf("(ST:){");
		if (i == -1) return;
		int j = mrd.indexOf('}', i);
		if (j == -1) return;
		try {
			serviceType = Integer.parseInt(mrd.substring(i + 6, j).trim());
		} catch (NumberFormatException e) {
			serviceType = 0;
		}
	}

	public int getserviceType() {
		return serviceType;
	}
}
