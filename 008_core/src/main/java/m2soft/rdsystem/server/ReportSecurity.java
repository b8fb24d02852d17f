package m2soft.rdsystem.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.TreeSet;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

/**
 * The report groups and users the manager's Report Security screens keep, in the settings folder:
 * reportgroup.properties, one line a group: group=db service,...|sap service,...; and
 * reportuser.properties, one line a user: id=password|group|note.
 */
public class ReportSecurity {

	static String groupFile() {
		return RDUtil.getPropDir() + "/reportgroup.properties";
	}

	static String userFile() {
		return RDUtil.getPropDir() + "/reportuser.properties";
	}

	/** The field of a "a|b|c" line, "" when missing. */
	static String field(String line, int i) {
		String[] f = (line == null ? "" : line).split("\\|", -1);
		return i < f.length ? f[i] : "";
	}

	static String[] list(String s) {
		return s.length() == 0 ? new String[0] : s.split(",");
	}

	static String join(String[] s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; s != null && i < s.length; i++)
			sb.append(i == 0 ? "" : ",").append(s[i]);
		return sb.toString();
	}

	static String[] keys(RdProperties p) {
		return (String[]) new TreeSet(p.keySet()).toArray(new String[0]);
	}

	// groups

	public String[] getGroupNames() {
		return keys(new RdProperties(groupFile()));
	}

	/** Sets the group's DB services (field 0) or SAP services (field 1), making the group if new. */
	synchronized void setServices(String group, String[] services, int kind) throws Exception {
		RdProperties p = new RdProperties(groupFile());
		String line = p.getProperty(group);
		String db = kind == 0 ? join(services) : field(line, 0);
		String sap = kind == 1 ? join(services) : field(line, 1);
		p.setProperty(group, db + "|" + sap);
		MasterManagerImpl.store(p, groupFile(), "RDServer report groups: group=db service,...|sap service,...");
	}

	public void addGroup(String group, String[] services) throws Exception {
		setServices(group, services, 0);
	}

	public void addSapGroup(String group, String[] services) throws Exception {
		setServices(group, services, 1);
	}

	public synchronized void deleteGroup(String group) throws Exception {
		RdProperties p = new RdProperties(groupFile());
		if (p.remove(group) == null) throw new Exception("Group " + group + " not found");
		MasterManagerImpl.store(p, groupFile(), "RDServer report groups: group=db service,...|sap service,...");
	}

	public String[] getServiceList(String group) {
		return list(field(new RdProperties(groupFile()).getProperty(group), 0));
	}

	public String[] getSapServiceList(String group) {
		return list(field(new RdProperties(groupFile()).getProperty(group), 1));
	}

	// users

	public String[] getUserIds() {
		return keys(new RdProperties(userFile()));
	}

	public String[] getUserIds(String[] groups) {
		RdProperties p = new RdProperties(userFile());
		String[] ids = keys(p);
		Vector v = new Vector();
		for (int i = 0; i < ids.length; i++)
			for (int g = 0; g < groups.length; g++)
				if (groups[g].equals(field(p.getProperty(ids[i]), 1))) v.add(ids[i]);
		return (String[]) v.toArray(new String[0]);
	}

	/** The report user's group, null for an id that is no report user. */
	public String getUserGroup(String id) {
		String line = id == null ? null : new RdProperties(userFile()).getProperty(id);
		return line == null ? null : field(line, 1);
	}

	/** Adds the user, or changes an existing user's password, group and note. */
	public synchronized void addUser(String id, String password, String group, String etc) throws Exception {
		RdProperties p = new RdProperties(userFile());
		p.setProperty(id, password + "|" + group + "|" + (etc == null ? "" : etc));
		MasterManagerImpl.store(p, userFile(), "RDServer report users: id=password|group|note");
	}

	/**
	 * Puts the user ids the URL serves, one a line, in the group; a new user gets an empty
	 * password, a known one keeps its password and note.
	 */
	public synchronized void addUserForUrl(String url, String group) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
		RdProperties p = new RdProperties(userFile());
		try {
			for (String id; (id = in.readLine()) != null;) {
				id = id.trim();
				if (id.length() == 0) continue;
				String line = p.getProperty(id);
				p.setProperty(id, field(line, 0) + "|" + group + "|" + field(line, 2));
			}
		} finally {
			in.close();
		}
		MasterManagerImpl.store(p, userFile(), "RDServer report users: id=password|group|note");
	}

	public synchronized void deleteUsers(String[] ids) throws Exception {
		RdProperties p = new RdProperties(userFile());
		for (int i = 0; i < ids.length; i++)
			p.remove(ids[i]);
		MasterManagerImpl.store(p, userFile(), "RDServer report users: id=password|group|note");
	}
}
