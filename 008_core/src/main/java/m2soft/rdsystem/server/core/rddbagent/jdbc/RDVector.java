package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.util.Vector;

/**
 * The free connections of a pool.
 */
public class RDVector extends Vector {

	static final long serialVersionUID = 1L;

	/** Whether it holds any element. */
	public synchronized boolean isPositive() {
		return size() > 0;
	}
}
