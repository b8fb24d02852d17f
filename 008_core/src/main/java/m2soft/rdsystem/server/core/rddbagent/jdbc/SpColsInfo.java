package m2soft.rdsystem.server.core.rddbagent.jdbc;

/**
 * The stored procedure as 008's agent names it (the same record as SpInfo).
 */
public class SpColsInfo extends SpInfo {

	static final long serialVersionUID = 1L;
}
