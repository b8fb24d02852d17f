/*
 * Stand-in for the outside crypto toolkit's Base64 codec (com.lordara.util): java.util.Base64 in
 * its MIME form, lines of 64 characters ended by "\n"; decoding skips line breaks.
 */
package com.lordara.util;

import java.io.IOException;
import java.util.Base64;

public class Base64Util {
    public static byte[] encode(byte[] data) throws IOException {
        return Base64.getMimeEncoder(64, new byte[] {'\n'}).encode(data);
    }

    public static byte[] decode(byte[] data) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }
}
