package com.talsara.futils;

import java.util.Base64;

/**
 * Base64 of the FPS data (the signed watermark container, the Base64 config and hash).
 * Encodes on one line; decoding also takes text wrapped over several lines.
 */
public class MaBase64Utils {

	public static String base64Encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] base64Decode(String data)
	{
		return Base64.getMimeDecoder().decode(data);
	}
}
