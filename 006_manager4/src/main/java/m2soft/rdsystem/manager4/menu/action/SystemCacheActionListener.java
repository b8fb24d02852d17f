package m2soft.rdsystem.manager4.menu.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.SysCache;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * Description:  Shows the system cache panel.
 *
 */
public class SystemCacheActionListener implements ActionListener {

    /**
     * The main frame.
     */
    RDMainFrame frame;

    /**
     * resource, get message from internationalization resource package.
     */
    ResourceMessages resource = ResourceMessages.getInstance();

     
   
    /**  The system cache panel.
     *
     */
    SysCache sc;
    
    /**
     * The debug boolean.
     */
    public static boolean debug=false;
    
    /**
     * The constructor.
     */
    public SystemCacheActionListener(RDMainFrame rootframe) {
        frame=rootframe;
    }

    /**
     * Action listener for the System Cache.
     */
    public void actionPerformed(ActionEvent e) {
    	// The status message is written only in debug mode. Moving the caret to the end keeps the
    	// newest line visible.
    	if (debug) {
    		RDMainFrame.status.append(resource.getString("SystemCacheNewActionListener_01")+"\n");
        	RDMainFrame.status.setCaretPosition(RDMainFrame.status.getDocument().getLength());	
    	}
    	
        // Each click builds a new cache panel and registers it under the same name, replacing the
        // previous one.
        sc = new SysCache(frame);
        frame.setJobCard("SysCache", sc);
        frame.showJobCard("SysCache");
    }
}
