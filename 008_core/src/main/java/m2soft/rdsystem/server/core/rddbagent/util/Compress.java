/*
 * Reads the input to its end in 4 KB chunks and deflates it into memory; the caller's stream stays
 * open.
 */
package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Compresses a fetch result for the viewer's compressed transfer (zlib format).
 */
public class Compress {

	public byte[] CompressData(BufferedInputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DeflaterOutputStream zout = new DeflaterOutputStream(bout);
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			zout.write(buf, 0, n);
		// Closing writes the final deflate block and the Adler-32 checksum; reading bout before
		// this would give truncated data.
		zout.close();
		return bout.toByteArray();
	}
}
