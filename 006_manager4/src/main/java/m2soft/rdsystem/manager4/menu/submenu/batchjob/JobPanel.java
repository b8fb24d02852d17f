/*
 * Panel whose only change from JPanel is a left inset, set in pixels when it is built.
 */
package m2soft.rdsystem.manager4.menu.submenu.batchjob;

import java.awt.Insets;

import javax.swing.JPanel;

public class JobPanel extends JPanel{


	private static final long serialVersionUID = 8479908220048273262L;
int Space = 0;
	
	public JobPanel(int i){
		
		Space = i;
	}
	
	public Insets getInsets(){
		
		return new Insets(0, Space, 0, 0);
	}
}
