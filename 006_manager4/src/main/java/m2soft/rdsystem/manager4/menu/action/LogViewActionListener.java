/*
 * Menu action that builds a LogViewPanel on the frame, then registers and shows it as the job card
 * "LogViewPanel". Only after that does it hand the panel the menu item's action command, which
 * picks the log to show; a wait cursor covers the whole step.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.LogViewPanel;

/**
 * Shows a server log file. The action command names the log (RDMenuBar.VIEW_REPORT_LOG,
 * VIEW_SCHEDULE_LOG, VIEW_ERROR_LOG or VIEW_DBPOOL_LOG).
 */
public class LogViewActionListener implements ActionListener {

	RDMainFrame frame;

	public LogViewActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		LogViewPanel panel = new LogViewPanel(frame);
		frame.setJobCard("LogViewPanel", panel);
		frame.showJobCard("LogViewPanel");
		panel.setCurrentCommand(e.getActionCommand());

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
