/*
 * Represents one client session, identified by client IP, creation time in milliseconds and a
 * serial number, along with a separately tracked last-access time used for expiry. A session can
 * be written as a separator-joined string or as a length-prefixed byte array, and matching
 * constructors read each form back. The byte form is the payload SessionClient sends with command
 * 2. The two forms order the fields differently: the string puts time before serial, the bytes put
 * serial before time.
 */
package m2soft.rdsystem.server.session.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class SessionItem
{
	static long		serialMaster			= 0L;

	private static final SecureRandom	SERIAL_RANDOM	= new SecureRandom();

	String			clientIp				= null;
	long			serialNumber			= 0L;
	long			timeStamp				= 0L;
	long			lastAccessTimeStamp		= 0L;

	// セッション文字列のセパレータ
	static String	SESSTIONSTRING_SEPERATOR	= "@";

	public SessionItem(String clientIp)
	{
		this.clientIp = clientIp;
		this.timeStamp = System.currentTimeMillis();
		// Masking with Long.MAX_VALUE clears the sign bit, so the random serial is never negative.
		this.serialNumber = SERIAL_RANDOM.nextLong() & Long.MAX_VALUE;
		lastAccessTimeStamp = System.currentTimeMillis();
	}

	public void renewTimeStamp()
	{
		this.lastAccessTimeStamp = System.currentTimeMillis();	
	}
	public SessionItem(String clientIp, long timeStamp, long serialNumber)
	{
		this.clientIp = clientIp;
		this.timeStamp = timeStamp;
		this.serialNumber = serialNumber;
		lastAccessTimeStamp = System.currentTimeMillis();		
	}

	/**
	 * Each character of seperator acts as a delimiter; a null sessionString leaves IP null and
	 * both numbers zero.
	 */
	public SessionItem(String sessionString, String seperator)
	{
		if (sessionString != null)
		{
			StringTokenizer st = new StringTokenizer(sessionString, seperator);
			// Each pass consumes three tokens, so extra groups overwrite earlier ones, and a
			// missing token makes nextToken throw.
			while (st.hasMoreElements())
			{
				this.clientIp = st.nextToken();
				this.timeStamp = Long.parseLong(st.nextToken());
				this.serialNumber = Long.parseLong(st.nextToken());
			}
		}
		lastAccessTimeStamp = System.currentTimeMillis();		
	}

	public String getSessionString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append(clientIp);
		buff.append(SESSTIONSTRING_SEPERATOR);
		buff.append(timeStamp);
		buff.append(SESSTIONSTRING_SEPERATOR);
		buff.append(this.serialNumber);		
		return buff.toString();
	}

	/**
	 * <p>
	 * [目的] セッションの比較
	 * </p>
	 * <p>
	 * [説明] 対象セッションのＩＰ、シリアル番号、タイムスタンプとのイコールチェックです。
	 * </p>
	 * 
	 * @param sess 比較対象のセッション
	 * @return true: 同一、false: 不一致
	 */
	public boolean equals(SessionItem sess)
	{
		if (this.clientIp.equals(sess.getClientIp()) 
				&& this.serialNumber == sess.getSerialNumber()
				&& this.timeStamp == sess.getTimeStamp()
				)
			return true;
		else
			return false;
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("clientIp=");
		buff.append(clientIp);
		buff.append(",serialNumber=");
		buff.append(serialNumber);
		buff.append(",timestamp=");
		buff.append(timeStamp);
		return buff.toString();
	}
	

	public String getClientIp()
	{
		return clientIp;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public long getSerialNumber()
	{
		return serialNumber;
	}

	public long getElapsedTime()
	{
		return System.currentTimeMillis() - this.timeStamp;		
	}
	
	public long getLastAccessTimeStamp()
	{
		return this.lastAccessTimeStamp;
	}

	public boolean isExpired(long timeout)
	{
		
		// Expiry is strictly greater than: with timeout 1000, an idle time of 1000 ms is not
		// expired but 1001 ms is.
		if (timeout < (System.currentTimeMillis() - this.lastAccessTimeStamp) )
		{
			return true;
		}			
		return false;
	}

	public byte[] getNetworkDataBytes()
	{
		byte[] tmp = null;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// clientIp
			tmp = clientIp.getBytes();
			baos.write(tmp.length);
			baos.write(tmp);

			// serialNumber
			String serialStr = String.valueOf(serialNumber);
			tmp = serialStr.getBytes();
			baos.write(tmp.length);
			baos.write(tmp);

			// timeStamp
			String timeStampStr = String.valueOf(timeStamp);
			tmp = timeStampStr.getBytes();
			baos.write(tmp.length);
			baos.write(tmp);

			baos.flush();
			baos.close();

			tmp = baos.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return tmp;
	}

	public SessionItem(byte[] bytes) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		int len = 0;
		byte[] tmp = null;

		// clientIp
		len = bais.read();
		tmp = new byte[len];
		bais.read(tmp);
		clientIp = new String(tmp);

		// serialNumber
		len = bais.read();
		tmp = new byte[len];
		bais.read(tmp);
		serialNumber = Long.parseLong(new String(tmp));

		// timeStamp
		len = bais.read();
		tmp = new byte[len];
		bais.read(tmp);
		timeStamp = Long.parseLong(new String(tmp));

		bais.close();
		
		// ネットワークから来た場合はセッション生成時のタイムスタンプをアクセスタイムスタンプとしてセット
		this.lastAccessTimeStamp = this.timeStamp;
	}

}
