/*
 * Pads its contents on the left by the width given at construction, with no other margins.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.Insets;

import javax.swing.JPanel;

class scModPanel extends JPanel
{
	private static final long serialVersionUID = 1924582087897739968L;
	int Space=0;

	public scModPanel(int space)
	{
		Space = space;
	}

	public Insets getInsets()
	{
		return new Insets(0,Space,0,0);
	}
}
