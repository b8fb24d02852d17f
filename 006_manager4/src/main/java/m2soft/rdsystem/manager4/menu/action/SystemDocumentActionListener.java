package m2soft.rdsystem.manager4.menu.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.SysDocumentManager;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * Description: Shows the system document manager panel.
 */
public final class SystemDocumentActionListener implements ActionListener {

    /**
     * The main frame.
     */
    RDMainFrame frame;
    /**
     * The resource instance.
     */
    ResourceMessages resource=ResourceMessages.getInstance();
    /**
     * The system document manager panel.
     */
     SysDocumentManager sf;

    /**
     * Create the menu action listener.
     *
     * @param rootframe The main frame.
     */
    public SystemDocumentActionListener(RDMainFrame rootframe) {
        frame=rootframe;
    }

    /**
     * Each click builds a fresh document manager and registers it as "SysDocumentManager",
     * replacing the earlier card, then shows it.
     */
    public void actionPerformed(ActionEvent e) {
        sf=new SysDocumentManager(frame);
        frame.setJobCard("SysDocumentManager", sf);
        frame.showJobCard("SysDocumentManager");
    }
}
