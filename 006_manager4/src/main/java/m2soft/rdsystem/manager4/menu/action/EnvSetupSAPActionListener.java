/*
 * Menu action that builds a fresh EnvSetupSAPPanel, connects it through the frame's proxy, then
 * stores it as the job card "envSetupSAP" and shows it, with a wait cursor set for the whole step.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupSAPPanel;

/**
 * Opens the SAP connection settings of the server.
 */
public class EnvSetupSAPActionListener implements ActionListener {

	RDMainFrame frame;

	public EnvSetupSAPActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		EnvSetupSAPPanel panel = new EnvSetupSAPPanel();
		panel.connectToProxy(frame);
		frame.setJobCard("envSetupSAP", panel);
		frame.showJobCard("envSetupSAP");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
