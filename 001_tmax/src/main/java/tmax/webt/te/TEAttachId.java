/*
 * Mutable pair of long values, a time value and an attach number, used as an attachment
 * identifier; the constructor sets both and the setters can change either later.
 */
package tmax.webt.te;

public class TEAttachId {
    private long timeVal;
    private long attachId;

    public TEAttachId (long timeVal, long attachId){
        this.timeVal = timeVal;
        this.attachId = attachId;
    }

    public void setTimeVal(long timeVal){ this.timeVal = timeVal; }
    public void setAttachId(long attachId) { this.attachId = attachId; }

    public long getTimeVal(){ return timeVal; }
    public long getAttachId() { return attachId; }
}
