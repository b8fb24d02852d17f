package m2soft.rdsystem.server.dm.client;

import java.io.File;

/**
 * One schedule output for the DM (document) server: its id and folder, the report name, and the
 * files of the report (mrd), its data (txt) and its page (html), with the images they show.
 */
public class DMItem {

	private String id;
	private String subdir;
	private String name;
	private File mrd;
	private File txt;
	private File html;
	private DMImageStorage images = null;

	public DMItem(String id, String subdir, String name, File mrd, File txt, File html) {
		this.id = id;
		this.subdir = subdir;
		this.name = name;
		this.mrd = mrd;
		this.txt = txt;
		this.html = html;
	}

	public void setDMImageStorage(DMImageStorage images) {
		this.images = images;
	}

	public String getId() {
		return id;
	}

	public String getSubdir() {
		return subdir;
	}

	public String getName() {
		return name;
	}

	public File getMrd() {
		return mrd;
	}

	public File getTxt() {
		return txt;
	}

	public File getHtml() {
		return html;
	}

	public DMImageStorage getDMImageStorage() {
		return images;
	}
}
