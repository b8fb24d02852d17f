package m2soft.rdsystem.server.core.rddbagent.jdbc;

/**
 * The state of one connection pool, as the admin program shows it: get1 name, get2 URL, get3 user,
 * get4 password, get5 maximum connections, get6 free connections, get7 connections in use.
 */
public class CInfo implements java.io.Serializable {

	static final long serialVersionUID = 1L;

	public String get1;
	public String get2;
	public String get3;
	public String get4;
	public int get5;
	public int get6;
	public int get7;
}
