/*
 * A modal dialog that lists users in a table and lets the operator check rows to collect their
 * mail addresses. The constructor builds the table from a UserMailListModel, shows the dialog and
 * blocks until OK or Cancel hides it, then disposes the dialog and its hidden owner. The caller
 * then reads the result through getUserMailList.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * User Mail 정보를 수집한다.
 *
 */
public class UserMailList extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = -7919614820123203513L;
	
	ResourceMessages resource = ResourceMessages.getInstance();
	RDMainFrame rootframe;

	JTable table;
	JScrollPane scrollp = null;
	JButton btnOk;
	JButton btnCancel;
	Container c;

	/**
	 * Stays empty unless OK is pressed; Cancel leaves it as it was.
	 */
	String UserMail = "";

	public UserMailList(RDMainFrame rootframe) {
		// The owner is a new hidden JFrame created only for this dialog and disposed at the end of
		// the constructor.
		super(new JFrame(), "User Mail List", true);
		this.rootframe = rootframe;

		c = getContentPane();
		c.setLayout(new BorderLayout());

		UserMailListModel uml = new UserMailListModel(rootframe);
		table = new JTable(uml);
		// Narrow first column for the check mark and a wider third column for the mail value.
		table.getColumnModel().getColumn(0).setPreferredWidth(10);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		table.getColumnModel().getColumn(2).setPreferredWidth(200);

		scrollp = new JScrollPane(table);
		btnOk = new JButton(resource.getString("UserMailList_01"), resource.getIcon("common/ok.gif"));
		btnOk.addActionListener(this);
		btnCancel = new JButton(resource.getString("UserMailList_02"), resource.getIcon("common/cancel.gif"));
		btnCancel.addActionListener(this);

		JPanel pn = new JPanel();
		pn.add(btnOk);
		pn.add(btnCancel);

		c.add(scrollp, BorderLayout.CENTER);
		c.add(pn, BorderLayout.SOUTH);

		Dimension dim = getToolkit().getScreenSize();
		setSize(500, 300);
		setLocation(dim.width / 2 - this.getWidth() / 2, dim.height / 2 - this.getHeight() / 2);
		// Because the dialog is modal, this call returns only after OK or Cancel hides it; the
		// result is already in UserMail when the dialog and its owner are disposed.
		setVisible(true);
		dispose();
		getOwner().dispose();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});

	}

	/**
	 * Returns the addresses joined by the OK handler, or the empty string when OK was not pressed.
	 */
	public String getUserMailList() {
		return UserMail;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) {
			UserMail = "";
			for (int i = 0; i < table.getRowCount(); i++) {
				// Rows whose first column equals Boolean true contribute their third column
				// followed by a semicolon. For example, two checked rows holding a and b give
				// "a;b;".
				if (table.getModel().getValueAt(i, 0).equals(true)) {
					UserMail = UserMail + table.getModel().getValueAt(i, 2) + ";";
				}
			}
			setVisible(false);
		}
		if (e.getSource() == btnCancel) {
			setVisible(false);
		}
	}
}
