/*
 * Menu action that builds a ScheduleMod with a null schedule id, which gives an empty form for a
 * new schedule owned by the login user. It registers the form as the job card "ScheduleMod" and
 * shows it under a wait cursor.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleMod;

/**
 * Opens the schedule form empty, to register a new schedule.
 */
public class ScheduleNewActionListener implements ActionListener {

	RDMainFrame frame;

	public ScheduleNewActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		ScheduleMod panel = new ScheduleMod(frame, null);
		frame.setJobCard("ScheduleMod", panel);
		frame.showJobCard("ScheduleMod");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
