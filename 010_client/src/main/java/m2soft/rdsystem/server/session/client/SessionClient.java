/*
 * Registers a list of session servers with each of those servers and then broadcasts new client
 * sessions to them over short-lived sockets. The constructor removes duplicate entries, stores the
 * rest in infos and immediately calls registerServerList, so every server gets the full list
 * before any session is sent. createSession builds a SessionItem and sends its byte form to every
 * stored server. Both messages start with the byte 'X', two version bytes of 1 and a command byte,
 * and each exchange ends by waiting for a single reply byte.
 */
package m2soft.rdsystem.server.session.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 *
 * 
 * [概要] RDサーバセッション管理のSessionクライアントです。<br>
 * セッションの登録要求を各サーバへ送信します。
 * 
 * 
 */

public class SessionClient
{
	/**
	 * Global switch for the diagnostic println calls in this class; it does not change what is
	 * sent.
	 */
	public static boolean	debug	= false;

	/**
	 * Stays null when the constructor gets a null or empty array, in which case nothing is
	 * registered and createSession only logs and returns.
	 */
	SessionInfo[]			infos	= null;

	/**
	 * 
	 * <p>
	 * [目的] コンストラクタ
	 * </p>
	 * <p>
	 * [説明] 初期化時にサーバー（IP Address）のリストを指定します。<br>
	 * </p>
	 * 
	 * @param infos サーバリスト
	 */
	public SessionClient(SessionInfo[] infos) throws UnknownHostException, IOException, ConnectException
	{
		// Returning here skips registration entirely, so an empty list never opens a socket.
		if (infos == null || infos.length == 0) { return; }

		// 重複（同一サーバ）のチェックを行います。
		Vector vec = new Vector();
		for (int i = 0; i < infos.length; i++)
		{
			SessionInfo ssi = infos[i];
			// Duplicates are judged by SessionInfo's equals(Object) through Vector.contains, and
			// the first occurrence keeps its position.
			if (vec.contains(ssi) == false)
			{
				vec.addElement(ssi);
			}
		}
		int size = vec.size();
		this.infos = new SessionInfo[size];
		for (int i = 0; i < size; i++)
		{
			this.infos[i] = (SessionInfo) vec.elementAt(i);
		}
		// サーバへ登録
		this.registerServerList();
	}

	/**
	 * 
	 * <p>
	 * [目的] サーバリストの登録
	 * </p>
	 * <p>
	 * [説明] 管理するサーバリストを各サーバへ送信する
	 * </p>
	 */
	void registerServerList() throws IOException
	{
		if (debug)
		{
			System.out.println("RD - SessionClient: registerServerList: size=" + infos.length);
		}
		// The same size goes out as the count byte below, and write(int) keeps only the low eight
		// bits, so the list and each string length must stay under 256.
		int size = infos.length;
		for (int k = 0; k < size; k++)
		{
			SessionInfo session = infos[k];
			String server = session.getServer();
			int port = session.getPort();
			Socket socket = null;
			try
			{
				// Servers are contacted one at a time in array order on a new connection each.
				socket = new Socket(server, port);
				BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
				BufferedInputStream in = new BufferedInputStream(socket.getInputStream());

				// Send
				out.write('X');
				// Ver
				out.write(1);
				out.write(1);

				// 指令(1: サーバリスト登録)
				out.write(1);

				// サーバリストを送信します。
				out.write(size);
				for (int i = 0; i < size; i++)
				{
					SessionInfo ssi = infos[i];
					String svr = ssi.getServer();
					int prt = ssi.getPort();
					byte[] bytesSvr = svr.getBytes();
					out.write(bytesSvr.length);
					out.write(bytesSvr);
					// The port travels as decimal text, so port 8080 is sent as the length byte 4
					// followed by the four characters "8080".
					byte[] bytesPrt = String.valueOf(prt).getBytes();
					out.write(bytesPrt.length);
					out.write(bytesPrt);
				}

				// フラッシュ（送信を完了させます）
				out.flush();

				// Receive
				in.read(); // 応答待ち

				in.close();
				out.close();
			}
			catch (Exception e)
			{
				if (debug)
				{
					System.out.println("RD - SessionClient: error: server=" + server + ",port=" + port + " : " + e);
				}
				// Any failure is rethrown and ends the loop, so servers after the failing one are
				// not registered and the constructor fails.
				throw new IOException(e.toString());
			}
			finally
			{
				if (socket != null)
				{
					try
					{
						socket.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		} // for
	}

	/**
	 * <p>
	 * [目的] Session情報のセット
	 * </p>
	 * <p>
	 * [説明] サーバーへステータスの登録を行う
	 * </p>
	 * 
	 * @param clientIp クライアントのIP
	 */
	public SessionItem createSession(String clientIp) throws UnknownHostException, IOException
	{
		SessionItem sess = new SessionItem(clientIp);
		if (debug)
		{
			System.out.println("RD SessionClient: createSession: clientIp=" + clientIp);
		}
		if (infos == null)
		{
			System.out.println("RD SessionClient: createSession: sessionInfos is null");
			return sess;
		}

		// The payload is built once and the same bytes are reused for every server.
		byte[] bytes = sess.getNetworkDataBytes();
		int size = infos.length;
		for (int i = 0; i < size; i++)
		{
			SessionInfo si = infos[i];
			String ip = si.getServer();
			int port = si.getPort();
			Socket socket = null;
			try
			{
				socket = new Socket(ip, port);
				BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
				BufferedInputStream in = new BufferedInputStream(socket.getInputStream());

				// Send
				out.write('X');
				// Ver
				out.write(1);
				out.write(1);

				// 指令(2: 通知)
				int command = 2;
				out.write(command);

				// The payload length is sent as a single byte.
				out.write(bytes.length);
				out.write(bytes);
				out.flush();

				// Recv
				in.read(); // 応答待ち
				in.close();

				out.close();
			}
			catch (Exception e)
			{
				// Unlike registration, a failure here is only logged and the loop moves on to the
				// next server, so the session is still returned.
				System.out.println("RD SessionClient: sendSession error: ip=" + ip + ",port=" + port + ": " + e);
			}
			finally
			{
				if (socket != null)
				{
					try
					{
						socket.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return sess;
	}
}
