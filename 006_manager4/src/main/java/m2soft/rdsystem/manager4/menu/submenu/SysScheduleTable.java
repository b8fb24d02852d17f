/*
 * Shows the schedule tables reported by a master server in a five-column grid: row number, name,
 * column count, record count and a localized description. Two buttons run a delete or a clear
 * command through the current login's master proxy. Each command runs only after a Yes
 * confirmation. It then appends the server's reply to a read-only log area, fetches the table list
 * again and swaps in a freshly built grid. The constructor and the click handler share the `data`,
 * `dbTable`, `table1` and `scroll` fields, and every refresh overwrites them.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.CommandResult;
import m2soft.rdsystem.server.master.properties.ScheduleTableInfo;

public class SysScheduleTable extends JPanel
		implements ActionListener  {

	private static final long serialVersionUID = -2494458206226726673L;

	/**
	 * Used only in the click handler, to reach the current login and its master proxy.
	 */
	RDMainFrame frame;
	JPanel myjobpanel;
	ResourceMessages resource = ResourceMessages.getInstance();
	JButton dropTable;
	JButton reCreateTable;
	JPanel setButton;
	JLabel lab1;
	/**
	 * Five header labels, in the same order as the cells of each `data` row.
	 */
	String[] column;
	/**
	 * Rows of five strings, rebuilt from scratch on every refresh, so it always mirrors the most
	 * recent fetch.
	 */
	Object[][] data;
	MyTableModel dbTable;
	JTable table1;
	JScrollPane scroll;

	/**
	 * Log of command replies; text is only ever appended, so messages from repeated commands pile
	 * up.
	 */
	JTextArea scheduleTableInfoJTextArea;
	JPanel scheduleTableInfoJTextAreaPanel;

	/**
	 * When set, the delete branch prints the current login to standard output before sending the
	 * command.
	 */
	public static boolean debug = false;
	
	public SysScheduleTable(ScheduleTableInfo[] scheduleTableInfo, RDMainFrame frame) {

		this.frame = frame;
		setLayout(new BorderLayout());
		// Top
		setButton = new JPanel(new BorderLayout());
		lab1 = new JLabel(resource.getString("SysScheduleTable_01"), SwingConstants.LEFT);
		dropTable = new JButton(resource.getString("SysScheduleTable_02"));
		reCreateTable = new JButton(resource.getString("SysScheduleTable_03"));
		// Center

		// set data to table
		column = new String[5];
		column[0] = resource.getString("SysScheduleTable_04");
		column[1] = resource.getString("SysScheduleTable_05");
		column[2] = resource.getString("SysScheduleTable_06");
		column[3] = resource.getString("SysScheduleTable_07");
		column[4] = resource.getString("SysScheduleTable_14");
		// The default empty array means a null input yields a grid with headers and no rows.
		data = new Object[0][0];
		if (scheduleTableInfo != null) {
			// The one-element case fills exactly the row the loop would build for i = 0. With
			// three entries, the rows are numbered "1", "2", "3" in array order.
			if (scheduleTableInfo.length == 1) {
				data = new Object[1][5];
				data[0][0] = Integer.toString(1);
				data[0][1] = scheduleTableInfo[0].getName().toString();
				data[0][2] = Integer.toString(scheduleTableInfo[0]
						.getColumnCount());
				data[0][3] = Integer.toString(scheduleTableInfo[0]
						.getRecordCount());
				// The description comes from the resource bundle, keyed by the table name.
				data[0][4] = getTableDescripiton(scheduleTableInfo[0].getName().toString());
			} else {
				data = new Object[scheduleTableInfo.length][5];
				for (int i = 0; i <= scheduleTableInfo.length - 1; i++) {
					data[i][0] = Integer.toString(i + 1);
					data[i][1] = scheduleTableInfo[i].getName().toString();
					data[i][2] = Integer.toString(scheduleTableInfo[i]
							.getColumnCount());
					data[i][3] = Integer.toString(scheduleTableInfo[i]
							.getRecordCount());
					data[i][4] = getTableDescripiton(scheduleTableInfo[i].getName().toString());
				}

			}
		}
		dbTable = new MyTableModel(column, data, myjobpanel, "");
		table1 = new JTable(dbTable);
		scroll = new JScrollPane(table1);

		// Sized for 6 visible rows of 60 columns; the scroll pane handles longer logs.
		scheduleTableInfoJTextArea = new JTextArea(6, 60);
		scheduleTableInfoJTextAreaPanel = new JPanel();

		scheduleTableInfoJTextArea.setEditable(false);

		scheduleTableInfoJTextAreaPanel.setLayout(new BorderLayout());
		scheduleTableInfoJTextAreaPanel.add(new JScrollPane(scheduleTableInfoJTextArea), BorderLayout.CENTER);

		// Both buttons share this listener, so actionPerformed tells them apart by comparing the
		// event source.
		dropTable.addActionListener(this);
		reCreateTable.addActionListener(this);

		// set Top
		setButton.add(lab1, BorderLayout.WEST);
		JPanel btnP = new JPanel();
		btnP.add(dropTable);
		btnP.add(reCreateTable);
		setButton.add(btnP, BorderLayout.EAST);
		// add componet

		add(setButton, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
		add(scheduleTableInfoJTextAreaPanel, BorderLayout.SOUTH);

	}

	/**
	 * Builds the key by appending the table name to a fixed prefix, e.g. a table named T looks up
	 * "SysScheduleTable_T".
	 */
	private String getTableDescripiton(String table) {
		return resource.getString("SysScheduleTable_"+table);
	}

	/**
	 * Fixed 5-pixel margin on every side, whatever border the panel has.
	 */
	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}


	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (src == dropTable) {// DRoP TABLE CMD
			int ok = JOptionPane.showConfirmDialog(this,
					resource.getString("SysScheduleTable_08"),
					resource.getString("SysScheduleTable_09"),
					JOptionPane.YES_NO_OPTION);
			if (ok == JOptionPane.YES_OPTION) {
				try {
					if(debug) System.out.println("drop command | frame.getCurrentLogin() ===> "+frame.getCurrentLogin());
					// The argument 1 is passed as is; the proxy defines its meaning.
					CommandResult dropCommandResult = frame.getCurrentLogin().getMasterProxy().deleteScheduleTable(1);
					// The reply uses '|' as a separator, so each part lands on its own log line.
					scheduleTableInfoJTextArea.append(dropCommandResult.getMessage().replace('|', '\n'));
					ScheduleTableInfo[] scheduleTableInfo = frame
							.getCurrentLogin().getMasterProxy().getScheduleTableInfos();
					// Same row-building rule as the constructor, applied to the freshly fetched
					// list.
					data = new Object[0][0];
					if (scheduleTableInfo != null) {
						if (scheduleTableInfo.length == 1) {
							data = new Object[1][5];
							data[0][0] = Integer
									.toString(1);
							data[0][1] = scheduleTableInfo[0]
									.getName().toString();
							data[0][2] = Integer
									.toString(scheduleTableInfo[0]
											.getColumnCount());
							data[0][3] = Integer
									.toString(scheduleTableInfo[0]
											.getRecordCount());
							data[0][4] = getTableDescripiton(scheduleTableInfo[0].getName().toString());
						} else {
							data = new Object[scheduleTableInfo.length][5];
							for (int i = 0; i <= scheduleTableInfo.length - 1; i++) {
								data[i][0] = Integer
										.toString(i + 1);
								data[i][1] = scheduleTableInfo[i]
										.getName().toString();
								data[i][2] = Integer
										.toString(scheduleTableInfo[i]
												.getColumnCount());
								data[i][3] = Integer
										.toString(scheduleTableInfo[i]
												.getRecordCount());
								data[i][4] = getTableDescripiton(scheduleTableInfo[i].getName().toString());
							}
						}

					}
					// BorderLayout's center slot then points to the new pane, but the old one
					// stays a child of the panel. Hiding it stops it from painting under the new
					// grid.
					scroll.setVisible(false);
					dbTable = new MyTableModel(column, data, myjobpanel, "");
					table1 = new JTable(dbTable);
					scroll = new JScrollPane(table1);
					add(scroll, BorderLayout.CENTER);
					// updateUI reinstalls the look-and-feel delegate, which relays out the panel
					// so the new pane takes the center slot.
					updateUI();
					repaint();

				} catch (Exception ee) {
					ee.printStackTrace();
					// Any exception from the command, the refetch or the rebuild ends up here. If
					// the refetch fails, the command's reply may already be in the log, and the
					// old grid stays visible.
					JOptionPane.showMessageDialog(null,resource.getString("SysScheduleTable_10") +ee.getMessage());
				}
			}
		} else if (src == reCreateTable) {
			int ok = JOptionPane.showConfirmDialog(this,
					resource.getString("SysScheduleTable_11"),
					resource.getString("SysScheduleTable_12"),
					JOptionPane.YES_NO_OPTION);
			if (ok == JOptionPane.YES_OPTION) {
				try {
					// Mirrors the delete branch step for step; only the proxy command and the
					// dialog texts differ.
					CommandResult clearCommandResult = frame.getCurrentLogin()
							.getMasterProxy().clearScheduleTable(1);
					scheduleTableInfoJTextArea.append(
							clearCommandResult.getMessage().replace('|', '\n'));
					ScheduleTableInfo[] scheduleTableInfo = frame
							.getCurrentLogin().getMasterProxy()
							.getScheduleTableInfos();
					data = new Object[0][0];
					if (scheduleTableInfo != null) {
						if (scheduleTableInfo.length == 1) {
							data = new Object[1][5];
							data[0][0] = Integer
									.toString(1);
							data[0][1] = scheduleTableInfo[0]
									.getName().toString();
							data[0][2] = Integer
									.toString(scheduleTableInfo[0]
											.getColumnCount());
							data[0][3] = Integer
									.toString(scheduleTableInfo[0]
											.getRecordCount());
							data[0][4] = getTableDescripiton(scheduleTableInfo[0].getName().toString());
						} else {
							data = new Object[scheduleTableInfo.length][5];
							for (int i = 0; i <= scheduleTableInfo.length - 1; i++) {
								data[i][0] = Integer
										.toString(i + 1);
								data[i][1] = scheduleTableInfo[i]
										.getName().toString();
								data[i][2] = Integer
										.toString(scheduleTableInfo[i]
												.getColumnCount());
								data[i][3] = Integer
										.toString(scheduleTableInfo[i]
												.getRecordCount());
								data[i][4] = getTableDescripiton(scheduleTableInfo[i].getName().toString());
							}
						}

					}
					scroll.setVisible(false);
					dbTable = new MyTableModel(column, data, myjobpanel, "");
					table1 = new JTable(dbTable);
					scroll = new JScrollPane(table1);
					add(scroll, BorderLayout.CENTER);
					updateUI();
					repaint();

				} catch (Exception ee) {
					ee.printStackTrace();
					JOptionPane.showMessageDialog(null,resource.getString("SysScheduleTable_10") +ee.getMessage());
				}

			}
		}

		// Runs whether the user confirmed, declined or the command failed.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

}
