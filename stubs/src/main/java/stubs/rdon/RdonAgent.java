/*
 * Stand-in for the remote report (RDON) agent that the report server's RemoteProxy talks to; the real agent (a
 * viewer on the remote PC that prints or saves reports) can't be had here. Written from RemoteProxy and
 * RDRemoteProtocol: a request is 0x53, version, reservation (a byte each), the opcode (short), the charset code
 * (byte: 1 ASCII, 2 euc-kr, 3 shift-jis, 4 utf-8), the encoding (byte), the body length (int) and the body, the
 * "key=value" lines of the request; the reply is its length (int) and "1|..." or "0|..." in the same charset.
 * Print (opcode 1) appends a line (report mrd, parameters mrdparams, printer prnname, tray) to print.log in its
 * folder; save (opcode 2) writes the file exportname (its name, in its folder) holding the report, the export
 * type and the parameters. Other opcodes and bad requests are refused with "0|...".
 * Run: java -cp stubs/target/classes stubs.rdon.RdonAgent [port [folder]]   (default 7070, the working folder)
 */
package stubs.rdon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;

public class RdonAgent extends Thread {

	static final String[] CHARSETS = { "ASCII", "euc-kr", "shift-jis", "utf-8" };

	private ServerSocket server;
	private File dir;

	public RdonAgent(int port, File dir) throws IOException {
		super("RDON agent stand-in");
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.dir = dir;
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * Stops listening; returns once the accept under way has ended, as until then the socket can
	 * still take a connection.
	 */
	public void close() throws IOException {
		server.close();
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(s);
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("RDON agent: " + e);
			}
		}
	}

	void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte validation = in.readByte();
		in.readByte();
		in.readByte();
		short opcode = in.readShort();
		int code = in.readByte();
		in.readByte();
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		String charset = code >= 1 && code <= CHARSETS.length ? CHARSETS[code - 1] : "ASCII";
		String reply;
		if (validation != 0x53 || code < 1 || code > CHARSETS.length) {
			reply = "0|bad request";
		} else {
			Properties p = new Properties();
			p.load(new StringReader(new String(body, charset).replace("\\", "\\\\")));
			reply = answer(opcode, p);
		}
		System.out.println("RDON agent: opcode " + opcode + " " + reply);
		byte[] out = reply.getBytes(charset);
		DataOutputStream o = new DataOutputStream(s.getOutputStream());
		o.writeInt(out.length);
		o.write(out);
		o.flush();
	}

	String answer(short opcode, Properties p) throws IOException {
		String mrd = p.getProperty("mrd", ""), params = p.getProperty("mrdparams", "");
		if (mrd.equals(""))
			return "0|no report (mrd)";
		if (opcode == 1) {
			String job = "print " + mrd + " [" + params + "] printer " + p.getProperty("prnname", "") + " tray " + p.getProperty("tray", "");
			write(new File(dir, "print.log"), true, new Date() + " " + job + "\n");
			return "1|" + job;
		}
		if (opcode == 2) {
			File f = new File(dir, new File(p.getProperty("exportname", "")).getName());
			if (f.getName().equals(""))
				return "0|no file (exportname)";
			write(f, false, "report: " + mrd + "\ntype: " + p.getProperty("exporttype", "") + "\nparameters: " + params + "\n");
			return "1|saved " + f.getName();
		}
		return "0|opcode " + opcode + " not served";
	}

	static void write(File f, boolean append, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f, append)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	public static void main(String[] args) throws IOException {
		RdonAgent a = new RdonAgent(args.length > 0 ? Integer.parseInt(args[0]) : 7070, new File(args.length > 1 ? args[1] : "."));
		System.out.println("RDON agent stand-in on port " + a.getPort());
		a.run();
	}
}
