/*
 * Keeps report files and their directory records in step: each change normalizes the name with
 * path, checks the tables through exists, changes the disk through file, then writes the records,
 * so a failed check leaves both disk and tables untouched. Deleting or renaming a directory
 * reaches every file, subdirectory and user record whose path starts with that directory, matched
 * with a LIKE prefix that like escapes. Listing and the user lists read the same tables, with
 * MasterManager supplying user groups and the full user list.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.MasterManager;
import m2soft.rdsystem.server.master.manager.ScheduleFileManager;
import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;
import m2soft.rdsystem.server.master.properties.ScheduleFileParams;
import m2soft.rdsystem.server.master.properties.UserTableRecord;

/**
 * The scheduler's report file store: the files under &lt;server.webpath&gt;/&lt;server.mrdpath&gt; (where a
 * schedule's reportfilename is looked up), named by their path from there ("/dir/file.mrd", a
 * directory "/dir/"), with their records in the schedule tables of the server.servicename pool:
 * SCDIRECTORY (directories), SCFILEDESC (files and descriptions), SCUSER (the manager users who may
 * use a directory; an Administrator may use all). A failure comes back as a failed SyncResult with
 * its reason.
 */
public class ScheduleFileManagerImpl implements ScheduleFileManager {

	/**
	 * Supplies the session user's group for listing and the full user list for getNoDirectoryUser.
	 */
	MasterManager master;

	public ScheduleFileManagerImpl(MasterManager master) {
		this.master = master;
	}

	/** "/a//b" or "a/b" as "/a/b", "." and ".." dropped; a directory ends with '/'. */
	static String path(String p, boolean dir) {
		// A leading '/' is always added, plus a trailing one for a directory; backslashes become
		// '/', so "a\b" and "a/b" name the same file.
		String s = ("/" + (p == null ? "" : p.trim()) + (dir ? "/" : "")).replace('\\', '/');
		// Repeats until no empty, "." or ".." segment remains; ".." is removed, not resolved to
		// its parent: "/a/../b" becomes "/a/b", and "/a/.." becomes "/a/".
		while (s.indexOf("//") != -1 || s.indexOf("/./") != -1 || s.indexOf("/../") != -1 || s.endsWith("/.") || s.endsWith("/.."))
			s = (s.endsWith("/.") || s.endsWith("/..") ? s.substring(0, s.lastIndexOf('/') + 1) : s).replace("//", "/").replace("/./", "/").replace("/../", "/");
		return s;
	}

	static File file(String path) {
		RdPropertyManager rp = RdPropertyManager.getInstance();
		return new File(rp.getProperty("server.webpath", ".") + "/" + rp.getProperty("server.mrdpath", "") + path);
	}

	static boolean exists(String table, String column, String value) throws Exception {
		// Every caller passes fixed table and column names; the value is bound, and any returned
		// row means it exists.
		return !ScheduleTables.sql("select " + column + " from " + table + " where " + column + " = ?", new String[] { value }).isEmpty();
	}

	public ScheduleFileInfo[] getScheduleFiles(String sessionUser) throws Exception {
		Vector dirs = ScheduleTables.sql("select dirpath from SCDIRECTORY", new String[0]);
		Vector files = ScheduleTables.sql("select filepath from SCFILEDESC", new String[0]);
		// null marks an Administrator, who sees every record; other users get the directory paths
		// granted to them in SCUSER.
		Vector mine = "Administrator".equals(master.getUserGroup(sessionUser)) ? null
				: ScheduleTables.sql("select dirpath from SCUSER where userid = ?", new String[] { sessionUser });
		TreeMap list = new TreeMap();
		// Files and directories are listed together; TreeMap keys keep them sorted by path and
		// drop a name recorded twice.
		dirs.addAll(files);
		for (int i = 0; i < dirs.size(); i++) {
			String name = (String) dirs.get(i);
			boolean may = mine == null;
			// The !may test ends the loop before mine is read when it is null; otherwise a name is
			// visible if it starts with a granted directory, so "/a/" grants "/a/b/x.mrd".
			for (int j = 0; !may && j < mine.size(); j++) may = name.startsWith((String) mine.get(j));
			File f = file(name);
			// A directory reports size 0; a record whose file is missing gets lastModified 0 and
			// size 0.
			if (may) list.put(name, new ScheduleFileInfo(name, ScheduleManagerImpl.formatDate(new Date(f.lastModified())), f.isFile() ? f.length() : 0));
		}
		return (ScheduleFileInfo[]) list.values().toArray(new ScheduleFileInfo[list.size()]);
	}

	public SyncResult uploadFile(ScheduleFileParams params) throws Exception {
		String name = path(params.getFileName(), false);
		// Everything up to the last '/': "/a/x.mrd" gives "/a/", and a file at the root gives "/".
		String dir = name.substring(0, name.lastIndexOf('/') + 1);
		// The root needs no record; any other parent must first be registered through
		// makeDirectory.
		if (!dir.equals("/") && !exists("SCDIRECTORY", "dirpath", dir)) return new SyncResult(false, "Directory " + dir + " does not exist");
		if (exists("SCFILEDESC", "filepath", name)) return new SyncResult(false, "File " + name + " already exists");
		File f = file(name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(params.getFileData());
		} finally {
			out.close();
		}
		// The record is written only after the data is on disk, so a failed write leaves no
		// record.
		ScheduleTables.sql("insert into SCFILEDESC (filepath, description, regdate) values (?, ?, ?)",
				new String[] { name, params.getDescription(), ScheduleManagerImpl.formatDate(new Date()) });
		return new SyncResult(true, name);
	}

