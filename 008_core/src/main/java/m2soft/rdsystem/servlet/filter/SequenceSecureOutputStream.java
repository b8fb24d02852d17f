package m2soft.rdsystem.servlet.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The reply to a client that sent its query encoded (header encsql=1 with server.filteroption=1):
 * every byte is rotated by the shift the key in the header SS carries (the key itself is only
 * sent), to the left, or to the right when reverse is set.
 */
public class SequenceSecureOutputStream extends FilterOutputStream {

	private int shift;
	private boolean reverse;

	public SequenceSecureOutputStream(OutputStream out, int leftShift, boolean reverse, String key) {
		super(out);
		this.shift = leftShift;
		this.reverse = reverse;
	}

	public void write(int b) throws IOException {
		out.write(reverse ? BitShift.rotateRight(b, shift) : BitShift.rotateLeft(b, shift));
	}

	public void write(byte[] b, int off, int len) throws IOException {
		byte[] buf = new byte[len];
		for (int i = 0; i < len; i++)
			buf[i] = (byte) (reverse ? BitShift.rotateRight(b[off + i], shift) : BitShift.rotateLeft(b[off + i], shift));
		out.write(buf);
	}
}
