/*
 * Tests MaMakeCode against an FpsServer stub that listens on a free loopback port for the whole
 * class. start writes a config file naming that port. Each test compares the Base64 code
 * MaMakeCode writes with FpsServer.makeCode for the same cells, rows and data. The return values
 * checked are 0 for success, 90001 when a single call is given data needing several codes, and
 * 10001 when nothing listens on the port.
 */
package com.talsara.EPageSafer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.fps.FpsServer;

class MaMakeCodeTest {

	@TempDir static Path dir;
	static FpsServer fps;
	static String conf;

	@BeforeAll
	static void start() throws IOException {
		// Port 0 lets the system pick a free port, and getPort reports the one chosen. stop closes
		// the server after all tests.
		fps = new FpsServer(0, InetAddress.getLoopbackAddress()).start();
		conf = config(fps.getPort());
	}

	@AfterAll
	static void stop() throws IOException {
		fps.close();
	}

	/** A talsara config file: port, address, fallback addresses. */
	static String config(int port) throws IOException {
		// The file is named after its port, so the unreachable-port test gets its own file beside
		// the shared one.
		return Files.write(dir.resolve(port + ".conf"), Arrays.asList("# FPS", "" + port, "localhost", "localhost")).toString();
	}

	static byte[] code(Path file) throws IOException {
		return Base64.getDecoder().decode(Files.readAllBytes(file));
	}

	@Test
	void dataFileGivesCodeFile() throws IOException {
		byte[] data = "original report data".getBytes();
		Path in = Files.write(dir.resolve("original.mtx"), data);
		Path out = dir.resolve("code1.mtx");
		assertEquals(0, new MaMakeCode().insert2DCodeDataFile(in.toString(), out.toString(), 1, conf, 16, 16));
		assertArrayEquals(FpsServer.makeCode(16, 16, data), code(out));

		// more than one code holds: the single call is refused, the multi call gives several codes
		byte[] big = new byte[100];
		Arrays.fill(big, (byte) 'x');
		Files.write(in, big);
		Path multi = dir.resolve("code2.mtx");
		// The 100-byte file is refused by the single call with 90001, while the multi call with 3
		// succeeds.
		assertEquals(90001, new MaMakeCode().insert2DCodeDataFile(in.toString(), multi.toString(), 1, conf, 16, 16));
		assertEquals(0, new MaMakeCode().insert2DCodeDataFileMulti(in.toString(), multi.toString(), 3, conf, 16, 16));
		assertArrayEquals(FpsServer.makeCode(16, 16, big), code(multi));
		assertEquals(4 * 32, code(multi).length);
	}

	@Test
	void insertCodeWritesCodeText() {
		byte[] data = "in memory".getBytes();
		StringWriter w = new StringWriter();
		// insertCode writes the Base64 code to the writer instead of a file.
		assertEquals(0, new MaMakeCode().insertCode(data, 1, conf, 24, 8, w));
		assertArrayEquals(FpsServer.makeCode(24, 8, data), Base64.getDecoder().decode(w.toString()));
	}

	@Test
	void unreachableServerGivesConnectError() throws IOException {
		int port;
		// The socket binds a free port and closes it at once, so the port is known but nothing
		// listens, and connecting then returns 10001.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		Path in = Files.write(dir.resolve("in.mtx"), "x".getBytes());
		assertEquals(10001, new MaMakeCode().insert2DCodeDataFile(in.toString(), dir.resolve("none").toString(), 1, config(port), 16, 16));
	}
}
