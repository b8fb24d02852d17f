package m2soft.rdsystem.manager4.menu.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.SysScheduleTable;
import m2soft.rdsystem.manager4.menu.submenu.dialog.ModalDialog;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.ScheduleTableInfo;

/**
 * Description:  The schedule table menu for the system management, all deal with the schedule tab.
 * 
 */
public final class SystemScheduleTableNewActionListener implements ActionListener {

    /**
     * The main frame.
     */
    RDMainFrame frame;
    /**
     * The resource messages.
     */
    ResourceMessages resource = ResourceMessages.getInstance();
    /**
     * The schedule table panel.
     */
    SysScheduleTable sst;
    /**
     * A modal dialog for offering messages to user while the schedule table
     * information is fetched.
     */
    ModalDialog modalDialog;
    /**
     * An option pane, not used.
     */
    JOptionPane jOptionPane;

    /**
     * For debug purpose.
     */
    public static boolean debug=false;

    /**
     * Constructor
     *
     * @param rootframe The main frame of the Manager Program.
     */
    public SystemScheduleTableNewActionListener(RDMainFrame rootframe) {
        frame = rootframe;
        // The panel starts with null schedule info and is replaced on every action.
        sst = new SysScheduleTable(null, frame);
    }

    public void actionPerformed(ActionEvent e) {
    	if (debug) {
    		// Writes the status line only in debug mode, then scrolls to the newest line.
    		RDMainFrame.status.append(resource.getString("SysScheduleTable_13")+"\n");
    		RDMainFrame.status.setCaretPosition(RDMainFrame.status.getDocument().getLength());
    	}
    	
        // The info is fetched before the panel is built. A null result from a failed fetch is
        // passed to the panel as is.
        sst = new SysScheduleTable(getScheduleTableInfo(), frame);
        frame.setJobCard("SysScheduleTable", sst);
        frame.showJobCard("SysScheduleTable");
    }

    /**
     * Returns null when the fetch or the dialog hiding throws, so callers must accept a null
     * array.
     */
    private ScheduleTableInfo[] getScheduleTableInfo() {
        try {
            // The message key SysManagerMNGT_22 is shared with the user-records waiting dialog.
            modalDialog = new ModalDialog(frame, resource.getString("SysScheduleTable_01"), resource.getString("SysManagerMNGT_22"), 10000);
            ScheduleTableInfo[] scheduleTableInfo = null;
            scheduleTableInfo = frame.getCurrentLogin().getMasterProxy().getScheduleTableInfos();
            try {
                while (scheduleTableInfo == null);
                // Hides the waiting dialog once the schedule info is in hand.
                modalDialog.setVisible(false);
            } catch (Exception ee) {
                ee.printStackTrace();
                return null;
            }
            return scheduleTableInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
