/*
 * Menu action that builds a new EnvSetupLogPanel on each call, connects it through the frame with
 * connectToProxy, then registers and shows it as the job card "envSetupLog" while a wait cursor is
 * set.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupLogPanel;

/**
 * Opens the log settings (log.properties) of the server.
 */
public class EnvSetupLogActionListener implements ActionListener {

	RDMainFrame frame;

	public EnvSetupLogActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		EnvSetupLogPanel panel = new EnvSetupLogPanel();
		panel.connectToProxy(frame);
		frame.setJobCard("envSetupLog", panel);
		frame.showJobCard("envSetupLog");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
