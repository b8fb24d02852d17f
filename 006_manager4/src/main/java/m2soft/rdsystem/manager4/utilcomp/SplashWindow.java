package m2soft.rdsystem.manager4.utilcomp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Start-up splash: a borderless window showing one image, with a progress line written over its
 * bottom edge. The program's real main class is started by reflection while the splash shows.
 */
public class SplashWindow extends Window
{
	private static final long serialVersionUID = 2409462036387011235L;

	private static SplashWindow instance;

	private Image image;
	private String message = "";

	private SplashWindow(Frame parent, Image image)
	{
		super(parent);
		this.image = image;

		MediaTracker mt = new MediaTracker(this);
		mt.addImage(image, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException ie) {
		}

		int imgWidth = image.getWidth(this);
		int imgHeight = image.getHeight(this);
		setSize(imgWidth, imgHeight);
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenDim.width - imgWidth) / 2, (screenDim.height - imgHeight) / 2);
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		g.drawImage(image, 0, 0, this);
		g.setColor(Color.darkGray);
		g.setFont(new Font("Dialog", Font.PLAIN, 11));
		g.drawString(message, 6, getHeight() - 8);
	}

	/**
	 * Shows the splash. A null URL (image not found) shows nothing.
	 */
	public static void splash(URL imageURL)
	{
		if (imageURL == null || instance != null)
			return;
		Image image = Toolkit.getDefaultToolkit().createImage(imageURL);
		Frame f = new Frame();
		instance = new SplashWindow(f, image);
		instance.setVisible(true);
	}

	/**
	 * Writes one progress line on the splash; does nothing when no splash is shown.
	 */
	public static void writeMessage(String msg)
	{
		SplashWindow w = instance;
		if (w == null)
			return;
		w.message = (msg == null) ? "" : msg;
		w.repaint();
	}

	public static void disposeSplash()
	{
		if (instance != null) {
			instance.getOwner().dispose();
			instance = null;
		}
	}

	/**
	 * Calls the static main(String[]) of the named class.
	 */
	public static void invokeMain(String className, String[] args)
	{
		try {
			Method main = Class.forName(className).getMethod("main", new Class[] { String[].class });
			main.invoke(null, new Object[] { args });
		} catch (Exception e) {
			InternalError error = new InternalError("Failed to invoke main method");
			error.initCause(e);
			throw error;
		}
	}
}
