/*
 * Labels each x position of a StatisticalGraph with the month and day it stands for, counted on
 * from the first logged day.
 */
package m2soft.rdsystem.manager4.menu.submenu.stats.graph;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import m2soft.rdsystem.manager4.menu.action.LogManagerActionListener;

/**
 * Log counts by day, from the first logged day (ReportAnalyzer rows).
 */
public class ReportGraph extends StatisticalGraph
{
	private static final long serialVersionUID = -3316707932300779377L;

	Calendar firstLogged;
	SimpleDateFormat format = new SimpleDateFormat("MM/dd");

	public ReportGraph(LogManagerActionListener logListener, String name, int days, int yUnits,
			Calendar firstLogged, Calendar lastLogged, boolean showBar, boolean showLine, boolean showLabel)
	{
		super(logListener, name, days, yUnits, showBar, showLine, showLabel);
		this.firstLogged = firstLogged;
	}

	protected String getXLabel(int i)
	{
		// Cloned so the shared first day is never moved; add rolls across months, so i = 3 from
		// 03/30 gives 04/02.
		Calendar day = (Calendar) firstLogged.clone();
		day.add(Calendar.DAY_OF_YEAR, i);
		return format.format(day.getTime());
	}
}
