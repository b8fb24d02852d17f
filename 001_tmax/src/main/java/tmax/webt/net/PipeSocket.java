package tmax.webt.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketOptions;

import tmax.webt.util.MessageUtil;

/**
 * Socket class for using named pipe stream.
 */
public class PipeSocket extends Socket  {
    /**
     * Value of TMAXDIR with any trailing separator removed; stays null when the variable is not
     * set.
     */
    private static String	tmaxPipePath= null;
    private PipeSocketImpl	impl;

    private String	path;
    private int		port;
    private String	address;
    public	static	boolean	BIG_ENDIAN;

    static {
	tmaxPipePath = PipeSocketImpl.getenv("TMAXDIR");
	// Pipe names passed in begin with a separator, so a trailing one is dropped to avoid doubling
	// it: "/opt/tmax/" plus "/path/tmmd" gives "/opt/tmax/path/tmmd".
	if (tmaxPipePath != null && tmaxPipePath.endsWith(File.separator))
	    tmaxPipePath = tmaxPipePath.substring(0, tmaxPipePath.length()-1);

	// Set once at class load from native code.
	BIG_ENDIAN = PipeSocketImpl.isBigEndian();
    }

    /**
     * Creates a stream socket and connects it to the specified pipe
     * name under TMAXDIR.
     * @param name  the name of the pipe to connect to.
     * @exception IOException  if an I/O error occurs when creating the socket.
     */
    public PipeSocket(String name) throws IOException {
	if (tmaxPipePath == null || tmaxPipePath.equals(""))
	    throw new IOException("TMAXDIR not set");

	// The connection below uses this same TMAXDIR-prefixed path.
	path	= tmaxPipePath + name;
	port	= -1;
	address = null;

	// Connecting happens here; if pipeConnect throws IOException, no socket is created.
	impl = new PipeSocketImpl(path);
    }

    /**
     * Creates a stream socket and connects it to the specified pipe
     * name on the host.
     * @param name  the name of the pipe to connect to.
     * @param host  the name of the host.
     * @param port  the port number.
     * @exception IOException  if an I/O error occurs when creating the socket.
     */
    public PipeSocket(String name, String host, int port) throws IOException {
	if (tmaxPipePath == null || tmaxPipePath.equals(""))
	    throw new IOException(MessageUtil.getText("5501"));

	path	= tmaxPipePath + name;
	this.port	= port;
	// The host is kept only for getInetAddress and is not used to reach the pipe.
	address = host;

	/* pipe path ==> impl */
	impl = new PipeSocketImpl(path);
    }

    /**
     * Creates a stream socket and connects it to the pipe named
     * by the given name followed by the port number.
     * @param name  the name of the pipe to connect to.
     * @param port  the port number.
     * @exception IOException  if an I/O error occurs when creating the socket.
     */
    public PipeSocket(String name, int port) throws IOException {
	if (tmaxPipePath == null || tmaxPipePath.equals(""))
	    throw new IOException(MessageUtil.getText("5501"));

	// The pipe is the TMAXDIR-prefixed name followed by the decimal port, e.g. "/p" and 80 give
	// TMAXDIR + "/p80".
	path	= tmaxPipePath + name + Integer.toString(port);
	this.port	= port;
	address = null;

	/* pipe path ==> impl */
	impl = new PipeSocketImpl(path);
    }

    /**
     * Creates a stream socket and connects it to the specified pipe name.
     * The reported port is the sum of the two given port numbers.
     * @param name  the name of the pipe to connect to.
     * @param port1 the first port number.
     * @param port2 the second port number.
     * @exception IOException  if an I/O error occurs when creating the socket.
     */
    public PipeSocket(String name, int port1, int port2) throws IOException {
	if (tmaxPipePath == null || tmaxPipePath.equals(""))
	    throw new IOException(MessageUtil.getText("5501"));

	path	= tmaxPipePath + name;
	// Reported port only, e.g. 8000 + 1 gives 8001; int addition wraps on overflow.
	port	= port1 + port2;
	address = null;

	/* pipe path ==> impl */
	impl = new PipeSocketImpl(path);
    }

    /**
     * Returns the pipe name of this socket.
     * @return the pipe name of this socket.
     */
    public String getPath() {
	return path;
    }

    /**
     * Returns the address to which the socket is connected.
     * @return the remote IP address to which this socket is connected.
     */
    public InetAddress getInetAddress() {
	// With no host this reports the local host; any lookup failure returns null rather than
	// throwing.
	try	{
	    if (address != null)
		return InetAddress.getByName(address);
	    else
		return InetAddress.getLocalHost();
	}
	catch (Exception e)	{
	    return null;
	}
    }

    /**
     * Gets the local address to which the socket is bound.
     * @return the local address to which the socket is bound.
     */
    public InetAddress getLocalAddress() {
	try	{
	    return InetAddress.getLocalHost();
	}
	catch (Exception e)	{
	    // Returns null instead of throwing when the local host cannot be resolved.
	    return null;
	}
    }

    /**
     * Returns the remote port to which this socket is connected.
     * @return the remote port.
     */
    public int getPort() {
	return port;
    }

