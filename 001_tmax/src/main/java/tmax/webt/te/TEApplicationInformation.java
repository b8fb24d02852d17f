/*
 * Mutable value holder pairing a product name with a format file string; the constructor sets
 * both, and each setter replaces one of them without any check, so either may be null.
 */
package tmax.webt.te;

public class TEApplicationInformation {
    private String productName;
    private String formatFile;

    public TEApplicationInformation (String productName, String formatFile){
	this.productName = productName;
	this.formatFile = formatFile;
    }

    public String getProductName(){
	return productName;
    }

    public String getFormatFile(){
	return formatFile;
    }

    public void setProductName(String productName){
	this.productName = productName;
    }
    
    public void setFormatFile(String formatFile){
	this.formatFile = formatFile;
    }
}
