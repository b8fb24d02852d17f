/*
 * Groups the three values that identify a system dialogue: node name, system dialogue number and a
 * check value.
 */
package tmax.webt.te;

public class TESystemDialogueId {
	
	/* system dialogue identification: Node name */
	private String nodeName;
        /* system dialogue identification: system dialogue number */
	private short systemDialogue;
        /* system dialogue identification: for verification */
	private short identCheck;

	/**
	 * There is no empty constructor, so each instance starts with all three values given; the
	 * setters can replace them later.
	 */
	public TESystemDialogueId(String nodeName, short systemDialogue, short identCheck){
                this.nodeName = nodeName;
                this.systemDialogue = systemDialogue;
                this.identCheck = identCheck;
        }

        public void setNodeName(String nodeName) { this.nodeName = nodeName; }
        public void setSystemDialogue(short systemDialogue) { this.systemDialogue = systemDialogue; }
        public void setIdentCheck(short identCheck) { this.identCheck = identCheck; }
        public String getNodeName() { return nodeName; }
        public short getSystemDialogue() { return systemDialogue; }
        public short getIdentCheck() { return identCheck; }
      }
