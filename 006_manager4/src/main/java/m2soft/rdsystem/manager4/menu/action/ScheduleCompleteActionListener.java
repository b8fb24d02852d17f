/*
 * Menu action that builds a new ScheduleComplete panel on the frame, then registers and shows it
 * as the job card "ScheduleComplete", with the wait cursor set until the card is shown.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleComplete;

/**
 * Opens the completed schedule outputs.
 */
public class ScheduleCompleteActionListener implements ActionListener {

	RDMainFrame frame;

	public ScheduleCompleteActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		ScheduleComplete panel = new ScheduleComplete(frame);
		frame.setJobCard("ScheduleComplete", panel);
		frame.showJobCard("ScheduleComplete");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
