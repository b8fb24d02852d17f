/*
 * Shows a modal two-list editor for which users may access one directory path: the left list holds
 * users the server reports as permitted, the right those it reports as not. Both lists are loaded
 * when the dialog is built, from the schedule file manager reached through the current login's
 * master proxy. The arrow buttons send the selected users to the server to grant or revoke access,
 * then re-query both lists and redisplay them, so the lists are rebuilt from server data rather
 * than edited locally. OK only hides the dialog.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.SyncResult;
import m2soft.rdsystem.server.master.manager.ScheduleFileManager;
import m2soft.rdsystem.server.master.properties.ScheduleFileParams;

public class DirAuthenticationDlg extends JDialog implements ActionListener {

	private static final long serialVersionUID = -5155662002447957878L;

	RDMainFrame rootframe;

	ResourceMessages resource = ResourceMessages.getInstance();

	public static boolean debug = false;

	JList listPermitted;

	JList listNoPermitted;

	JButton btnAdd;

	JButton btnDel;

	JButton btnOK;

	/**
	 * Directory whose permissions are shown; sent with each grant or revoke and used for every
	 * re-query.
	 */
	String dirPath;

	/**
	 * Users holding permission on dirPath, and below, those without it; each is replaced wholesale
	 * after every server call.
	 */
	Vector dirUser = new Vector();

	Vector scUser = new Vector();
	
	
	public DirAuthenticationDlg(RDMainFrame rootframe, String title,
			String dirPath) {
		super(rootframe, title, true);

		// 親ウィンドウ、タイトル、モーダルか非モーダルか
		setSize(400, 300); // ウィンドウのサイズ
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = rootframe.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		setLocation(screenSize.width - frameSize.width + 55, screenSize.height
				- frameSize.height + 70);

		this.rootframe = rootframe;

		this.dirPath = dirPath;

		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		JLabel lab1 = new JLabel(resource.getString("mschedule.dlg.permitted"));
		JLabel lab2 = new JLabel(
				resource.getString("mschedule.dlg.nopermitted"));

		// Reset before loading so that if a fetch throws the lists show empty; if only the second
		// call fails, the permitted list is still filled.
		dirUser = new Vector();
		scUser = new Vector();
		try {
			dirUser = rootframe.getCurrentLogin().getMasterProxy()
					.getScheduleFileManager().getDirectoryUser(dirPath);
			scUser = rootframe.getCurrentLogin().getMasterProxy()
					.getScheduleFileManager().getNoDirectoryUser(dirPath);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
			rootframe.showDlgMessage(e.toString());
		}

		listPermitted = new JList(dirUser);
		listPermitted.setFont(resource.getFont());
		JScrollPane scrollPane1 = new JScrollPane(listPermitted);

		listNoPermitted = new JList(scUser);
		listNoPermitted.setFont(resource.getFont());
		JScrollPane scrollPane2 = new JScrollPane(listNoPermitted);

		// Arrows point toward the list the selected users move into: the left arrows grant users
		// picked on the right, the right arrows revoke users picked on the left.
		btnAdd = new JButton("◁◁");
		btnAdd.addActionListener(this);
		btnDel = new JButton("▷▷");
		btnDel.addActionListener(this);
		btnOK = new JButton(resource.getString("mschedule.dlg.ok"), resource
				.getIcon("common/ok.gif"));
		btnOK.addActionListener(this);

		JPanel pan1 = new JPanel();
		pan1.setLayout(new BorderLayout());
		pan1.add(lab1, BorderLayout.NORTH);
		pan1.add(scrollPane1, BorderLayout.CENTER);

		JPanel pan2 = new JPanel();
		pan2.setLayout(new BorderLayout());
		pan2.add(lab2, BorderLayout.NORTH);
		pan2.add(scrollPane2, BorderLayout.CENTER);

		JPanel pan3 = new JPanel();
		pan3.setLayout(new BoxLayout(pan3, BoxLayout.Y_AXIS));
		btnAdd.setAlignmentX(0.5f);
		btnDel.setAlignmentX(0.5f);
		// Empty panel above the buttons; in the vertical box layout it takes the spare height
		// because the buttons do not grow, so the buttons sit below it.
		JPanel dummypan1 = new JPanel();
		pan3.add(dummypan1);
		pan3.add(btnAdd);
		pan3.add(btnDel);

		JPanel pan4 = new MyPanel();
		// One row of three equal-width cells: permitted list, arrow buttons, non-permitted list.
		pan4.setLayout(new GridLayout(1, 3, 0, 0));
		pan4.add(pan1);
		pan4.add(pan3);
		pan4.add(pan2);

		JPanel pan5 = new JPanel();
		pan5.add(btnOK);

		c.add(pan4, BorderLayout.CENTER);
		c.add(pan5, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == btnAdd) {
				// Does nothing unless at least one user is selected in the right-hand list.
				if (listNoPermitted.getSelectedIndex() != -1) {
					Object[] arrUsers = listNoPermitted.getSelectedValues();
					String strUsers = "";
					for (int i = 0; i < arrUsers.length; i++) {
						// Joins selected users with a trailing separator, e.g. u1 and u2 become
						// "u1;u2;", the form passed to setDirUsers.
						strUsers += arrUsers[i] + ";";
					}

					Login currentProxy = rootframe.getCurrentLogin();
					// Without a current login no server call is made and the lists stay unchanged.
					if (currentProxy != null) {
						ScheduleFileManager scFileMan = rootframe
								.getCurrentLogin().getMasterProxy()
								.getScheduleFileManager();

						ScheduleFileParams params = new ScheduleFileParams();
						params.setDirUsers(strUsers);
						params.setDirPath(dirPath);
						SyncResult result = null;
						try {
							result = scFileMan.insertUsers(params);
							// A failed result is reported along with the object it carries, and
							// the handler still goes on to the refresh.
							if (!result.isOK()) {
								rootframe.showDlgMessage("Insert Failed!! >> "
										+ result.getObject());
							}
						} catch (Exception ex) {
							if (debug)
								ex.printStackTrace();
							rootframe.showDlgMessage(ex.toString());
						}

						// Refreshed even after a failed insert, so the lists show what the server
						// now holds.
						try {
							dirUser = scFileMan.getDirectoryUser(dirPath);
							scUser = scFileMan.getNoDirectoryUser(dirPath);
						} catch (Exception ex) {
							if (debug)
								ex.printStackTrace();
							rootframe.showDlgMessage(ex.toString());
						}
						// If the refresh threw, these redisplay whatever the vectors held before,
						// or the new permitted list alone if only the second query failed.
						listPermitted.setListData(dirUser);
						listNoPermitted.setListData(scUser);
					}
				}
			} else if (e.getSource() == btnDel) {
				// Mirror of the add branch: selected permitted users are joined the same way and
				// sent to deleteUsers.
				if (listPermitted.getSelectedIndex() != -1) {
					Object[] arrUsers = listPermitted.getSelectedValues();
					String strUsers = "";
					for (int i = 0; i < arrUsers.length; i++) {
						strUsers += arrUsers[i] + ";";
					}

					Login currentProxy = rootframe.getCurrentLogin();
					if (currentProxy != null) {
						ScheduleFileManager scFileMan = rootframe
								.getCurrentLogin().getMasterProxy()
								.getScheduleFileManager();

						ScheduleFileParams params = new ScheduleFileParams();
						params.setDirUsers(strUsers);
						params.setDirPath(dirPath);
						SyncResult result = null;
						try {
							result = scFileMan.deleteUsers(params);
							if (!(result.isOK())) {
								rootframe.showDlgMessage("Delete Failed!! >> "
										+ result.getObject());
							}
						} catch (Exception ex) {
							if (debug)
								ex.printStackTrace();
							rootframe.showDlgMessage(ex.toString());
						}

						// Refreshed whatever the delete outcome, as in the add branch.
						try {
							dirUser = scFileMan.getDirectoryUser(dirPath);
							scUser = scFileMan.getNoDirectoryUser(dirPath);
						} catch (Exception ex) {
							if (debug)
								ex.printStackTrace();
							rootframe.showDlgMessage(ex.toString());
						}
						listPermitted.setListData(dirUser);
						listNoPermitted.setListData(scUser);
					}
				}
			} else if (e.getSource() == btnOK) {
				this.setVisible(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Content panel that keeps a fixed 10-pixel margin on every side around the three columns.
	 */
	class MyPanel extends JPanel {
		private static final long serialVersionUID = 49159844146542642L;

		public Insets getInsets() {
			return new Insets(10, 10, 10, 10);
		}
	}

}
