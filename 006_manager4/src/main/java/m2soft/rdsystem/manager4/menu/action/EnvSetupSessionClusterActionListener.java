/*
 * Opens the session cluster panel on a background thread while a waiting dialog and a ticking
 * progress mark are shown. A click starts run on a new thread, and run shows the dialog from yet
 * another thread. It also starts a ticker that adds a mark to the status area each second while
 * waitingModalDialog is set. It then builds and connects the panel, shows it as the
 * "envSetupSessionCluster" job card, hides the dialog and clears the field, which stops the
 * ticker.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupSessionClusterPanel;
import m2soft.rdsystem.manager4.menu.submenu.dialog.ModalDialog;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public final class EnvSetupSessionClusterActionListener implements ActionListener, Runnable
{
    RDMainFrame frame;
    EnvSetupSessionClusterPanel sapPanel;
    /**
     * volatile so that the ticker thread sees the null written by run and leaves its loop.
     */
    volatile ModalDialog waitingModalDialog = null;

    ResourceMessages resource = ResourceMessages.getInstance();

    public EnvSetupSessionClusterActionListener(RDMainFrame rootframe)
    {
      frame = rootframe;
    }

    public void actionPerformed(ActionEvent e)
    {
        //waiting dialog
        Thread t = new Thread(this);
        t.start();
    }

    public void run()
    {

          final ModalDialog dialog = new ModalDialog(frame, "IP checking" , resource.getString("SysManagerMNGT_22"));
          waitingModalDialog = dialog;
          dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // The dialog is shown from its own thread so that the panel loading below runs while the
          // dialog is up.
          final Thread waitingThread = new Thread(){
              public void run(){
                  dialog.setVisible(true);
              }
          };
          waitingThread.start();
          // progress marks in the status area until the panel is loaded
          Thread wThread = new Thread(){

            public void run()
            {
                // The loop ends once the field is cleared, or when sleep throws, such as on
                // interruption.
                while( waitingModalDialog != null)
                {
                    RDMainFrame.status.append("\u25a0");
                    try{
                        sleep(1000);
                    }catch(Exception ex){
                        break ;
                    }
                }
            }
          };
          wThread.start();

          sapPanel = new EnvSetupSessionClusterPanel();
          sapPanel.setVisible(true);
          sapPanel.connectToProxy(frame);
          frame.setJobCard("envSetupSessionCluster",sapPanel);
          frame.showJobCard("envSetupSessionCluster");

          dialog.hideOnceShown(waitingThread);
          dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

          // Clears the field only if it still holds this dialog, so when a later click has stored
          // its own dialog, that click's ticker keeps running.
          if (waitingModalDialog == dialog)
              waitingModalDialog = null;
    }
}
