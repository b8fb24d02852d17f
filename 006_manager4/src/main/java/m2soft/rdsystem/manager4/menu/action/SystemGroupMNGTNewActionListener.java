/*
 * Handles a menu action by setting the Swing look and feel to the cross-platform one, then
 * building a ReportSecurityTab for the main frame with its first tab selected. The tab is
 * registered as the frame's job card under the key "ReportSecurityTab" and that card is shown.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ReportSecurityTab;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * Description: The system group action listener.
 */
public final class SystemGroupMNGTNewActionListener implements ActionListener {
    
    /**
     * The main frame.
     */
    RDMainFrame frame;
    /**
     * The resource instance.
     */
    ResourceMessages resource=ResourceMessages.getInstance();
    
    public SystemGroupMNGTNewActionListener(RDMainFrame rootframe) {
        frame=rootframe;
    }
    
    public void show(){
    	try{
    		// A failure to set the look and feel is ignored, so the tab is still built and shown.
    		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    	}catch(Exception ee){}	
    	
    	ReportSecurityTab securityTab=new ReportSecurityTab(frame);
    	securityTab.setSelectedIndex(0);
    	frame.setJobCard("ReportSecurityTab", securityTab);
        frame.showJobCard("ReportSecurityTab");
    }

    public void actionPerformed(ActionEvent e) {
		show();
    }
}
