/*
 * Holds a character-array message body (buffer type 4) as a plain byte array and keeps the
 * header's data length equal to its size after every setter and after clear. Text is converted
 * with the given or default charset, falling back to the platform encoding when the charset is
 * unknown. serialize writes the header and raw bytes. Once the data length reaches the compress
 * size from WebtInnerConnection, it instead deflates the header and data together and sends them
 * behind a compression header. deserialize reads the body back from the stream.
 */
package tmax.webt.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import tmax.webt.WebtBufferException;
import tmax.webt.WebtConnection;
import tmax.webt.util.MessageUtil;

public class WebtCarrayBuffer extends WebtBufferImpl {

    /**
     * Body bytes; null stands for an empty body.
     */
    private byte [] carrayData = null;
    
    /**
     * Receive-side form: wraps a header already read and replaces the charset that the base
     * constructor took from WebtSystem.
     */
    public WebtCarrayBuffer(WebtHeader h, String codeName) {
        super(h);
        setDefaultCharset(codeName);
    }
    
    public WebtCarrayBuffer(WebtHeader h) {
        super(h);
    }

    /**
     * Send-side forms pass buffer type 4 to the base; this one keeps the default aligned size of
     * 1024.
     */
    public WebtCarrayBuffer(String codeName) {
        super(4);
        setDefaultCharset(codeName);
    }


    public WebtCarrayBuffer(int aSize, String codeName) {
        super(4, aSize);
        setDefaultCharset(codeName);
    }

    /**
     * Also records the connection, which getUsedConnection then returns.
     */
    public WebtCarrayBuffer(int aSize, String codeName, WebtConnection conn) {
        super(4, aSize);
        setDefaultCharset(codeName);
        connection = conn;
    }

    public void setString(String value, String cd) throws WebtBufferException {
        // Null or empty text clears the body and the length; an unknown charset name falls back to
        // the platform encoding without an error.
        if ((value == null) || value.equals("")) {
            carrayData = null;
            header.setSvciLen(0);
            return;
        }

        if (cd == null) {
            carrayData = value.getBytes();
        }
        else {
            try {
                carrayData = value.getBytes(cd);
            }
            catch (UnsupportedEncodingException ue) {
                carrayData = value.getBytes();
            }
        }
        header.setSvciLen(carrayData.length);
    }
    
    public String getString(String cd) throws WebtBufferException {
        // Returns an empty string rather than null when no body is held.
        if (carrayData == null) {
            return "";
        }
        else if (cd == null) {
            return new String(carrayData);
        }
        
        String data = null;
        try {
            data = new String(carrayData, cd);
        }
        catch (UnsupportedEncodingException ue) {
            data = new String(carrayData);
        }
        return data;
    }
    
    public void setBytes(byte [] data) throws WebtBufferException {
        // Defaults to copying, so later changes to the caller's array do not reach the buffer.
        setBytes(data, true);
    }

    public void setBytes(byte [] data, boolean newArray) throws WebtBufferException {
        if (data == null) {
            carrayData = null;
            header.setSvciLen(0);
            return;
        }

        if (newArray) {
            carrayData = new byte[data.length];
            System.arraycopy(data, 0, carrayData, 0, data.length);
        }
        else {
            carrayData = data;
        }
        header.setSvciLen(data.length);
    }    

    public byte [] getBytes() throws WebtBufferException {
        // Returns the internal array itself, or null when no body is held.
        return carrayData;
    }
    
    public byte [] getBytes(boolean newArray) throws WebtBufferException {
        byte [] result = null;
        
        // Copies only when asked and when there is a body; otherwise the caller shares the
        // internal array.
        if (newArray && (carrayData != null)) {
            result = new byte[carrayData.length];
            System.arraycopy(carrayData, 0, result, 0, result.length);
        }
        else {
            result = carrayData;
        }

        return result;
    }
    
    public void clear() {
        super.clear();
        carrayData = null;
    }

