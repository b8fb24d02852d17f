/*
 * Stand-in for the outside crypto toolkit's PEM writer (com.lordara.util): the bytes written are
 * put out on flush() as one PEM block of the given type.
 */
package com.lordara.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PEMOutputStream extends OutputStream {
    private final OutputStream out;
    private final String type;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    public PEMOutputStream(OutputStream out, String type) {
        this.out = out;
        this.type = type;
    }

    public void write(int b) {
        buf.write(b);
    }

    public void flush() throws IOException {
        if (buf.size() > 0) {
            out.write(("-----BEGIN " + type + "-----\n").getBytes());
            out.write(Base64Util.encode(buf.toByteArray()));
            out.write(("\n-----END " + type + "-----\n").getBytes());
            buf.reset();
        }
        out.flush();
    }
}
