/*
 * Opens the JDBC services panel by starting an EnvSetupReportJDBCThread, which builds the panel
 * behind a loading dialog. A plain click loads it without choosing a tab, while reloadContents
 * reloads it and then selects the tab index last stored through setTabIndex.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupReportJDBCPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public final class EnvSetupReportJDBCActionListener implements ActionListener{
  
  RDMainFrame  rootframe;
  ResourceMessages resource = ResourceMessages.getInstance();
  EnvSetupReportJDBCPanel rJDBCpanel;
  /**
   * Tab that reloadContents reselects; set through setTabIndex, default 0.
   */
  int tabIndex = 0;
  private EnvSetupReportJDBCThread dialogThread = null;
 
  public EnvSetupReportJDBCActionListener(RDMainFrame rootframe){
    this.rootframe = rootframe;
  }
  
  public void setTabIndex(int tabIndex){
    this.tabIndex = tabIndex;
  }
  
  public int getTabIndex(){
   return tabIndex;
  }
  public void actionPerformed(ActionEvent e) {
    reloading();
  }
  
  public void reloadContents(){
    reloading(true, tabIndex);
  }
  
  public void reloading(){
    reloading(false, 0);
  }
  
  /**
   * Each call starts a new thread and keeps only the latest one in dialogThread; this listener is
   * passed along so the panel the thread builds holds it.
   */
  public void reloading(boolean setTab, int tabIndex){
    String title = "JDBC Services";
    boolean isModal = false;
    
    // the panel is built on a separate thread while a loading dialog is shown
    dialogThread = new EnvSetupReportJDBCThread(this, rootframe, rJDBCpanel, title, isModal, setTab, tabIndex);
    dialogThread.start();
    
  }
}
