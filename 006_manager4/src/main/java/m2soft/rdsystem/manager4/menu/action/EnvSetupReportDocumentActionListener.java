/*
 * Opens the report document settings panel. On each click it shows a wait cursor, builds a new
 * panel, connects it to the proxy through the frame, shows it as the "envSetupReportDocument" job
 * card and restores the default cursor.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupReportDocumentPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class EnvSetupReportDocumentActionListener implements ActionListener{
  
  RDMainFrame frame;
  ResourceMessages resource = ResourceMessages.getInstance();

  EnvSetupReportDocumentPanel rDocumentPanel;
  
  public EnvSetupReportDocumentActionListener(RDMainFrame rootframe){
    frame = rootframe;
  }

  public void actionPerformed(ActionEvent e) {
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    rDocumentPanel = new EnvSetupReportDocumentPanel();
    rDocumentPanel.setVisible(true);
    rDocumentPanel.connectToProxy(frame);
    // setJobCard and showJobCard must use the same key for this panel to be the one shown.
    frame.setJobCard("envSetupReportDocument",rDocumentPanel);
    frame.showJobCard("envSetupReportDocument");
		
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
}
