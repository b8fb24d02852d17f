package m2soft.rdsystem.server.core.rddbagent.cert;

import java.util.Vector;

/**
 * Splits bytes at every occurrence of a delimiter (its bytes in the platform charset, as the
 * callers write it). The delimiter is not part of the tokens; an empty last token is dropped.
 */
public class BytesToken {

	private Vector tokens = new Vector();

	public BytesToken(byte[] data, String delimiter) {
		byte[] delim = delimiter.getBytes();
		int start = 0;
		for (int i = 0; delim.length > 0 && i <= data.length - delim.length; i++) {
			if (matches(data, i, delim)) {
				tokens.add(copy(data, start, i));
				i += delim.length - 1;
				start = i + 1;
			}
		}
		if (start < data.length) tokens.add(copy(data, start, data.length));
	}

	private static boolean matches(byte[] data, int at, byte[] delim) {
		for (int j = 0; j < delim.length; j++) {
			if (data[at + j] != delim[j]) return false;
		}
		return true;
	}

	private static byte[] copy(byte[] data, int from, int to) {
		byte[] b = new byte[to - from];
		System.arraycopy(data, from, b, 0, b.length);
		return b;
	}

	public byte[][] getTokens() {
		return (byte[][]) tokens.toArray(new byte[tokens.size()][]);
	}

	public int countToken() {
		return tokens.size();
	}
}
