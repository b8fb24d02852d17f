package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.stats.ReportStatsPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * Description:  Deal with the menu operations, it has the Report Stats Panel to display
 * 
 */
public class ReportStatsActionListener implements ActionListener{

    /**
     * The main frame.
     */
    RDMainFrame frame;
    
    /**
     * The resource instance.
     */
    ResourceMessages resource=ResourceMessages.getInstance();
    
    /**
     *  Report System Stats Panel
     */
    ReportStatsPanel reportStats;
    
    /**
     * The constructor.
     *
     * @param rootframe  The main frame.
     */
    public ReportStatsActionListener(RDMainFrame rootframe) {
        frame=rootframe;
    }
    
    
    /**
     * Creates the report stats panel, connects it and shows it.
     */
    public void actionPerformed(ActionEvent e) {
        frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
     
        // A new panel is built on every click, replacing the earlier card, so each showing starts
        // with fresh state.
        reportStats = new ReportStatsPanel();
        reportStats.setVisible(true);
       
        // Connects before the card is registered and shown, so the panel appears already
        // connected.
        reportStats.connectToProxy(frame);
        // The card name must match the one passed to showJobCard.
        frame.setJobCard("ReportStatsPanel", reportStats);
        frame.showJobCard("ReportStatsPanel");
      
        frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
    }
}
