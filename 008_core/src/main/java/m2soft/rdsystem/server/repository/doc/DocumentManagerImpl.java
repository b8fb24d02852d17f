package m2soft.rdsystem.server.repository.doc;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import m2soft.rdsystem.server.MasterManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.DocumentManager;
import m2soft.rdsystem.server.master.properties.DirectoryInfo;
import m2soft.rdsystem.server.master.properties.DocumentCommandInfo;
import m2soft.rdsystem.server.master.properties.DocumentFileInfo;

/**
 * The master's document manager over the repository of the opcodes 190-196 (rd.properties
 * repository.path, default <server folder>/repository). The records of its folders and documents
 * are kept beside it, in <repository>.properties, one line a path ("/folder/document"):
 * path=groups|description|checked out by. A folder's groups are the report groups that may use it,
 * a document's the group that may run it. The records are changed under the class's lock.
 */
public class DocumentManagerImpl implements DocumentManager {

	static final String COMMENT = "RDServer document records: path=groups|description|checked out by";

	/** The repository folder; an empty repository.path (Config > Document left empty) takes the default. */
	public static File root() throws IOException {
		String path = RdPropertyManager.getInstance().getProperty("repository.path", "").trim();
		return new File(path.length() == 0 ? RDUtil.getRDSERVER_DIR() + "/repository" : path).getCanonicalFile();
	}

	static File recordFile() throws IOException {
		File root = root();
		return new File(root.getParentFile(), root.getName() + ".properties");
	}

	static RdProperties records() throws IOException {
		return new RdProperties(recordFile().getPath());
	}

	static void store(RdProperties p) throws IOException {
		MasterManagerImpl.store(p, recordFile().getPath(), COMMENT);
	}

	/** The path of a file of the repository as the records name it ("/a/b.mrd"). */
	static String key(File f) throws IOException {
		String root = root().getPath(), path = f.getCanonicalPath();
		if (!path.equals(root) && !path.startsWith(root + File.separator)) throw new IOException("Invalid path: " + f);
		return path.substring(root.length()).replace(File.separatorChar, '/');
	}

	static File file(String dir, String name) throws IOException {
		File f = new File(root(), dir + "/" + name).getCanonicalFile();
		key(f);
		return f;
	}

	static String field(RdProperties p, String key, int i) {
		return (p.getProperty(key, "") + "||").split("\\|", -1)[i];
	}

	static void set(RdProperties p, String key, int i, String value) {
		String[] f = (p.getProperty(key, "") + "||").split("\\|", -1);
		f[i] = value == null ? "" : value.replace('|', ' ');
		p.setProperty(key, f[0] + "|" + f[1] + "|" + f[2]);
	}

	// check-out and check-in (opcodes 195, 196)

	/** Records the user's check-out of the document; the user holding it when another has it, else null. */
	public static synchronized String checkOut(File f, String user) throws IOException {
		if (!f.isFile()) return null;
		RdProperties p = records();
		String by = field(p, key(f), 2);
		if (by.length() > 0 && !by.equals(user)) return by;
		set(p, key(f), 2, user);
		store(p);
		return null;
	}

	/** Frees the user's check-out of the document; false when the user has not checked it out. */
	public static synchronized boolean checkIn(File f, String user) throws IOException {
		RdProperties p = records();
		if (user == null || !user.equals(field(p, key(f), 2))) return false;
		set(p, key(f), 2, "");
		store(p);
		return true;
	}

	// folders

	public DefaultMutableTreeNode getAccessTreeModel(DocumentCommandInfo info) throws Exception {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode("/");
		addFolders(node, root(), records());
		return node;
	}

