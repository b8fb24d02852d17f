/*
 * Builds a settings panel that splits its area into two stacked rows: a cluster panel above a
 * session panel. Both panels are given the main frame and the current MasterProxy. connectToProxy
 * builds them only after a successful login has been confirmed.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.GridLayout;

import javax.swing.JPanel;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.sessioncluster.ClusterPanel;
import m2soft.rdsystem.manager4.menu.submenu.sessioncluster.SessionPanel;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class EnvSetupSessionClusterPanel  extends JPanel{
	private static final long serialVersionUID = 5468881884667382994L;

	ResourceMessages resource = ResourceMessages.getInstance();

	public static boolean debug = false;

	RDMainFrame rootframe;
	MasterProxy proxy;

	public EnvSetupSessionClusterPanel() {
	}

	public void connectToProxy(RDMainFrame rootframe) {
		this.rootframe = rootframe;

		try {
			Login current = rootframe.getCurrentLogin();
			// Without a successful login no proxy is available, so the panel stays empty.
			if (current == null || !current.isLoginOk()) {
				return;
			}
			proxy = current.getMasterProxy();
			setPanel();
		} catch (NullPointerException ne) {
			// proxy doesn't exist
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPanel() {
		// Two rows and one column, so each subpanel gets half the height.
		setLayout(new GridLayout(2, 1));
		add(new ClusterPanel(rootframe, proxy));
        add(new SessionPanel(rootframe, proxy));
	}
}
