package com.talsara.fnets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Socket client of the FPS 2D-code server.
 * On the wire a header packet is a 4-byte signal, a 4-byte length and the header text (KSC5601);
 * a binary packet is a 4-byte length and its bytes. The reply is a header packet (code and 10-digit
 * length) followed by that many bytes of Base64 text. Integers are big-endian.
 */
public class ClientProgram {

	static final String HEADER_CHARSET   = "KSC5601";
	/** Widest reply header: 5-character code and 10-character length. */
	static final int    MAX_REPLY_HEADER = 15;

	private Socket           socket;
	private DataInputStream  in;
	private DataOutputStream out;

	public boolean connection(String host, int port) throws IOException
	{
		disconnection();
		socket = new Socket(host, port);
		in  = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		return true;
	}

	public boolean disconnection()
	{
		if (socket == null) return false;
		try {
			socket.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			socket = null;
		}
	}

	public boolean sendPacketHeader(int signal, String header)
	{
		try {
			byte[] b = header.getBytes(HEADER_CHARSET);
			out.writeInt(signal);
			out.writeInt(b.length);
			out.write(b);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void sendPacketBinary(byte[] data)
	{
		try {
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads the reply header and puts its signal in signal[0]. When nothing can be read the signal
	 * is 0 and the header blank, so the caller sees a wrong packet.
	 */
	public byte[] receivePacketHeader(int[] signal)
	{
		try {
			signal[0] = in.readInt();
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			return b;
		} catch (IOException e) {
			signal[0] = 0;
			return new byte[MAX_REPLY_HEADER];
		}
	}

	/** Reads the Base64 reply body of the given length; a broken read gives what came so far. */
	public String iReadBase64Stream(int length)
	{
		byte[] b = new byte[length];
		int n = 0;
		try {
			int r;
			while (n < length && (r = in.read(b, n, length - n)) != -1) n += r;
		} catch (IOException e) {
		}
		return new String(b, 0, n, StandardCharsets.ISO_8859_1);
	}
}
