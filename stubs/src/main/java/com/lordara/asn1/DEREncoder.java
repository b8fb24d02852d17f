/*
 * Stand-in for the outside crypto toolkit's DER encoder (com.lordara.asn1): builds SEQUENCEs of
 * INTEGERs with Bouncy Castle's ASN.1 classes. encodeSequence() opens a sequence and returns its
 * id; endOf(id) closes it.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

public class DEREncoder {
    private final List<ASN1EncodableVector> open = new ArrayList<ASN1EncodableVector>();
    private DERSequence result;

    public int encodeSequence() {
        open.add(new ASN1EncodableVector());
        return open.size() - 1;
    }

    public void encodeInteger(BigInteger value) throws ASN1Exception {
        if (open.isEmpty()) throw new ASN1Exception("no open sequence");
        open.get(open.size() - 1).add(new ASN1Integer(value));
    }

    public void endOf(int id) throws ASN1Exception {
        if (id != open.size() - 1) throw new ASN1Exception("sequence " + id + " is not the innermost open one");
        DERSequence seq = new DERSequence(open.remove(id));
        if (open.isEmpty()) result = seq;
        else open.get(open.size() - 1).add(seq);
    }

    public byte[] toByteArray() throws IOException {
        return result.getEncoded();
    }
}
