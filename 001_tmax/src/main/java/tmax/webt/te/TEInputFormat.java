/*
 * Holds a format's name, language and type strings; the no-argument constructor sets all three to
 * null, and each setter replaces one value without validation.
 */
package tmax.webt.te;

public class TEInputFormat {

    private String formatName;
    private String formatLanguage;
    private String formatType;

    public TEInputFormat(){
	formatName = null;
	formatLanguage = null;
	formatType = null;
    }

    /**
     * Stores the arguments as given, so any of them may be null.
     */
    public TEInputFormat(String formatName, String formatLanguage, String formatType) {
	this.formatName = formatName;
	this.formatLanguage = formatLanguage;
	this.formatType = formatType;
    }

    public void setFormatName(String formatName){
	this.formatName = formatName;
    }
    public void setFormatLanguage( String formatLanguage){
	this.formatLanguage = formatLanguage;
    }
    public void setFormatType(String formatType){
	this.formatType = formatType;
    }
    public String getFormatName(){
	return formatName;
    }
    public String getFormatLanguage(){
	return formatLanguage;
    }
    public String getFormatType(){
	return formatType;
    }
}
