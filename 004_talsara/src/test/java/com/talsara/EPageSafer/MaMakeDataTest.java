package com.talsara.EPageSafer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MaMakeDataTest {

	@Test
	void signedContainerGivesWatermarkAndOriginalFile(@TempDir Path dir) throws IOException {
		MaMakeData md = new MaMakeData();
		byte[] company = "M2SOFT KR".getBytes();
		byte[] mark = "watermark image".getBytes();
		String signed = md.strMakeSignWmData(company.length, company, mark.length, mark);
		assertArrayEquals(mark, md.byteGetWaterMark(signed.length(), signed));

		// the original file: length and data of the document, then length and data of the container's first part
		byte[] doc = "report".getBytes();
		Path org = dir.resolve("original.mtx");
		assertEquals(0, md.iGenMaOrgFile(org.toString(), doc.length, doc, 0, signed));
		ByteArrayOutputStream want = new ByteArrayOutputStream();
		want.write("6\0\0\0\0\0\0\0\0\0".getBytes());
		want.write(doc);
		want.write("9\0\0\0\0\0\0\0\0\0".getBytes());
		want.write(company);
		assertArrayEquals(want.toByteArray(), Files.readAllBytes(org));
		// a file that can't be written is a failure
		assertEquals(9300, md.iGenMaOrgFile(dir.resolve("no/folder/original.mtx").toString(), doc.length, doc, 0, signed));

		// Base64 that is no compressed container
		String plain = "bm8gY29udGFpbmVy";
		assertEquals("9201", new String(md.byteGetWaterMark(0, plain)));
		assertEquals(9201, md.iGenMaOrgFile(dir.resolve("x").toString(), 1, doc, 0, plain));
	}
}
