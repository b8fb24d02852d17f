/*
 * Stand-in for the banking MCI host (rd.properties banking.mciip / banking.mciport), which can't be had here.
 * Written from the report server's SinyoungTRConnector, MeritzTRConnector and their packet headers. A packet
 * is 8 ASCII digits (the length of what follows) and the rest; the format is told by the byte at 8 of a request:
 *   Sinyoung ('0'): 344-byte header (TR code at 74, next-key and user-data positions at 130 and 134, counted
 *     from 164), the next key, the in-block. The reply has the same header (error flag at 112, message at 264)
 *     and, while rows remain, a next key: the client then asks again with it on the same connection.
 *   Meritz ('R'): 303-byte request header (TR code at 72), the in-block. The reply header is 440 bytes (type
 *     'S' at 8, chain marker at 13, error flag at 244, message at 251, next-key size at 387); a long reply is a
 *     chain: 'F' (full header, next key, rows), 'M' ... and 'E' packets (102-byte header, rows); one packet: 'S'.
 * TRs (as in the sample database's TR tables), fields of fixed width, numbers zero-padded:
 *   INT0001 deposit interest: PRINCIPAL 15, RATE 5 (a year, in 0.01 %), DAYS 5 -> INTEREST 15, TAX 15 (15.4 %),
 *     NET 15 (won, rounded down)
 *   SCH0001 equal-principal repayment: PRINCIPAL 15, MONTHS 3 -> rows of SEQ 3, PAYMENT 15, BALANCE 15, five
 *     rows a reply (Sinyoung) or a packet (Meritz)
 * Any other TR, or an in-block that is short or not digits, gets the error flag and the reason.
 * Run: java -cp stubs/target/classes stubs.mci.MciHost [port]   (default 18500)
 */
