package m2soft.rdsystem.manager4.menu.submenu.system;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.RdManagerUpgrade;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * Update card: starts the download of new program files (RdManagerUpgrade), either the
 * manager's files only or all of them; an update host that can't be reached is told on the screen.
 */
public class ServerUpdate extends JPanel implements ActionListener
{
	private static final long serialVersionUID = -5873404370516962785L;

	RDMainFrame rootframe;
	JButton managerOnly = new JButton("Update Manager");
	JButton all = new JButton("Update All");

	public ServerUpdate(RDMainFrame rootframe)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.rootframe = rootframe;
		managerOnly.addActionListener(this);
		all.addActionListener(this);
		add(managerOnly);
		add(all);
	}

	/** The download runs off the event thread, so the progress dialog paints while it goes. */
	public void actionPerformed(ActionEvent e)
	{
		final boolean onlyManager = e.getSource() == managerOnly;
		new Thread("manager update") {
			public void run() {
				if (!new RdManagerUpgrade(rootframe).startDownload(onlyManager))
					rootframe.showDlgMessage(ResourceMessages.getInstance().getString("msystem.up.msg1") + RdManagerUpgrade.DOWNLOAD_URL);
			}
		}.start();
	}
}
