/*
 * Opens the MRD job registration screen from a menu action. Each event builds a new
 * MrdJobRegisterPanel, puts it in the main frame's card area under the key "MrdJobRegister", and
 * shows that card, with a wait cursor in place while this runs.
 */
package m2soft.rdsystem.manager4.menu.action.batchjob;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.batchjob.MrdJobRegisterPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class MrdJobRegisterActionListener implements ActionListener  {

    RDMainFrame              frame;
    ResourceMessages         resource = ResourceMessages.getInstance();

    public MrdJobRegisterActionListener(RDMainFrame rootframe)    {
        frame = rootframe;
    }

    public void actionPerformed(ActionEvent e)    {
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The panel is created anew on each event. The cursor reset at the end runs only if this
        // and the card calls complete without throwing.
        MrdJobRegisterPanel jp = new MrdJobRegisterPanel(frame);
        frame.setJobCard("MrdJobRegister", jp);
        frame.showJobCard("MrdJobRegister");

        frame.setCursor(Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
    }

}
