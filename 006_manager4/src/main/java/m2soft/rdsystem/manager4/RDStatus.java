/*
 * Read-only text area with white text on gray that keeps a reference to the main frame.
 */
package m2soft.rdsystem.manager4;

import java.awt.Color;

import javax.swing.JTextArea;

public class RDStatus extends JTextArea
{
	private static final long serialVersionUID = 5866628827065145504L;

	RDMainFrame parent;
	
	public RDStatus(RDMainFrame parent)
	{
		this.parent = parent;
		this.setEditable(false);
		this.setBackground(Color.gray);
		this.setForeground(Color.white);
	}
}