    public void deserialize(WebtInputStream input) throws IOException {
        carrayData = input.readCarrayData();
    }
    
    public void serialize(WebtOutputStream output) throws IOException {
        int datalen = header.getSvciLen();
        int csize = WebtInnerConnection.getCompressSize();

        // If SHBUF does not have enough space, enlarge it.
        if (datalen > header.getAlignedSize()) {
            header.setAlignedSize(datalen);
        }

        // Sends uncompressed when the compress size is negative or larger than the data length.
        // For example, with a compress size of 1024, a 500-byte body goes out plain, while a 1024-
        // or 4000-byte body is compressed.
        if ((csize < 0) || (csize > header.getSvciLen())) {
            output.writeHeader(header);
            if ((carrayData != null) && (carrayData.length > 0)) {
                // Writes exactly svciLen bytes of the body after the header.
                output.write(carrayData, 0, header.getSvciLen());
            }

            return;
        }
        
        // compress whole buffers includes header in case over than compress size.
        byte [] hdr = getHeaderBytes(header);
        // The uncompressed image is the header bytes followed by svciLen body bytes; its total len
        // is later sent as the original length.
        int len = WebtHeader.HEADER_SIZE + header.getSvciLen();
        byte [] tbuf = new byte[len];
            
        System.arraycopy(hdr, 0, tbuf, 0, hdr.length);
        if ((carrayData != null) && (carrayData.length > 0)) {
            System.arraycopy(carrayData, 0, tbuf, hdr.length, header.getSvciLen());
        }

        byte [] compressed = compress(tbuf);

        // now, send a buffer. write compression header
        WebtHeader cmprhdr = new WebtHeader();
        // The compression header carries the compressed and original sizes, and only the
        // compressed bytes follow it.
        cmprhdr.setSvciLen(compressed.length);
        cmprhdr.setOriginLen(len);
        output.writeCmprHeader(cmprhdr);
        
        output.write(compressed);
    }

    public String toString() {
        String result = null;
        // The body is shown decoded with defaultCharset, falling back to the platform encoding
        // when that charset is unknown.
        if (carrayData == null) {
            return "[Carray Type Buffer] length[" + getDataLength() + "] data[]";
        }
        
        try {
            if (defaultCharset == null) {
                result = "[Carray Type Buffer] length[" + getDataLength() + "] data[" + new String(carrayData) + "]";
            }
            else {
                result = "[Carray Type Buffer] length[" + getDataLength() + "] data[" + new String(carrayData, defaultCharset) + "]";
            }
        }
        catch (UnsupportedEncodingException ue) {
            result = "[Carray Type Buffer] length[" + getDataLength() + "] data[" + new String(carrayData) + "]";
        }
        
        return result;
    }
    
    public byte [] getBytes(int offset, int len) throws WebtBufferException {
        int totallen = 0;
        if (carrayData == null) {
            return null;
        }
        else {
            totallen = carrayData.length;
        }
    
        // Rejects a start at or beyond the end and any span running past it, e.g. on 10 bytes,
        // offset 8 with len 3 fails because 3 exceeds 10 - 8. A valid call returns a new copy of
        // the slice.
        if ((offset >= totallen) || (len > totallen) || (len > (totallen - offset))) {
            throw new WebtBufferException(MessageUtil.getText("3401",
                                                                        new String[] {
                                                                            String.valueOf(totallen),
                                                                            String.valueOf(offset),
                                                                            String.valueOf(len)
                                                                        }));
        }
        
        byte [] tmp = new byte[len];
        System.arraycopy(carrayData, offset, tmp, 0, len);
        return tmp;
    }
    
