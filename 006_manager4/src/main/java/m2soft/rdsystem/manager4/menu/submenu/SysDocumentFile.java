/*
 * Shows a Swing panel that lists the document files the master server reports for the root
 * directory "/", in a table backed by DocumentMrdFileTableModel. The constructor builds a header
 * row and then calls displayCurrentDocuments, which gets the proxy from the current login, fetches
 * the file list and installs a renderer that adds tooltips. Double-clicking selected rows opens an
 * authentication dialog for them. A plain right-click offers an undo-checkout popup for the
 * checked-out rows in the selection and then reloads the list through refreshFileInfo.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.popup.SysDocumentUndoCheckOutPopup;
import m2soft.rdsystem.manager4.menu.submenu.dialog.DocumentFileAuthenticationDlg;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.DocumentCommandInfo;
import m2soft.rdsystem.server.master.properties.DocumentFileInfo;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

// file information panel
public class SysDocumentFile extends JPanel implements ActionListener,
		TableModelListener, MouseListener {

	private static final long serialVersionUID = 3537675074770108640L;

	ResourceMessages resource = ResourceMessages.getInstance();
	/**
	 * Shared by every instance; when true, proxy lookup failures are also written to the main
	 * frame's status area.
	 */
	public static boolean debug = false;

	// manager
	JButton go;
	RDMainFrame rootframe;
	MasterProxy proxy = null;
	Login currentLogin;

	// ui parts
	JLabel title = new JLabel(resource.getString("SysManagerMNGT_24"));
	JButton switchBtn = new JButton(resource.getString("mschedule.file.switch_part"));
	JPanel labelPanel;

	// JTable
	JTable table;
	JPanel tablePanel;
	JScrollPane tableScroll;
	private DocumentMrdFileTableModel model;

	// file list
	DocumentFileInfo[] infos = null; // 이벤트모델에 보낼 파일 목록

	// current dir
	static File currentDir = new File("/");

	JScrollPane scrollp = null;

	public SysDocumentFile(RDMainFrame rootframe) {
		this.rootframe = rootframe;

		// create layout
		setLayout(new BorderLayout());

		// create label panel
		switchBtn.addActionListener(this);
		// actionPerformed matches on this exact command string, so the two must change together.
		switchBtn.setActionCommand("Switch Display");

		labelPanel = new JPanel();
		labelPanel.setLayout(new BorderLayout());
		labelPanel.add(title, BorderLayout.WEST);
		labelPanel.add(switchBtn, BorderLayout.EAST);
		add(labelPanel, BorderLayout.PAGE_START);

		// Runs last, so the header is already in PAGE_START when the table panel is added to the
		// default CENTER area.
		displayCurrentDocuments();
	}

	public void displayCurrentDocuments() {
		// With no frame the method returns early, so no table, model or proxy is set up.
		if (rootframe == null) {
			return;
		}

		// create table
		model = new DocumentMrdFileTableModel(infos);
		table = new JTable(model);

		table.addMouseListener(this);

		// set scollpane
		tableScroll = new JScrollPane(table);

		// get proxy
		try {
			currentLogin = rootframe.getCurrentLogin();
			// The proxy field is only filled for a successful login; otherwise it stays null.
			if (currentLogin != null && currentLogin.isLoginOk()) {
				proxy = currentLogin.getMasterProxy();
			}
		} catch (Exception ne) {
			ne.printStackTrace();
			if (debug) {
				RDMainFrame.status.append("ScheduleFile >>  connectToProxy()..."
						+ ne.toString());
			}
		}

		try {
			String treepath = "/";
			DocumentCommandInfo info = new DocumentCommandInfo();
			info.setCurrentDir(treepath);
			// The fetch goes through the frame's login again rather than the proxy field, so a
			// null login throws here and is reported by the catch below, leaving the table with
			// its initial list.
			infos = rootframe.getCurrentLogin().getMasterProxy()
					.getDocumentManager().getDocumentFileInfo(info);
			model.setFileList(infos);

			// set cell renderer
			int rows = table.getRowCount();
			// Each pass installs a fresh MyRenderer for Object cells and only the last one stays;
			// with zero rows the table keeps its standard renderer.
			for (int i = 0; i < rows; i++) {
				table.setDefaultRenderer(Object.class, new MyRenderer());
			}
		}

		catch (Exception ex) {
			rootframe.addStatus(ex);
			ex.printStackTrace();
		}

		tablePanel = new JPanel();
		TableColumnModel tc = table.getColumnModel();
		// These widths are relative hints to the resize logic; column 1 is left at its default,
		// and the model must have at least five columns.
		tc.getColumn(0).setPreferredWidth(1);
		tc.getColumn(2).setPreferredWidth(20);
		tc.getColumn(3).setPreferredWidth(12);
		tc.getColumn(4).setPreferredWidth(4);

		// create layout
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(tableScroll, BorderLayout.CENTER);

		// add panel to main
		add(tablePanel);

		// Refreshes the look so the newly added table panel is laid out and painted.
		updateUI();
	}

	// table is changed
	public void tableChanged(TableModelEvent e) {

		TableModel model = (TableModel) e.getSource();
		int count = table.getRowCount();
		int row = table.getSelectedRow();

		// update selected columns

		for (int i = 0; i < count; i++) {
			if (i != row) {
				// Column 4 must hold Booleans for this unboxing; every row except the selected one
				// is set to false, so with no selection (row -1) all are cleared.
				if ((Boolean) model.getValueAt(i, 4)) {
					model.setValueAt(new Boolean(false), i, 4);
				}
			}
		}
	}

	// get insets
	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}

	// action performed
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Switch Display")) {
			// A new manager view is built on every click and registered under the same card name
			// before it is shown.
			SysDocumentManager sf = new SysDocumentManager(rootframe);
			rootframe.setJobCard("SysDocumentManager", sf);
			rootframe.showJobCard("SysDocumentManager");
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		int numClicks;

		if (e.getSource() == table) {
			numClicks = e.getClickCount();

			try {
				// Any count of two or more opens the dialog, so triple clicks act like double
				// clicks.
				if (numClicks >= 2) {
					// 더블 클릭인 경우
					// 특정 파일 선택
					String treepath = "/";
					int row[] = table.getSelectedRows();

					DocumentFileInfo[] doc_info = new DocumentFileInfo[row.length];
					// The dialog is only opened when at least one row is selected.
					if (row.length > 0) {
						for (int i = 0; i < row.length; i++) {
							doc_info[i] = model.getFileList(row[i]);

						}

						DocumentFileAuthenticationDlg dlg = new DocumentFileAuthenticationDlg(
								rootframe, resource.getString("DocumentFileAuthenticationDlg_04"),
								treepath, doc_info, this);
						dlg.setVisible(true);

					}
				}// if
				else {
					// 한번 클릭일 경우

					// 오른쪽 버튼 클릭 여부를 판단하여 checkout된 sysTreenode에만 undo checkoutPopup 기능
					if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
						// Reached only when the modifiers equal BUTTON3_MASK exactly, so a
						// right-click with Shift or Ctrl held does nothing.
						int row[] = table.getSelectedRows();
						DocumentFileInfo info;
						Vector v = new Vector();
						if (row.length > 0) {
							for (int i = 0; i < row.length; i++) {
								info = model.getFileList(row[i]);
								if (info.isCheckout()) {
									v.add(info);
								}// if
							}

							DocumentFileInfo[] doc_info = new DocumentFileInfo[v
									.size()];
							// Rows that are not checked out are dropped; if none remain, no popup
							// is shown and no refresh happens.
							if (v.size() != 0) {
								for (int i = 0; i < v.size(); i++) {
									doc_info[i] = (DocumentFileInfo) v.get(i);
								}

								SysDocumentUndoCheckOutPopup popupMenu = new SysDocumentUndoCheckOutPopup(
										rootframe, this, doc_info,
										currentLogin.getCurrentLoginUser());
								popupMenu.show(e.getComponent(), e.getX(), e
										.getY());

								// table을 refresh한다.
								refreshFileInfo();
							}

						}
					}// if

				}
			}// try

			catch (Exception ex) {
				ex.printStackTrace();
				rootframe.addStatus(ex);
			}
		}// if
	}

	/**
	 * Repeats the fetch from displayCurrentDocuments but reuses the existing table and model
	 * instead of building new ones.
	 */
	public void refreshFileInfo() {
		try {
			String treepath = "/";
			DocumentCommandInfo info = new DocumentCommandInfo();
			info.setCurrentDir(treepath);
			infos = rootframe.getCurrentLogin().getMasterProxy()
					.getDocumentManager().getDocumentFileInfo(info);
			model.setFileList(infos);

			// set cell renderer
			int rows = table.getRowCount();
			for (int i = 0; i < rows; i++) {
				table.setDefaultRenderer(Object.class, new MyRenderer());
			}
		}

		catch (Exception ex) {
			rootframe.addStatus(ex);
			ex.printStackTrace();
		}

	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	// preferred size
	public Dimension getPreferredSize() {
		// A fixed 200 by 200 preferred size, whatever the table holds.
		return new Dimension(200, 200);
	}

	// table cell renderer
	class MyRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = -7463834353484592848L;

		/**
		 * Null cells show as empty text; other values must be Strings for the cast below, and each
		 * cell's tooltip wraps its text in a 160-pixel HTML table.
		 */
		public void setValue(Object aValue) {
			if (aValue == null) {
				aValue = "";
			}

			// set up tool tip stuff
			StringBuffer tooltip = new StringBuffer();
			tooltip.append("<html><body");
			tooltip.append(" topmargin=0 cellpadding=2><table width=160>");
			tooltip.append("<td><font face=\"" + "Thoma" + "\" size=2>"); //$NON-NLS-1$ //$NON-NLS-2$
			tooltip.append((String) aValue);
			tooltip.append("</font></td>"); //$NON-NLS-1$
			tooltip.append("</table></body></html>"); //$NON-NLS-1$

			this.setToolTipText(tooltip.toString());

			super.setValue(aValue);
		}

		/**
		 * Column 5 is drawn in dark green and every other column in black; the component returned
		 * is this renderer itself, already set up by the superclass call.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Let the CellRenderer do it's stuff
			Component renderer = super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);

			// set column color
			if (column == 5) {
				renderer.setForeground(Color.green.darker());
			} else {
				renderer.setForeground(Color.black);
			}

			return this;
		}

	}
}
