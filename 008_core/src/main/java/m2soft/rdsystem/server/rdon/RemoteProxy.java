package m2soft.rdsystem.server.rdon;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;

/**
 * The client of a remote-report (RDON) agent, over TCP to rdonip:rdonport.
 *
 * Request: VALIDATION_VALUE, VERSION_VALUE, RESERVATION_VALUE (a byte each), the opcode (short),
 * the charset code (byte), ENCODING_NONE (byte), the length of the body (int), then the body: the
 * request's "key=value" lines in the charset. Reply: the length (int) and the text
 * ("1|..." or "0|...") in the charset.
 */
public class RemoteProxy implements RDRemoteProtocol {

	private int reconnectionCount = 0;
	private int connectTimeout = 0;
	private int transferTimeout = 0;
	private String charset = "euc-kr";

	public void setReconnectionCount(int n) {
		reconnectionCount = n;
	}

	/** Seconds; 0 waits as long as the system does. */
	public void setConnectTimeout(int seconds) {
		connectTimeout = seconds;
	}

	public void setTransferTimeout(int seconds) {
		transferTimeout = seconds;
	}

	public void setCharsetEncoding(String charset) {
		this.charset = charset;
	}

	public String process(RemoteInfo info) throws RDRemoteException {
		short opcode;
		try {
			opcode = Short.parseShort(info.get(KEY_OPCODE).trim());
		} catch (Exception e) {
			throw new RDRemoteException("004", RdonErrorMessage.get("004"), info.get(KEY_OPCODE));
		}
		byte charsetCode = 0;
		for (int i = 0; i < CHARSET.length; i++) {
			if (CHARSET[i].equalsIgnoreCase(charset))
				charsetCode = CHARSET_CODE[i];
		}
		if (charsetCode == 0)
			throw new RDRemoteException("005", RdonErrorMessage.get("005"), charset);
		Socket socket = connect(info.get(KEY_RDONIP), info.get(KEY_RDONPORT));
		try {
			socket.setSoTimeout(transferTimeout * 1000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Iterator it = info.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				body.write((key + "=" + info.get(key) + "\n").getBytes(charset));
			}
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeByte(VALIDATION_VALUE);
			out.writeByte(VERSION_VALUE);
			out.writeByte(RESERVATION_VALUE);
			out.writeShort(opcode);
			out.writeByte(charsetCode);
			out.writeByte(ENCODING_NONE);
			out.writeInt(body.size());
			body.writeTo(out);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int len = in.readInt();
			if (len < 0)
				throw new RDRemoteException("003", RdonErrorMessage.get("003"), String.valueOf(len));
			byte[] reply = new byte[len];
			in.readFully(reply);
			return new String(reply, charset);
		} catch (SocketTimeoutException e) {
			throw new RDRemoteException("002", RdonErrorMessage.get("002"), e.getMessage());
		} catch (IOException e) {
			throw new RDRemoteException("003", RdonErrorMessage.get("003"), e.toString());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Tries once, then as many more times as the reconnection count says. */
	private Socket connect(String host, String port) throws RDRemoteException {
		String last = null;
		for (int i = 0; i <= reconnectionCount; i++) {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), connectTimeout * 1000);
				return s;
			} catch (Exception e) {
				last = e.toString();
				try {
					s.close();
				} catch (IOException ex) {
				}
			}
		}
		throw new RDRemoteException("001", RdonErrorMessage.get("001"), host + ":" + port + " " + last);
	}
}
