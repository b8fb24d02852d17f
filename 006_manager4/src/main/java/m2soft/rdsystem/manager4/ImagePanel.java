/*
 * Paints an optional image at the panel's top-left corner, 1 pixel in, above the normal panel
 * background.
 */
package m2soft.rdsystem.manager4;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

class ImagePanel extends JPanel {

	private static final long serialVersionUID = 1072144990482094062L;
	Image image;
	
	public ImagePanel(Image image) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.image = image;
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// A null image leaves only the background.
		if( image != null )
			g.drawImage(image, 1, 1, this);
	}
}
