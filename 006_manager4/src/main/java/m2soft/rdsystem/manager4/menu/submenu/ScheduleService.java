/*
 * Shows a panel that pauses or restarts the schedule server through the ScheduleManager obtained
 * from the current login's master proxy. Each server reply is appended to a timestamped log. When
 * the panel is built, it first fetches the proxy and then logs the server's current status.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class ScheduleService extends JPanel implements ActionListener {
	private static final long serialVersionUID = -290021380844566220L;

	ResourceMessages resource = ResourceMessages.getInstance();

	JButton btnPause;

	JButton btnRestart;

	JTextArea contentArea;

	RDMainFrame rootframe;

	MasterProxy proxy = null;

	/**
	 * On by default, so failures in this panel are written to the main frame's status area.
	 */
	public static boolean debug = true;

	JPanel btnP;

	public ScheduleService(RDMainFrame rootframe) {
		setLayout(new BorderLayout());
		this.rootframe = rootframe;
		add(new JLabel(resource.getString("mschedule.s.title")), BorderLayout.NORTH);
		btnPause = new JButton(resource.getString("mschedule.s.pause"));
		btnPause.setActionCommand("pause");

		btnRestart = new JButton(resource.getString("mschedule.s.restart"));
		btnRestart.setActionCommand("restart");
		btnPause.addActionListener(this);
		btnRestart.addActionListener(this);
		btnP = new JPanel(new FlowLayout(FlowLayout.CENTER));
		btnP.add(btnPause);
		btnP.add(btnRestart);

		contentArea = new JTextArea(10, 50);
		contentArea.setEditable(false);
		contentArea.setBackground(new Color(0x00));
		contentArea.setForeground(new Color(0x00, 0xe8, 0x3a));
		JScrollPane p = new JScrollPane();
		p.setAutoscrolls(true);
		JPanel pp = new JPanel();
		pp.setLayout(new BorderLayout());
		pp.add(new JScrollPane(contentArea), BorderLayout.CENTER);
		add(pp, BorderLayout.CENTER);

		add(btnP, BorderLayout.SOUTH);
		// Must run before the status query below, which uses the proxy it sets.
		getLogin();

		ScheduleManager scm = proxy.getScheduleManager();
		String retmsg = null;
		try {
			// A failure here leaves the log empty; the error goes only to the main frame status
			// when debug is on.
			retmsg = scm.getServerStatus();
			contentArea.append(getCurTime() + retmsg + "\n");
		} catch (Exception e) {
			if (debug)
				RDMainFrame.status.append(e.toString() + "\n");
		}
	}

	public void getLogin() {
		Login login = rootframe.getCurrentLogin();
		proxy = login.getMasterProxy();

	}

	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}

	/**
	 * Same format as in ScheduleSendMail: one-based month, 12-hour clock with AM/PM, and no zero
	 * padding.
	 */
	public String getCurTime() {
		Calendar rightNow = Calendar.getInstance();
		StringBuffer datebuf = new StringBuffer();
		datebuf.append("[");
		datebuf.append(rightNow.get(Calendar.YEAR));
		datebuf.append("-");
		datebuf.append((rightNow.get(Calendar.MONTH) + 1));
		datebuf.append("-");
		datebuf.append(rightNow.get(Calendar.DATE));
		if (rightNow.get(Calendar.AM_PM) == 1) {
			datebuf.append(" PM ");
		} else {
			datebuf.append(" AM ");
		}
		datebuf.append(rightNow.get(Calendar.HOUR));
		datebuf.append(":");
		datebuf.append(rightNow.get(Calendar.MINUTE));
		datebuf.append(":");
		datebuf.append(rightNow.get(Calendar.SECOND));
		datebuf.append("] ");
		return datebuf.toString();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String retmsg = null;
		if (command != null) {
			// Each command makes one blocking call on the event thread and appends the server's
			// reply string to the log.
			if (command.equals("pause")) { // server pause
				if (proxy != null) {
					ScheduleManager scm = proxy.getScheduleManager();
					retmsg = null;
					try {
						retmsg = scm.exeServerPause();
						contentArea.append(getCurTime() + retmsg + "\n");
					} catch (Exception ee) {
						if (debug)
							RDMainFrame.status.append(ee.toString() + "\n");
					}
				}
			}
			// A separate check rather than an else branch; since the two commands differ, at most
			// one branch runs.
			if (command.equals("restart")) {
				if (proxy != null) { // server restart
					ScheduleManager scm = proxy.getScheduleManager();
					retmsg = null;
					try {
						retmsg = scm.exeServerRestart();
						contentArea.append(getCurTime() + retmsg + "\n");
					} catch (Exception ee) {
						if (debug)
							RDMainFrame.status.append(ee.toString() + "\n");
					}
				}
			}
		}
		rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
