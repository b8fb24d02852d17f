/*
 * Drives the login dialog that a left click on a host row opens, pointed at a port where nothing
 * listens. The Login button is pressed three times: with an empty password, with an empty login
 * ID, then with both filled. Each press is answered by an option pane that the test dismisses.
 */
package m2soft.rdsystem.manager4;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.TextField;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A click on a host opens the login dialog; the dialog's checks and a server that is not there.
 */
class LoginTest {

	@AfterEach
	void tearDown() {
		Gui.closeAll();
	}

	@Test
	void aClickOnAHostLogsInAndReportsAServerThatDoesNotListen() throws Exception {
		Gui.setUp();
		int port;
		// Binding port 0 gets a free port from the system. Closing the socket at once leaves that
		// port with no listener, so a connection to, say, 51234 is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		RDMainFrame frame = ServerListTest.open();
		frame.addHost("dead", new Host("dead", "127.0.0.1", "admin", "", String.valueOf(port), String.valueOf(port),
				"http://127.0.0.1:" + port + "/RDServer/rdagent.jsp"));
		// The fresh frame reads the host back from the hosts file, which puts it at row 1, under
		// the root.
		frame = ServerListTest.open();

		Gui.click(ServerListTest.tree(frame), 1);
		JDialog login = Gui.dialog("RDServer Login");
		List<TextField> fields = Gui.all(login, TextField.class, new ArrayList<>());
		TextField id = fields.get(0), password = fields.get(1);

		Gui.edt(() -> password.setText(""));
		// Pressed with later because the click opens a modal message, and invokeAndWait would not
		// return until that message closed.
		Gui.later(Gui.button(login, "Login")::doClick);
		Gui.answer(Gui.message("Enter the password."), "OK");
		Gui.edt(() -> {
			id.setText("");
			password.setText("pw");
		});
		Gui.later(Gui.button(login, "Login")::doClick);
		Gui.answer(Gui.message("Enter the login ID."), "OK");
		assertTrue(login.isShowing());

		Gui.edt(() -> id.setText("admin"));
		Gui.later(Gui.button(login, "Login")::doClick);
		Gui.answer(Gui.message("Cannot connect to the server."), "OK");
		assertFalse(login.isShowing());
		assertTrue(RDMainFrame.status.getText().contains("ConnectException"), RDMainFrame.status.getText());
		RDMainFrame f = frame;
		// The current login may be set after the message closes, so it is polled rather than read
		// once.
		Gui.waitFor("current login", () -> f.getCurrentLogin() != null);
		assertEquals("dead", frame.getCurrentLogin().getLoginHostName());
		assertFalse(frame.getCurrentLogin().isLoginOk());
	}
}
