/*
 * Opens the report log manager panel as the "ReportLogWriterPanel" job card, building a new panel
 * from an initial query string each time under a wait cursor.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.logmanager.ReportLogManagerPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public final class LogManagerActionListener implements ActionListener{
  
  RDMainFrame frame;
  ResourceMessages resource = ResourceMessages.getInstance();

  ReportLogManagerPanel logManager;
  
  public LogManagerActionListener(RDMainFrame rootframe){
    frame = rootframe;
  }

  /**
   * Differs from the one-argument show only in passing clicked on to connectToProxy.
   */
  public void show(String initialQuery, boolean clicked){
	frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	logManager = new ReportLogManagerPanel(initialQuery);
	logManager.setVisible(true);
	logManager.connectToProxy(frame, clicked);
	frame.setJobCard("ReportLogWriterPanel", logManager);
	frame.showJobCard("ReportLogWriterPanel");

	frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
  public void show(String initialQuery){
	frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	logManager = new ReportLogManagerPanel(initialQuery);
	logManager.setVisible(true);
	logManager.connectToProxy(frame);
	frame.setJobCard("ReportLogWriterPanel", logManager);
	frame.showJobCard("ReportLogWriterPanel");

	frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  public void actionPerformed(ActionEvent e) {
	// Passes the four-character string "null", not a null reference, as the initial query.
	show("null");
  }
}
