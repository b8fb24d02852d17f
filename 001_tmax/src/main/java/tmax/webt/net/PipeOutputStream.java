/*
 * Writes bytes to a pipe descriptor through a native call and repeats the call until all requested
 * bytes are taken. A negative native result sets an EOF flag, so every later write throws
 * EOFException at once. flush and close do nothing here; the descriptor is closed through
 * PipeSocketImpl.close.
 */
package tmax.webt.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

class PipeOutputStream extends OutputStream	{
    private int		fd;
    private boolean	eof;

    PipeOutputStream(int fd) throws IOException	{
	this.fd	= fd;
    }

    private native int pipeWrite(byte[] b, int off, int len, int file) throws IOException;

    public void write(int b) throws IOException	{
	if (eof)
	    throw new EOFException("EOF on " + toString());

	byte data[]	= new byte[1];

	data[0]		= (byte) b;

	// A result of 0 means the byte was not taken yet, so the call is repeated until it returns a
	// positive or a negative value.
	int	result;

	while ((result = pipeWrite(data, 0, 1, fd)) == 0);

	if (result < 0)	{
	    eof	= true;
	    throw new EOFException("EOF on " + toString());
	}
    }

    public void write(byte b[]) throws IOException {
	write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) throws IOException {
	if (b == null) {
	    throw new NullPointerException();
	}
	else if ((off < 0) || (off > b.length) || (len < 0) ||
		 ((off + len) > b.length) || ((off + len) < 0)) {
	    throw new IndexOutOfBoundsException();
	}
	else if (len == 0) {
	    return;
	}

	while (len > 0)	{
	    int	result	= pipeWrite(b, off, len, fd);

	    if (result < 0)	{
		eof	= true;
		throw new EOFException("EOF on " + toString());
	    }
	    // A partial write moves the window forward: with len 10 and result 4, the next call starts
	    // at off+4 with len 6.
	    off	+= result;
	    len	-= result;
	}
    }

    public void flush() throws IOException	{
    }

    public void close() throws IOException	{
    }
}
