/*
 * Menu action that sets a wait cursor, builds a new EnvSetupInnoRulesPanel, and lets it connect
 * through the frame with connectToProxy. It then registers the panel as the job card
 * "envSetupInnoRules", brings that card to the front, and restores the default cursor.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupInnoRulesPanel;

/**
 * Opens the InnoRules server settings of the server (rd.properties innorules.url, innorules.encoding).
 */
public class EnvSetupInnoRulesActionListener implements ActionListener {

	RDMainFrame frame;

	public EnvSetupInnoRulesActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		EnvSetupInnoRulesPanel panel = new EnvSetupInnoRulesPanel();
		panel.connectToProxy(frame);
		frame.setJobCard("envSetupInnoRules", panel);
		frame.showJobCard("envSetupInnoRules");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
