/*
 * Connects to a pipe path in the constructor and wraps the native descriptor that every stream it
 * hands out shares. SO_SNDBUF goes to the native setsockopt and getsockopt on that descriptor.
 * SO_TIMEOUT is only kept in Java, and PipeInputStream reads it through getTimeout on each read.
 * Any other option id throws SocketException. Static native helpers for byte order and environment
 * lookup serve PipeSocket's class setup.
 */
package tmax.webt.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketOptions;

import tmax.webt.util.MessageUtil;

public class PipeSocketImpl {
    private TmaxFileDescriptor	fd;
    private String	path;
    /**
     * Starts at 0 and is passed unchanged to the native read.
     */
    private int		timeout= 0;

    public PipeSocketImpl(String path) throws IOException {
	this.path= path;

	// The connection is made here, so construction fails with IOException if the native connect
	// throws.
	fd = new TmaxFileDescriptor(pipeConnect(path));
    }

    public InputStream getInputStream() throws IOException {
	// Each call makes a new stream object on the same descriptor, and each input stream keeps its
	// own end-of-stream flag.
	return new PipeInputStream(fd.getFileDescriptor(), this);
    }

    public OutputStream getOutputStream() throws IOException {
	return new PipeOutputStream(fd.getFileDescriptor());
    }

    public void setOption(int optID, Object value) throws SocketException {
	switch(optID) {
	case SocketOptions.SO_SNDBUF:
	    setsockopt(fd.getFileDescriptor(), SocketOptions.SO_SNDBUF, value);
	    break;

	case SocketOptions.SO_TIMEOUT:
	    // The value must be an Integer, or the cast throws ClassCastException.
	    timeout = ((Integer)value).intValue();
	    break;

	default:
	    throw new SocketException(MessageUtil.getText("5601", String.valueOf(optID)));
	}
    }

    public Object getOption(int optID) throws SocketException {
	switch(optID) {
	case SocketOptions.SO_SNDBUF:
	    return getsockopt(fd.getFileDescriptor(), SocketOptions.SO_SNDBUF);

	case SocketOptions.SO_TIMEOUT:
	    return new Integer(timeout);

	default:
	    throw new SocketException(MessageUtil.getText("5601", String.valueOf(optID)));
	}
    }

    int getTimeout() {
	return timeout;
    }

    public void close() throws IOException {
	pipeClose(fd.getFileDescriptor());
    }

    private native int pipeConnect(String path) throws IOException;
    private native void pipeClose(int fd) throws IOException;
    private native void setsockopt(int fd, int opt, Object val) throws SocketException;
    private native Object getsockopt(int fd, int opt) throws SocketException;
    static native boolean isBigEndian();
    static native String getenv(String key);

    static {
	try  {
	    // Loading happens when the class initializes, so the native methods are bound before any
	    // instance exists. An Exception here is only printed to standard error and is not
	    // rethrown.
	    System.loadLibrary("webt");
	}
	catch (Exception e) {
	    System.err.println("cannot load webt runtime library");
	}
    }
}
