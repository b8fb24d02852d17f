/*
 * Builds the main window's menu bar from menu objects that each receive the main frame. The bar is
 * created empty, and one of two build methods must then fill it: the full set, with schedule,
 * batch-job and monitoring menus first, or a reduced set that starts at the log menu. Both methods
 * append to the bar, so calling either twice adds each menu again.
 */
package m2soft.rdsystem.manager4;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import m2soft.rdsystem.manager4.menu.AboutMenu;
import m2soft.rdsystem.manager4.menu.BatchJobMenu;
import m2soft.rdsystem.manager4.menu.EnvSetupMenu;
import m2soft.rdsystem.manager4.menu.Exit;
import m2soft.rdsystem.manager4.menu.LogMenu;
import m2soft.rdsystem.manager4.menu.MobileMenu;
import m2soft.rdsystem.manager4.menu.MonitoringMenu;
import m2soft.rdsystem.manager4.menu.ScheduleMenu;
import m2soft.rdsystem.manager4.menu.SystemMenu;

public final class RDMenuBar extends JMenuBar
{

	private static final long serialVersionUID = 6792992737849898576L;
	
	RDMainFrame parent;
	/**
	 * Holds the same text as the report-log action command that RDToolBar gives its third button.
	 */
	public static String VIEW_REPORT_LOG = "viewreport";
	public static String VIEW_SCHEDULE_LOG = "viewschedule";
	public static String VIEW_ERROR_LOG = "viewerror";
	public static String VIEW_DBPOOL_LOG = "viewdbpool";
	public static String VIEW_MOBILE_LOG = "viewmobile";
	
	ScheduleMenu scheduleMenu = null;
	BatchJobMenu batchJobMenu = null;
	MonitoringMenu moniteringMenu = null;
	LogMenu logMenu = null;
	SystemMenu systemMenu = null;
	EnvSetupMenu envSetupMenu = null;
	MobileMenu mobileMenu = null;
	AboutMenu aboutMenu = null;
	Exit exit = null;
	
	JMenu emptyJMenu    = null;
	
	public RDMenuBar(RDMainFrame rootframe)
	{
		parent = rootframe;
	}
	
	public void addRDMenuBar()
	{
		scheduleMenu = new ScheduleMenu(parent);
		batchJobMenu = new BatchJobMenu(parent);
		moniteringMenu = new MonitoringMenu(parent);
		logMenu = new LogMenu(parent);
		systemMenu = new SystemMenu(parent);
		envSetupMenu = new EnvSetupMenu(parent);
		aboutMenu = new AboutMenu(parent);
		exit = new Exit(parent);
		
		add(scheduleMenu);
		add(batchJobMenu);
		add(moniteringMenu);
		add(logMenu);
		add(systemMenu);
		add(envSetupMenu);
		add(aboutMenu);
		add(exit);
		// Refreshes the bar, since menus are added after construction when it may already be on
		// screen.
		repaint();
		updateUI();
	}
	
	public void addLiteVersionRDMenuBar()
	{
		logMenu = new LogMenu(parent);
		systemMenu = new SystemMenu(parent);
		envSetupMenu = new EnvSetupMenu(parent);
		aboutMenu = new AboutMenu(parent);
		exit = new Exit(parent);
		
		add(logMenu);
		add(systemMenu);
		add(envSetupMenu);
		add(aboutMenu);
		add(exit);
		repaint();
		updateUI();
	}

	/**
	 * Returns null unless addRDMenuBar has run, because the reduced build never creates this menu.
	 */
	MonitoringMenu getMoniteringMenu()
	{
		return moniteringMenu;
	}
}
