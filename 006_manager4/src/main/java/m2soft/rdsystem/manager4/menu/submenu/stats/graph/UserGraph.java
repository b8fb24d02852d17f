/*
 * Labels each x position of a StatisticalGraph with its hour, i = 13 giving "13h".
 */
package m2soft.rdsystem.manager4.menu.submenu.stats.graph;

import m2soft.rdsystem.manager4.menu.action.LogManagerActionListener;

/**
 * Log counts by hour of the day (UserAnalyzer rows 0 to 23).
 */
public class UserGraph extends StatisticalGraph
{
	private static final long serialVersionUID = 4512604361926127093L;

	public UserGraph(LogManagerActionListener logListener, String name, int yUnits, boolean showBar,
			boolean showLine, boolean showLabel)
	{
		// 24 is only the starting count; setData resets it to the number of rows given.
		super(logListener, name, 24, yUnits, showBar, showLine, showLabel);
	}

	protected String getXLabel(int i)
	{
		return i + "h";
	}
}
