/*
 * Wraps a single function name string, which getName returns and setName replaces.
 */
package tmax.webt.te;

public class TEFunctionName {

    private String functionName;

    public TEFunctionName(String functionName) {
	this.functionName = functionName;
    }

    public String getName() { return functionName; }
    public void setName(String functionName){ this.functionName = functionName; }
}
