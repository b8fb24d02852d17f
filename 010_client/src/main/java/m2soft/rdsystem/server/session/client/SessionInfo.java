/*
 * Holds a host string and port as a value object; equals and hashCode both use the two fields, and
 * a null host matches only another null host.
 */
package m2soft.rdsystem.server.session.client;

/**
 * [概要] セッションサーバのアドレス（ホストとポート）です。<br>
 * SessionClient は equals で重複を取り除きます。
 */
public class SessionInfo
{
	String	server	= null;
	int		port	= 0;

	public SessionInfo(String server, int port)
	{
		this.server = server;
		this.port = port;
	}

	public String getServer()
	{
		return server;
	}

	public int getPort()
	{
		return port;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof SessionInfo))
		{
			return false;
		}
		SessionInfo other = (SessionInfo) obj;
		return port == other.port && (server == null ? other.server == null : server.equals(other.server));
	}

	public int hashCode()
	{
		// Equal objects get the same hash; for example, a null host with port 80 gives 0 * 31 + 80
		// = 80.
		return (server == null ? 0 : server.hashCode()) * 31 + port;
	}
}
