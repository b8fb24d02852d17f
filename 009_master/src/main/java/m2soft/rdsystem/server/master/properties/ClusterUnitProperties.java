package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A session-cluster server: host, port (-1 when none is given) and socket time-out. It shows as
 * "host" or "host:port".
 */
public class ClusterUnitProperties implements Serializable {

	static final long serialVersionUID = 1L;

	String host;
	int port = -1;
	String socketTimeOut;

	public ClusterUnitProperties(String host, String socketTimeOut) {
		this.host = host;
		this.socketTimeOut = socketTimeOut;
	}

	public ClusterUnitProperties(String host, int port, String socketTimeOut) {
		this(host, socketTimeOut);
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getSocketTimeOut() {
		return socketTimeOut;
	}

	public String toString() {
		return port == -1 ? host : host + ":" + port;
	}
}
