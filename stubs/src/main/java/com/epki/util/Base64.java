/* Stand-in for the SGA EPKI toolkit (not available here): the members the report server calls, handing the
 * work on to the JCE. */
package com.epki.util;

public class Base64 {

    public String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
