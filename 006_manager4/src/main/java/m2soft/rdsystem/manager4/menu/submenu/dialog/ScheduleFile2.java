/*
 * Shows the current login user's schedule files in a table and lets the user pick one by clicking
 * a row. The constructor builds the content and then opens the dialog modally, so it returns only
 * after a row click hides the dialog or the window is closed. After that it disposes the hidden
 * JFrame it created as owner. The caller reads the chosen file name, taken from column 1, with
 * getMrdFileName, which stays empty if nothing was picked.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.ScheduleFileTableModel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.ScheduleFileInfo;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class ScheduleFile2 extends JDialog
		implements ActionListener, MouseListener {

	private static final long serialVersionUID = -5907061708958654093L;
	ResourceMessages resource = ResourceMessages.getInstance();

	/**
	 * When true, connection and lookup failures are appended to the main frame's status area.
	 */
	public static boolean debug = true;
	RDMainFrame rootframe;
	MasterProxy proxy = null;
	Login currentLogin;
	JTable table;
	JScrollPane scrollp = null;
	Container c;

	String MrdFileName = "";

	public ScheduleFile2(RDMainFrame rootframe) {
		super(new JFrame(), "Registered mrd documents", true);
		this.rootframe = rootframe;
		c = getContentPane();
		c.setLayout(new BorderLayout());

		displayCurrentDocuments();

		Dimension dim = getToolkit().getScreenSize();
		setSize(500, 300);
		setLocation(dim.width / 2 - getWidth() / 2, dim.height / 2
				- getHeight() / 2);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		setVisible(true);
		getOwner().dispose();
	}

	public void displayCurrentDocuments() {
		// Leaves the content empty, without even the not-found message.
		if (rootframe == null) {
			return;
		}

		try {
			currentLogin = rootframe.getCurrentLogin();
			// The proxy is taken only from a login that reports success; otherwise it stays null
			// and the not-found message is shown.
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

		ScheduleFileTableModel mfileTable = null;
		try {
			if (proxy != null) {
				ScheduleFileInfo[] infos = proxy.getScheduleFileManager()
						.getScheduleFiles(currentLogin.getCurrentLoginUser());
				mfileTable = new ScheduleFileTableModel(infos);
			} else {
				if (debug) {					
					RDMainFrame.status.append("ScheduleFile >> current proxy is null \n");
				}
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
				RDMainFrame.status.append("ScheduleFile - getScheduleFileManager  >> " + e.toString()+"\n");
			}
		}

		// A failed lookup and an empty result both end here, so the user sees the same message in
		// either case.
		if (mfileTable == null || mfileTable.getRowCount() == 0) {

			JLabel label = new JLabel("MRD Document(s) not found - "
					+ "please use after registering a file", JLabel.CENTER);
			c.add(label, BorderLayout.CENTER);
			return;
		}

		table = new JTable(mfileTable);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// These column widths assume the model has at least five columns; column 3 keeps its
		// default width.
		table.getColumnModel().getColumn(0).setPreferredWidth(5);
		table.getColumnModel().getColumn(1).setPreferredWidth(220);
		table.getColumnModel().getColumn(2).setPreferredWidth(100);
		table.getColumnModel().getColumn(4).setPreferredWidth(40);

		table.addMouseListener(this);

		// Hides a scroll pane left from an earlier call before the new one is added.
		if (scrollp != null) {
			scrollp.setVisible(false);
		}
		scrollp = new JScrollPane(table);
		scrollp.setPreferredSize(new Dimension(200, 200));
		scrollp.addMouseListener(this);
		c.add(scrollp);
	}

	public String getMrdFileName() {
		return MrdFileName;
	}

	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == table) {
			int row = table.getSelectedRow();
			// A click outside any row leaves the selection empty and the dialog open.
			if (row < 0) {
				return;
			}
			MrdFileName = (String) table.getValueAt(row, 1);
			setVisible(false);
		}
	}

	public void mousePressed(MouseEvent e) { 
	}

	public void mouseEntered(MouseEvent e) { 
	}

	public void mouseExited(MouseEvent e) { 
	}

	public void mouseReleased(MouseEvent e) { 
	}

	public Dimension getPreferredSize() {
		return new Dimension(200, 200);
	}

}