	void addFolders(DefaultMutableTreeNode node, File dir, RdProperties p) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) return;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) continue;
			String key = key(files[i]);
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(
					new DirectoryInfo(files[i].getName(), field(p, key, 0), field(p, key, 1)));
			node.add(child);
			addFolders(child, files[i], p);
		}
	}

	/** The documents of the folder; of every folder for "/" (the manager's "All files"), the repository made if missing. */
	public DocumentFileInfo[] getDocumentFileInfo(DocumentCommandInfo info) throws Exception {
		Vector v = new Vector();
		root().mkdirs();
		addDocuments(v, file(info.getCurrentDir(), ""), records(), "/".equals(info.getCurrentDir()));
		return (DocumentFileInfo[]) v.toArray(new DocumentFileInfo[0]);
	}

	void addDocuments(Vector v, File dir, RdProperties p, boolean all) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) throw new IOException("Folder not found: " + key(dir));
		Arrays.sort(files);
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < files.length; i++) {
			String key = key(files[i]);
			if (files[i].isDirectory()) {
				if (all) addDocuments(v, files[i], p, all);
				continue;
			}
			String by = field(p, key, 2);
			v.add(new DocumentFileInfo(key(dir), files[i].getName(), field(p, key, 1),
					date.format(new Date(files[i].lastModified())), files[i].length(), by.length() > 0, by, field(p, key, 0)));
		}
	}

	public SyncResult createDirectory(DocumentCommandInfo info) throws Exception {
		synchronized (DocumentManagerImpl.class) {
			File f = file(info.getParentDir(), info.getCurrentDir());
			if (f.exists() || !f.mkdirs()) return new SyncResult(false, "Unable to make the folder " + key(f));
			RdProperties p = records();
			set(p, key(f), 1, info.getDescription());
			store(p);
			return new SyncResult(true);
		}
	}

	/** Drops (or, with a new key, moves) the records of the path and of all beneath it. */
	static void moveRecords(RdProperties p, String from, String to) {
		for (Iterator i = new TreeSet(p.keySet()).iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (!key.equals(from) && !key.startsWith(from + "/")) continue;
			String value = (String) p.remove(key);
			if (to != null) p.setProperty(to + key.substring(from.length()), value);
		}
	}

	/** Deletes an empty folder. */
	public SyncResult deleteDirectory(DocumentCommandInfo info) throws Exception {
		synchronized (DocumentManagerImpl.class) {
			File f = file(info.getCurrentDir(), "");
			if (f.equals(root()) || !f.isDirectory() || !f.delete()) return new SyncResult(false, "Unable to delete the folder " + key(f));
			RdProperties p = records();
			moveRecords(p, key(f), null);
			store(p);
			return new SyncResult(true);
		}
	}

	public SyncResult renameDirectory(DocumentCommandInfo info) throws Exception {
		synchronized (DocumentManagerImpl.class) {
			File f = file(info.getCurrentDir(), ""), to = file(info.getRenameDir(), "");
			if (f.equals(root()) || to.exists() || !f.renameTo(to)) return new SyncResult(false, "Unable to rename the folder " + key(f));
			RdProperties p = records();
			moveRecords(p, key(f), key(to));
			store(p);
			return new SyncResult(true);
		}
	}

	// groups

	public String[] getAccessGroups(DocumentCommandInfo info) throws Exception {
		String groups = field(records(), key(file(info.getCurrentDir(), "")), 0);
		return groups.length() == 0 ? new String[0] : groups.split(",");
	}

	public SyncResult setAccessGroup(DocumentCommandInfo info) throws Exception {
		synchronized (DocumentManagerImpl.class) {
			RdProperties p = records();
			set(p, key(file(info.getCurrentDir(), "")), 0, info.getGroup());
			store(p);
			return new SyncResult(true);
		}
	}

	public void setEnabledGroups(DocumentCommandInfo[] infos) throws Exception {
		synchronized (DocumentManagerImpl.class) {
			RdProperties p = records();
			for (int i = 0; i < infos.length; i++)
				set(p, key(file(infos[i].getCurrentDir(), infos[i].getFileName())), 0, infos[i].getGroup());
			store(p);
		}
	}

	/** Frees the check-outs of the documents given (the manager leaves the others null). */
	public SyncResult setUndoCheckOut(DocumentCommandInfo[] infos) throws Exception {
		synchronized (DocumentManagerImpl.class) {
			RdProperties p = records();
			for (int i = 0; i < infos.length; i++)
				if (infos[i] != null) set(p, key(file(infos[i].getCurrentDir(), infos[i].getFileName())), 2, "");
			store(p);
			return new SyncResult(true);
		}
	}
}