package stubs.mci;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MciHost {

	static final int PAGE = 5;

	private final ServerSocket server;

	public MciHost(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Takes connections on a thread of its own, each served on another. */
	public void start() {
		new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "mci-stand-in").start();
	}

	public void close() throws IOException {
		server.close();
	}

	/** Answers each request of the connection until the client closes it. */
	void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] size = new byte[8];
				try {
					in.readFully(size);
				} catch (EOFException e) {
					break;
				}
				byte[] p = new byte[8 + Integer.parseInt(text(size, 0, 8).trim())];
				System.arraycopy(size, 0, p, 0, 8);
				in.readFully(p, 8, p.length - 8);
				out.write(p[8] == 'R' ? meritz(p) : sinyoung(p));
				out.flush();
			}
		} catch (Exception e) {
			System.err.println("MCI stand-in: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** The output rows of the TR for the in-block, or an IllegalArgumentException with the reason. */
	static String[] compute(String tr, String inblock) {
		if (tr.equals("INT0001")) {
			long[] v = fields(inblock, 15, 5, 5);
			BigDecimal interest = BigDecimal.valueOf(v[0]).multiply(BigDecimal.valueOf(v[1] * v[2]))
					.divide(BigDecimal.valueOf(3650000), 0, BigDecimal.ROUND_DOWN);
			BigDecimal tax = interest.multiply(new BigDecimal("0.154")).setScale(0, BigDecimal.ROUND_DOWN);
			return new String[] { pad(interest.longValue(), 15) + pad(tax.longValue(), 15) + pad(interest.subtract(tax).longValue(), 15) };
		}
		if (tr.equals("SCH0001")) {
			long[] v = fields(inblock, 15, 3);
			if (v[1] == 0)
				throw new IllegalArgumentException("MONTHS must be above 0");
			String[] rows = new String[(int) v[1]];
			long balance = v[0];
			for (int i = 0; i < rows.length; i++) {
				long payment = i == rows.length - 1 ? balance : v[0] / v[1];
				balance -= payment;
				rows[i] = pad(i + 1, 3) + pad(payment, 15) + pad(balance, 15);
			}
			return rows;
		}
		throw new IllegalArgumentException("TR code not found: " + tr);
	}

	private static long[] fields(String inblock, int... widths) {
		long[] v = new long[widths.length];
		for (int i = 0, at = 0; i < widths.length; at += widths[i++]) {
			if (inblock.length() < at + widths[i])
				throw new IllegalArgumentException("In-block too short: " + inblock.length() + " bytes");
			String f = inblock.substring(at, at + widths[i]);
			if (!f.matches("[0-9]+"))
				throw new IllegalArgumentException("Field " + (i + 1) + " is not digits: " + f);
			v[i] = Long.parseLong(f);
		}
		return v;
	}

	/** A Sinyoung reply: the request's header with the result fields, the next key while rows remain, the rows. */
	byte[] sinyoung(byte[] p) throws IOException {
		int nk = Integer.parseInt(text(p, 130, 4)), ud = Integer.parseInt(text(p, 134, 4));
		int from = nk == 0 ? 0 : Integer.parseInt(text(p, 164 + nk, ud - nk)) - 1;
		byte[] h = Arrays.copyOf(p, 344);
		String data = "", next = "";
		try {
			String[] rows = compute(text(p, 74, 15).trim(), text(p, 164 + ud, p.length - 164 - ud));
			int to = Math.min(rows.length, from + PAGE);
			for (int i = from; i < to; i++)
				data += rows[i];
			next = to < rows.length ? pad(to + 1, 3) : "";
			put(h, 112, "0", 1);
		} catch (IllegalArgumentException e) {
			put(h, 112, "9", 1);
			put(h, 264, e.getMessage(), 80);
		}
		put(h, 8, "000", 3);
		put(h, 60, "0000", 4);
		put(h, 73, " ", 1);
		put(h, 130, next.length() == 0 ? "0000" : "0180", 4);
		put(h, 134, pad(180 + next.length(), 4), 4);
		return packet(h, next + data);
	}

	/** A Meritz reply: one 'S' packet, or an 'F', 'M' ..., 'E' chain of five rows a packet. */
	byte[] meritz(byte[] p) throws IOException {
		byte[] h = new byte[440];
		Arrays.fill(h, (byte) ' ');
		System.arraycopy(p, 0, h, 0, 244);
		put(h, 8, "S", 1);
		put(h, 10, "00", 2);
		put(h, 381, "050000000", 9);
		String[] rows;
		try {
			rows = compute(text(p, 72, 15).trim(), text(p, 303, p.length - 303));
			put(h, 244, "0", 1);
		} catch (IllegalArgumentException e) {
			put(h, 244, "9", 1);
			put(h, 251, e.getMessage(), 80);
			rows = new String[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i == 0 || i < rows.length; i += PAGE) {
			String data = "";
			for (int j = i; j < Math.min(rows.length, i + PAGE); j++)
				data += rows[j];
			boolean last = i + PAGE >= rows.length;
			if (i == 0) {
				String next = last ? "" : pad(PAGE + 1, 3);
				put(h, 13, last ? "S" : "F", 1);
				put(h, 387, pad(next.length(), 3), 3);
				out.write(packet(h, next + data));
			} else {
				byte[] fixed = Arrays.copyOf(h, 102);
				put(fixed, 13, last ? "E" : "M", 1);
				out.write(packet(fixed, data));
			}
		}
		return out.toByteArray();
	}

	/** The header (its length field set) followed by the body. */
	private static byte[] packet(byte[] header, String body) {
		byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
		byte[] p = Arrays.copyOf(header, header.length + b.length);
		System.arraycopy(b, 0, p, header.length, b.length);
		put(p, 0, pad(p.length - 8, 8), 8);
		return p;
	}

	private static void put(byte[] b, int at, String value, int width) {
		byte[] v = value.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < width; i++)
			b[at + i] = i < v.length ? v[i] : (byte) ' ';
	}

	private static String text(byte[] b, int at, int len) {
		return new String(b, at, len, StandardCharsets.ISO_8859_1);
	}

	private static String pad(long n, int width) {
		String s = Long.toString(n);
		while (s.length() < width)
			s = "0" + s;
		return s;
	}

	public static void main(String[] args) throws IOException {
		MciHost h = new MciHost(args.length > 0 ? Integer.parseInt(args[0]) : 18500);
		h.start();
		System.out.println("MCI host stand-in on 127.0.0.1:" + h.getPort());
	}
}
