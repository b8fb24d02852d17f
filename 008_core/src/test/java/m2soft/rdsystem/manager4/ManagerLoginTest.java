package m2soft.rdsystem.manager4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.manager4.menu.submenu.AboutClassPath;
import m2soft.rdsystem.manager4.menu.submenu.EnvSetupInnoRulesPanel;
import m2soft.rdsystem.manager4.menu.submenu.SysManagerMNGT;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.MasterBase;
import m2soft.rdsystem.server.MasterManagerImpl;
import m2soft.rdsystem.server.MasterServer;
import m2soft.rdsystem.server.core.rddbagent.UserStatusManagerImpl;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/**
 * The manager program logs in to the master through its own Login dialog (needs a display, e.g.
 * Xvfb): a wrong password is refused, a user gets the users' menus, the administrator gets the
 * toolbar, the server information card and the manager users (passwords masked), Disconnect
 * closes the link on both sides, the saved auto-login logs in again, Config > InnoRules saves the
 * server address, and the server's shutdown turns the menus and the toolbar off.
 */
class ManagerLoginTest {

	@Test
	void administratorLogsInSeesTheServerAndDisconnects() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (DISPLAY, e.g. Xvfb)");
		ResourceMessages.getInstance().setLanguage("english");
		new File("hosts").delete();
		RDUtil.setRDServerSetupConfigDir(new File("conf").getAbsolutePath());
		MasterServer master = new MasterServer(new MasterBase(new MasterManagerImpl(new UserStatusManagerImpl()), null), 0);
		master.start();
		RDMainFrame[] f = new RDMainFrame[1];
		try {
			String port = String.valueOf(master.getPort());
			// the host added, then the manager started again: its tree shows the host
			for (int i = 0; i < 2; i++) {
				edt(() -> {
					f[0] = new RDMainFrame("RDServer Manager");
					f[0].setSize(900, 700);
					f[0].setVisible(true);
				});
				edt(() -> f[0].addHost("local", new Host("local", "127.0.0.1", "admin", "", port, port,
						"http://127.0.0.1:1/RDServer/rdagent.jsp")));
			}
			RDMainFrame frame = f[0];

			login(frame, "admin", "wrong", false);
			answer(waitFor("auth failure", () -> message("Login failed")));
			assertFalse(frame.getRDToolBar().information.isEnabled());

			login(frame, "user", "user", false);
			waitFor("the users' menus", () -> item(frame, "Job List").isEnabled());
			assertFalse(item(frame, "Memory").isEnabled());
			assertFalse(item(frame, "Manager Users").isEnabled());
			assertFalse(frame.getRDToolBar().information.isEnabled());
			monitors(frame);
			later(frame::logOut);
			waitFor("user logged out", () -> frame.getCurrentLogin() == null && !item(frame, "Job List").isEnabled());

			login(frame, "admin", "admin", true);
			waitFor("login OK", () -> RDMainFrame.status.getText().contains("admin  Login OK"));
			waitFor("toolbar", () -> frame.getRDToolBar().information.isEnabled());
			assertTrue(frame.getCurrentLogin().getMasterProxy().isAdminMaster());
			monitors(frame);
			edt(() -> {
				JTree tree = find(frame, JTree.class);
				JLabel host = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
						tree.getPathForRow(1).getLastPathComponent(), false, false, true, 1, false);
				assertTrue(((ImageIcon) host.getIcon()).getDescription().endsWith("/activecom.gif"));
			});

			later(frame.getRDToolBar().information::doClick);
			waitFor("server information", () -> find(frame, AboutClassPath.class).isShowing());
			later(item(frame, "Manager Users")::doClick);
			waitFor("manager user table", () -> find(frame, SysManagerMNGT.class).isShowing());
			edt(() -> {
				JTable users = find(find(frame, SysManagerMNGT.class), JTable.class);
				assertEquals("********", ((JLabel) users.prepareRenderer(users.getCellRenderer(0, 3), 0, 3)).getText());
			});

			MasterProxy proxy = frame.getCurrentLogin().getMasterProxy();
			later(frame::logOut);
			waitFor("logged out", () -> frame.getCurrentLogin() == null && !frame.getRDToolBar().information.isEnabled());
			assertThrows(Exception.class, () -> proxy.getUserGroup("admin"));

			// auto-login: the host opened again logs in with the saved id and password by itself, once
			RdPropertyManager.getInstance().setProperty("server.useschedule", "true");
			click(frame);
			waitFor("auto-login", () -> item(frame, "Memory").isEnabled());
			monitors(frame);
			assertEquals(1, RDMainFrame.status.getText().split("admin  Login OK", -1).length - 1);
			assertTrue(frame.getRDToolBar().button0.isEnabled());

