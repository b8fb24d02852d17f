/*
 * Handles a menu action by fetching the user table records from the master proxy of the frame's
 * current login. It then builds a SysManagerMNGT panel from them and shows it as the frame's job
 * card under the key "SysManagerMNGT". The constructor builds a first panel with null records, and
 * each action replaces it with a fresh one. While the records load, a waiting dialog is shown.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.SysManagerMNGT;
import m2soft.rdsystem.manager4.menu.submenu.dialog.ModalDialog;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.UserTableRecord;

/**
 * Description: Shows the system manager management panel.
 */
public final class SystemManagerMNGTNewActionListener implements ActionListener {
    
    /**
     * The main frame.
     */
    RDMainFrame frame;
    /**
     * The resource instance.
     */
    ResourceMessages resource=ResourceMessages.getInstance();
    
    ModalDialog modalDialog;
    SysManagerMNGT smm;
    
    /**
     * For System Debug purpose
     */
    public static boolean debug=false;
    
    /**
     * Constructor
     */
    public SystemManagerMNGTNewActionListener(RDMainFrame rootframe) {
        frame=rootframe;
        smm=new SysManagerMNGT(null,rootframe);
    }

    public void actionPerformed(ActionEvent e) {
    	if (debug) {
    		RDMainFrame.status.append(resource.getString("SysManagerMNGT_23")+"\n");
    	}
    	// The caret is moved to the end of the status text on every action, not only in debug
    	// mode.
    	RDMainFrame.status.setCaretPosition(RDMainFrame.status.getDocument().getLength());
        smm=new SysManagerMNGT(getUserTableRecords(),frame);
        frame.setJobCard("SysManagerMNGT", smm);
        frame.showJobCard("SysManagerMNGT");
    }
    
    private UserTableRecord[] getUserTableRecords(){
        UserTableRecord[] userTableRecord = null;
        try {
            modalDialog = new ModalDialog(frame,resource.getString("SysManagerMNGT_21"),resource.getString("SysManagerMNGT_22"),10000);
            // show the waiting dialog while the records are fetched
            Thread t = new Thread() {
                public void run() {
                    modalDialog.setVisible(true);
                }};
                t.start();
                try {
                    userTableRecord = frame.getCurrentLogin().getMasterProxy().getUserTableRecords();
                } finally {
                    modalDialog.hideOnceShown(t);
                }
                try{
                    while(userTableRecord == null){}
                    modalDialog.setVisible(false);
                } catch(Exception ee){ee.printStackTrace();}
                
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned when any exception is caught, and the panel is then built with null
        // records.
        return userTableRecord;
    }
}
