/*
 * Opens the EJB job registration screen from a menu action. Each event builds a new
 * EjbJobRegisterPanel for the main frame, stores it as the frame's job card keyed
 * "MrdJobRegister", and shows that card, with a wait cursor in place while this runs.
 */
package m2soft.rdsystem.manager4.menu.action.batchjob;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.batchjob.EjbJobRegisterPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class EjbJobRegisterActionListener implements ActionListener  {

    RDMainFrame              frame;
    ResourceMessages         resource = ResourceMessages.getInstance();

    public EjbJobRegisterActionListener(RDMainFrame rootframe)  {
        frame = rootframe;
    }

    public void actionPerformed(ActionEvent e)    {
        // The wait cursor is restored only at the end, so an exception from the panel constructor
        // or the card calls leaves the wait cursor showing.
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        EjbJobRegisterPanel jp = new EjbJobRegisterPanel(frame);
        frame.setJobCard("MrdJobRegister", jp);
        frame.showJobCard("MrdJobRegister");

        frame.setCursor(Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
    }

}
