package m2soft.rdsystem.server.log.m.dbl;

import m2soft.rdsystem.server.core.rddbagent.ClientInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;

/**
 * The monitoring log of report users kept in a database (log.properties log.moniteringlogLevel=1).
 */
public interface DbLog {

	void setConnectionNservice(ConnectionManager cm, String service);

	void addUser(ClientInfo info);

	void removeUser(ClientInfo info, long now);

	void startingLog();
}
