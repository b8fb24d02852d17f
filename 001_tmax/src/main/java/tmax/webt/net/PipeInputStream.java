/*
 * Reads bytes from a connected pipe descriptor through a native call and passes the owning
 * PipeSocketImpl's current timeout on every read. A negative native result sets an end-of-stream
 * flag, after which every read returns -1 without calling native code. The single-byte read goes
 * through the array read.
 */
package tmax.webt.net;

import java.io.IOException;
import java.io.InputStream;

class PipeInputStream extends InputStream {
    private int				fd;
    private PipeSocketImpl	impl;
    private boolean			eof;
    private byte[]			temp;

    PipeInputStream(int fd, PipeSocketImpl impl) throws IOException	{
	this.fd	= fd;
	this.impl = impl;
    }

    private native int pipeRead(byte[] b, int off, int len, int file, int timeout) throws IOException;

    public int read(byte[] b) throws IOException {
	return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
	if (b == null) {
	    throw new NullPointerException();
	}
	else if ((off < 0) || (off > b.length) || (len < 0) ||
		 ((off + len) > b.length) || ((off + len) < 0)) {
	    throw new IndexOutOfBoundsException();
	}
	else if (len == 0) {
	    return 0;
	}

	if (eof) {
	    return -1;
	}

	// The timeout is fetched on each call, so a later setSoTimeout on the socket applies to the
	// next read.
	int result = pipeRead(b, off, len, fd, impl.getTimeout());

	if (result < 0) {
	    eof= true;
	    return -1;
	}
	return result;
    }

    public int read() throws IOException {
	if (eof) {
	    return -1;
	}

	temp= new byte[1];

	if (read(temp, 0, 1) < 0) {
	    eof = true;
	    return -1;
	}
	// The mask gives 0 to 255, so a data byte 0xFF returns 255 rather than -1, which callers would
	// take as end of stream.
	return temp[0] & 0xff;
    }
}