	public SyncResult deleteFile(ScheduleFileParams params) throws Exception {
		String name = path(params.getFileName(), false);
		if (!exists("SCFILEDESC", "filepath", name)) return new SyncResult(false, "File " + name + " does not exist");
		file(name).delete();
		ScheduleTables.sql("delete from SCFILEDESC where filepath = ?", new String[] { name });
		return new SyncResult(true, name);
	}

	public SyncResult makeDirectory(ScheduleFileParams params) throws Exception {
		String parent = path(params.getFilePath(), true);
		// filePath is the parent and fileName the new directory: "a" and "b" give parent "/a/" and
		// directory "/a/b/".
		String dir = path(parent + params.getFileName(), true);
		if (!parent.equals("/") && !exists("SCDIRECTORY", "dirpath", parent)) return new SyncResult(false, "Directory " + parent + " does not exist");
		if (exists("SCDIRECTORY", "dirpath", dir)) return new SyncResult(false, "Directory " + dir + " already exists");
		file(dir).mkdirs();
		ScheduleTables.sql("insert into SCDIRECTORY (dirpath, regdate) values (?, ?)", new String[] { dir, ScheduleManagerImpl.formatDate(new Date()) });
		return new SyncResult(true, dir);
	}

	/** Removes the directory with what it holds: files, subdirectories and users. */
	public SyncResult deleteDirectory(ScheduleFileParams params) throws Exception {
		String dir = path(params.getFilePath(), true);
		if (!exists("SCDIRECTORY", "dirpath", dir)) return new SyncResult(false, "Directory " + dir + " does not exist");
		delete(file(dir));
		String[] tables = { "SCDIRECTORY dirpath", "SCFILEDESC filepath", "SCUSER dirpath" };
		for (int i = 0; i < tables.length; i++) {
			String[] t = tables[i].split(" ");
			// like(dir) matches the directory itself and every path under it, so subdirectories,
			// their files and their user grants are removed too.
			ScheduleTables.sql("delete from " + t[0] + " where " + t[1] + " like ? escape '!'", new String[] { like(dir) });
		}
		return new SyncResult(true, dir);
	}

	static String like(String prefix) {
		// '!' is the escape character, so '!', '%' and '_' in a name match literally: "/a_b/"
		// becomes "/a!_b/%".
		return prefix.replace("!", "!!").replace("%", "!%").replace("_", "!_") + "%";
	}

	static void delete(File f) {
		// Children go first because a directory must be empty before File.delete removes it;
		// listFiles gives null for a plain file, which ends the recursion.
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) delete(in[i]);
		f.delete();
	}

	/** Renames the directory and the records of what it holds. */
	public SyncResult renameDirectory(ScheduleFileParams params) throws Exception {
		String from = path(params.getFilePath(), true);
		String to = path(params.getFilePathNew(), true);
		if (!exists("SCDIRECTORY", "dirpath", from)) return new SyncResult(false, "Directory " + from + " does not exist");
		if (exists("SCDIRECTORY", "dirpath", to)) return new SyncResult(false, "Directory " + to + " already exists");
		// The disk rename must succeed before any record changes.
		if (!file(from).renameTo(file(to))) return new SyncResult(false, "Directory " + from + " can't be renamed to " + to);
		String[] tables = { "SCDIRECTORY dirpath", "SCFILEDESC filepath", "SCUSER dirpath" };
		for (int i = 0; i < tables.length; i++) {
			String[] t = tables[i].split(" ");
			Vector old = ScheduleTables.sql("select " + t[1] + " from " + t[0] + " where " + t[1] + " like ? escape '!'", new String[] { like(from) });
			for (int j = 0; j < old.size(); j++) {
				String p = (String) old.get(j);
				// Swaps the old prefix for the new one: from "/a/" to "/c/" turns "/a/b/x.mrd"
				// into "/c/b/x.mrd".
				ScheduleTables.sql("update " + t[0] + " set " + t[1] + " = ? where " + t[1] + " = ?", new String[] { to + p.substring(from.length()), p });
			}
		}
		return new SyncResult(true, to);
	}

	public Vector getDirectoryUser(String dirPath) throws Exception {
		// Only grants made on exactly this directory; grants on its parent directories are not
		// included.
		return ScheduleTables.sql("select userid from SCUSER where dirpath = ? order by userid", new String[] { path(dirPath, true) });
	}

	public Vector getNoDirectoryUser(String dirPath) throws Exception {
		Vector may = getDirectoryUser(dirPath);
		Vector ret = new Vector();
		UserTableRecord[] users = master.getUserTableRecords();
		for (int i = 0; i < users.length; i++)
			if (!may.contains(users[i].getId())) ret.add(users[i].getId());
		return ret;
	}

	public SyncResult insertUsers(ScheduleFileParams params) throws Exception {
		String dir = path(params.getDirPath(), true);
		if (!exists("SCDIRECTORY", "dirpath", dir)) return new SyncResult(false, "Directory " + dir + " does not exist");
		Vector may = getDirectoryUser(dir);
		for (StringTokenizer st = new StringTokenizer(params.getDirUsers(), ";"); st.hasMoreTokens();) {
			String user = st.nextToken().trim();
			// Blank names and users already granted are skipped; the granted list is read once,
			// before the loop.
			if (!user.equals("") && !may.contains(user)) ScheduleTables.sql("insert into SCUSER (dirpath, userid) values (?, ?)", new String[] { dir, user });
		}
		return new SyncResult(true, dir);
	}

	public SyncResult deleteUsers(ScheduleFileParams params) throws Exception {
		String dir = path(params.getDirPath(), true);
		for (StringTokenizer st = new StringTokenizer(params.getDirUsers(), ";"); st.hasMoreTokens();)
			ScheduleTables.sql("delete from SCUSER where dirpath = ? and userid = ?", new String[] { dir, st.nextToken().trim() });
		return new SyncResult(true, dir);
	}
}
