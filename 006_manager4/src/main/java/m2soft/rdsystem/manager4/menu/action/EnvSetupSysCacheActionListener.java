/*
 * Opens the system cache settings panel. Each click shows a wait cursor, builds a new
 * EnvSetupSysCache, connects it to the proxy through the frame, shows it as the "envSetupSysCache"
 * job card and restores the default cursor.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupSysCache;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public final class EnvSetupSysCacheActionListener implements ActionListener{
  
  RDMainFrame frame;
  ResourceMessages resource = ResourceMessages.getInstance();

  EnvSetupSysCache cachePanel;
  
  public EnvSetupSysCacheActionListener(RDMainFrame rootframe){
    frame = rootframe;
  }

  public void actionPerformed(ActionEvent e) {
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
		cachePanel = new EnvSetupSysCache();
		cachePanel.setVisible(true);
                cachePanel.connectToProxy(frame);
		// The key given to setJobCard must match the one passed to showJobCard for this panel to
		// be the one shown.
		frame.setJobCard("envSetupSysCache", cachePanel);
		frame.showJobCard("envSetupSysCache");
		
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
}
