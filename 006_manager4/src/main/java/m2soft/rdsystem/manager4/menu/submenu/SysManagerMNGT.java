/*
 * Manages user records through a table in the center, delete and update buttons above it, and an
 * entry form for new users below it. Delete and update act on the static values stored by
 * setUserInfo, while insert reads the form fields. After each successful server command,
 * getUserTableRecords fetches the records again while a wait dialog is shown, and setTable
 * rebuilds the table from them.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.dialog.ModalDialog;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.CommandResult;
import m2soft.rdsystem.server.master.properties.UserTableRecord;

public class SysManagerMNGT extends JPanel implements ActionListener {

	private static final long serialVersionUID = -5565455355047963460L;

	RDMainFrame frame;

	ResourceMessages resource = ResourceMessages.getInstance();

	JButton deleteRecord, updateRecord, insertRecord;

	/**
	 * When true, the result of each command is appended to the main frame's status text.
	 */
	public static boolean debug = false;

	String[] column;

	Object[][] data;

	MyTableModel dbTable;

	JTable table;

	JScrollPane scroll;

	JPanel labelPanel;

	JPanel setButton;

	JLabel lab1;

	Label lid, lname, lmail, lpass, lgroup;

	TextField tid, tname, tmail, tpass;

	JComboBox group;

	/**
	 * Static, so every instance shares the user that setUserInfo stored last. Delete and update
	 * act on these values rather than on the table's selection.
	 */
	static String sid = "", spasswd = "", semail = "", sname = "", sgroup = "";

	/**
	 * The group combo offers only these two fixed names.
	 */
	String gropNames[] = {
		"Administrator", "Users"};

	ModalDialog modalDialog;

	public SysManagerMNGT(UserTableRecord[] userTableRecord,
						  RDMainFrame frame) {
		this.frame = frame;
		setLayout(new BorderLayout());

		labelPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		// The height of 100 reserves space at the bottom for the entry form row.
		labelPanel.setPreferredSize(new Dimension(100, 100));
		setButton = new JPanel(new BorderLayout());

		JPanel jbtnP = new JPanel();

		lab1 = new JLabel(resource.getString("SysManagerMNGT_01"),
						  JLabel.LEFT);

		deleteRecord = new JButton(resource.getString("SysManagerMNGT_02"));
		deleteRecord.setIcon(resource.getIcon("common/cancel.gif"));
		updateRecord = new JButton(resource.getString("SysManagerMNGT_03"));
		updateRecord.setIcon(resource.getIcon("common/ok.gif"));

		jbtnP.add(deleteRecord);
		jbtnP.add(updateRecord);

		insertRecord = new JButton(resource.getString("SysManagerMNGT_04"));
		insertRecord.setIcon(resource.getIcon("common/add.gif"));

		tid = new TextField(6);
		tname = new TextField(6);
		tmail = new TextField(11);
		tpass = new TextField(4);
		
		
		group = new JComboBox(gropNames);

		lid = new Label(resource.getString("SysManagerMNGT_05"),
						Label.CENTER);

		lname = new Label(resource.getString("SysManagerMNGT_06"),
						  Label.CENTER);

		lmail = new Label(resource
						  .getString("SysManagerMNGT_07"),
						  Label.CENTER);

		lpass = new Label(resource
						  .getString("SysManagerMNGT_08"),
						  Label.CENTER);

		lgroup = new Label(
			resource.getString("SysManagerMNGT_09"), Label.CENTER);

		deleteRecord.addActionListener(this);
		updateRecord.addActionListener(this);
		insertRecord.addActionListener(this);

		tpass.setEchoChar('*');

		labelPanel.add(lid);
		labelPanel.add(tid);
		labelPanel.add(lname);
		labelPanel.add(tname);
		labelPanel.add(lmail);
		labelPanel.add(tmail);
		labelPanel.add(lpass);
		labelPanel.add(tpass);
		labelPanel.add(lgroup);
		labelPanel.add(group);
		labelPanel.add(insertRecord);

		setButton.add(lab1, BorderLayout.WEST);
		setButton.add(jbtnP, BorderLayout.EAST);
		add(setButton, BorderLayout.NORTH);

		// Builds the first table from the records passed in and places it at CENTER.
		setTable(userTableRecord);
		add(labelPanel, BorderLayout.SOUTH);
	}

	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		if (src == deleteRecord) {
			try {
				// Deletes the user whose id was last stored through setUserInfo, which starts as
				// the empty string.
				CommandResult deleteCommandResult =
					frame.getCurrentLogin().getMasterProxy().
					deleteUserTableRecord(sid);

				if (deleteCommandResult.isOK()) {
					// The table is rebuilt only when the command reports success.
					setTable(getUserTableRecords());

					if (debug) {
						// Reading, clearing, then appending adds the message to the end of the
						// existing text.
						String temp = RDMainFrame.status.getText();
						RDMainFrame.status.setText("");
						RDMainFrame.status.append(temp +
							resource.getString("SysManagerMNGT_10") + "\n");
					}
				} else {
					if (debug) {
						String temp = RDMainFrame.status.getText();
						RDMainFrame.status.setText("");
						RDMainFrame.status.append(temp +
							resource.getString("SysManagerMNGT_11") +
							deleteCommandResult.getMessage() + "\n");
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} else if (src == updateRecord) {
			try {
				// Builds the update entirely from the static values set by setUserInfo.
				UserTableRecord userTableRecord =
					new UserTableRecord(sid, sname, semail, spasswd, sgroup);
				CommandResult updateCommandResult =
					frame.getCurrentLogin().getMasterProxy().
					updateUserTableRecord(userTableRecord);

				if (updateCommandResult.isOK()) {
					setTable(getUserTableRecords());

					if (debug) {
						String temp = RDMainFrame.status.getText();
						RDMainFrame.status.setText("");
						RDMainFrame.status.append(temp +
							resource.getString("SysManagerMNGT_12") + "\n");
					}
				} else {
					if (debug) {
						String temp = RDMainFrame.status.getText();
						RDMainFrame.status.setText("");
						RDMainFrame.status.append(temp +
							resource.getString("SysManagerMNGT_13") +
							updateCommandResult.getMessage() + "\n");
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} else if (src == insertRecord) {
			try {
				// Fields are checked in order: id, name, mail, password, group. Only the first
				// empty one is reported.
				if (tid.getText().equals("")) {
					JOptionPane
						.showMessageDialog(this,
										   resource.getString(
						"SysManagerMNGT_14"));
				} else if (tname.getText().equals("")) {
					JOptionPane
						.showMessageDialog(this,
										   resource.getString(
						"SysManagerMNGT_15"));
				} else if (tmail.getText().equals("")) {
					JOptionPane
						.showMessageDialog(this,
										   resource.getString(
						"SysManagerMNGT_16"));
				} else if (tpass.getText().equals("")) {
					JOptionPane
						.showMessageDialog(this,
										   resource.getString(
						"SysManagerMNGT_17"));
				} else if (group.getSelectedItem() == null) {
					JOptionPane
						.showMessageDialog(this,
										   resource.getString(
						"SysManagerMNGT_18"));
				} else {
					// The group string is taken from the combo item at the selected index.
					UserTableRecord userTableRecord =
						new UserTableRecord(tid.getText(), tname.getText(),
											tmail.getText(), tpass.getText(),
											group.getItemAt(group.
						getSelectedIndex()).toString());
					CommandResult addCommandResult =
						frame.getCurrentLogin().getMasterProxy().
						addUserTableRecord(userTableRecord);

					if (addCommandResult.isOK()) {
						setTable(getUserTableRecords());
						// The form is cleared only on success; the group choice is kept.
						tid.setText("");
						tname.setText("");
						tmail.setText("");
						tpass.setText("");

						if (debug) {
							String temp = RDMainFrame.status.getText();
							RDMainFrame.status.setText("");
							RDMainFrame.status.append(temp +
								resource.getString("SysManagerMNGT_19") +
								"\n");
						}
					} else {
						if (debug) {
							String temp = RDMainFrame.status.getText();
							RDMainFrame.status.setText("");
							RDMainFrame.status.append(temp +
								resource.getString("SysManagerMNGT_13") +
								addCommandResult.getMessage() + "\n");
						}
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Stores the user that a later delete or update will act on, in static fields shared by all
	 * instances.
	 */
	public static void setUserInfo(String id, String passwd, String email,
								   String name, String group) {
		sid = id;
		spasswd = passwd;
		semail = email;
		sname = name;
		sgroup = group;
	}

	private void setTable(UserTableRecord[] userTableRecord) {
		column = new String[6];
			column[0] =
				resource.getString("SysManagerMNGT_05");
			column[1] =
				resource.getString("SysManagerMNGT_06");
			column[2] =
				resource.getString("SysManagerMNGT_07");
			column[3] =
				resource.getString("SysManagerMNGT_08");
			column[4] =
				resource.getString("SysManagerMNGT_09");
			column[5] =
				resource.getString("SysManagerMNGT_20");

		// A null record array gives a table with headers and no rows.
		data = new Object[0][0];

		if (userTableRecord != null) {
			data = new Object[userTableRecord.length][6];

			for (int i = 0; i < userTableRecord.length; i++) {
				data[i][0] = userTableRecord[i].getId();
				data[i][1] = userTableRecord[i].getName();
				data[i][2] = userTableRecord[i].getEmail();
				data[i][3] = userTableRecord[i].getPassword();
				data[i][4] = userTableRecord[i].getGroup();
				// The sixth column of every row starts as false.
				data[i][5] = new Boolean(false);
				
			}
		}

		if (scroll != null) {
			// The earlier scroll pane is hidden rather than removed. BorderLayout lays out only
			// the component added last at CENTER, so only the new table shows.
			scroll.setVisible(false);
		}

		// The model receives this panel and the "usermngt" string along with the data.
		dbTable = new MyTableModel(column, data, this, "usermngt");
		table = new JTable(dbTable);
		// the password column shows and takes its value masked, as the entry field does
		table.getColumnModel().getColumn(3).setCellRenderer(new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				setText(value == null ? "" : "********");
			}
		});
		table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new JPasswordField()));
		scroll = new JScrollPane(table);
		add(scroll, BorderLayout.CENTER);
		// Refreshes the look of the panel after the table is replaced.
		updateUI();
	}

	private UserTableRecord[] getUserTableRecords() {
		// Stays null when the fetch throws, which leads to an empty table in setTable.
		UserTableRecord[] userTableRecord = null;

		try {
			modalDialog =
				new ModalDialog(
					frame, resource.getString("SysManagerMNGT_21"),
					resource.getString("SysManagerMNGT_22"));

			// the modal dialog blocks, so it is shown from its own thread
			Thread t = new Thread() {
				public void run() {
					modalDialog.setVisible(true);
				}
			};
			t.start();

			try {
				userTableRecord =
					frame.getCurrentLogin().getMasterProxy().
					getUserTableRecords();
			} finally {
				// In finally, so the wait dialog is handed to hideOnceShown with its thread even
				// when the fetch throws.
				modalDialog.hideOnceShown(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userTableRecord;
	}

}
