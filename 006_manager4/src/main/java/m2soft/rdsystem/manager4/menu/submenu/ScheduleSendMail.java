/*
 * Builds a panel for a batch mail run, taking a path and a subject, and a timestamped log of the
 * server's mailer activity. The panel gets the master proxy from the current login and registers
 * itself for mailer status events. Those events arrive through sent and fail, which append lines
 * to the log. The buttons go to actionPerformed, which starts or stops status monitoring, or
 * starts or stops the batch. A batch start is checked first and then handed to BatchMailProcessing
 * on its own thread. keyTyped caps the length of both input fields.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.MailerStatusEvent;
import m2soft.rdsystem.server.master.event.MailerStatusListener;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * Submenu plugin for Mailer service
 */
public class ScheduleSendMail extends JPanel implements ActionListener, MailerStatusListener, KeyListener {
	private static final long serialVersionUID = -109184494988849067L;

	/**
	 * Shared message source for every label, icon and error text in the panel.
	 */
	ResourceMessages resource = ResourceMessages.getInstance();

	JButton btnPause;

	JButton btnRestart;

	JTextArea contentArea;

	JLabel title;

	JLabel ltargetPath;

	JLabel lsubject;

	JTextField targetPath;

	JTextField subject;

	JButton btnExecute;

	JButton btnExecuteStop;

	RDMainFrame rootframe;

	MasterProxy proxy = null;

	public static boolean debug = false;

	JPanel btnP;

	JPanel explainP;

	Color enableColor;

	Color disableColor;

	/**
	 * Shared by actionPerformed, which sets it, and BatchMailProcessing.run, which reads it on a
	 * worker thread to decide whether to restart monitoring.
	 */
	public boolean isMonitering = true;

	/**
	 * Field caps enforced in keyTyped; they are also inserted into the warning shown when a cap is
	 * hit.
	 */
	private final int PATH_MAXLENGTH  	= 128;
	private final int SUBJECT_MAXLENGTH 	= 30;

	public ScheduleSendMail(RDMainFrame rootframe) {
		// Green marks the button that matches the current monitoring state and black marks the
		// other one; actionPerformed swaps them.
		enableColor = new Color(0, 153, 0);
		disableColor = new Color(0, 0, 0);
		setLayout(new BorderLayout());
		this.rootframe = rootframe;

		// Five rows hold the title, the path row, the subject row with both batch buttons, and two
		// hint labels; the negative gap pulls the rows closer together.
		GridLayout gout = new GridLayout(5, 1);
		gout.setVgap(-5);

		explainP = new JPanel(gout);
		title = new JLabel(resource.getString("mschedule.m.title"), resource.getIcon("common/mail.gif"), JLabel.LEFT);
		explainP.add(title);

		JPanel sourceGroup = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ltargetPath = new JLabel(resource.getString("mschedule.m.ltargetpath"));
		targetPath = new JTextField("", 40);
		targetPath.addKeyListener(this);
		sourceGroup.add(ltargetPath);
		sourceGroup.add(targetPath);
		explainP.add(sourceGroup);

		JPanel titleGroup = new JPanel(new FlowLayout(FlowLayout.LEFT));

		lsubject = new JLabel(resource.getString("mschedule.m.ltitle"));
		subject  = new JTextField(30);
		subject.addKeyListener(this);
		btnExecute = new JButton(resource.getString("mschedule.m.msgexecute"));
		btnExecute.setIcon(resource.getIcon("scheduling/sendingmail.gif"));
		btnExecute.addActionListener(this);
		btnExecute.setActionCommand("execute");

		btnExecuteStop = new JButton(resource.getString("mschedule.m.msgexeutestop"));
		btnExecuteStop.setIcon(resource.getIcon("common/pause.gif"));
		btnExecuteStop.addActionListener(this);
		btnExecuteStop.setActionCommand("executestop");

		titleGroup.add(lsubject);
		titleGroup.add(subject);
		titleGroup.add(btnExecute);
		titleGroup.add(btnExecuteStop);

		explainP.add(titleGroup);
		explainP.add(new JLabel(resource.getString("mschedule.m.msg1")));
		explainP.add(new JLabel(resource.getString("mschedule.m.msg2")));

		add(explainP, BorderLayout.NORTH);

		btnPause   = new JButton(resource.getString("mschedule.m.stop"));
		btnPause.setActionCommand("moniteringstop");

		btnRestart = new JButton(resource.getString("mschedule.m.start"));
		btnRestart.setActionCommand("moniteringstart");
		btnPause.addActionListener(this);
		btnRestart.addActionListener(this);
		btnPause.setForeground(disableColor);
		// Monitoring starts out on, matching isMonitering = true, so the start button is shown
		// green.
		btnRestart.setForeground(enableColor);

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

		// If the login has no proxy, no status listener is registered and every button except the
		// input checks does nothing.
		getLogin();

	}

