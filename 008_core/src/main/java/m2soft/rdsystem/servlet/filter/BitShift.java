package m2soft.rdsystem.servlet.filter;

import java.security.SecureRandom;

/**
 * The random parts of the key a client gets in the header SS with a bit-shifted reply
 * (random digits + "98" + shift + random digits).
 */
public class BitShift {

	private static SecureRandom random = new SecureRandom();

	/** Four random decimal digits. */
	public static String getRandomNumberString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 4; i++)
			buf.append(random.nextInt(10));
		return buf.toString();
	}

	/** The byte rotated left by the shift (0-7) within its eight bits. */
	public static int rotateLeft(int b, int shift) {
		b &= 0xff;
		return ((b << shift) | (b >>> (8 - shift))) & 0xff;
	}

	/** The byte rotated right by the shift (0-7) within its eight bits. */
	public static int rotateRight(int b, int shift) {
		b &= 0xff;
		return ((b >>> shift) | (b << (8 - shift))) & 0xff;
	}
}
