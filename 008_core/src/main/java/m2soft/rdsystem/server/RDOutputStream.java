package m2soft.rdsystem.server;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The raw body stream of a response: binary data (BLOBs, TR blocks, compressed fetches) and the
 * status lines written before them. Text goes out in the platform charset; lines end with "\n".
 */
public class RDOutputStream extends FilterOutputStream {

	public RDOutputStream(OutputStream o) {
		super(o);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void write(String s) throws IOException {
		write(s.getBytes());
	}

	public void print(String s) throws IOException {
		write(String.valueOf(s));
	}

	public void print(byte[] b) throws IOException {
		write(b);
	}

	public void println(String s) throws IOException {
		write(s + "\n");
	}

	public void println(int i) throws IOException {
		println(String.valueOf(i));
	}
}
