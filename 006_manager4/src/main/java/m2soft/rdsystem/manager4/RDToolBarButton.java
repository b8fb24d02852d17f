/*
 * Toolbar button built from an Icon, raw image bytes or an image file path, with zero margins and
 * any text centred below the icon.
 */
package m2soft.rdsystem.manager4;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

final class RDToolBarButton extends JButton
{
	private static final long serialVersionUID = 6824527099049972614L;
	/**
	 * Shared zero insets; RDToolBar replaces them with one-pixel margins after construction.
	 */
	private static final Insets margins = new Insets(0, 0, 0, 0);

	public RDToolBarButton(Icon icon) 
	{
		super(icon);
		setMargin(margins);
		setVerticalTextPosition(AbstractButton.BOTTOM);
		setHorizontalTextPosition(AbstractButton.CENTER);
	}

	/**
	 * The bytes are decoded into an image by ImageIcon.
	 */
	public RDToolBarButton(byte[] imageData) 
	{
		this(new ImageIcon(imageData));
	}

	public RDToolBarButton(String imageFile) 
	{
		this(new ImageIcon(imageFile));
	}

	/**
	 * Same as the path constructor, with text shown under the icon.
	 */
	public RDToolBarButton(String imageFile, String text) 
	{
		this(new ImageIcon(imageFile));
		setText(text);
	}
 
}
