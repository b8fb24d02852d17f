/*
 * Holds a format name with a long qualifier and a long revision; values pass through the
 * constructor and setters unchanged.
 */
package tmax.webt.te;

public class TEOutputFormat {
    private String formatName;
    private long formatQualifier;
    private long formatRevision;

    /**
     * Only formatName is set here, to null; qualifier and revision keep their default of 0.
     */
    public TEOutputFormat(){
	formatName = null;
    }

    public TEOutputFormat(String formatName, long formatQualifier, long formatRevision) {
	this.formatName = formatName;
	this.formatQualifier = formatQualifier;
	this.formatRevision = formatRevision;
    }

    public void setFormatName(String formatName){
	this.formatName = formatName;
    }
    public void setFormatQualifier( long formatQualifier){
	this.formatQualifier = formatQualifier;
    }
    public void setFormatRevision(long formatRevision) {
	this.formatRevision = formatRevision;
    }
    public String getFormatName() {
	return formatName;
    }
    public long getFormatQualifier() {
	return formatQualifier;
    }
    public long getFormatRevision() {
	return formatRevision;
    }
}
