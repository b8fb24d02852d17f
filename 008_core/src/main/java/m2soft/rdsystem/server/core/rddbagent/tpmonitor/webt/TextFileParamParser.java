/*
 * The constructor reads the file once. For each pool named in "pools" it builds a WebTMetaInfo
 * with the pool's ip, port, fdl, unit names and one DesignInfo per unit, taken from the unit's
 * param and return specs. The same objects are reachable by pool name through getWebTMetaInfo and
 * in the order of "pools" through getMetaInfos. A missing file, a spec without exactly three
 * fields, or a non-numeric type or length makes the constructor throw, so no partial result is
 * kept.
 */
package m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.plugin.ParamInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.meta.DesignInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.webt.meta.WebTMetaInfo;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * Reads the WebT meta text file, webt.properties in the settings folder (RDUtil.getPropDir()), in
 * properties form:
 * <pre>
 * pools=POOL1
 * POOL1.ip=127.0.0.1
 * POOL1.port=8888
 * POOL1.fdl=/path/fields.fdl
 * POOL1.services=TOUPPER
 * POOL1.TOUPPER.param=INPUT|12|100          (name|java.sql.Types code|max length, comma separated)
 * POOL1.TOUPPER.return=OUTPUT|12|100
 * </pre>
 */
public class TextFileParamParser {

	/**
	 * If "pools" lists a name twice, the later entry replaces the earlier one here, while the
	 * array keeps both.
	 */
	private Hashtable pools = new Hashtable();
	private WebTMetaInfo[] infos;

	public TextFileParamParser() throws Exception {
		Properties p = new Properties();
		File file = new File(RDUtil.getPropDir(), "webt.properties");
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		// split trims each token and drops empty ones, so "A, ,B" gives {"A","B"}. An unset
		// "pools" gives no pools.
		String[] names = split(p.getProperty("pools", ""), ",");
		infos = new WebTMetaInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			String pool = names[i];
			String[] units = split(p.getProperty(pool + ".services", ""), ",");
			Hashtable designs = new Hashtable();
			for (int j = 0; j < units.length; j++) {
				String[] params = split(p.getProperty(pool + "." + units[j] + ".param", ""), ",");
				ParamInfo[] pinfos = new ParamInfo[params.length];
				for (int k = 0; k < params.length; k++) {
					String[] f = fields(params[k]);
					// "INPUT|12|100" gives the name INPUT, type 12 and maximum length 100.
					pinfos[k] = new ParamInfo(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				}
				String[] returns = split(p.getProperty(pool + "." + units[j] + ".return", ""), ",");
				ColumnInfo[] cinfos = new ColumnInfo[returns.length];
				for (int k = 0; k < returns.length; k++) {
					String[] f = fields(returns[k]);
					cinfos[k] = new ColumnInfo(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				}
				designs.put(units[j], new DesignInfo(new DesignParamInfo(pinfos), new DesignMetaInfo(cinfos)));
			}
			// ip and port are null when unset; fdl defaults to an empty string.
			infos[i] = new WebTMetaInfo(pool, p.getProperty(pool + ".ip"), p.getProperty(pool + ".port"),
					p.getProperty(pool + ".fdl", ""), units, designs);
			pools.put(pool, infos[i]);
		}
	}

	/** pool name -> WebTMetaInfo */
	public Hashtable getWebTMetaInfo() {
		return pools;
	}

	public WebTMetaInfo[] getMetaInfos() {
		return infos;
	}

	/**
	 * "A|12" throws. "A||12|100" passes, because StringTokenizer treats consecutive delimiters as
	 * one.
	 */
	private static String[] fields(String spec) throws Exception {
		String[] f = split(spec, "|");
		if (f.length != 3) throw new Exception("WebT meta: name|type|length expected, got " + spec);
		return f;
	}

	private static String[] split(String text, String delim) {
		Vector v = new Vector();
		// Every character of delim counts as a separator, and empty tokens between adjacent
		// separators are never returned.
		StringTokenizer st = new StringTokenizer(text, delim);
		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();
			if (!s.equals("")) v.add(s);
		}
		return (String[]) v.toArray(new String[v.size()]);
	}
}
