package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * A settings file of the server (key=value lines), loaded from its path.
 */
public class RdProperties extends Properties {

	static final long serialVersionUID = 1L;

	/** One key of the file with its value (RDDBConManager walks the pool keys with these). */
	public static class Pair {
		private String key;
		private String value;

		Pair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	private String path = null;

	public RdProperties() {
	}

	/** The settings of the file, as loadFromFile reads them. */
	public RdProperties(String path) {
		loadFromFile(path);
	}

	/** Replaces the settings with those of the file; a missing file leaves them empty. */
	public synchronized void loadFromFile(String path) {
		this.path = path;
		clear();
		if (path == null || !new File(path).exists())
			return;
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			load(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/** Reads the file again (the values are stored in plain text). */
	public void decode() {
		loadFromFile(path);
	}

	/** The value as a number; 0 when absent or not a number. */
	public int getInt(String key) {
		try {
			return Integer.parseInt(getProperty(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBoolean(String key) {
		return "true".equalsIgnoreCase(getProperty(key, "false").trim());
	}

	public synchronized Pair[] getPairs() {
		Object[] keys = keySet().toArray();
		Pair[] pairs = new Pair[keys.length];
		for (int i = 0; i < keys.length; i++)
			pairs[i] = new Pair((String) keys[i], getProperty((String) keys[i]));
		return pairs;
	}
}
