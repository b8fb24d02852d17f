package m2soft.rdsystem.server;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Binary replies of the 2D-barcode agents: an int is four bytes, high byte first, and a block is
 * its length followed by its bytes.
 */
public class RDDataOutputStream extends DataOutputStream {

	public RDDataOutputStream(RDOutputStream o) {
		super(o);
	}

	public void print(int v) throws IOException {
		writeInt(v);
	}

	public void print(byte[] b) throws IOException {
		write(b);
		flush();
	}
}
