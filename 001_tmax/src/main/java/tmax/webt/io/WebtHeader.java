/*
 * Holds the fields of a message header and reads them from a WebtInputStream at fixed byte
 * offsets. The constructor tells three layouts apart by the int at offset 0. The full header has
 * fields that run to byte 96, the value of HEADER_SIZE. The short form, keyed by MAGIC_NUMBER2,
 * carries only a message size. The compressed form, keyed by CMPR_MAGIC_NUMBER, carries compressed
 * size, uncompressed size and a flag. The no-argument constructor plus the setters build a header
 * field by field, and fields a layout does not read stay 0 or zero-filled.
 */
package tmax.webt.io;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import tmax.webt.util.MessageUtil;

/**
   Message header.
 */

public class WebtHeader implements Webt, Serializable {
    private static final int XATMI_SERVICE_NAME_LENGTH = 16;
    private static final int TMSTYPELEN = 16;

    /**
     * 68 + 16 + 12 = 96 bytes, the offset just past svciCd in the full layout. These sizes and
     * MAGIC_NUMBER are static but not final, so an assignment anywhere changes them for every
     * header.
     */
    public static int HEADER_SIZE = 68 + XATMI_SERVICE_NAME_LENGTH + 12;
    public static int DEFAULT_HEADER_SIZE = HEADER_SIZE;
    public static int CMPR_HEADER_SIZE = 16;
    /**
     * 96 + 16 = 112 bytes.
     */
    public static int EXTENDED_HEADER_SIZE = HEADER_SIZE + 16;
    public static int MAGIC_NUMBER = 9999;
    public static final int MAGIC_NUMBER2 = 6666;
    public static final int CMPR_MAGIC_NUMBER = 99999999;

    
    private int sequenceNumber;
    private int bufferType;
    private int alignedSize;
    private int messageType;
    private int returnCode;
    private int clientIndex;
    private int etc;
    private int etc2;
    private int txClii;
    private int xidNclhno;
    private int xidSeqno;
    private int xidBqualno;
    /**
     * Both arrays are fixed at 16 bytes and hold zero-terminated text when set from strings.
     */
    private byte subType[] = new byte[TMSTYPELEN];
    private byte svciName[] = new byte[XATMI_SERVICE_NAME_LENGTH];
    private int svciLen;
    private int svciFlags;
    private int svciCd;
    private int clientIndex2;
    private int reserved1;
    private int reserved2;
    private int reserved3;
    private int olen; // uncompressed msgSize
    private int flag;

    public WebtHeader() {
    }

    public WebtHeader(WebtInputStream ins) throws IOException {

        int magicNumber = ins.readHeaderInt(0);
        // Any other magic value fails with message 3801 before anything else is read; MAGIC_NUMBER
        // is compared at its current value.
        if ((magicNumber != MAGIC_NUMBER) && (magicNumber != MAGIC_NUMBER2) && (magicNumber != CMPR_MAGIC_NUMBER)) {
            throw new IOException(MessageUtil.getText("3801", String.valueOf(magicNumber)));
        } else if (magicNumber == MAGIC_NUMBER2) {
            // The short form gives only a size at offset 4, so buffer type 4 and message type 19
            // are filled in, and the size serves as both svciLen and alignedSize.
            int msgSize = ins.readHeaderInt(4);
            
            magicNumber = MAGIC_NUMBER;
            bufferType = 4;
            messageType = 19;
            svciLen = msgSize;
            alignedSize = msgSize;
            
        } else if (magicNumber == CMPR_MAGIC_NUMBER) {
            // In the compressed form svciLen holds the compressed size. olen and flag are read
            // only here, and all other fields stay 0.
            svciLen = ins.readHeaderInt(4);    // compressed msgSize
            olen    = ins.readHeaderInt(8);    // uncompressed msgSize
            flag    = ins.readHeaderInt(12);
            // The stream that reads this header keeps its size (CMPR_HEADER_SIZE) itself, so the
            // shared HEADER_SIZE that every writer uses stays as set.
        } else {
            // Full layout: twelve ints at offsets 4 to 48, then two 16-byte arrays at 52 and 68.
            sequenceNumber      = ins.readHeaderInt(4);

            bufferType          = ins.readHeaderInt(8);
            alignedSize         = ins.readHeaderInt(12);

            messageType         = ins.readHeaderInt(16);
            returnCode          = ins.readHeaderInt(20);

            clientIndex         = ins.readHeaderInt(24);

            etc                 =ins.readHeaderInt(28);
            etc2                =ins.readHeaderInt(32);
            
            txClii              = ins.readHeaderInt(36);
            xidNclhno           = ins.readHeaderInt(40);
            xidSeqno            = ins.readHeaderInt(44);
            xidBqualno          = ins.readHeaderInt(48);
            
            ins.readHeaderBytes(subType, 52, TMSTYPELEN);
            ins.readHeaderBytes(svciName, 68, XATMI_SERVICE_NAME_LENGTH);
            
            // 84 = 68 + 16, the first byte after the service name; the three ints at 84, 88 and 92
            // end at 96, matching HEADER_SIZE.
            int headerSize      = 84;

            svciLen             = ins.readHeaderInt(headerSize); headerSize+=4;
            svciFlags           = ins.readHeaderInt(headerSize); headerSize+=4;
            svciCd              = ins.readHeaderInt(headerSize); headerSize+=4;

            // These four fields are only ever set to 0 in this class, so their getters always
            // return 0.
            clientIndex2        = 0;
            reserved1           = 0;
            reserved2           = 0;
            reserved3           = 0;
        }
    }

