/*
 * Exercises the manager's Swing window from start to finish. An UpdateServer on a free port serves
 * two newer files from a temporary site folder, and the rdmanager.updateurl system property points
 * the manager at it. The test then clicks System > Update and System > Backup/Rollback, and
 * finally reruns Update with one file the host does not serve and with the host closed. Each click
 * is queued with later(...) and its effect awaited with waitFor, since the window works
 * asynchronously; edt(...) runs checks on the event thread. The finally block disposes every
 * window and deletes each test file and its .bak copy, whatever the outcome.
 */
package m2soft.rdsystem.manager4;

import static m2soft.rdsystem.manager4.ManagerLoginTest.all;
import static m2soft.rdsystem.manager4.ManagerLoginTest.answer;
import static m2soft.rdsystem.manager4.ManagerLoginTest.edt;
import static m2soft.rdsystem.manager4.ManagerLoginTest.find;
import static m2soft.rdsystem.manager4.ManagerLoginTest.item;
import static m2soft.rdsystem.manager4.ManagerLoginTest.later;
import static m2soft.rdsystem.manager4.ManagerLoginTest.message;
import static m2soft.rdsystem.manager4.ManagerLoginTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.manager4.menu.SystemMenu;
import m2soft.rdsystem.manager4.menu.submenu.system.BackupRollback;
import m2soft.rdsystem.manager4.menu.submenu.system.ServerUpdate;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import stubs.update.UpdateServer;

/**
 * System > Update downloads two changed files from the update stand-in into the manager's folder
 * (the working folder), keeping the old ones as .bak; System > Backup/Rollback lists and restores
 * them; with the update host down the screen says so. Needs a display (e.g. Xvfb).
 */
class ManagerUpdateTest {

	/**
	 * Names written into the working folder. Only the first two are placed on the update site at
	 * first; the third serves the unserved-file case, and all three are removed at the end.
	 */
	static final String[] NAMES = { "update-test-1.txt", "update-test-2.txt", "update-test-3.txt" };

	@Test
	void updateBacksUpAndRollsBack() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (DISPLAY, e.g. Xvfb)");
		ResourceMessages.getInstance().setLanguage("english");
		// The site mirrors an RDServer tree with the second file in a sub folder, yet the checks
		// read both files directly from the working folder.
		File site = Files.createTempDirectory("update").toFile();
		new File(site, "RDServer/sub").mkdirs();
		Files.write(new File(site, "RDServer/" + NAMES[0]).toPath(), "new 1".getBytes());
		Files.write(new File(site, "RDServer/sub/" + NAMES[1]).toPath(), "new 2".getBytes());
		// Writes "old 1" and "old 2"; these are what the .bak copies must hold and what the
		// rollback must bring back.
		for (int i = 0; i < 2; i++)
			Files.write(new File(NAMES[i]).toPath(), ("old " + (i + 1)).getBytes());
		// Port 0 lets the server pick a free port; getPort() then supplies it for the update URL.
		UpdateServer host = new UpdateServer(0, site);
		host.start();
		System.setProperty("rdmanager.updateurl", "http://127.0.0.1:" + host.getPort() + "/report/RDServerUpdate");
		// A one-element array, so the lambda run on the event thread can hand the frame back to
		// this thread.
		RDMainFrame[] f = new RDMainFrame[1];
		try {
			edt(() -> {
				f[0] = new RDMainFrame("RDServer Manager");
				f[0].setSize(900, 700);
				f[0].setVisible(true);
				// Builds the System menu items for the Administrator role; item(frame, ...) later
				// finds "Update" and "Backup/Rollback" by their labels.
				SystemMenu.showMenuItemList("Administrator", f[0]);
			});
			RDMainFrame frame = f[0];

			later(item(frame, "Update")::doClick);
			ServerUpdate update = waitFor("update card", () -> find(frame, ServerUpdate.class));
			later(button(update, "Update Manager")::doClick);
			// Waits both for the new content and for the upgrade progress dialog to close, so the
			// next click does not race with the running upgrade.
			waitFor("downloaded", () -> text(NAMES[1]).equals("new 2") && !progress());
			assertEquals("new 1", text(NAMES[0]));
			// The replaced file keeps its previous content under the same name plus .bak.
			assertEquals("old 1", text(NAMES[0] + ".bak"));

			later(item(frame, "Backup/Rollback")::doClick);
			BackupRollback backups = waitFor("backup card", () -> find(frame, BackupRollback.class));
			edt(() -> {
				// Selects every list row whose label starts with "update-test-"; exactly two are
				// expected, the .bak copies left by the first update.
				JList list = find(backups, JList.class);
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (String.valueOf(list.getModel().getElementAt(i)).startsWith("update-test-"))
						list.addSelectionInterval(i, i);
				assertEquals(2, list.getSelectedIndices().length);
			});
			later(button(backups, "Rollback")::doClick);
			// Rollback must restore both files' old contents, which the wait confirms before going
			// on.
			waitFor("rolled back", () -> text(NAMES[0]).equals("old 1") && text(NAMES[1]).equals("old 2"));

			// a listed file the host does not serve (404): the old file is put back
			Files.write(new File(NAMES[2]).toPath(), "old 3".getBytes());
			// The third name now appears in the site's RDServer folder, so the next update run
			// tries to fetch it.
			Files.createSymbolicLink(new File(site, "RDServer/" + NAMES[2]).toPath(), File.createTempFile("update", ".txt").toPath());
			later(item(frame, "Update")::doClick);
			ServerUpdate failing = waitFor("update card", () -> find(frame, ServerUpdate.class));
			later(button(failing, "Update Manager")::doClick);
			// The failed download is reported with the same message as an unreachable host;
			// answer(...) closes that dialog so later clicks are not blocked.
			answer(waitFor("download failed", () -> message("Cannot reach the update server")));
			// The local file keeps "old 3" after the failed download.
			assertEquals("old 3", text(NAMES[2]));

			host.close();
			later(item(frame, "Update")::doClick);
			ServerUpdate again = waitFor("update card", () -> find(frame, ServerUpdate.class));
			later(button(again, "Update Manager")::doClick);
			answer(waitFor("host down", () -> message("Cannot reach the update server")));
		} finally {
			host.close();
			// Windows are disposed on the event thread so no manager frame or dialog outlives the
			// test.
			edt(() -> {
				for (Window w : Window.getWindows())
					w.dispose();
			});
			// Deletes every name and its .bak copy; delete() simply returns false for files that
			// were never created.
			for (String n : NAMES) {
				new File(n).delete();
				new File(n + ".bak").delete();
			}
		}
	}

	/**
	 * Returns the first JButton under the container whose text equals the given label;
	 * Optional.get() throws NoSuchElementException when none matches.
	 */
	static JButton button(java.awt.Container c, String text) {
		return all(c, JButton.class, new ArrayList<JButton>()).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Reads the whole file as a string and returns "" on any failure, so a waitFor condition on a
	 * missing file keeps polling instead of throwing.
	 */
	static String text(String name) {
		try {
			return new String(Files.readAllBytes(new File(name).toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	/** The upgrade progress dialog is showing. */
	static boolean progress() {
		// Checks every window the JVM knows; only a showing JDialog titled "RDServer manager
		// upgrade" counts.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && "RDServer manager upgrade".equals(((JDialog) w).getTitle()))
				return true;
		return false;
	}
}
