/*
 * Hosts the group-management and user-management panels as two tabs. When the user tab is
 * selected, the user panel's groups are refreshed, so group changes made on the first tab show up
 * there. Tab index 0 is groups and index 1 is users, and stateChanged relies on that order.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class ReportSecurityTab extends JPanel implements ChangeListener {
	private static final long serialVersionUID = 1265649825183047027L;
	
	ResourceMessages resource = ResourceMessages.getInstance();	
	RDMainFrame rootframe;
	SysGroupMNGT group;
	SysUserMNGT user;
	JTabbedPane tabbedPane = new JTabbedPane();

	public static boolean debug = false;

	public ReportSecurityTab(RDMainFrame rootframe) {
		this.rootframe = rootframe;
		setLayout(new BorderLayout());
		group = new SysGroupMNGT(rootframe);
		user = new SysUserMNGT(rootframe);
		tabbedPane.add(group, 0);
		tabbedPane.add(user, 1);
		tabbedPane.setTitleAt(0, resource.getString("msystem.s.g.label"));
		tabbedPane.setTitleAt(1, resource.getString("msystem.s.u.label"));			
		tabbedPane.setIconAt(0, resource.getIcon("security/sgroup.gif"));
		tabbedPane.setIconAt(1, resource.getIcon("security/suser.gif"));
		add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.addChangeListener(this);
	}

	/**
	 * Adds a fixed 5-pixel margin on every side of the panel.
	 */
	public Insets getInsets() {
		return new Insets( 5, 5, 5, 5 );
	}
	/**
	 * Selecting index 1 through this method fires stateChanged when the selection changes, which
	 * refreshes the user panel.
	 */
	public void setSelectedIndex(int index) {
		if (tabbedPane != null) {
			tabbedPane.setSelectedIndex(index);
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		int inx = tabbedPane.getSelectedIndex();
		if (inx == 1) {
			user.refreshGroup();
		}
	}
}
