/*
 * Shows the server's class path and licence information as a job card when its menu item is
 * chosen. With no current login it shows an error dialog instead. Otherwise it reads
 * ServerInformation and LicenceProperties through the current login's master proxy, builds a new
 * AboutClassPath from them and shows it under the key "AboutClassPath". Any exception is reported
 * in an error dialog.
 */
package m2soft.rdsystem.manager4.menu.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.AboutClassPath;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.LicenceProperties;
import m2soft.rdsystem.server.master.properties.ServerInformation;

public final class AboutClassNewActionListener implements ActionListener
{
  RDMainFrame frame;
  JPanel myjobpanel;
  ResourceMessages resource = ResourceMessages.getInstance();
  AboutClassPath acp;
  /**
   * When set, each click first logs a message to the shared status area and moves the caret to the
   * end so the newest line stays in view.
   */
  public static boolean debug = false;

  public AboutClassNewActionListener(RDMainFrame rootframe)
  {
    frame = rootframe;
    // Built with null information here; each click made while logged in replaces it with one
    // holding the server's data.
    acp = new AboutClassPath(null, null, frame);
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if(debug)
      {
          RDMainFrame.status.append(resource.getString("AboutClassNewActionListener_01") + "\n");
          RDMainFrame.status.setCaretPosition(RDMainFrame.status.getDocument().getLength());
      }

       if(frame.getCurrentLogin() == null)
       {
          JOptionPane.showMessageDialog(frame, "not connected server", "About", JOptionPane.ERROR_MESSAGE);
       }
       else
       {
          ServerInformation serverInformation = frame.getCurrentLogin().getMasterProxy().getServerInformation();
          LicenceProperties licenInfo = frame.getCurrentLogin().getMasterProxy().getLicenceProperties();
           acp = new AboutClassPath(serverInformation, licenInfo, frame);
           frame.setJobCard("AboutClassPath", acp);
           frame.showJobCard("AboutClassPath");
     }
    }
    catch(Exception ee)
    {
      JOptionPane.showMessageDialog(frame, ee.toString(), "About", JOptionPane.ERROR_MESSAGE);
    }

  }

}
