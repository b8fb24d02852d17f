/*
 * Holds one node name string, which is null when the no-argument constructor is used.
 */
package tmax.webt.te;

public class TELocation {

    private String nodeName;

    public TELocation() {}
    public TELocation(String nodeName) { this.nodeName = nodeName; }

    public void setNodeName(String nodeName){ this.nodeName = nodeName; }
    public String getNodeName(){ return nodeName; }
}
