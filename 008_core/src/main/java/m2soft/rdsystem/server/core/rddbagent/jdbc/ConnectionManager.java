package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.sql.Connection;
import java.util.Vector;

/**
 * Named connection pools: callers take a Connection by pool name and return it through
 * freeConnection, and can also query pool info, character sets, driver class names and per-pool
 * errors, or reload the manager.
 */
public interface ConnectionManager
{
    public Connection getConnection(String name);

    public String getCharSet(String name);
    
    public void freeConnection(String name, Connection con);
    
    public void release();
    
    public boolean v();
    
    public CInfo[] getPoolsInfo();
    
	public CInfo getPoolInfo(String name);
    
    public Vector getDriverClassnames();
    
	public String getLastErrMsg(String name);
	
	public boolean reloadConnectionManager();
	
	public boolean isSearchAllSpMetaInfo(String poolname);
}
