/*
 * Menu action that builds a new ScheduleSendMail panel on the frame, then registers and shows it
 * as the job card "ScheduleSendMail", with the wait cursor set until the card is up.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleSendMail;

/**
 * Opens the batch mail sender.
 */
public class ScheduleSendMailActionListener implements ActionListener {

	RDMainFrame frame;

	public ScheduleSendMailActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		ScheduleSendMail panel = new ScheduleSendMail(frame);
		frame.setJobCard("ScheduleSendMail", panel);
		frame.showJobCard("ScheduleSendMail");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
