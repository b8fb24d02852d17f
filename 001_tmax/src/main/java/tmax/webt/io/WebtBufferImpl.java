/*
 * Provides the shared base for message buffers built around a WebtHeader. The header is either
 * taken from a received message, with the service name read back from it, or created fresh for
 * sending with a buffer type and aligned size. Every data accessor here throws a
 * WebtBufferException naming the buffer type, so a concrete subclass overrides only the accessors
 * its format supports and must implement serialize and deserialize. For subclasses that write
 * their own wire form, getHeaderBytes lays the header out as big-endian integers and fixed byte
 * fields, and compress deflates a byte array.
 */
package tmax.webt.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.Deflater;

import tmax.webt.WebtBuffer;
import tmax.webt.WebtBufferException;
import tmax.webt.WebtConnection;
import tmax.webt.WebtField;
import tmax.webt.WebtSystem;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtProperties;

public abstract class WebtBufferImpl extends WebtBuffer {
    protected WebtConnection connection;
    /**
     * Holds the array most recently built by getHeaderBytes; each call replaces it with a fresh
     * header-sized array.
     */
    protected byte [] buf;

    /**
     * Display labels indexed by buffer type code, read by getBufferTypeString only for codes 2
     * through 9; slots 0, 1 and 6 to 8 hold the code's own digits.
     */
    public static final transient String [] BUFFER_TYPE = {
        "0",
        "1",
        "FIELD_TYPE",
        "STRING_TYPE",
        "CARRAY_TYPE",
        "START_TYPE",
        "6",
        "7",
        "8",
        "HEADER_TYPE"
    };

    /** true가 되는 경우는 send시에만 호출되었을 때 */
    private boolean sendBufferType;

    /**
     * Receive-side constructor: adopts an existing header, marks the buffer as not for sending,
     * and takes the service name from the header and the default charset from WebtSystem.
     */
    public WebtBufferImpl(WebtHeader header) {
        sendBufferType = false;
        this.header = header;
        setServiceNameFromHeader();
        this.defaultCharset = WebtSystem.getDefaultCharset();
    }
    
    /**
     * Send-side constructor: creates a new header carrying the given buffer type and aligned size,
     * and marks the buffer for sending.
     */
    public WebtBufferImpl(int bufferType, int aSize) {
        sendBufferType = true;
        header = new WebtHeader();
        header.setBufferType(bufferType);
        header.setAlignedSize(aSize);
    }

    /**
     * Same as the two-argument form with a default aligned size of 1024 bytes.
     */
    public WebtBufferImpl(int type) {
        sendBufferType = true;
        header = new WebtHeader();
        header.setBufferType(type);
        header.setAlignedSize(1024);
    }

    /**
     * Takes the bytes before the first NUL within the first 16; if none of the 16 is zero, all 16
     * are used, e.g. "SVC1" followed by a zero byte yields "SVC1".
     */
    private void setServiceNameFromHeader() {
        byte [] bytes = header.getSvciName();
        int i = 0;
        for (i = 0; i < 16; i++) {
            if (bytes[i] == 0) {
                break;
            }
        }
        serviceName = new String(bytes, 0, i);
    }

    /**
     * returns header object.
     * @return WebtHeader
     */
    public WebtHeader getHeader() {
        return header;
    }

    public boolean isSendBuffer() {
        return sendBufferType;
    }

    /**
     * sets service name.
     * @param String name
     */
    public void setServiceName(String name) {
        // Updates both the cached name and the header, so the name written by serialization
        // matches the one held here.
        serviceName = name;
        header.setSvciName(name);
    }

    /**
     * Codes 2 to 9 come from BUFFER_TYPE (4 gives CARRAY_TYPE, 6 gives "6"), and any other code is
     * printed as its number (12 gives "12"); returns null when there is no header.
     */
    public String getBufferTypeString() {
        if (header == null) return null;

        int bt = header.getBufferType();
        if ((bt >= 2) && (bt < BUFFER_TYPE.length)) {
            return BUFFER_TYPE[bt];
        }
        return Integer.toString(bt);
    }

    // field related methods.

