package m2soft.rdsystem.manager4;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;

import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * Test helper: drives the manager's Swing windows from the test thread. Modal dialogs open on the
 * event thread (later), and the test finds them among the showing windows.
 */
final class Gui {

	private Gui() {
	}

	/** English messages, a display, and no hosts file left from an earlier test. */
	static void setUp() {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (DISPLAY, e.g. Xvfb)");
		ResourceMessages.getInstance().setLanguage("english");
		new File("hosts").delete();
	}

	static void closeAll() {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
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

	static <T> T waitFor(String what, Supplier<T> s) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			T[] box = newBox();
			edt(() -> box[0] = s.get());
			if (box[0] != null && !Boolean.FALSE.equals(box[0]))
				return box[0];
			sleep(100);
		}
		fail("timed out waiting for " + what);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T[] newBox() {
		return (T[]) new Object[1];
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static <T extends Component> List<T> all(Container c, Class<T> type, List<T> into) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				into.add(type.cast(child));
			if (child instanceof Container)
				all((Container) child, type, into);
		}
		return into;
	}

	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (T t : all(c, type, new ArrayList<>()))
			if (p.test(t))
				return t;
		return null;
	}

	/** A showing dialog whose title matches. */
	static JDialog dialog(String title) {
		return waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		});
	}

	/** The message of a showing option pane dialog whose message contains the text. */
	static JDialog message(String text) {
		return waitFor("message " + text, () -> {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				JOptionPane pane = find((Container) w, JOptionPane.class, x -> true);
				if (pane != null && String.valueOf(pane.getMessage()).contains(text))
					return (JDialog) w;
			}
			return null;
		});
	}

	/** Presses the option pane's button with that text (OK, Yes ...). */
	static void answer(JDialog optionDialog, String button) {
		AbstractButton b = find(optionDialog, AbstractButton.class, x -> button.equals(x.getText()));
		later(b::doClick);
		waitFor("dialog closed", () -> !optionDialog.isShowing());
	}

	static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, x -> text.equals(x.getText()));
	}

	/** A showing menu item (also in a popup) with that text. */
	static AbstractButton menuItem(String text) {
		return waitFor("menu item " + text, () -> {
			for (Window w : Window.getWindows()) {
				AbstractButton b = find(w, AbstractButton.class, x -> x.isShowing() && text.equals(x.getText()));
				if (b != null)
					return b;
			}
			return null;
		});
	}

	/** A menu item of any window, shown or not (the menu bar's items before their menu opens). */
	static AbstractButton menuItemAnywhere(String text) {
		return waitFor("menu item " + text, () -> {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing() || !(w instanceof javax.swing.JFrame))
					continue;
				javax.swing.JMenuBar bar = ((javax.swing.JFrame) w).getJMenuBar();
				for (int i = 0; bar != null && i < bar.getMenuCount(); i++) {
					javax.swing.JMenu m = bar.getMenu(i);
					for (int j = 0; j < m.getItemCount(); j++)
						if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
							return m.getItem(j);
				}
			}
			return null;
		});
	}

	/** Right button press on the tree row: the platform's popup trigger. */
	static void popup(JTree tree, int row) {
		edt(() -> {
			java.awt.Rectangle r = tree.getRowBounds(row);
			int x = r.x + 5, y = r.y + r.height / 2;
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
		});
	}

	/** A left click on the tree row, delivered later since it may open a modal dialog. */
	static void click(JTree tree, int row) {
		edt(() -> {
			java.awt.Rectangle r = tree.getRowBounds(row);
			int x = r.x + 5, y = r.y + r.height / 2;
			later(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					0, x, y, 1, false, MouseEvent.BUTTON1)));
		});
	}
}
