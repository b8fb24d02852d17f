package m2soft.rdsystem.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * The text side of a response: lines and values in the request charset. It keeps no buffer of its
 * own, so text and the raw bytes written through print(byte[]) or through the RDOutputStream under
 * it reach the client in the order they were written. Lines end with "\n".
 */
public class RDOutputStreamWriter extends Writer {

	private OutputStream out;
	private String charset;

	public RDOutputStreamWriter(OutputStream out, String charset) {
		this.out = out;
		this.charset = charset;
	}

	public void write(char[] cbuf, int off, int len) throws IOException {
		write(new String(cbuf, off, len));
	}

	public void write(String s) throws IOException {
		out.write(charset == null ? s.getBytes() : s.getBytes(charset));
	}

	public void write(byte[] b) throws IOException {
		out.write(b);
	}

	public void print(String s) throws IOException {
		write(String.valueOf(s));
	}

	public void print(char c) throws IOException {
		write(String.valueOf(c));
	}

	public void print(int i) throws IOException {
		write(String.valueOf(i));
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

	public void println(Object o) throws IOException {
		println(String.valueOf(o));
	}

	public void println(byte[] b) throws IOException {
		write(b);
		write("\n");
	}

	/** Errors of a client that went away are left to the next write. */
	public void flush() {
		try {
			out.flush();
		} catch (IOException e) {
		}
	}

	public void close() {
		try {
			out.close();
		} catch (IOException e) {
		}
	}
}
