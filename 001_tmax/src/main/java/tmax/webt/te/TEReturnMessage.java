/*
 * Pairs a byte array with a separately stored length that is never derived from the array;
 * setMessage is package-private, so only code in tmax.webt.te can set the bytes.
 */
package tmax.webt.te;

public class TEReturnMessage {
    private byte[] message;
    private long length;

    public TEReturnMessage() { length = 0; }
    public TEReturnMessage(long length) {
        message = null;
        this.length = length;
    }

    public byte[] getMessage() { return message; }
    public long getLength(){ return length; }

    void setMessage(byte[] message) { this.message = message; }
    public void setLength(long length) { this.length = length; }
}
