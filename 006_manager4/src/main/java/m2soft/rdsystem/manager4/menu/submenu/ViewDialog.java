/*
 * Shows a non-modal monitoring window for one schedule, drawing its task runs on a scrollable
 * ScheduleCanvas. The constructor sets up the content pane and the date formatter, then setTaskes
 * builds one ScheduleTask per status entry. It also passes the canvas's task and species events to
 * the parent ScheduleList, sizes and centers the dialog, and makes it visible. Each task id is
 * read as epoch milliseconds and shown through a date pattern taken from the resources.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.submenu.schedule.ScheduleCanvas;
import m2soft.rdsystem.manager4.menu.submenu.schedule.ScheduleSpecies;
import m2soft.rdsystem.manager4.menu.submenu.schedule.ScheduleTask;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.properties.ScheduleStatus;

class ViewDialog extends JDialog {

	static final long serialVersionUID = 5522574905053480831L;

	static int SCHEDULE_TASK_STATUS_READY = 0;
	static int SCHEDULE_TASK_STATUS_PROCESSING = 1;
	static int SCHEDULE_TASK_STATUS_COMPLETE = 2;
	static int SCHEDULE_TASK_STATUS_ABORT = 3;

	ResourceMessages resource = ResourceMessages.getInstance();
	Container c;

	ScheduleList parent;
	ScheduleDesc sc;

	Calendar rcalendar;
	SimpleDateFormat sformat;

	ViewDialog() {
	}

	ViewDialog(ScheduleList parent, RDMainFrame rootframe, ScheduleDesc sc, ScheduleStatus[] ss) {
		super(rootframe, "", false);

		this.parent = parent;
		this.sc = sc;

		c = getContentPane();
		c.setLayout(new BorderLayout());

		rcalendar = new GregorianCalendar();
		// Must be set before setTaskes runs, because parseDateString uses it for every task label.
		sformat = new SimpleDateFormat(resource.getString("ScheduleList_03"), Locale.ENGLISH);

		setTaskes(sc, ss);
	}

	void setTaskes(ScheduleDesc sc, ScheduleStatus[] ss) {
		setTitle(new StringBuffer().append(resource.getString("mmonitering.s.label")).append("(").append(sc.getScheduleName()).append(")")
				.toString());
		ScheduleSpecies schedule = new ScheduleSpecies(sc.getScheduleName(), sc);
		schedule.setMemo(sc.getMemo());

		for (int i = 0; i < ss.length; i++) {
			ScheduleTask task = new ScheduleTask(parseDateString(ss[i].getTaskId()), ss[i]);

			task.setStatus(ss[i].getStatus());
			schedule.addScheduleTask(task);
		}

		ScheduleCanvas canvas = new ScheduleCanvas(schedule);
		canvas.setNumberOfLine(4);
		canvas.setTaskSize(150, 20);
		canvas.addTaskListener(parent);
		canvas.addSpeciesListener(parent);
		canvas.setSize(800, 600);
		JScrollPane scrollPane = new JScrollPane(canvas);
		c.add(scrollPane);

		// Centers a 680 by 390 window, shifted 20 pixels down; on a 1920 by 1080 screen it lands
		// at x 620, y 365.
		Dimension dim = getToolkit().getScreenSize();
		setSize(680, 390);
		setLocation(dim.width / 2 - getWidth() / 2, dim.height / 2 - getHeight() / 2 + 20);
		setVisible(true);
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

	String parseDateString(String sdate) {
		// A task id that is not a whole number throws NumberFormatException out of setTaskes and
		// so out of the constructor.
		return sformat.format(new Date(Long.parseLong(sdate)));
	}

}
