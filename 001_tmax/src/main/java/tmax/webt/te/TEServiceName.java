/*
 * Holds the address of a TE service call: product name, function name, numeric function qualifier
 * and message routing qualifier. These are set by the constructor or setters and read back as
 * stored.
 */
package tmax.webt.te;

public class TEServiceName {
    
    /**
     * TEService.send treats a product and function name that are both null or all spaces (first 32
     * and 8 bytes) as a reply inside the current conversation.
     */
    private String productName;
    private String functionName;
    /**
     * TEService.send casts this to int and rejects values outside 0 to 8388607 with error -22.
     */
    private long functionQualifier;
    private String messageRoutingQualifier;
    
    public TEServiceName() {
    }
    
    public TEServiceName(
            String productName,
            String functionName,
            long functionQualifier,
            String messageRoutingQualifier) {
        this.productName = productName;
        this.functionName = functionName;
        this.functionQualifier = functionQualifier;
        this.messageRoutingQualifier = messageRoutingQualifier;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }
    
    public void setFunctionQualifier(long functionQualifier) {
        this.functionQualifier = functionQualifier;
    }
    
    public void setMessageRoutingQualifier(String messageRoutingQualifier) {
        this.messageRoutingQualifier = messageRoutingQualifier;
    }
    
    public String getProductName() { return productName; }
    public String getFunctionName() { return functionName; }
    public long getFunctionQualifier() { return functionQualifier; }
    public String getMessageRoutingQualifier() { 
        return this.messageRoutingQualifier; 
    }
}