    public void setString(String key, String data) throws WebtBufferException {
        // Default for every accessor in this class: fails with error code 4 and message 3201
        // carrying the buffer type label, so a call to an accessor the concrete type does not
        // override reports which type rejected it.
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public String getString(String key) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public void setBytes(byte [] data) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public void setBytes(byte [] data, boolean copy) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public byte [] getBytes() throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public byte [] getBytes(boolean copy) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public WebtField createField(int idx) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public WebtField createField(String keyString) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public WebtField getField(int idx) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public WebtField getField(String keyString) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public WebtField removeField(int idx) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public WebtField removeField(String keyString) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public Vector getFields() throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public Vector getFieldKeyNames() throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    /**
     * clears all data of an object.
     */
    public void clear() {
        // Only the header's data length is reset here; subclasses that hold data override clear,
        // call this, and drop their own content.
        this.header.setSvciLen(0);
    }

    // implemented in each class.

    public abstract void serialize(WebtOutputStream output) throws IOException;

    /**
     * Subclasses read their payload here and write header plus payload in serialize.
     */
    public abstract void deserialize(WebtInputStream input) throws IOException;

    /**
     * The offset-based accessors share the same rejecting default as the field accessors above.
     */
    public byte [] getBytes(int offset, int len) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public String getString(int offset, int len) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public int setBytes(int offset, byte [] b) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public int setBytes(byte [] b, int off, int len) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public int setString(int offset, String value) throws WebtBufferException {
        throw new WebtBufferException(null, 4, MessageUtil.getText("3201", getBufferTypeString()));
    }

    public WebtConnection getUsedConnection() {
        // Returns the connection a subclass recorded at construction, or null if none was
        // recorded.
        return connection;
    }

    public void setConnectionId(String id) {
    	this.connectionId = id;
    }
    
    /**
     * compresses given data with zlib.
     * 
     * @param given data
     * @return compressed data
     */    
    public byte [] compress(byte [] input) {
        // Deflates at the strongest level; finish is called before the loop so that deflate keeps
        // producing output until the whole input is flushed and finished becomes true.
        Deflater deflate = new Deflater();
        deflate.setLevel(Deflater.BEST_COMPRESSION);
        deflate.setInput(input);
        deflate.finish();

        // Output is drained 1024 bytes at a time; the stream starts sized to the input length and
        // grows if the compressed data turns out larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
        byte [] tmpbuf = new byte[1024];
        while (!deflate.finished()) {
            int l = deflate.deflate(tmpbuf);
            bos.write(tmpbuf, 0, l);
        }
        // Closing a ByteArrayOutputStream has no effect, so ignoring the IOException loses no
        // data.
        try {
            bos.close();
        }
        catch (IOException ioe) { }

        return bos.toByteArray();
    }

    /**
     * Writes value big-endian into four bytes starting at pos, e.g. 0x01020304 becomes 01 02 03
     * 04.
     */
    protected void writeInt(byte [] buf, int pos, int value) {
        buf[0+pos] = (byte)((value >> 24) & 0xff);
        buf[1+pos] = (byte)((value >> 16) & 0xff);
        buf[2+pos] = (byte)((value >> 8) & 0xff);
        buf[3+pos] = (byte)(value & 0xff);
    }

    protected void write(byte [] dest, int pos, byte [] src) {
        System.arraycopy(src, 0, dest, pos, src.length - 1);
    }

    /**
     * Builds the header's wire image: thirteen 4-byte integers from offset 0 to 51, the sub type
     * and service name copied at 52 and 68, and three more integers from 84 to 95. When
     * EXTENDED_HEADER is on, four more integers fill 96 to 111, which needs HEADER_SIZE to reach
     * 112.
     */
    protected byte [] getHeaderBytes(WebtHeader header) {
        buf = new byte[WebtHeader.HEADER_SIZE];
        
        writeInt(buf, 0, header.MAGIC_NUMBER);
        writeInt(buf, 4, header.getSequenceNumber());
        writeInt(buf, 8, header.getBufferType());
        writeInt(buf, 12, header.getAlignedSize());
        writeInt(buf, 16, header.getMessageType());
        writeInt(buf, 20, header.getReturnCode());
        writeInt(buf, 24, header.getClientIndex());
        writeInt(buf, 28, header.getEtc());
        writeInt(buf, 32, header.getEtc2());
        writeInt(buf, 36, header.getTxClii());
        writeInt(buf, 40, header.getXidNclhno());
        writeInt(buf, 44, header.getXidSeqno());
        writeInt(buf, 48, header.getXidBqualno());
        write(buf, 52, header.getSubType());
        write(buf, 68, header.getSvciName());
        writeInt(buf, 84, header.getSvciLen());
        writeInt(buf, 88, header.getSvciFlags());
        writeInt(buf, 92, header.getSvciCd());

        if (WebtProperties.EXTENDED_HEADER) {
            writeInt(buf, 96, header.getClientIndex2());
            writeInt(buf, 100, header.getReserved1());
            writeInt(buf, 104, header.getReserved2());
            writeInt(buf, 108, header.getReserved3());
        }

        // Debug logging reports the service name, aligned size and data length that were just laid
        // out.
        if (WebtLogger.enableDebug) {
            WebtLogger.userLog("[BUFIMPL-001] svciName[" + new String(header.getSvciName()) +
                                "] asize[" + header.getAlignedSize() + "] svcilen[" + header.getSvciLen() + "]");
        }
        return buf;
    }
}
