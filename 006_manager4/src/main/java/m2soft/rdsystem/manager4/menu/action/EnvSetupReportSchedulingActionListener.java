/*
 * Menu action that builds a new EnvSetupReportSchedulingPanel, lets it connect with
 * connectToProxy(frame), then registers it under the card name "envSetupReportScheduling" and
 * shows that same name. The wait cursor stays on until the card is shown.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupReportSchedulingPanel;

/**
 * Opens the report and scheduling settings (rd.properties) of the server.
 */
public class EnvSetupReportSchedulingActionListener implements ActionListener {

	RDMainFrame frame;

	public EnvSetupReportSchedulingActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		EnvSetupReportSchedulingPanel panel = new EnvSetupReportSchedulingPanel();
		panel.connectToProxy(frame);
		frame.setJobCard("envSetupReportScheduling", panel);
		frame.showJobCard("envSetupReportScheduling");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
