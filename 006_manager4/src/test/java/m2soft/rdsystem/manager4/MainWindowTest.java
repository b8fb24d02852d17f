/*
 * Starts the program through its main entry and checks the first window it shows. It checks the
 * eight menu titles in order, six toolbar buttons all disabled, a server tree holding only its
 * root, and the start message in the status bar. Exceptions are caught in two ways: by a default
 * handler for threads that die, and by capturing what is printed to the error stream while main
 * runs.
 */
package m2soft.rdsystem.manager4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MainWindowTest {

	@AfterEach
	void tearDown() {
		Gui.closeAll();
	}

	@Test
	void startOpensTheManagerWindowWithAnEmptyServerTree() {
		Gui.setUp();
		List<Throwable> uncaught = new ArrayList<>();
		// Collects exceptions that no thread catches, so a failure on the event thread after main
		// returns still fails the test at the end.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			RDManager.main(new String[] { "language=english" });
		} finally {
			// Restored in finally so that a throwing main does not leave the error stream
			// captured. Anything printed after this point is not checked.
			System.setErr(err);
		}

		JFrame frame = Gui.waitFor("main window", () -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && "RDServer Manager".equals(f.getTitle()))
					return (JFrame) f;
			return null;
		});
		Gui.edt(() -> {
			JMenuBar bar = frame.getJMenuBar();
			String[] menus = { "Schedule", "BatchJob", "Monitoring", "Log", "System", "Config", "About", "Exit" };
			assertEquals(menus.length, bar.getMenuCount());
			for (int i = 0; i < menus.length; i++)
				assertEquals(menus[i], bar.getMenu(i).getText());

			List<AbstractButton> tools = Gui.all(((RDMainFrame) frame).getRDToolBar(), AbstractButton.class, new ArrayList<>());
			assertEquals(6, tools.size());
			for (AbstractButton b : tools)
				assertFalse(b.isEnabled(), "toolbar buttons wait for a login");

			JTree tree = Gui.find(frame, JTree.class, t -> true);
			assertEquals("Server", tree.getModel().getRoot().toString());
			// No children, because the setup deleted the hosts file.
			assertEquals(0, tree.getModel().getChildCount(tree.getModel().getRoot()));
			assertTrue(RDMainFrame.status.getText().contains("Start RDServer"));
		});
		assertTrue(uncaught.isEmpty(), () -> "uncaught: " + uncaught);
		assertFalse(printed.toString().contains("Exception"), printed::toString);
	}
}
