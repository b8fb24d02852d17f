/*
 * Exercises what works before any server login: the About and Help items, the schedule file card
 * and the update and fetch list built with no server, and Exit. Exit runs in a separate JVM
 * because it ends the process it runs in. Items are clicked with later where a modal dialog
 * follows and with edt where none does, so the test thread never waits inside a modal loop.
 */
package m2soft.rdsystem.manager4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.manager4.menu.submenu.ScheduleFile;
import m2soft.rdsystem.manager4.menu.submenu.dialog.ServerUpdateFetchInfo;

/**
 * The menu items enabled before any login: About, Help and Exit; a card built with no server.
 */
class MenuWithoutLoginTest {

	@BeforeEach
	void setUp() {
		Gui.setUp();
	}

	@AfterEach
	void tearDown() {
		Gui.closeAll();
	}

	@Test
	void aboutShowsTheProgramInformation() {
		ServerListTest.open();
		// Found in the menu bar without opening its menu.
		AbstractButton about = Gui.menuItemAnywhere("About RDServer Manager");
		assertTrue(about.isEnabled());
		Gui.later(about::doClick);
		Gui.answer(Gui.message("Version 4.0"), "OK");
	}

	@Test
	void helpTriesToOpenTheHelpPageOfTheWorkingFolder() throws Exception {
		// The help folder is created first, so the click gets as far as opening the page.
		new File("manager_help").mkdir();
		ServerListTest.open();
		AbstractButton help = Gui.menuItemAnywhere("Help");
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			// Clicked with edt, so the error text is printed before finally restores the stream.
			Gui.edt(help::doClick);
		} finally {
			System.setErr(err);
		}
		// The page is handed to Internet Explorer, which this machine does not have.
		assertTrue(printed.toString().contains("IEXPLORE.EXE"), printed::toString);
	}

	@Test
	void theScheduleFileCardShowsAnEmptyListWithoutAServer() {
		RDMainFrame frame = ServerListTest.open();
		// The card is built directly on the event thread with the unconnected frame, and its table
		// must hold no rows.
		Gui.edt(() -> assertEquals(0, Gui.find(new ScheduleFile(frame), JTable.class, t -> true).getRowCount()));
	}

	@Test
	void theUpdateAndFetchListFiltersOnTheTextAsTyped() throws Exception {
		RDMainFrame frame = ServerListTest.open();
		ServerUpdateFetchInfo info = new ServerUpdateFetchInfo(frame,
				new String[] { "[8080][a.mrd][t][first", "[8081][b.mrd][t][second" });
		Gui.edt(info::initUpdateFetchInfo);
		// Shown with later because the dialog may be modal, and setVisible would then block an edt
		// call.
		Gui.later(() -> info.setVisible(true));
		JTextField search = Gui.waitFor("search field", () -> info.isShowing() ? Gui.find(info, JTextField.class, t -> true) : null);
		// one key as the field gets it: pressed, typed (the field takes the character), released
		long now = System.currentTimeMillis();
		Gui.edt(() -> {
			search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_B, 'b'));
			search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, 'b'));
			search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_B, 'b'));
		});
		assertEquals("b", search.getText());
		// The filter may be applied after the key events, so the table is polled. Of the two
		// entries, only the one showing b.mrd in column 1 may be left.
		Gui.waitFor("one row for b", () -> Gui.find(info, JTable.class, t -> t.getRowCount() == 1
				&& "b.mrd".equals(t.getValueAt(0, 1))));
	}

	@Test
	void exitEndsTheProgram() throws Exception {
		// Starts a child JVM with the same java home and class path, running ExitByMenu and
		// sharing this process's output.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ExitByMenu.class.getName()).inheritIO().start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// The 60-second wait covers the child's own 20-second limit. Exit value 0 can only come
		// from the Exit item.
		assertEquals(0, p.exitValue());
	}

	/** Opens the window and chooses Exit; exits with 3 if the program is still running after that. */
	public static class ExitByMenu {
		public static void main(String[] args) throws Exception {
			Gui.setUp();
			ServerListTest.open();
			AbstractButton exit = Gui.menuItemAnywhere("Exit");
			// invokeLater keeps the main thread free to reach the sleep, whether or not the click
			// returns.
			SwingUtilities.invokeLater(exit::doClick);
			Thread.sleep(20000);
			System.exit(3);
		}
	}
}
