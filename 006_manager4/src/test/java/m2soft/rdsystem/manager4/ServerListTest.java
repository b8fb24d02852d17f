/*
 * Checks the server list that the tree's popup menu edits. It adds, modifies, cancels auto login
 * for and deletes a server, and it checks that a duplicate name, an empty name and non-numeric
 * ports are refused. After each change a new frame is opened, which reads the hosts file again, so
 * each assertion on a reopened frame checks what was saved, not what the old frame holds.
 */
package m2soft.rdsystem.manager4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The server list of the tree's popups, kept in the "hosts" file of the working folder.
 */
class ServerListTest {

	@BeforeEach
	void setUp() {
		Gui.setUp();
	}

	@AfterEach
	void tearDown() {
		Gui.closeAll();
	}

	static RDMainFrame open() {
		// A one-element array carries the frame out of the lambda, which cannot assign a local
		// variable.
		RDMainFrame[] f = new RDMainFrame[1];
		Gui.edt(() -> {
			f[0] = new RDMainFrame("RDServer Manager");
			f[0].setSize(900, 700);
			f[0].setVisible(true);
		});
		return f[0];
	}

	static JTree tree(RDMainFrame frame) {
		return Gui.find(frame, JTree.class, t -> true);
	}

	/** Name, IP, manager port, service port and login id, in the dialog's order. */
	static List<JTextField> fields(JDialog d) {
		return Gui.all(d, JTextField.class, new ArrayList<>());
	}

	static void fill(JDialog d, String... values) {
		Gui.edt(() -> {
			List<JTextField> f = fields(d);
			for (int i = 0; i < values.length; i++)
				f.get(i).setText(values[i]);
		});
	}

	static JDialog addDialog(RDMainFrame frame) {
		// Row 0 is the Server root. Its popup offers Add Server, clicked with later because it
		// opens the modal New Server dialog.
		Gui.popup(tree(frame), 0);
		Gui.later(Gui.menuItem("Add Server")::doClick);
		return Gui.dialog("New Server");
	}

	@Test
	void serversAreAddedModifiedAndDeletedAcrossRestarts() {
		RDMainFrame frame = open();
		JDialog add = addDialog(frame);
		// The service port is left empty. The saved host then holds 80 and an agent URL built from
		// the IP and that port, as checked after the reopen.
		fill(add, "srv1", "127.0.0.1", "9000", "", "admin");
		Gui.later(Gui.button(add, "Add")::doClick);
		Gui.waitFor("add dialog closed", () -> !add.isShowing());
		assertEquals(1, tree(frame).getModel().getChildCount(tree(frame).getModel().getRoot()));

		frame = open();
		Host h = frame.getHost("srv1");
		assertEquals("127.0.0.1", h.getIp());
		assertEquals("9000", h.getManagerPort());
		assertEquals("80", h.getServicePort());
		assertEquals("http://127.0.0.1:80/RDServer/rdagent.jsp", h.getAgentUrl());
		h.setRecentID("admin");
		h.setRecentPW("secret");
		h.setAutoLogin(true);
		// Adding under an existing name replaces the stored host, which saves the login fields set
		// just above.
		frame.addHost("srv1", h);
		frame = open();

		Gui.popup(tree(frame), 1);
		Gui.later(Gui.menuItem("Modify Server")::doClick);
		JDialog mod = Gui.dialog("Edit Server");
		fill(mod, "srv1", "127.0.0.2");
		Gui.later(Gui.button(mod, "Agent url")::doClick);
		JDialog url = Gui.message("Agent URL");
		Gui.edt(() -> Gui.find(url, JTextField.class, t -> true).setText("http://127.0.0.2:8080/RDServer/rdagent.jsp"));
		Gui.answer(url, "OK");
		Gui.later(Gui.button(mod, "Modify")::doClick);
		Gui.waitFor("modify dialog closed", () -> !mod.isShowing());

		frame = open();
		h = frame.getHost("srv1");
		assertEquals("127.0.0.2", h.getIp());
		assertEquals("http://127.0.0.2:8080/RDServer/rdagent.jsp", h.getAgentUrl());
		assertTrue(h.isAutoLogin(), "a modified server keeps its saved login");
		assertEquals("secret", h.getRecentPW());

		Gui.popup(tree(frame), 1);
		// No dialog follows this item, so it is clicked with edt and finished before the next
		// frame opens.
		Gui.edt(Gui.menuItem("Cancel Auto Login")::doClick);
		h = open().getHost("srv1");
		assertFalse(h.isAutoLogin());
		assertEquals("", h.getRecentPW());

		frame = open();
		Gui.popup(tree(frame), 1);
		Gui.later(Gui.menuItem("Delete Server")::doClick);
		Gui.answer(Gui.message("Do you really want to delete it?"), "Yes");
		assertEquals(0, tree(frame).getModel().getChildCount(tree(frame).getModel().getRoot()));
		assertNull(open().getHost("srv1"));
	}

	@Test
	void aServerIsNotRenamedToTheNameOfAnother() {
		RDMainFrame frame = open();
		frame.addHost("srv1", new Host("srv1", "127.0.0.1", "admin", "", "9000", "80", ""));
		frame.addHost("srv2", new Host("srv2", "127.0.0.2", "admin", "", "9000", "80", ""));
		frame = open();
		// Row 2 is srv2, the second host under the root, and renaming it to srv1 must be refused.
		Gui.popup(tree(frame), 2);
		Gui.later(Gui.menuItem("Modify Server")::doClick);
		JDialog mod = Gui.dialog("Edit Server");
		fill(mod, "srv1");
		Gui.later(Gui.button(mod, "Modify")::doClick);
		Gui.answer(Gui.message("already exist name"), "OK");
		Gui.edt(Gui.button(mod, "Cancel")::doClick);
		frame = open();
		assertEquals("127.0.0.1", frame.getHost("srv1").getIp());
		assertEquals("127.0.0.2", frame.getHost("srv2").getIp());
	}

	@Test
	void theServerDialogRefusesMissingFieldsAndNonNumericPorts() {
		RDMainFrame frame = open();
		JDialog add = addDialog(frame);

		fill(add, "", "127.0.0.1", "9000", "", "admin");
		// An empty name brings no message pane, so edt can be used here; a modal pane would block
		// invokeAndWait.
		Gui.edt(Gui.button(add, "Add")::doClick);
		assertTrue(add.isShowing(), "an empty name keeps the dialog open");

		// The manager port field holds 90a0. The next try puts http in the service port field
		// instead, and both are refused with the same message.
		fill(add, "srv1", "127.0.0.1", "90a0", "", "admin");
		Gui.later(Gui.button(add, "Add")::doClick);
		Gui.answer(Gui.message("Port number is wrong"), "OK");

		fill(add, "srv1", "127.0.0.1", "9000", "http", "admin");
		Gui.later(Gui.button(add, "Add")::doClick);
		Gui.answer(Gui.message("Port number is wrong"), "OK");
		assertTrue(add.isShowing());

		Gui.edt(Gui.button(add, "Cancel")::doClick);
		assertFalse(add.isShowing());
		assertNull(open().getHost("srv1"));
	}
}
