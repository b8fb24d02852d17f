/*
 * Mutable record of one dialogue's user dialogue id, user message id, system dialogue id object,
 * flags and extended status; it only stores values, which come from the five-argument constructor
 * or from one setter per field.
 */
package tmax.webt.te;

public class TEDialogueInformation {

    private long userDialogueId;
    private long userMessageId;
    private TESystemDialogueId systemDialogueId;
    private long flags;
    private long extendedStatus;

    /**
     * Leaves every long at 0 and systemDialogueId null until the setters fill them in.
     */
    public TEDialogueInformation() {
    }

    public TEDialogueInformation(long userDialogueId, long userMessageId,
			TESystemDialogueId systemDialogueId, long flags, long extendedStatus) {
	this.userDialogueId  = userDialogueId;
	this.userMessageId   = userMessageId;
	this.systemDialogueId   = systemDialogueId;
	this.flags      = flags;
	this.extendedStatus   = extendedStatus;
    }

    public long getUserDialogueId(){ return userDialogueId; }
    public long getUserMessageId(){ return userMessageId; }
    public TESystemDialogueId getSystemDialogueId() { return systemDialogueId; }
    public long getFlags(){ return flags; }
    public long getExtendedStatus() { return extendedStatus; }
    
    public void setUserDialogueId(long userDialogueId){ this.userDialogueId = userDialogueId; }
    public void setUserMessageId(long userMessageId){ this.userMessageId = userMessageId; }
    public void setSystemDialogueId (TESystemDialogueId systemDialogueId) { this.systemDialogueId = systemDialogueId; }
    public void setFlags(long flags){ this.flags = flags; }
    public void setExtendedStatus(long extendedStatus) { this.extendedStatus = extendedStatus; }
}
