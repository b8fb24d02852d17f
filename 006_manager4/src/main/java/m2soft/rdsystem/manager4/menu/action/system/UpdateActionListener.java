/*
 * Opens the server update screen from a menu action by building a ServerUpdate for the main frame.
 * It registers that screen as the "serverupdate" job card and shows it.
 */
package m2soft.rdsystem.manager4.menu.action.system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.system.ServerUpdate;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class UpdateActionListener implements ActionListener  {

	RDMainFrame              frame;
	ResourceMessages         resource = ResourceMessages.getInstance();
	ServerUpdate             su;

	public UpdateActionListener(RDMainFrame rootframe)	{
		frame = rootframe;
	}

	public void actionPerformed(ActionEvent e)	{

		// Each event makes a new ServerUpdate and overwrites su. No wait cursor is set around the
		// construction.
		su = new ServerUpdate(frame);
		frame.setJobCard("serverupdate", su);
		frame.showJobCard("serverupdate");

	}

}