			// Config > InnoRules: the server address changed and saved lands in rd.properties
			File conf = Files.createTempDirectory("conf").toFile();
			RDUtil.setRDServerSetupConfigDir(conf.getPath());
			later(item(frame, "InnoRules")::doClick);
			EnvSetupInnoRulesPanel inno = waitFor("InnoRules", () -> find(frame, EnvSetupInnoRulesPanel.class));
			edt(() -> all(inno, JTextField.class, new ArrayList<JTextField>()).get(0).setText("10.1.2.3"));
			later(() -> all(inno, JButton.class, new ArrayList<JButton>()).get(0).doClick());
			answer(waitFor("saved", () -> message("Update OK")));
			assertTrue(new String(Files.readAllBytes(new File(conf, "rd.properties").toPath())).contains("innorules.url=http\\://10.1.2.3\\:"));
			RDUtil.setRDServerSetupConfigDir(new File("conf").getAbsolutePath());

			master.shutdown();
			answer(waitFor("shutdown message", () -> message("is shutting down")));
			waitFor("menus off", () -> !item(frame, "Memory").isEnabled() && !frame.getRDToolBar().information.isEnabled());
			assertFalse(frame.getRDToolBar().button0.isEnabled());
		} finally {
			edt(() -> {
				for (Window w : Window.getWindows())
					w.dispose();
			});
			master.shutdown();
			RdPropertyManager.getInstance().setProperty("server.useschedule", "false");
		}
	}

	/** A click on the host, the id and password typed, Login. */
	void login(RDMainFrame frame, String id, String password, boolean auto) {
		JDialog login = open(frame);
		edt(() -> {
			List<TextField> fields = all(login, TextField.class, new ArrayList<TextField>());
			fields.get(0).setText(id);
			fields.get(1).setText(password);
			find(login, JCheckBox.class).setSelected(auto);
		});
		later(() -> all(login, AbstractButton.class, new ArrayList<AbstractButton>()).stream()
				.filter(b -> "Login".equals(b.getText())).findFirst().get().doClick());
	}

	/** A click on the host: its login dialog. */
	JDialog open(RDMainFrame frame) {
		click(frame);
		return waitFor("login dialog", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "RDServer Login".equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		});
	}

	void click(RDMainFrame frame) {
		edt(() -> {
			JTree tree = find(frame, JTree.class);
			java.awt.Rectangle r = tree.getRowBounds(1);
			later(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1)));
		});
	}

	/** The login's last calls over the link start the monitors: they are shown. */
	static void monitors(RDMainFrame frame) {
		waitFor("monitors", () -> all(frame, JTabbedPane.class, new ArrayList<JTabbedPane>()).stream()
				.anyMatch(t -> t.indexOfTab("Files in Service") >= 0));
	}

	/** A menu bar item. */
	static JMenuItem item(RDMainFrame f, String text) {
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++)
			for (int j = 0; j < f.getJMenuBar().getMenu(i).getItemCount(); j++) {
				JMenuItem item = f.getJMenuBar().getMenu(i).getItem(j);
				if (item != null && text.equals(item.getText())) return item;
			}
		return null;
	}

	static JDialog message(String text) {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing()) continue;
			for (JOptionPane pane : all((Container) w, JOptionPane.class, new ArrayList<JOptionPane>()))
				if (String.valueOf(pane.getMessage()).contains(text)) return (JDialog) w;
		}
		return null;
	}

	static void answer(JDialog d) {
		later(() -> all(d, AbstractButton.class, new ArrayList<AbstractButton>()).get(0).doClick());
		waitFor("message closed", () -> !d.isShowing());
	}

	static <T extends Component> List<T> all(Container c, Class<T> type, List<T> into) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) into.add(type.cast(child));
			if (child instanceof Container) all((Container) child, type, into);
		}
		return into;
	}

	static <T extends Component> T find(Container c, Class<T> type) {
		List<T> l = all(c, type, new ArrayList<T>());
		return l.isEmpty() ? null : l.get(0);
	}

	static void edt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Polls on the event thread until the value is there (not null, not false). */
	@SuppressWarnings("unchecked")
	static <T> T waitFor(String what, Supplier<T> s) {
		for (int i = 0; i < 150; i++) {
			Object[] box = new Object[1];
			edt(() -> {
				try {
					box[0] = s.get();
				} catch (NullPointerException e) {
					box[0] = null;
				}
			});
			if (box[0] != null && !Boolean.FALSE.equals(box[0])) return (T) box[0];
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		fail("timed out waiting for " + what);
		return null;
	}
}
