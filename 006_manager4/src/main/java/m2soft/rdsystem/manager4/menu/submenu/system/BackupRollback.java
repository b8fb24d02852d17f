/*
 * Lists the files in the working folder whose names end in ".bak", and on Rollback renames each
 * selected one over the file of the same name without that ending, then lists again.
 */
package m2soft.rdsystem.manager4.menu.submenu.system;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JPanel;

import m2soft.rdsystem.manager4.RDMainFrame;

/**
 * Rollback card: lists the ".bak" copies that an update (RdManagerUpgrade) left in the working
 * folder, and puts the selected ones back in place of the updated files.
 */
public class BackupRollback extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 2698412870131340187L;

	RDMainFrame rootframe;
	DefaultListModel backups = new DefaultListModel();
	JList list = new JList(backups);
	JButton rollback = new JButton("Rollback");

	public BackupRollback(RDMainFrame rootframe)
	{
		super(new BorderLayout());
		this.rootframe = rootframe;
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(rollback, BorderLayout.SOUTH);
		rollback.addActionListener(this);
		listBackups();
	}

	void listBackups()
	{
		backups.clear();
		String[] names = new File(".").list();
		// A null from list, as for a folder that can't be read, leaves the list empty.
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].endsWith(".bak"))
				backups.addElement(names[i]);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object[] selected = list.getSelectedValues();
		for (int i = 0; i < selected.length; i++) {
			File bak = new File((String) selected[i]);
			// The last four characters are cut: "server.jar.bak" gives "server.jar", both relative
			// to the working folder.
			File target = new File(bak.getName().substring(0, bak.getName().length() - 4));
			// An existing target is deleted first, as renameTo may not replace it; a failed delete
			// or rename reports that file and goes on with the next.
			if ((!target.exists() || target.delete()) && bak.renameTo(target))
				rootframe.addStatus("Rolled back " + target.getName() + "\n");
			else
				rootframe.showDlgMessage("Rollback failed: " + target.getName());
		}
		// Relisting drops the backups just renamed away.
		listBackups();
	}
}
