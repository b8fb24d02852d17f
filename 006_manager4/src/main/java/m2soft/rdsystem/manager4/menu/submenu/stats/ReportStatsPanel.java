/*
 * Builds a header with the report choice, the Day and Hour buttons and Show. connectToProxy must
 * be called before a graph is shown, since it stores the main frame and loads the log rows and
 * logged dates that showGraph and graphDoubleClicked use. Each Show click filters the rows of the
 * chosen report, runs the matching analyzer and swaps the graph in the centre for a new one.
 */
package m2soft.rdsystem.manager4.menu.submenu.stats;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.menu.action.LogManagerActionListener;
import m2soft.rdsystem.manager4.menu.submenu.stats.analyzer.ReportAnalyzer;
import m2soft.rdsystem.manager4.menu.submenu.stats.analyzer.StatisticalAnalyzer;
import m2soft.rdsystem.manager4.menu.submenu.stats.analyzer.UserAnalyzer;
import m2soft.rdsystem.manager4.menu.submenu.stats.comp.ReportGraphComponent;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;

/**
 * Report statistics: the server's report log, counted for one report file either by day over
 * the logged days (ReportAnalyzer) or by hour of the day (UserAnalyzer), drawn as a graph.
 * A double-click on the graph opens the report log search for that report.
 */
public class ReportStatsPanel extends JPanel implements ActionListener, ReportGraphListener
{
	private static final long serialVersionUID = 5146934391325932170L;

	/**
	 * When true, exceptions caught in connectToProxy also print their stack trace; the status line
	 * gets them either way.
	 */
	public static boolean debug = false;

	ResourceMessages resource = ResourceMessages.getInstance();
	RDMainFrame rootframe;
	/**
	 * Starts empty, so showGraph finds no rows rather than failing when the proxy gave no result.
	 */
	Properties[] logs = new Properties[0];
	/**
	 * Only the by-day analyzer is given these dates.
	 */
	Date[] loggedDates;

	JComboBox reports = new JComboBox();
	JRadioButton byDay = new JRadioButton("Day", true);
	JRadioButton byHour = new JRadioButton("Hour");
	JButton show = new JButton("Show");
	ReportGraphComponent graphComponent;

	public ReportStatsPanel()
	{
		super(new BorderLayout());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel(resource.getString("msystem.stats.label"), resource.getIcon("log/report.gif"), JLabel.LEFT));
		top.add(reports);
		ButtonGroup group = new ButtonGroup();
		group.add(byDay);
		group.add(byHour);
		top.add(byDay);
		top.add(byHour);
		top.add(show);
		show.addActionListener(this);
		add(top, BorderLayout.NORTH);
	}

	/**
	 * Reads every logged report through the current login's proxy and lists the report files.
	 */
	public void connectToProxy(RDMainFrame rootframe)
	{
		this.rootframe = rootframe;
		try {
			ReportLogWriter writer = rootframe.getCurrentLogin().getMasterProxy();
			loggedDates = writer.getLoggedDates();
			Properties[] all = writer.select("");
			// A null result keeps the rows already held.
			if (all != null)
				logs = all;
			// The names come from a UserAnalyzer built over all rows, before any filtering by
			// report.
			String[] names = new UserAnalyzer("", logs).getReportList();
			reports.removeAllItems();
			for (int i = 0; i < names.length; i++)
				reports.addItem(names[i]);
			// With no reports the combo stays empty and no graph is built.
			if (names.length > 0)
				showGraph();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
			rootframe.addStatus("ReportStatsPanel >> " + e.toString() + "\n");
		}
	}

	void showGraph()
	{
		// Null when the combo holds nothing, as before connectToProxy has listed any report.
		String report = (String) reports.getSelectedItem();
		if (report == null)
			return;
		ArrayList rows = new ArrayList();
		for (int i = 0; i < logs.length; i++) {
			// A row belongs to the report only when its RDFile property equals the selected name;
			// rows without that property never match.
			if (report.equals(logs[i].getProperty("RDFile")))
				rows.add(logs[i]);
		}
		Properties[] data = (Properties[]) rows.toArray(new Properties[rows.size()]);
		boolean userOn = byHour.isSelected();
		StatisticalAnalyzer analyzer = userOn ? new UserAnalyzer(report, data)
				: new ReportAnalyzer(report, data, loggedDates);
		// analyze is called through the concrete type of the analyzer chosen above.
		if (userOn)
			((UserAnalyzer) analyzer).analyze();
		else
			((ReportAnalyzer) analyzer).analyze();

		// The old graph is taken out so the centre holds one graph; revalidate and repaint then
		// lay out and draw the new one, which adding to a shown panel does not do by itself.
		if (graphComponent != null)
			remove(graphComponent);
		graphComponent = new ReportGraphComponent(this, new LogManagerActionListener(rootframe), report,
				userOn, report, analyzer, 5, true, true, true);
		graphComponent.getGraph().setData(analyzer.getAnalyzedData());
		add(graphComponent, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * The radio buttons and the combo have no listener, so a new choice shows only after Show is
	 * pressed.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == show)
			showGraph();
	}

	public void graphDoubleClicked(MouseEvent e)
	{
		new LogManagerActionListener(rootframe).show(graphComponent.getQuery(), true);
	}
}
