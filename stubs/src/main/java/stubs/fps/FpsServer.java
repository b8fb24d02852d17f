/*
 * Stand-in for the FPS 2D-code server, which can't be had here. It reads the requests that
 * 004_talsara's MaMakeCode, fps.MaFpsMake2DCode and fps.MaFpsMake2DCodeAI send through ClientProgram
 * and answers each with a 2D code made from the data it received (see makeCode), Base64-encoded,
 * after the reply signal 0x3500 and a header of return code and 10-digit length.
 */
package stubs.fps;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class FpsServer implements Runnable {

    static final int REQ_SIG = 0x320;
    static final int REP_SIG = 0x3500;
    static final Charset HEADER_CHARSET = Charset.forName("KSC5601");

    /** Return codes: success, parameter, bad packet; five characters for MaMakeCode and the AI variant. */
    static final String[] CODES5 = {"00000", "90001", "10017"};
    /** The same, four characters for fps.MaFpsMake2DCode. */
    static final String[] CODES4 = {"0000", "9001", "1017"};

    private final ServerSocket server;

    public FpsServer(int port, InetAddress address) throws IOException {
        server = new ServerSocket(port, 50, address);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public FpsServer start() {
        Thread t = new Thread(this, "fps-stand-in");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "fps-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request: a header packet, then [signature packet] and data packets; one reply. */
    void serve(Socket s) {
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
            int sig = in.readInt();
            byte[] h = new byte[in.readInt()];
            in.readFully(h);
            Request r = Request.parse(h);
            // the reply is in its client's format, told by the header's layout, also when the header can't be read
            String[] codes = Request.maMakeCode(h) || Request.ai(h) ? CODES5 : CODES4;
            byte[] body = new byte[0];
            String code = codes[2];
            if (sig == REQ_SIG && r != null) {
                if (r.signLength >= 0) readPacket(in);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                while (data.size() < r.dataLength) data.write(readPacket(in));
                if (data.size() != r.dataLength) {
                    code = codes[2];
                } else if (r.cells <= 0 || r.rows <= 0) {
                    code = codes[1];
                } else {
                    byte[] matrix = makeCode(r.cells, r.rows, data.toByteArray());
                    if (r.single && matrix.length > symbolSize(r.cells, r.rows)) {
                        code = codes[1];
                    } else {
                        code = codes[0];
                        body = Base64.getEncoder().encode(matrix);
                    }
                }
            }
            byte[] reply = (code + String.format("%010d", body.length)).getBytes(StandardCharsets.US_ASCII);
            out.writeInt(REP_SIG);
            out.writeInt(reply.length);
            out.write(reply);
            out.write(body);
            out.flush();
            sock.shutdownOutput();
            while (in.read() != -1) {
                // take what the client still sends, so that its writes don't fail
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    static byte[] readPacket(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    static int symbolSize(int cells, int rows) {
        return rows * ((cells + 7) / 8);
    }

    /**
     * The 2D code of the data: symbols of rows x cells cells, each row packed in (cells + 7) / 8 bytes,
     * high bit first. The cells hold, row by row, the bits of the data's length (4 bytes, big-endian)
     * and of the data; as many symbols follow as the bits need.
     */
    public static byte[] makeCode(int cells, int rows, byte[] data) {
        byte[] stream = ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
        long perSymbol = (long) cells * rows;
        long bits = stream.length * 8L;
        int symbols = (int) ((bits + perSymbol - 1) / perSymbol);
        int rowBytes = (cells + 7) / 8;
        byte[] code = new byte[symbols * symbolSize(cells, rows)];
        for (long i = 0; i < bits; i++) {
            if ((stream[(int) (i >> 3)] & (0x80 >> (i & 7))) == 0) continue;
            long cell = i % perSymbol;
            int row = (int) (i / perSymbol * rows + cell / cells);
            int col = (int) (cell % cells);
            code[row * rowBytes + col / 8] |= 0x80 >> (col % 8);
        }
        return code;
    }

    /** The fields of a request header, by its layout. */
    static class Request {
        int cells, rows, dataLength, signLength = -1;
        boolean single;

        static Request parse(byte[] h) {
            try {
                Request r = new Request();
                int n = h.length;
                if (maMakeCode(h)) {
                    // MaMakeCode: cells 3, rows 3, command 4, type 4, in path 512, out path 512, length 10[, multi flag 2]
                    if (n != 1048 && n != 1050) return null;
                    r.dataLength = num(h, 1038, 10);
                    r.single = n == 1050 && "0".equals(field(h, 1048, 2));
                } else if (ai(h)) {
                    // MaFpsMake2DCodeAI: config 256 (blank), cells 3, rows 3, KR 4, EN 4, hash 128, sign 2560, length 10, flag 1[, sign length 10]
                    if (n != (h[2968] == '1' ? 2979 : 2969)) return null;
                    r.dataLength = num(h, 2958, 10);
                    if (n == 2979) r.signLength = num(h, 2969, 10);
                } else if (n == 2969 || n == 2979) {
                    // MaFpsMake2DCode: config 256, cells 3, rows 3, KR 4, EN 4, length 10, mode 1, hash 128, sign 2560[, sign length 10]
                    r.dataLength = num(h, 270, 10);
                    if (h[280] == '2') r.signLength = num(h, 2969, 10);
                } else {
                    return null;
                }
                int base = maMakeCode(h) ? 0 : 256;
                r.cells = num(h, base, 3);
                r.rows = num(h, base + 3, 3);
                return r;
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                return null;
            }
        }

        /** MaMakeCode's header: its command INIT after cells and rows. */
        static boolean maMakeCode(byte[] h) {
            return h.length >= 10 && "INIT".equals(new String(h, 6, 4, HEADER_CHARSET));
        }

        /** fps.MaFpsMake2DCodeAI's header: a blank config and at its end the flag 0, or the flag 1 and the sign length. */
        static boolean ai(byte[] h) {
            int n = h.length;
            return n >= 2969 && field(h, 0, 256).isEmpty() && (h[n - 1] == '0' || h[n - 11] == '1');
        }

        static String field(byte[] h, int off, int len) {
            String s = new String(h, off, len, HEADER_CHARSET);
            int nul = s.indexOf('\0');
            return (nul < 0 ? s : s.substring(0, nul)).trim();
        }

        static int num(byte[] h, int off, int len) {
            return Integer.parseInt(field(h, off, len));
        }
    }

    /** Settings: the non-comment lines of stubs/fps/fps.conf (port, then address). */
    static List<String> settings() throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                FpsServer.class.getResourceAsStream("fps.conf"), StandardCharsets.US_ASCII))) {
            for (String l; (l = r.readLine()) != null; ) {
                if (!l.startsWith("#") && !l.trim().isEmpty()) lines.add(l.trim());
            }
        }
        return lines;
    }

    /** Starts the stand-in: args[0] = port (default: the settings' port), on the settings' address. */
    public static void main(String[] args) throws IOException {
        List<String> conf = settings();
        int port = Integer.parseInt(args.length > 0 ? args[0] : conf.get(0));
        FpsServer s = new FpsServer(port, InetAddress.getByName(conf.get(1)));
        System.out.println("FPS stand-in listening on " + conf.get(1) + ":" + s.getPort());
        s.run();
    }
}