    /** Set the sequential number for message. */
    public void setSequenceNumber(int seqno) {
        sequenceNumber = seqno;
    }

    public void setBufferType(int buftype) {
        bufferType = buftype;
    }

    public void setAlignedSize(int len) {
        alignedSize = len;
    }

    public void setMessageType(int msgtype) {
        messageType = msgtype;
    }

    public void setReturnCode(int rcode) {
        returnCode = rcode;
    }

    /** Sets the client index for connection. */
    public void setClientIndex(int ci) {
        clientIndex = ci;
    }

    public void setEtc(int e) {
        etc = e;
    }
    
    public void setEtc2(int e) {
        etc2 = e;
    }
    
    public void setTxClii(int ti) {
        txClii = ti;
    }

    public void setXidNclhno(int xn) {
        xidNclhno = xn;
    }

    public void setXidSeqno(int xn) {
        xidSeqno = xn;
    }

    public void setXidBqualno(int xb) {
        xidBqualno = xb;
    }

    public void setSubType(String subtypeStr, String transcharset) {
        byte[] subtypeByte = null;
        // A null charset, or one the platform does not support, falls back to the platform default
        // charset; subtypeStr itself must not be null.
        if (transcharset == null) {
            subtypeByte = subtypeStr.getBytes();
        } else {
            try {
                subtypeByte = subtypeStr.getBytes(transcharset);
            } catch (UnsupportedEncodingException usee) {
                subtypeByte = subtypeStr.getBytes();
            }
        }
        // At most 15 bytes are copied so a zero terminator always fits. A 20-byte value keeps
        // bytes 0 to 14 and gets 0 at 15, while a 5-byte value gets 0 at 5. Bytes after the
        // terminator keep their earlier contents.
        int i = (TMSTYPELEN > subtypeByte.length) ? subtypeByte.length : TMSTYPELEN - 1;
        System.arraycopy(subtypeByte, 0, subType, 0, i);
        subType[i] = 0;
    }
    
    public void setSubType(byte[] subtype) {
        // Stores the caller's array itself, so a later call to the string setter writes into that
        // same array.
        subType = subtype;
    }

    /** Sets the XATMI service name. */
    public void setSvciName(String n) {
        byte[] xmsn = null;
        // A null name only zeroes the first byte, which getSvciNameString reads as an empty name.
        if (n == null) {
            svciName[0] = 0;
            return;
        }
        // Encoded with the platform default charset and cut to 15 bytes plus a terminator, as in
        // setSubType.
        xmsn = n.getBytes();
        int i = (XATMI_SERVICE_NAME_LENGTH > xmsn.length)? xmsn.length
            : XATMI_SERVICE_NAME_LENGTH - 1;

        System.arraycopy(xmsn, 0, svciName, 0, i);
        svciName[i] = 0;
    }

    /** Sets the XATMI service name byte array. */
    public void setSvciName(byte[] name) {
        // The given array replaces the internal one, and getSvciNameString scans its full length
        // for the terminator.
        svciName = name;
    }


    /** Aligned length in header. */
    public void setSvciLen(int n) {
	svciLen = n;
    } 

    public void setSvciFlags(int n) {
	svciFlags = n;
    }

    public void setSvciCd(int n) {
	svciCd = n;
    }
    
    public void setOriginLen(int n) {
	olen = n;
    } 

    public void setCmprFlag(int n) {
	flag = n;
    }

    // getter methods
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public int getBufferType() {
        return bufferType;
    }

    public int getAlignedSize() {
        return alignedSize;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getClientIndex() {
        return clientIndex;
    }

    public int getEtc() {
        return etc;
    }

    public int getEtc2() {
        return etc2;
    }

    public int getTxClii() {
        return txClii;
    }

    public int getXidNclhno() {
        return xidNclhno;
    }

    public int getXidSeqno() {
        return xidSeqno;
    }

    public int getXidBqualno() {
        return xidBqualno;
    }

    public byte[] getSubType() {
        return subType;
    }

    public byte[] getSvciName() {
        return svciName;
    }

    /**
     * The name ends at the first zero byte, so bytes after it are ignored. Example:
     * setSvciName("ABCDEF") then setSvciName("AB") leaves A B 0 D E F, which reads back as "AB".
     * Bytes decode with the platform default charset, and a leading zero gives
     * "".
     */
    public String getSvciNameString() {
        int lastIndex = -1;
        // With no zero byte anywhere, all bytes of the array are decoded.
        for (int i=0; i < svciName.length; i++) {
            if (svciName[i] == 0) {
                break;
            }
            lastIndex = i;
        }

        if (lastIndex<0) return "";

        return new String(svciName, 0, lastIndex+1);
    }

    public int getSvciLen() {
	return svciLen;
    }

    public int getSvciFlags() {
	return svciFlags;
    }

    public int getSvciCd() {
	return svciCd;
    }
    
    public int getClientIndex2() {
        return clientIndex2;
    }
    
    public int getReserved1() {
        return reserved1;
    }
    
    public int getReserved2() {
        return reserved2;
    }
    
    public int getReserved3() {
        return reserved3;
    }

    public int getOriginLen() {
	return olen;
    }

    public int getCmprFlag() {
	return flag;
    }

    public String toString() {
        // len prints svciLen and flag prints svciFlags; the compression values olen and flag are
        // not included.
        return "[WebtHeader] buftype("+bufferType
            +") msgtype("+messageType
            +") seqno("+sequenceNumber
            +") len("+svciLen
            +") rcode("+returnCode
            +") flag("+svciFlags
            +") cd("+svciCd
            +")";
    }
}
