package m2soft.rdsystem.manager4.menu.submenu.monitoring;

import java.awt.Insets;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane look of the monitoring windows: tabs a little wider, with no content border gap.
 */
public class ImprovedTabbedPaneUI extends BasicTabbedPaneUI
{
	protected void installDefaults()
	{
		super.installDefaults();
		tabInsets = new Insets(2, 10, 2, 10);
		contentBorderInsets = new Insets(1, 1, 1, 1);
	}
}
