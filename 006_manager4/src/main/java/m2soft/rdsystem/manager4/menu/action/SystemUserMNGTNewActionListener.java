package m2soft.rdsystem.manager4.menu.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ReportSecurityTab;
import m2soft.rdsystem.manager4.menu.submenu.SysUserMNGT;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * Description: Shows the user tab of the report security panel.
 */
public final class SystemUserMNGTNewActionListener implements ActionListener {
    
    /**
     * The main frame.
     */
    RDMainFrame frame;
    /**
     * The resource instance.
     */
    ResourceMessages resource=ResourceMessages.getInstance();
    SysUserMNGT sum;
    
    /**
     * For System Debug purpose
     */
    public static boolean debug=false;
    
    /**
     * The constructor.
     * 
     * @param rootframe  The main frame.
     */
    public SystemUserMNGTNewActionListener(RDMainFrame rootframe) {
        frame=rootframe;
    }

    /**
     * Opens the report security panel at tab 1. It registers under the same "ReportSecurityTab"
     * card name as the group listener, so either one replaces the other's card.
     */
    public void actionPerformed(ActionEvent e) {

    	try{
    		// The cross-platform look and feel is set before the tab is built. A failure is
    		// ignored and the current look and feel stays.
    		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    	}catch(Exception ee){}
    	
    	ReportSecurityTab securityTab=new ReportSecurityTab(frame);
    	securityTab.setSelectedIndex(1);
    	frame.setJobCard("ReportSecurityTab", securityTab);
        frame.showJobCard("ReportSecurityTab");
    }
 
}