	/**
	 * get Login info & master proxy!
	 * 
	 */
	public void getLogin() {
		// Called from the constructor, so rootframe must already be set and must have a current
		// login.
		Login login = rootframe.getCurrentLogin();
		proxy = login.getMasterProxy();
		if (proxy != null) {
			// register for mailer status
			proxy.addMailerStatusListener(this);
		}
	}

	/**
	 * Provide margin & Inset between component
	 */
	public Insets getInsets() {
		// Adds a fixed 5-pixel border inside the panel on all sides.
		return new Insets(5, 5, 5, 5);
	}

	/**
	 * return current time
	 * 
	 * @return
	 */
	public String getCurTime() {
		// Month is zero-based in Calendar, hence the +1. HOUR is on a 12-hour clock and no field
		// is zero-padded, so 14:05:09 comes out as "PM 2:5:9" and noon as "PM 0:0:0".
		Calendar rightNow = Calendar.getInstance();
		StringBuffer datebuf = new StringBuffer();
		datebuf.append("[");
		datebuf.append(rightNow.get(Calendar.YEAR));
		datebuf.append("-");
		datebuf.append((rightNow.get(Calendar.MONTH) + 1));
		datebuf.append("-");
		datebuf.append(rightNow.get(Calendar.DATE));
		// An AM_PM value of 1 is Calendar.PM.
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

	/**
	 * handles monitoring stop/start and batch mail execute/stop commands
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		String retmsg = null;
		if (command != null) {
			rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Pauses for half a second on the calling thread before dispatching the command.
			try {Thread.sleep(500);}catch(Exception ex){}
			if (command.equals("moniteringstop")) {
				if (proxy != null) {
					try {
						proxy.stopMailerStatusMonitoring();
						// The flag and colours change only if the proxy call returns normally; on
						// failure the exception goes to the main frame status and the state stays
						// as it was.
						isMonitering = false;
						btnPause.setForeground(enableColor);
						btnRestart.setForeground(disableColor);
					} catch (Exception ex) {
						rootframe.addStatus(ex);
					}
				}
			} else if (command.equals("moniteringstart")) {
				if (proxy != null) {
					try {
						proxy.startMailerStatusMonitoring();
						isMonitering = true;
						btnPause.setForeground(disableColor);
						btnRestart.setForeground(enableColor);
					} catch (Exception ex) {
						rootframe.addStatus(ex);
					}
				}
			} else if (command.equals("execute")) { // checking input data!
				// The path is checked first, so when both fields are empty only the path warning
				// is shown.
				if (targetPath.getText().length() == 0 ) {
					JOptionPane.showMessageDialog(this, resource.getString("mschedule.m.errmsg1") ,"Check Input", JOptionPane.WARNING_MESSAGE);
					targetPath.requestFocus();
					rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				}
				if (subject.getText().length() == 0) {
					JOptionPane.showMessageDialog(this, resource.getString("mschedule.m.errmsg2"),"Check Input", JOptionPane.WARNING_MESSAGE);
					subject.requestFocus();
					rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				}
				if (proxy != null) {
					// The batch runs off the event thread. Its path and subject are captured as
					// this object is built, so later edits to the fields do not affect a running
					// batch.
					BatchMailProcessing bprocess = new BatchMailProcessing(this, rootframe, proxy, contentArea);
					new Thread(bprocess).start();
				}

			} else if (command.equals("executestop")) {
				if (proxy != null) { // Batch Mail processing...
					ScheduleManager scm = proxy.getScheduleManager();
					retmsg = null;
					try {
						// The stop request runs on the event thread. Its reply is logged directly,
						// but a failure shows a dialog instead.
						retmsg = scm.batchSendMailStop();
						contentArea.append(this.getCurTime() + retmsg + "\n");
					} catch (Exception ee) {
						JOptionPane.showMessageDialog(this, ee.toString(), "Error", JOptionPane.ERROR_MESSAGE);
						if (debug)
							RDMainFrame.status.append(ee.toString() + "\n");
					}
				}
			}
			rootframe.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * if system sent mail file
	 */
	public void sent(MailerStatusEvent event) throws Exception {
		// Only the first file name of the event is logged; the caret is then moved to the end so
		// the view follows the newest line.
		String f[] = event.getFilenames();
		contentArea.append(this.getCurTime() + f[0] + "\n");
		contentArea.setCaretPosition(contentArea.getDocument().getLength());
	}

	/**
	 * if system failed to send mail
	 */
	public void fail(MailerStatusEvent event) throws Exception {
		// Logs the server's failure message with a timestamp and scrolls to it the same way sent
		// does.
		contentArea.append(this.getCurTime() + event.getExceptionMesssage() + "\n");
		contentArea.setCaretPosition(contentArea.getDocument().getLength());
	}

	/**
	 * Event triggered if key typed in input box.
	 * Limits the path and subject input to their maximum lengths.
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		if (e.getSource()!= targetPath && e.getSource() != subject) return;
		
		char c = e.getKeyChar();
		// The length is read before the typed character is inserted, so a field with 127 path
		// characters still accepts one more, reaching exactly 128.
		int len = 0;
		
		if (e.getSource() instanceof JTextField) {
			len = ((JTextField)e.getSource()).getText().length();
		}
		
		if (e.getSource() == targetPath && len < PATH_MAXLENGTH) 		return;
		if (e.getSource() == subject    && len < SUBJECT_MAXLENGTH) 	return;
		// Once a field is at its cap, editing and navigation keys still pass so the user can
		// delete or move on.
		if ((c == KeyEvent.VK_BACK_SPACE) || (c == KeyEvent.VK_DELETE) || (c == KeyEvent.VK_ENTER)|| (c == KeyEvent.VK_TAB) || e.isActionKey()) {
			return;
		}
		// Dropping the event stops the character from being inserted. Because this point is
		// reached only when the length is at least the cap, substring always has enough
		// characters, and trimming cuts any excess (for example, pasted text) back to the limit.
		e.consume();
		if (e.getSource() == targetPath)  {
			JOptionPane.showMessageDialog(this, resource.getString("mschedule.m.errmsg3") + PATH_MAXLENGTH + resource.getString("mschedule.m.errmsg31"));	
			targetPath.setText(targetPath.getText().substring(0, PATH_MAXLENGTH));
		} else {
			JOptionPane.showMessageDialog(this, resource.getString("mschedule.m.errmsg4")+ SUBJECT_MAXLENGTH + resource.getString("mschedule.m.errmsg41"));
			subject.setText(subject.getText().substring(0, SUBJECT_MAXLENGTH));
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) { }

	/**
	 * Runs one batch mail start on a worker thread; results and errors are sent back to the event
	 * thread through invokeLater.
	 */
	class BatchMailProcessing implements Runnable {

		RDMainFrame rootframe;

		MasterProxy proxy;

		JTextArea contentArea;

		ScheduleSendMail parent;

		// Read on the event thread when the batch is created.
		String pathText = targetPath.getText();

		String subjectText = subject.getText();

		public BatchMailProcessing(ScheduleSendMail parent, RDMainFrame rootframe, MasterProxy proxy, JTextArea contentArea) {
			this.parent = parent;
			this.rootframe = rootframe;
			this.proxy = proxy;
			this.contentArea = contentArea;
		}

		/**
		 * run thread
		 */
		public void run() {
			// If the user has monitoring on, it is (re)started on the server before the batch, so
			// status events for the batch reach sent and fail.
			if (isMonitering)
				try {
					proxy.startMailerStatusMonitoring();
				} catch (Exception ex) {
					rootframe.addStatus(ex);
				}
			ScheduleManager scm = proxy.getScheduleManager();
			String retmsg = null;
			try {
				// The path and subject are those read when the button was clicked.
				retmsg = scm.batchSendMailStart(pathText, subjectText);
				// The timestamp is taken on the worker thread when the reply arrives, not when the
				// line is shown.
				final String msg = getCurTime() + retmsg + "\n";
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						contentArea.append(msg);
					}
				});
			} catch (Exception ee) {
				final String err = ee.toString();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(parent, err, "Message", JOptionPane.ERROR_MESSAGE);
					}
				});
				// With debug off by default, the dialog is the only report of a failed start.
				if (debug)
					rootframe.addStatus(ee);
			}
		}
	}
}
