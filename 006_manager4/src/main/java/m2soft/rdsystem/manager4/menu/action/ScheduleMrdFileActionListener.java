/*
 * Menu action that builds a ScheduleFile panel and shows it as the job card "ScheduleFile", the
 * same card that the switch button of ScheduleMrdFile shows; a wait cursor is set for the
 * duration.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleFile;

/**
 * Opens the report files registered for scheduling, where files are added and deleted.
 */
public class ScheduleMrdFileActionListener implements ActionListener {

	RDMainFrame frame;

	public ScheduleMrdFileActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		ScheduleFile panel = new ScheduleFile(frame);
		frame.setJobCard("ScheduleFile", panel);
		frame.showJobCard("ScheduleFile");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
