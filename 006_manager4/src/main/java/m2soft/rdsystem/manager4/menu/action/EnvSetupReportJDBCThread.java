/*
 * Builds the JDBC services panel on its own thread while a small loading dialog is shown. The
 * constructor creates the dialog, which the user cannot close, sizes and centres it and adds the
 * message label. run then shows the dialog, builds and connects the panel, hides and disposes the
 * dialog, shows the panel as the "envSetupReportJDBC" job card and, if asked, selects a tab.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupReportJDBCPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class EnvSetupReportJDBCThread extends Thread{
  public static boolean debug = false;
  // Resources Messages
  ResourceMessages resource = ResourceMessages.getInstance();
  /**
   * Depends on resource being set by the field above; field initializers run in text order, so
   * moving this line above resource would make it fail.
   */
  private String dialogMessage = resource.getString("EnvSetupReportJDBCPanel_17_diaMsg");

  private RDMainFrame  rootframe = null;
  /**
   * Replaced by the panel built in run, so getEnvSetupReportJDBCPanel returns the constructor's
   * value until run has built one.
   */
  private EnvSetupReportJDBCPanel jPanel = null;
  private EnvSetupReportJDBCActionListener listener = null;
  private JDialog dialog = null;

  private boolean setTab = false;
  private int tabIndex = 0;
  
  public EnvSetupReportJDBCThread(EnvSetupReportJDBCActionListener listener,
    RDMainFrame rootframe, EnvSetupReportJDBCPanel jPanel, String titie, boolean isModal, boolean setTab, int tabIndex){

    this.listener = listener;
    this.rootframe = rootframe;
    this.jPanel = jPanel;

    this.setTab = setTab;
    this.tabIndex = tabIndex;
    
    dialog = new JDialog(rootframe, titie, isModal);
    // The user cannot close the loading dialog.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setDialog();
  }

  public void run(){
    // The listener passes isModal false, so setVisible returns at once and the panel is built
    // while the dialog stays up; a modal dialog would block this thread here until it was closed.
    dialog.setVisible(true);
    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    jPanel = new EnvSetupReportJDBCPanel(listener);
    jPanel.setVisible(true);
    jPanel.connectToProxy(rootframe);

    dialog.setVisible(false);

    rootframe.setJobCard("envSetupReportJDBC", jPanel);
    rootframe.showJobCard("envSetupReportJDBC");
     
    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    dialog.dispose();
   
    // The tab is selected only after the card is shown, and only when reloadContents asked for it.
    if(setTab){
      jPanel.setTabbedPaneSelectedIndex(tabIndex);
    }
  }
 
  public EnvSetupReportJDBCPanel getEnvSetupReportJDBCPanel(){
    return jPanel;
  }
  
  public void setDialog(){
    int width = 300;
    int height = 100;
    
    dialog.setSize(width, height);
    setLoadingDialogLocation(Toolkit.getDefaultToolkit().getScreenSize());
    JPanel dPanel = new JPanel(new GridBagLayout());
    dPanel.setBorder(BorderFactory.createTitledBorder(""));
    JLabel dLabel = new JLabel(dialogMessage);
    dPanel.add(dLabel);
    dialog.getContentPane().add(dPanel);
  }
  
  /**
   * Clamps the dialog size to the screen, then centres it; for example a 300 by 100 dialog on a
   * 1920 by 1080 screen is placed at (810, 490).
   */
  public void setLoadingDialogLocation(Dimension screen){
    Dimension frameSize = dialog.getSize();
    if (frameSize.height > screen.height) {
      frameSize.height = screen.height;
    }
    if (frameSize.width > screen.width) {
      frameSize.width = screen.width;
    }
    dialog.setLocation((screen.width - frameSize.width) / 2,
    (screen.height - frameSize.height) / 2);
  }
}
