/*
 * Lists the rows of a table model supplied by the caller and reports which row the user clicks.
 * setModel does all the work: it builds the table or a not-found label, shows the dialog modally,
 * and once the dialog is hidden disposes both it and its temporary JFrame owner. getSelectedIndex
 * then reports the clicked row. It returns 0 when the dialog closed without a click, the same
 * value as a click on the first row.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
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
import javax.swing.table.TableModel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class SelectDlg extends JDialog implements MouseListener {

	private static final long serialVersionUID = -8284832641998105339L;
	ResourceMessages resource = ResourceMessages.getInstance();

	RDMainFrame rootframe;
	Container c;
	JTable table = null;
	JScrollPane scrollp = null;
	JLabel label = null;

	int selectedIndex;

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public SelectDlg(RDMainFrame rootframe, String title) {
		super(new JFrame(), title, true);
		this.rootframe = rootframe;
	}

	/**
	 * Blocks until the dialog is hidden, because setVisible(true) on a modal dialog does not
	 * return before then.
	 */
	public void setModel(TableModel model) {
		c = getContentPane();
		c.setLayout(new BorderLayout());

		if (model.getRowCount() == 0) {
			label = new JLabel("Not found Data", JLabel.CENTER);
			c.add(label, BorderLayout.CENTER);
		} else {
			table = new JTable(model);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.addMouseListener(this);

			if (scrollp != null) {
				scrollp.setVisible(false);
			}
			scrollp = new JScrollPane(table);
			scrollp.setPreferredSize(new Dimension(200, 200));
			scrollp.addMouseListener(this);
			c.add(scrollp);
		}

		Dimension dim = getToolkit().getScreenSize();
		setSize(500, 300);
		setLocation(dim.width / 2 - getWidth() / 2, dim.height / 2
				- getHeight() / 2);
		setVisible(true);
		dispose();
		getOwner().dispose();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

	public void mouseClicked(MouseEvent e) {
		// The selected row is in view order, which matches model order here because the table has
		// no row sorter.
		if (e.getSource() == table && table.getSelectedRow() >= 0) {
			selectedIndex = table.getSelectedRow();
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
