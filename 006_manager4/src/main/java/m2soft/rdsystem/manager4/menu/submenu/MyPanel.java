/*
 * A JPanel that keeps a fixed 10-pixel margin on every side.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.Insets;

import javax.swing.JPanel;

class MyPanel extends JPanel {
	private static final long serialVersionUID = 5640712176516467706L;
	public Insets getInsets(){
    	return new Insets(10,10,10,10);
    }
}
