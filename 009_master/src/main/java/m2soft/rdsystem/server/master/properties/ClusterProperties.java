/*
 * Collects the cluster servers in insertion order. addClusterServer appends one entry, and
 * duplicates are kept.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;
import java.util.Vector;

/**
 * The session-cluster servers the server works with.
 */
public class ClusterProperties implements Serializable {

	static final long serialVersionUID = 1L;

	Vector<ClusterUnitProperties> servers = new Vector<ClusterUnitProperties>();

	public ClusterProperties() {
	}

	public void addClusterServer(ClusterUnitProperties server) {
		servers.add(server);
	}

	public ClusterUnitProperties[] getClusterServers() {
		// Returns a new array sized to the list, so replacing its slots leaves the stored list
		// untouched. An empty list gives an empty array.
		return servers.toArray(new ClusterUnitProperties[servers.size()]);
	}
}
