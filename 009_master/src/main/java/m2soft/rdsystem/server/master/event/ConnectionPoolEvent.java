package m2soft.rdsystem.server.master.event;

import java.util.EventObject;

/**
 * A connection of a JDBC pool was leased or released; carries the pool's state after it.
 */
public class ConnectionPoolEvent extends EventObject {

	static final long serialVersionUID = 1L;

	boolean leased;
	int connectionsInUse;
	int maxConnections;
	String serviceName;

	public ConnectionPoolEvent(Object source, boolean leased, int connectionsInUse, int maxConnections, String serviceName) {
		super(source);
		this.leased = leased;
		this.connectionsInUse = connectionsInUse;
		this.maxConnections = maxConnections;
		this.serviceName = serviceName;
	}

	public int getConnectionsInUse() {
		return connectionsInUse;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public String getServiceName() {
		return serviceName;
	}
}
