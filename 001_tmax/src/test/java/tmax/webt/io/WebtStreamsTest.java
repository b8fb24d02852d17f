package tmax.webt.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class WebtStreamsTest {

	@Test
	void aCompressedReplyBeingReadLeavesTheHeaderOfAnotherConnectionsRequestAlone() throws Exception {
		tmax.webt.Gateway.port(); // the library's settings, before it first loads them
		// one connection has read the 16-byte header of a compressed reply and waits for its body
		PipedOutputStream feed = new PipedOutputStream();
		WebtInputStream reply = new WebtInputStream("a", new PipedInputStream(feed));
		DataOutputStream d = new DataOutputStream(feed);
		d.writeInt(99999999);
		d.writeInt(10);
		d.writeInt(200);
		d.writeInt(0);
		d.flush();
		Thread reader = new Thread(() -> {
			try {
				reply.readBuffer();
			} catch (IOException e) {
			}
		});
		reader.start();
		while (reader.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		// meanwhile another connection, with compression on, sends a request
		Field size = WebtInnerConnection.class.getDeclaredField("COMPRESS_SIZE");
		size.setAccessible(true);
		Object was = size.get(null);
		size.set(null, 0);
		try {
			WebtCarrayBuffer request = new WebtCarrayBuffer("UTF-8");
			request.setBytes("hello".getBytes());
			request.serialize(new WebtOutputStream("b", new ByteArrayOutputStream()));
		} finally {
			size.set(null, was);
			feed.close();
		}
	}
}
