package com.talsara.fps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsara.EPageSafer.MaMakeCode;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.fps.FpsServer;

class MaFpsMake2DCodeTest {

	static final byte[] DOC = "document data".getBytes();

	static String b64(int cells, int rows, byte[] data) {
		return Base64.getEncoder().encodeToString(FpsServer.makeCode(cells, rows, data));
	}

	@Test
	void socketVariantsGiveCodeOfTheirData(@TempDir Path dir) throws IOException {
		FpsServer fps = new FpsServer(0, InetAddress.getLoopbackAddress()).start();
		try {
			int port = fps.getPort();
			MaFpsMake2DCode m = new MaFpsMake2DCode();
			assertEquals("0000" + b64(16, 16, DOC),
					m.iGen2DCodeEx("localhost", port, "YES", 16, 16, DOC, "/EU/KR", "/EU/ALL", "/Asia", "KR", "EN"));
			// mode 2 sends the signature as its own packet before the document
			assertEquals("0000" + b64(16, 16, DOC),
					m.iGen2DCodeEx("localhost", port, "YES", 16, 16, DOC, "/EU/KR", "/EU/ALL", "/Asia", "KR", "EN", 2, "hash", "signature"));
			// a company name longer than its header field: the server can't read the header, the client says bad packet
			assertEquals("1017", m.iGen2DCodeEx("localhost", port, "YES", 16, 16, DOC, "/EU/KR", "/EU/ALL", "/Asia", "KOREA", "EN"));
			// so is an output path longer than MaMakeCode's field, answered in MaMakeCode's own format
			Path conf = Files.write(dir.resolve("fps.conf"), Arrays.asList("" + port, "localhost"));
			Path in = Files.write(dir.resolve("in.mtx"), DOC);
			assertEquals(10017, new MaMakeCode().insert2DCodeDataFile(in.toString(), new String(new char[600]).replace('\0', 'x'), 1, conf.toString(), 16, 16));

			// the sample's placeholders are filled in before it is sent; the data part goes to the output file
			Path sample = Files.write(dir.resolve("sample.txt"), "conf=ConfValue;copyfile:FileName".getBytes());
			Path out = dir.resolve("out.txt");
			assertEquals("00000", new MaFpsMake2DCodeAI().strGen2DCodeAI("localhost", port, "YES", 16, 16,
					"KR", "EN", "/Asia", "/@Dms", sample.toString(), out.toString(), "data.txt"));
			assertEquals(b64(16, 16, "conf=YES;copyfile:data.txt".getBytes()), new String(Files.readAllBytes(out)));
		} finally {
			fps.close();
		}
	}

	@Test
	void nativeVariantsGiveCodeOfTheirData(@TempDir Path dir) throws IOException {
		assertEquals("0000" + b64(16, 8, DOC), new MaFpsMake2DCode().iGen2DCodeNT("unused", 0, "YES", 16, 8, DOC,
				"/EU/KR", "/EU/ALL", "/Asia", "KR", "EN", 0, "", ""));

		Path sample = Files.write(dir.resolve("sample.txt"), "conf=ConfValue;copyfile:FileName".getBytes());
		Path data = dir.resolve("data.txt");
		String file = dir.resolve("job.txt").toString();
		assertEquals("0", new MaFpsMake2DCodeAI().strMaFpsMake2DAINT("localhost", "YES^1", 16, 8,
				"/EU/KR", "/EU/ALL", "/Asia", "/@Dms", sample.toString(), data.toString(), file));
		String conf = Base64.getEncoder().encodeToString("YES^1".getBytes());
		assertEquals(b64(16, 8, ("conf=" + conf + ";copyfile:" + file).getBytes()), new String(Files.readAllBytes(data)));
	}
}