    /**
     * Returns the local port to which this socket is bound.
     * @return the local port.
     */
    public int getLocalPort() {
	// Local and remote port are the same value; it is -1 for a socket built from a name only.
	return port;
    }

    /**
     * Returns an input stream for this socket.
     * @return an input stream for reading bytes from this socket.
     * @exception IOException  if an I/O error occurs when creating the
     *	       input stream.
     */
    public InputStream getInputStream() throws IOException {
	// Each call returns a new stream over the same descriptor, and each stream keeps its own
	// end-of-stream flag.
	return impl.getInputStream();
    }

    /**
     * Returns an output stream for this socket.
     * @return an output stream for writing bytes to this socket.
     * @exception IOException  if an I/O error occurs when creating the
     *	       output stream.
     */
    public OutputStream getOutputStream() throws IOException {
	return impl.getOutputStream();
    }

    /**
     * Sets SO_TIMEOUT with the specified timeout, in milliseconds.
     * The value is passed to the native read of the input stream.
     * @param timeout the specified timeout in milliseconds.
     * @exception SocketException if the option cannot be set.
     */

    public synchronized void setSoTimeout(int timeout) throws SocketException {
	// The timeout is kept on the Java side and passed to every native read, not set on the
	// descriptor.
	impl.setOption(SocketOptions.SO_TIMEOUT, new Integer(timeout));
    }


    /**
     * Retrive setting for SO_TIMEOUT.
     * @return the setting for SO_TIMEOUT
     * @exception SocketException if the option cannot be read.
     */
    public synchronized int getSoTimeout() throws SocketException {
      Object o = impl.getOption(SocketOptions.SO_TIMEOUT);
      /* extra type safety */
      if (o instanceof Integer) {
	return ((Integer) o).intValue();
      } else {
	// Any value that is not an Integer is reported as 0.
	return 0;
      }
    }


    /**
     * Set the SO_SNDBUF for this Socket to the specified value. 
     * @param size the size to which to set the SO_SNDBUF option.
     * @exception SocketException if the option cannot be set.
     */
    public synchronized void setSendBufferSize(int size)
      throws SocketException{
	// Zero and negative sizes are rejected before any native call is made.
	if (!(size > 0)) {
	  throw new IllegalArgumentException(MessageUtil.getText("5501", String.valueOf(size)));
	}
	impl.setOption(SocketOptions.SO_SNDBUF, new Integer(size));
    }

    /**
     * Get the value of the SO_SNDBUF for this Socket.
     * @return the value of the SO_SNDBUF option.
     * @exception SocketException if the option cannot be read.
     */
    public synchronized int getSendBufferSize() throws SocketException {
	int result = 0;
	Object o = impl.getOption(SocketOptions.SO_SNDBUF);
	if (o instanceof Integer) {
	  result = ((Integer)o).intValue();
	}
	return result;
    }

    /**
     * Set the SO_RCVBUF for this Socket.
     * If this Socket implementation does not support the 
     * SO_RCVBUF option a SocketException is thrown.
     * @param size the size to which to set the SO_RCVBUF option.
     * @exception SocketException if the option is not supported.
     */
    public synchronized void setReceiveBufferSize(int size)
      throws SocketException {
	if (!(size > 0)) {
	  throw new IllegalArgumentException(MessageUtil.getText("5503", String.valueOf(size)));
	}
	// PipeSocketImpl has no SO_RCVBUF case, so a positive size ends in a SocketException from
	// setOption.
	impl.setOption(SocketOptions.SO_RCVBUF, new Integer(size));
    }

    /**
     * Get the value of the SO_RCVBUF for this Socket.
     * @return the value of the SO_RCVBUF option.
     * @exception SocketException if the option is not supported.
     */
    public synchronized int getReceiveBufferSize()
      throws SocketException {
	int result = 0;
	// Throws SocketException for the same reason as setReceiveBufferSize.
	Object o = impl.getOption(SocketOptions.SO_RCVBUF);
	if (o instanceof Integer) {
	    result = ((Integer)o).intValue();
	}
	return result;
    }

    /**
     * TCP_NODELAY is not supported for named pipes; does nothing.
     * @param on ignored.
     */
    public void setTcpNoDelay(boolean on) { }

    /**
     * TCP_NODELAY is not supported for named pipes.
     * @return always <CODE>false</CODE>.
     */
    public boolean getTcpNoDelay() { return false; }

    /**
     * SO_LINGER is not supported for named pipes; does nothing.
     * @param on ignored.
     * @param val ignored.
     */
    public void setSoLinger(boolean on, int val) { }

    /**
     * SO_LINGER is not supported for named pipes.
     * @return always -1 (disabled).
     */
    public int getSoLinger() { return -1; }

    /**
     * Keep-alive does not apply to a pipe: the getter always returns false and the setter ignores
     * its argument.
     */
    public boolean    getKeepAlive() throws SocketException { return false; }

    public void   setKeepAlive(boolean dummy) throws SocketException { }

    /**
     * Closes this socket.
     */
    public synchronized void close() throws IOException {
	// Closes the shared descriptor, which also ends the streams returned earlier.
	impl.close();
    }

    /**
     * Converts this socket to a String.
     * @return the string representation of this socket.
     */
    public String toString() {
	return "namedpipe(" + path + ")";
    }
}
