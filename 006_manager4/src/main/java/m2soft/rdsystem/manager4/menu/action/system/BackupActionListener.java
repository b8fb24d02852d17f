/*
 * Opens the backup and rollback screen from a menu action by building a BackupRollback for the
 * main frame. It registers that screen as the "backuprollback" job card and shows it.
 */
package m2soft.rdsystem.manager4.menu.action.system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.system.BackupRollback;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public final class BackupActionListener implements ActionListener  {

	RDMainFrame              frame;
	ResourceMessages         resource = ResourceMessages.getInstance();
	BackupRollback           br;

	public BackupActionListener(RDMainFrame rootframe)	{
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e)	{
		// Each event replaces br with a new instance. Unlike the batch-job listeners, no wait
		// cursor is shown during construction.
		br = new BackupRollback(frame);
		frame.setJobCard("backuprollback", br);
		frame.showJobCard("backuprollback");
	}

}
