package m2soft.rdsystem.server;

/**
 * The running server's process-wide values: its service port and its debug console.
 */
public class Server {

	private static int port = 0;

	public static void debugPrint(String msg) {
		System.out.println(msg);
	}

	/** The port clients reach the agent on (sent back in the PORT header). */
	public static int getPort() {
		return port;
	}

	public static void setPort(int p) {
		port = p;
	}
}
