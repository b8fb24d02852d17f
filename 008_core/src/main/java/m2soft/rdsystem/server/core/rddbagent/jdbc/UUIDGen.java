package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * The MAC address of this machine (of the interface of its host address), as twelve upper-case
 * hex digits; empty when it can't be read.
 */
public class UUIDGen {

	public static String macAddress = readMacAddress();

	private static String readMacAddress() {
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; mac != null && i < mac.length; i++)
				buf.append(String.format("%02X", new Object[] { new Integer(mac[i] & 0xff) }));
			return buf.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
