package tmax.webt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import stubs.webt.WebtGateway;

/**
 * Starts the stand-in gateway once per test run on a free loopback port, and points the library's
 * settings (-Dwebt.properties) at it before the library first loads them: the field table and one
 * pool group "boot".
 */
public final class Gateway {
	public static final String HOST = "127.0.0.1";
	private static WebtGateway gateway;

	public static synchronized int port() throws IOException {
		if (gateway == null) {
			gateway = new WebtGateway(0).start();
			File props = File.createTempFile("webt", ".properties");
			props.deleteOnExit();
			FileWriter w = new FileWriter(props);
			w.write("fdl.file=webt.fdl\nenableConnectionPool=true\nconnectionPool.groups=boot\n"
					+ "connectionPool.boot.hostAddr=" + HOST + "\nconnectionPool.boot.hostPort=" + gateway.getPort()
					+ "\nconnectionPool.boot.initCapacity=1\nconnectionPool.boot.maxCapacity=2\n");
			w.close();
			System.setProperty("webt.properties", props.getPath());
		}
		return gateway.getPort();
	}
}
