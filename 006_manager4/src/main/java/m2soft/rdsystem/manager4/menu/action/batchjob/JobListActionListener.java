/*
 * Opens the job list screen from a menu action. Each event builds a new JobListPanel, stores it in
 * the main frame under the card key "JobList", and shows it, with a wait cursor in place while
 * this runs.
 */
package m2soft.rdsystem.manager4.menu.action.batchjob;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.batchjob.JobListPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class JobListActionListener implements ActionListener  {

    RDMainFrame              frame;
    ResourceMessages         resource = ResourceMessages.getInstance();

    public JobListActionListener(RDMainFrame rootframe)
    {
        frame = rootframe;
    }

    public void actionPerformed(ActionEvent e)    {

        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A fresh panel is made on every click rather than reusing an earlier one. An exception
        // here skips the cursor reset below.
        JobListPanel jp = new JobListPanel(frame);
        frame.setJobCard("JobList",jp);
        frame.showJobCard("JobList");

        frame.setCursor(Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
    }

}
