/*
 * Builds a two-column table with one row per name in FIELDS. The values come from the server's
 * ScheduleInfo, or stay blank for a new schedule. On Save, the Value column is read back in the
 * same order into a new ScheduleInfo. The ScheduleManager is reached through the current login
 * each time it is used, and errors from the server calls are shown in a message dialog.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.manager.ScheduleManager;
import m2soft.rdsystem.server.master.properties.ScheduleInfo;

/**
 * Schedule form: every field of one schedule as an editable row. With a schedule id it edits
 * that schedule (ScheduleManager.modifyScheduleInfo); with none it registers a new one
 * (addScheduleInfo), owned by the login user. Saving goes back to the schedule list;
 * a new schedule the server refuses ("0|<message>") shows the message and keeps the form.
 */
public class ScheduleMod extends JPanel implements ActionListener
{
	private static final long serialVersionUID = -3470520212009356604L;

	/**
	 * There are 49 names, and their order must match toValues and the ScheduleInfo constructor
	 * because values are paired by index. owner must stay last, since a new schedule fills index
	 * FIELDS.length - 1 with the login user.
	 */
	static final String[] FIELDS = { "scid", "scname", "reportfilename", "ocxhtmname", "refparaminx",
			"parameters", "start_yyyy", "start_mm", "start_dd", "start_hh", "launch_type", "once_yyyy",
			"once_mm", "once_dd", "once_hh", "once_minute", "dayofweek", "dayofweek_hours",
			"dayofweek_minute", "everymonth_type", "everymonth_dd", "everymonth_hh", "everymonth_minute",
			"everymonth_weekweek", "everymonth_dayofweekweek", "everymonth_hoursofweekweek",
			"everymonth_minuteofweekweek", "sendmail", "maillist", "refmaillist", "send_type", "syear",
			"smonth", "sday", "eyear", "emonth", "eday", "ehour", "emin", "tsyear", "tsmonth", "tsday",
			"tshour", "teyear", "temonth", "teday", "tehour", "everymin", "owner" };

	ResourceMessages resource = ResourceMessages.getInstance();
	RDMainFrame rootframe;
	String scid;
	DefaultTableModel model = new DefaultTableModel(new Object[] { "Field", "Value" }, 0) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column) {
			// Only the Value column is editable, and not in row 0, so the schedule id can't be
			// changed; for a new schedule it stays empty.
			return column == 1 && row > 0;
		}
	};
	JTable table = new JTable(model);
	JButton save = new JButton("Save");

	public ScheduleMod(RDMainFrame rootframe, String scid)
	{
		super(new BorderLayout());
		this.rootframe = rootframe;
		this.scid = scid;

		// All values start as null; if the schedule can't be read or an exception is thrown, the
		// rows are still built, with blanks.
		String[] values = new String[FIELDS.length];
		try {
			if (scid != null) {
				ScheduleInfo info = scheduleManager().getScheduleInfo(scid);
				if (info == null)
					rootframe.showDlgMessage("Schedule " + scid + " can't be read");
				else
					values = toValues(info);
			} else {
				values[0] = "";
				values[FIELDS.length - 1] = rootframe.getCurrentLogin().getCurrentLoginUser();
			}
		} catch (Exception e) {
			rootframe.showDlgMessage(e.toString());
		}
		// Null values are stored as empty strings, so the table holds no nulls when Save reads it.
		for (int i = 0; i < FIELDS.length; i++)
			model.addRow(new Object[] { FIELDS[i], values[i] == null ? "" : values[i] });

		JPanel top = new JPanel(new BorderLayout());
		top.add(new JLabel(resource.getString(scid == null ? "mschedule.n.label" : "ScheduleList_01"),
				resource.getIcon("scheduling/new.gif"), JLabel.LEFT), BorderLayout.WEST);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(save);
		top.add(buttons, BorderLayout.EAST);
		save.addActionListener(this);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	ScheduleManager scheduleManager()
	{
		return rootframe.getCurrentLogin().getMasterProxy().getScheduleManager();
	}

	static String[] toValues(ScheduleInfo s)
	{
		return new String[] { s.getScid(), s.getScname(), s.getReportfilename(), s.getOcxhtmname(),
				s.getRefparaminx(), s.getParameters(), s.getStartYyyy(), s.getStartMm(), s.getStartDd(),
				s.getStartHh(), s.getLaunchType(), s.getOnceYyyy(), s.getOnceMm(), s.getOnceDd(),
				s.getOnceHh(), s.getOnceMinute(), s.getDayofweek(), s.getDayofweekHours(),
				s.getDayofweekMinute(), s.getEverymonthType(), s.getEverymonthDd(), s.getEverymonthHh(),
				s.getEverymonthMinute(), s.getEverymonthWeekweek(), s.getEverymonthDayofweekweek(),
				s.getEverymonthHoursofweekweek(), s.getEverymonthMinuteofweekweek(), s.getSendmail(),
				s.getMaillist(), s.getRefmaillist(), s.getSendType(), s.getSyear(), s.getSmonth(),
				s.getSday(), s.getEyear(), s.getEmonth(), s.getEday(), s.getEhour(), s.getEmin(),
				s.getTsyear(), s.getTsmonth(), s.getTsday(), s.getTshour(), s.getTeyear(), s.getTemonth(),
				s.getTeday(), s.getTehour(), s.getEverymin(), s.getOwner() };
	}

	public void actionPerformed(ActionEvent e)
	{
		// A cell that is still being edited is committed to the model first; otherwise the text
		// being typed would be left out of the save.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		String[] v = new String[FIELDS.length];
		for (int i = 0; i < v.length; i++)
			v[i] = (String) model.getValueAt(i, 1);
		// The arguments are v[0] to v[48], one per FIELDS entry and in the same order.
		ScheduleInfo info = new ScheduleInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9],
				v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22],
				v[23], v[24], v[25], v[26], v[27], v[28], v[29], v[30], v[31], v[32], v[33], v[34], v[35],
				v[36], v[37], v[38], v[39], v[40], v[41], v[42], v[43], v[44], v[45], v[46], v[47], v[48]);
		try {
			if (scid == null) {
				String ret = scheduleManager().addScheduleInfo(info);
				// Any answer other than "1" counts as a refusal. A leading "0|" is cut off, so
				// "0|name exists" shows as "name exists", and the form stays open for correction.
				if (!"1".equals(ret)) {
					rootframe.showDlgMessage(ret.startsWith("0|") ? ret.substring(2) : ret);
					return;
				}
				rootframe.addStatus("Schedule saved\n");
			} else
				scheduleManager().modifyScheduleInfo(info);
		} catch (Exception ex) {
			// On any exception the form stays open with its edits.
			rootframe.showDlgMessage(ex.toString());
			return;
		}
		// Only after a successful call is a new ScheduleList built and shown in place of the form.
		ScheduleList list = new ScheduleList(rootframe);
		rootframe.setJobCard("ScheduleList", list);
		rootframe.showJobCard("ScheduleList");
	}
}
