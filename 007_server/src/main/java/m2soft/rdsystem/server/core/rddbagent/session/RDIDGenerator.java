/*
 * Builds session IDs as a random 18-digit prefix followed by a numeric part taken from the current
 * time in milliseconds, with the cluster server ID appended when one is set. The numeric part
 * strictly increases because getNextId is synchronized and bumps past lastid.
 */
package m2soft.rdsystem.server.core.rddbagent.session;

import java.security.SecureRandom;

//Get currentTimeMillis for each request
//and make RDID 

public class RDIDGenerator {

	private static long lastid;
	private static boolean isClustered = false;
	private static String serverID = "";
	private static final SecureRandom random = new SecureRandom();
	private static final long RANDOM_MIN = 100000000000000000L;
	private static final long RANDOM_SPAN = 900000000000000000L;

	public static synchronized String getNextId() {
		long id = System.currentTimeMillis();
		if (isClustered) {
			String tid = Long.toString(id);
			tid = tid + serverID;
			// serverID must be digits short enough for the joined text to fit in a long, or
			// parseLong throws NumberFormatException.
			id = Long.parseLong(tid);
		}

		if (id <= lastid)
			id = lastid + 1;
		lastid = id;

		// The unsigned shift makes the value non-negative. Modulo 900000000000000000 gives 0 to
		// 899999999999999999, and adding RANDOM_MIN keeps the prefix at exactly 18 digits.
		long prefix = ((random.nextLong() >>> 1) % RANDOM_SPAN) + RANDOM_MIN;
		return Long.toString(prefix) + Long.toString(id);
	}

	public static void setClusterServerID(String ID) {
		isClustered = true;
		serverID = ID;
	}

}
