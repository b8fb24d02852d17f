/*
 * Menu action that builds a new ScheduleList on the frame and shows it as the job card
 * "ScheduleList". ScheduleMod also returns to this card after a save; the cursor shows wait
 * meanwhile.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleList;

/**
 * Opens the list of registered schedules.
 */
public class ScheduleListActionListener implements ActionListener {

	RDMainFrame frame;

	public ScheduleListActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		ScheduleList panel = new ScheduleList(frame);
		frame.setJobCard("ScheduleList", panel);
		frame.showJobCard("ScheduleList");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