    /**
     * Uses the same bounds as getBytes(int, int), returns an empty string when no body is held,
     * and decodes the slice with defaultCharset.
     */
    public String getString(int offset, int len) throws WebtBufferException {
        int totallen = 0;
        if (carrayData == null) {
            return "";
        }
        else {
            totallen = carrayData.length;
        }
    
        if ((offset >= totallen) || (len > totallen) || (len > (totallen - offset))) {
            throw new WebtBufferException(MessageUtil.getText("3401",
                                                              new String[] {
                                                                String.valueOf(totallen),
                                                                String.valueOf(offset),
                                                                String.valueOf(len)
                                                              }));
        }
            
        byte [] tmp = new byte[len];
        
        if (carrayData != null) {
            System.arraycopy(carrayData, offset, tmp, 0, len);
        }
        else {
            tmp = carrayData;
        }
        
        String result = null;
        if (defaultCharset != null) {
            try {
                result = new String(tmp, defaultCharset);
            }
            catch (UnsupportedEncodingException ue) {
                result = new String(tmp);
            }
        }
        else {
            result = new String(tmp);
        }

        return result;
    }

    public int setBytes(int offset, byte [] data) throws WebtBufferException {
        // Null clears the body and returns 0.
        if (data == null) {
            carrayData = null;
            header.setSvciLen(0);
            return 0;
        }

        int totallen = data.length;
        // An offset at or past the end fails with message 3402. Otherwise the data from offset to
        // the end is stored as a new array, e.g. 10 bytes at offset 4 keep the last 6 and return
        // 6.
        if (offset >= totallen) {
            throw new WebtBufferException(MessageUtil.getText("3402",
                                                              new String[] {
                                                                String.valueOf(totallen),
                                                                String.valueOf(offset)
                                                              }));
        }
        
        totallen -= offset;  // 전체 버퍼의 길이는 주어진 버퍼의 길이에서 offset만큼 축소된다.
        carrayData = new byte[totallen];    
        System.arraycopy(data, offset, carrayData, 0, totallen);
        header.setSvciLen(carrayData.length);

        return carrayData.length;
    }

    public int setBytes(byte [] data, int off, int len) throws WebtBufferException {
        if (data == null) {
            carrayData = null;
            header.setSvciLen(0);
            return 0;
        }

        // Negative values or a range running past the end fail with message 3401; otherwise
        // exactly len bytes from off are copied and that length is returned.
        if ((off < 0 || len < 0) || ((off + len) > data.length)) {
            throw new WebtBufferException(MessageUtil.getText("3401",
                                                              new String[] {
                                                                String.valueOf(data.length),
                                                                String.valueOf(off),
                                                                String.valueOf(len)
                                                              }));
        }

        carrayData = new byte[len];
        System.arraycopy(data, off, carrayData, 0, len);
        header.setSvciLen(carrayData.length);

        return carrayData.length;
    }

    public int setString(int offset, String value) throws WebtBufferException {
        if ((value == null) || value.equals("")) {
            carrayData = null;
            header.setSvciLen(0);
            return 0;
        }

        int totallen = 0;
        byte [] data = null;
        // The offset is applied to the encoded bytes, so it counts bytes rather than characters.
        // For example, in an encoding with two bytes per character, offset 2 skips one character.
        if (defaultCharset != null) {
            try {
                data = value.getBytes(defaultCharset);
            }
            catch (UnsupportedEncodingException ue) {
                data = value.getBytes();
            }
        }
        else {
            data = value.getBytes();
        }

        totallen = data.length;
        // An offset at or past the encoded length fails with message 3402; otherwise the returned
        // count is the encoded length minus offset.
        if (offset >= totallen) {
            throw new WebtBufferException(MessageUtil.getText("3402",
                                                              new String[] {
                                                                String.valueOf(totallen),
                                                                String.valueOf(offset)
                                                              }));
        }

        totallen -= offset;  // 전체 버퍼의 길이는 주어진 버퍼의 길이에서 offset만큼 축소된다.
        carrayData = new byte[totallen];    

        System.arraycopy(data, offset, carrayData, 0, totallen);
        header.setSvciLen(carrayData.length);

        return carrayData.length;
    }
}
