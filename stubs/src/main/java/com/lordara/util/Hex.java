/*
 * Stand-in for the outside crypto toolkit's hex dumper (com.lordara.util): upper-case hex.
 */
package com.lordara.util;

public class Hex {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String dumpHex(byte b) {
        return new String(new char[] {DIGITS[(b >> 4) & 0xf], DIGITS[b & 0xf]});
    }

    public static String dumpHex(byte[] data) {
        if (data == null) return "null";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) sb.append(dumpHex(data[i]));
        return sb.toString();
    }

    /** width bytes a line, the bytes of a line parted by sep. */
    public static String prettyDump(byte[] data, int width, char sep) {
        if (data == null) return "null";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(i % width == 0 ? '\n' : sep);
            sb.append(dumpHex(data[i]));
        }
        return sb.toString();
    }
}
