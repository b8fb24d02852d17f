package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Reads a file that lies on a web server (report parameters, mail lists, XML messages).
 */
public class URLData {

	private String charset = null;

	public void setCharSet(String charset) {
		this.charset = charset;
	}

	/** Whether the path names a file on the network rather than a local one. */
	public boolean isDownloadfile(String path) {
		if (path == null)
			return false;
		String p = path.trim().toLowerCase();
		return p.startsWith("http://") || p.startsWith("https://") || p.startsWith("ftp://");
	}

	/** The content as text in the charset set (else the platform's). */
	public String get(String url) throws IOException {
		byte[] b = read(url);
		return charset == null ? new String(b) : new String(b, charset);
	}

	public String getUTF(String url) throws IOException {
		return new String(read(url), "UTF-8");
	}

	/** Saves the content into the local file. */
	public void get(String url, String localPath) throws IOException {
		OutputStream out = new FileOutputStream(localPath);
		try {
			out.write(read(url));
		} finally {
			out.close();
		}
	}

	private byte[] read(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bout.write(buf, 0, n);
			return bout.toByteArray();
		} finally {
			in.close();
		}
	}
}
