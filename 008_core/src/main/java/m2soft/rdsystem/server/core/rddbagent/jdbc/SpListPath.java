package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * The stored-procedure list an administrator keeps for a service, so the driver needn't be asked:
 * the file <settings folder>/splist/<service>.txt, one "name|type" line a procedure. Without the
 * file the list is empty.
 */
public class SpListPath {

	private static Hashtable instances = new Hashtable();

	private Vector spInfos = new Vector();

	/** @param reload read the file again */
	public static synchronized SpListPath getInstance(String service, boolean reload) {
		SpListPath p = (SpListPath) instances.get(service);
		if (p == null || reload) {
			p = new SpListPath(new File(RDUtil.getPropDir() + "/splist/" + service + ".txt"));
			instances.put(service, p);
		}
		return p;
	}

	private SpListPath(File file) {
		if (!file.exists())
			return;
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					int i = line.lastIndexOf('|');
					if (i <= 0)
						continue;
					SpColsInfo sp = new SpColsInfo();
					sp.setSpName(line.substring(0, i).trim());
					try {
						sp.setSpType(Short.parseShort(line.substring(i + 1).trim()));
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
						continue;
					}
					spInfos.addElement(sp);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector getCacheSpInfo() {
		return spInfos;
	}

	/** The type of the procedure as a number string, or null when the list lacks it. */
	public String getSpType(String procName) {
		for (int i = 0; i < spInfos.size(); i++) {
			SpInfo sp = (SpInfo) spInfos.elementAt(i);
			if (sp.getSpName().equalsIgnoreCase(procName))
				return String.valueOf(sp.getSpType());
		}
		return null;
	}
}
