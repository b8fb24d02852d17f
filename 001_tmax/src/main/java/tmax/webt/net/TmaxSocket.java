/*
 * Chooses between a named-pipe socket and a plain TCP Socket. Pipes are turned off when os.name
 * starts with "Windows". getWebtSocket uses a pipe only when the host string names loopback or the
 * local host. If pipe creation throws IOException it logs and falls back to TCP, and any other
 * host gets TCP. getTMMSocket and getCLHSocket always build PipeSockets, with no TCP fallback.
 */
package tmax.webt.net;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

import tmax.webt.WebtIOException;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;

public class TmaxSocket	{
    private static boolean		pipeSupported	= false;
    private static final String		webtPipePath	= File.separator + "path" + File.separator + "cllrcad";
    private static final String		tmmPipePath		= File.separator + "path" + File.separator + "tmmd";
    private static String tmaxPipePath = null;
    /**
     * The quoted part is a literal prefix, and the number is zero-padded to at least three digits:
     * 7 gives "clhd007" and 1234 gives "clhd1234".
     */
    private static DecimalFormat tmaxPathFormat = new DecimalFormat("'clhd'000");

    static	{
	if (System.getProperty("os.name").startsWith("Windows")) {
	    pipeSupported = false;
	}
	else	{
	    pipeSupported = true;
	}
    }

    public static Socket getWebtSocket(String remotehost, int remoteport) throws UnknownHostException, IOException	{
	if (pipeSupported == false)	{
	    return new Socket(remotehost, remoteport);
	}
	else	{
	    if (remotehost.equals("127.0.0.1") || remotehost.equals("localhost"))	{
		try {
		    // The host and port are only recorded for reporting; this PipeSocket constructor does
		    // not put the port into the pipe path.
		    return new PipeSocket(webtPipePath, remotehost, remoteport);
		}
		catch (IOException e)	{
		    WebtLogger.log("", MessageUtil.getText("5701"), e);
		    return new Socket(remotehost, remoteport);
		}
	    }

		// If the local host lookup throws, both stay empty strings.
		String myip = "";
		String inethost = "";
		try {
			InetAddress myaddr = InetAddress.getLocalHost();
			myip = myaddr.getHostAddress();
			inethost = myaddr.getHostName();
		} catch (Exception e) {
			myip = "";
			inethost = "";
		}

	    // This is plain string equality with no name resolution, so an alias or a different
	    // spelling of the local host goes to TCP.
	    if (remotehost.equals(myip) || remotehost.equals(inethost))	{
		try {
		    return new PipeSocket(webtPipePath, remotehost, remoteport);
		}
		catch (IOException e)	{
		    WebtLogger.log("", MessageUtil.getText("5701"), e);
		    return new Socket(remotehost, remoteport);
		}
	    }
	}
	return new Socket(remotehost, remoteport);
    }

    public static Socket getTMMSocket() throws UnknownHostException, IOException, WebtIOException {
	return new PipeSocket(tmmPipePath);
    }

    public static Socket getCLHSocket(int clhpid) throws UnknownHostException, IOException, WebtIOException {
	String path;
	// DecimalFormat is not thread-safe, so the shared instance is used under its own lock.
	synchronized (tmaxPathFormat) {
	    path= File.separator + "path" + File.separator + tmaxPathFormat.format(clhpid);
	}

	return new PipeSocket(path);
    }
}
