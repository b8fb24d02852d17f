/*
 * Hands out and takes back connections: when a group name is set, both calls use the shared pool;
 * otherwise a new connection to the stored address and port is opened and later closed.
 */
package tmax.webt.rpc;

import tmax.webt.WebtConnection;
import tmax.webt.WebtConnectionPool;

/**
* This class is the base class of tmaxrpc stubs.
* @see TmaxRPCService
*/
public class TmaxRPCStub implements TmaxRPC
{
  protected String tmaxrpcServiceName;

  private String tmaxrpcAddress;
  private int    tmaxrpcPortNo;
  /**
   * Static, so one group name switches every stub instance to pooled connections at once.
   */
  private static String tmaxrpcConnectionGroupName;

  public void tmaxrpcSetServer(String address, int portNo)
  {
    tmaxrpcAddress = address;
    tmaxrpcPortNo  = portNo;
  }

  public static void tmaxrpcSetConnectionGroup(String groupName)
  {
    tmaxrpcConnectionGroupName = groupName;
  }

  public WebtConnection getConnection()
  {
    if (tmaxrpcConnectionGroupName != null)
      return WebtConnectionPool.getConnection(tmaxrpcConnectionGroupName);
    else
      return new WebtConnection(tmaxrpcAddress, tmaxrpcPortNo);
  }

  /**
   * Releases the way getConnection acquired, so changing the group name between the two calls
   * releases it the other way.
   */
  public void putConnection(WebtConnection conn)
  {
    if (tmaxrpcConnectionGroupName != null)
      WebtConnectionPool.putConnection(conn);
    else
      conn.close();
  }

  public String getServiceName()
  {
    return tmaxrpcServiceName;
  }
}
