/*
 * Opens the MRD file schedule screen from a menu action. Each event constructs a ScheduleMrdFile
 * for the main frame, registers it as the "ScheduleMrdFile" job card, and shows that card, with a
 * wait cursor in place while this runs.
 */
package m2soft.rdsystem.manager4.menu.action.batchjob;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleMrdFile;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class JobMrdFileActionListener implements ActionListener {

    RDMainFrame       frame;
    ResourceMessages  resource = ResourceMessages.getInstance();

    public JobMrdFileActionListener(RDMainFrame rootframe) {
        frame = rootframe;
    }

    public void actionPerformed(ActionEvent e)    {
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Building the screen happens under the wait cursor. If this constructor throws, the
        // default cursor is never restored.
        ScheduleMrdFile sf = new ScheduleMrdFile(frame);
        frame.setJobCard("ScheduleMrdFile", sf);
        frame.showJobCard("ScheduleMrdFile");

        frame.setCursor(Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
    }

}
