/*
 * Menu action that builds a new ScheduleService panel on the frame, then registers and shows it
 * under the card name "ScheduleService", setting the wait cursor before and the default cursor
 * after.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleService;

/**
 * Opens the scheduler service status, pause and restart.
 */
public class ScheduleServiceActionListener implements ActionListener {

	RDMainFrame frame;

	public ScheduleServiceActionListener(RDMainFrame rootframe) {
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e) {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		ScheduleService panel = new ScheduleService(frame);
		frame.setJobCard("ScheduleService", panel);
		frame.showJobCard("ScheduleService");

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
