/*
 * Stand-in for the outside crypto toolkit's DER decoder (com.lordara.asn1): reads SEQUENCEs of
 * INTEGERs with Bouncy Castle's ASN.1 classes. decodeSequence() enters a sequence and returns its
 * id; endOf(id) checks that all of it was read.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class DERDecoder {
    private final ASN1Primitive top;
    private final List<Enumeration> open = new ArrayList<Enumeration>();

    public DERDecoder(byte[] der) throws IOException {
        top = ASN1Primitive.fromByteArray(der);
    }

    private Object next() throws ASN1Exception {
        if (open.isEmpty()) return top;
        Enumeration e = open.get(open.size() - 1);
        if (!e.hasMoreElements()) throw new ASN1Exception("end of sequence");
        return e.nextElement();
    }

    public int decodeSequence() throws ASN1Exception {
        Object o = next();
        if (!(o instanceof ASN1Sequence)) throw new ASN1Exception("SEQUENCE expected");
        open.add(((ASN1Sequence) o).getObjects());
        return open.size() - 1;
    }

    public BigInteger decodeInteger() throws ASN1Exception {
        Object o = next();
        if (!(o instanceof ASN1Integer)) throw new ASN1Exception("INTEGER expected");
        return ((ASN1Integer) o).getValue();
    }

    public void endOf(int id) throws ASN1Exception {
        if (id != open.size() - 1 || open.get(id).hasMoreElements()) throw new ASN1Exception("sequence " + id + " not fully read");
        open.remove(id);
    }
}
